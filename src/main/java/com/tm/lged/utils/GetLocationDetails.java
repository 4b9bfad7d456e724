/*
 * Looks up the device position through GPSTracker and reverse-geocodes it into a "feature,
 * locality, country" string, keeping the results in static fields. Each public getter first reruns
 * getDetails with the given activity and then returns the stored value, so when no position or
 * address is found the previous values come back unchanged.
 */
package com.tm.lged.utils;

import android.app.Activity;
import android.location.Address;
import android.location.Geocoder;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;
import java.util.Locale;

public class GetLocationDetails {
	private static GPSTracker mGPSTracker;
	private static String location = "";
	private static double latitude,longitude;

	@SuppressWarnings("deprecation")
	public static void getDetails(Activity activity) {
		mGPSTracker = new GPSTracker(activity, activity);
		
		if (mGPSTracker.canGetLocation()) {
			latitude = mGPSTracker.getLatitude();
			longitude = mGPSTracker.getLongitude();
			LatLng mLatLng = new LatLng(latitude, longitude);
			latitude = mLatLng.latitude;
			longitude = mLatLng.longitude;
			Geocoder geocoder;
			List<Address> addresses;
			geocoder = new Geocoder(activity.getApplicationContext(),
					Locale.getDefault());
			try {
				addresses = geocoder.getFromLocation(mLatLng.latitude,
						mLatLng.longitude, 1);
				// An empty geocoder result only shows a toast and leaves location as it was.
				if (addresses.isEmpty()) {
					Toast.makeText(activity, "Waiting for Location",
							Toast.LENGTH_SHORT).show();
				} else {

					if (addresses.size() > 0) {
						location = addresses.get(0).getFeatureName() + ", "
								+ addresses.get(0).getLocality() + ", "
								+ addresses.get(0).getCountryName();
					}
				}
			} catch (Exception e) {
				e.printStackTrace(); // getFromLocation() may sometimes fail
			}

		} else {
			// When no location can be had, the settings prompt is shown and latitude, longitude
			// and location keep their earlier values.
			mGPSTracker.showSettingsAlert();
		}
	}

	public static String getLat(Activity activity) {
		getDetails(activity);
		return latitude + "";
	}

	public static String getLong(Activity activity) {
		getDetails(activity);
		return longitude + "";
	}

	public static String getLocation(Activity activity) {
		getDetails(activity);
		return "" + location;
	}
}
