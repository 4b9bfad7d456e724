/*
 * Tests the current-location screen opened from the scheme menu. It reads the last GPS fix, shows
 * the coordinates, a date and a geocoded address, and places a map marker. On Save it stores the
 * position and the edited address in the cache under the scheme id, then returns RESULT_OK, and
 * the menu turns its location pin green. The class-level Config installs the nested Geocoder
 * shadow so every address lookup gives the same address. placeDevice sets or disables the GPS fix
 * before a screen is built, and the second test checks that with location off both menu entries
 * send the user to settings.
 */
package com.tm.lged;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.EditText;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.MarkerOptions;
import com.tm.lged.utils.CacheThis;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@Config(shadows = CurrentLocationActivityTest.ShadowAddressGeocoder.class)
public class CurrentLocationActivityTest extends AppTestBase {

    /** Stand-in for the geocoding service: every Geocoder the app makes answers with this address. */
    @Implements(Geocoder.class)
    public static class ShadowAddressGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.getDefault());
            address.setFeatureName("Agargaon");
            address.setLocality("Dhaka");
            address.setCountryName("Bangladesh");
            List<Address> list = new ArrayList<>();
            list.add(address);
            return list;
        }
    }

    /** The device's GPS fix; null turns location off. */
    static void placeDevice(Double lat, Double lon) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        // Location counts as enabled only when lat is non-null; lon is read only in that case, so
        // placeDevice(null, null) simply turns location off.
        shadowOf(manager).setLocationEnabled(lat != null);
        if (lat != null) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(lat);
            fix.setLongitude(lon);
            fix.setTime(System.currentTimeMillis());
            shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        }
    }

    @Test
    public void savesThePositionWithTheEditedAddressAndTheLocationPinTurnsGreen() throws Exception {
        placeDevice(23.7808, 90.3792);
        SchemeMenuActivity menu = schemeMenu("9001");
        // No position has been saved for scheme 9001 yet, so the pin starts grey.
        assertEquals(R.drawable.grey_pin, pin(menu, R.id.pinThree));
        menu.findViewById(R.id.tvLocation).performClick();
        IntentForResult start = shadowOf(menu).getNextStartedActivityForResult();
        // The menu starts the screen for a result with request code 1003; the same intent is
        // handed back through receiveResult below.
        assertEquals(1003, start.requestCode);

        CurrentLocationActivity screen = Robolectric.buildActivity(CurrentLocationActivity.class, start.intent).setup().get();
        assertEquals("Current Location", text(screen, R.id.titleText));
        assertEquals("Latitude: 23.7808    Longitude: 90.3792", text(screen, R.id.tvLatLon));
        assertTrue(text(screen, R.id.tvDateTime).startsWith("Date Time: "));
        assertEquals("Agargaon, Dhaka, Bangladesh", text(screen, R.id.edtLocation));
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        waitFor(() -> map[0] != null && !map[0].getMarkers().isEmpty());
        MarkerOptions marker = map[0].getMarkers().get(0);
        assertEquals(23.7808, marker.getPosition().latitude, 0);
        assertEquals("Agargaon, Dhaka, Bangladesh", marker.getTitle());

        ((EditText) screen.findViewById(R.id.edtLocation)).setText(" Agargaon bus stand ");
        screen.findViewById(R.id.btnSave).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The cache key is "current_location" followed by the scheme id, here
        // "current_location9001".
        JSONObject saved = new JSONObject((String) CacheThis.readObject(app, "current_location9001"));
        assertEquals("23.7808 90.3792 Agargaon bus stand",
                saved.getString("lat") + " " + saved.getString("lon") + " " + saved.getString("location"));
        // The pin changes only when the menu receives the screen's result intent, so the test
        // delivers it by hand.
        shadowOf(menu).receiveResult(start.intent, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        assertEquals(R.drawable.green_pin, pin(menu, R.id.pinThree));
    }

    @Test
    public void withLocationOffTheMenuAsksToOpenTheSettings() {
        placeDevice(null, null);
        SchemeMenuActivity menu = schemeMenu("9001");
        // Both the Location and Upload entries check GPS first: nothing starts, an alert asks, and
        // its positive button opens the location settings.
        for (int entry : new int[]{R.id.tvLocation, R.id.tvUpload}) {
            menu.findViewById(entry).performClick();
            assertNull(shadowOf(menu).getNextStartedActivity());
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("GPS is not enabled. Do you want to go to settings menu?", shadowOf(dialog).getMessage());
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, nextStarted(menu).getAction());
        }
    }
}
