// Stand-in for the Google Maps SDK class of the same name, which cannot be had here (no served
// play-services-maps for the support library). Only the members the app calls.
package com.google.android.gms.maps.model;

public final class LatLng {
    public final double latitude;
    public final double longitude;

    /**
     * Kept as given; the SDK clamps latitude and wraps longitude.
     */
    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
