// Stand-in for play-services-maps' BitmapDescriptor: names the drawable a marker is shown with.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    /** Drawable resource of the icon (read by the stand-in MapView). */
    public int getResourceId() {
        return resourceId;
    }
}
