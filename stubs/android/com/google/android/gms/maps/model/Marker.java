// Stand-in for the Google Maps SDK class of the same name, which cannot be had here (no served
// play-services-maps for the support library). Only the members the app calls.
package com.google.android.gms.maps.model;

public final class Marker {
    /**
     * Does nothing: the stand-in map draws no markers, so there is no info window to show.
     */
    public void showInfoWindow() {
    }
}
