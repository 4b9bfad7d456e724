// Stand-in for the Google Maps SDK interface of the same name, which cannot be had here (no served
// play-services-maps for the support library). Only the members the app calls.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
