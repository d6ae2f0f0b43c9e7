// Stand-in for Google Play services Maps (com.google.android.gms.maps.model.BitmapDescriptor).
// Here: names the drawable resource a marker is shown with; no bitmap is loaded.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    /** The drawable resource this icon refers to (for tests). */
    public int getResourceId() {
        return resourceId;
    }
}
