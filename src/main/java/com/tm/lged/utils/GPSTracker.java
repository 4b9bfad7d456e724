/*
 * Registers this object for location updates from every enabled provider, GPS first and then
 * network, and keeps the newest location in one field. The constructor also seeds that field with
 * the last known location of the first enabled provider that has one, so the getters can answer at
 * once. Updates arrive on the main looper, where onLocationChanged replaces the stored location
 * whichever provider sent it. canGetLocation reports whether at least one provider was registered.
 */
package com.tm.lged.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

/**
 * Position from the GPS and network providers: the last known location at construction, kept up
 * to date while the providers report new ones.
 */
public class GPSTracker implements LocationListener {
    // The minimum time (ms) and distance (m) between updates
    private static final long MIN_TIME_BW_UPDATES = 1000 * 60;
    private static final float MIN_DISTANCE_CHANGE_FOR_UPDATES = 10;

    /**
     * Used only to build the settings dialog and to start the settings screen.
     */
    private final Activity activity;
    /**
     * Set once any provider has been registered; nothing sets it back to false.
     */
    private boolean canGetLocation = false;
    private Location location;

    public GPSTracker(Context context, Activity activity) {
        this.activity = activity;
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        String[] providers = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
        for (String provider : providers) {
            try {
                // Disabled providers are skipped and do not count towards canGetLocation.
                if (!locationManager.isProviderEnabled(provider)) {
                    continue;
                }
                // Passing the main looper means the callbacks come on the main thread whichever
                // thread runs the constructor.
                locationManager.requestLocationUpdates(provider, MIN_TIME_BW_UPDATES,
                        MIN_DISTANCE_CHANGE_FOR_UPDATES, this, Looper.getMainLooper());
                // Only the first last-known location found is kept, so a stored GPS location wins
                // over the network's.
                if (location == null) {
                    location = locationManager.getLastKnownLocation(provider);
                }
                // Reached only when the request did not throw, so a provider refused for lack of
                // permission leaves the flag unchanged.
                canGetLocation = true;
            } catch (SecurityException e) {
                // location permission not granted: this provider gives nothing
            }
        }
    }

    public boolean canGetLocation() {
        return canGetLocation;
    }

    public double getLatitude() {
        // Returns 0.0 while no location exists, either from the last-known lookup or from an
        // update.
        return location != null ? location.getLatitude() : 0.0;
    }

    public double getLongitude() {
        return location != null ? location.getLongitude() : 0.0;
    }

    // Asks whether to open the location settings.
    public void showSettingsAlert() {
        new AlertDialog.Builder(activity)
                .setTitle("GPS settings")
                .setMessage("GPS is not enabled. Do you want to go to settings menu?")
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the system location settings. Providers turned on there are picked
                        // up only by a new GPSTracker, because the constructor checks them just
                        // once.
                        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    @Override
    public void onLocationChanged(Location location) {
        this.location = location;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
