// Stand-in for the Google Maps SDK class of the same name, which cannot be had here (no served
// play-services-maps for the support library). Only the members the app calls; it draws nothing
// and records the markers and camera it is given, with getters so a test can read them.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    private final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
    private CameraPosition cameraPosition;

    GoogleMap() {
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    /**
     * Does nothing: the stand-in map shows no location dot.
     */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public Marker addMarker(MarkerOptions options) {
        markers.add(options);
        // Unlike the SDK's, this Marker is linked to neither the map nor these options.
        return new Marker();
    }

    /**
     * The options of every marker added, in the order they were added.
     */
    public List<MarkerOptions> getMarkers() {
        return markers;
    }

    /**
     * Moves the camera at once; there is no animation here.
     */
    public void animateCamera(CameraUpdate update) {
        cameraPosition = update.getCameraPosition();
    }

    /**
     * The position of the last camera move, or null before the first.
     */
    public CameraPosition getCameraPosition() {
        // The SDK never gives null here, but reports the map's starting camera.
        return cameraPosition;
    }

    /**
     * Does nothing: the stand-in map draws no map to click.
     */
    public void setOnMapClickListener(OnMapClickListener listener) {
    }
}
