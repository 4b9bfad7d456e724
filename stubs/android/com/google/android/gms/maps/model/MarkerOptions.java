// Stand-in for the Google Maps SDK class of the same name, which cannot be had here (no served
// play-services-maps for the support library). Only the members the app calls, plus getters.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    private LatLng position;
    private String title;

    /**
     * Null is kept here; the SDK rejects a null position.
     */
    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }
}
