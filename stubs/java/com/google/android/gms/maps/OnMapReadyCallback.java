// Stand-in for Google Play services Maps (com.google.android.gms.maps.OnMapReadyCallback).
// Here: told by MapFragment when its GoogleMap can be used.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
