// Stand-in for Google Play services Maps (com.google.android.gms.maps.UiSettings).
// Here: the map shows no toolbar, so there is nothing to switch.
package com.google.android.gms.maps;

public final class UiSettings {

    public void setMapToolbarEnabled(boolean enabled) {
    }
}
