// Stand-in for Google Play services Maps (com.google.android.gms.maps.model.Marker).
// Here: a marker kept in its GoogleMap's list until remove(); it records its icon so a test can
// read it. Nothing is drawn, and there is no info window to show.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {

    private final List<Marker> owner;
    private final LatLng position;
    private BitmapDescriptor icon;

    /** Made by GoogleMap.addMarker, which passes its own marker list. */
    public Marker(List<Marker> owner, MarkerOptions options) {
        this.owner = owner;
        this.position = options.getPosition();
    }

    public void remove() {
        owner.remove(this);
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public void showInfoWindow() {
    }

    public LatLng getPosition() {
        return position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }
}
