/*
 * Captures the device's position for a scheme or a road component. It shows the position with a
 * place name, the current time and a map marker, and stores it locally when the user saves.
 * onCreate reads the ids. initUI takes a GPS fix, reverse-geocodes it into the editable location
 * field, and only then asks for the map. onMapReady therefore centres on values that are already
 * set. Saving writes the latitude, longitude and location text to the cache as JSON, under a key
 * chosen by the scheme id, and returns RESULT_OK with status 1 to the calling screen. verifyData
 * posts the same values to a server instead of the cache.
 */
package com.tm.lged;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.tm.lged.utils.APIHandler;
import com.tm.lged.utils.AlertMessage;
import com.tm.lged.utils.BusyDialog;
import com.tm.lged.utils.CacheThis;
import com.tm.lged.utils.GPSTracker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class CurrentLocationActivity extends BaseActivity implements OnMapReadyCallback {
    private LinearLayout btnSave;
    private EditText edtLocation;
    BusyDialog mBusyDialog;
    private Context mContext;
    private GoogleMap mMap;
    private int searchRequest = 111;
    private String divisionId = "";
    private String districtId = "";
    private String upazilaId = "";
    private String projectId = "";

    /**
     * Both stay 0 when no fix is available, so the labels, map camera and marker then use 0, 0.
     */
    private double latitude = 0;
        private double longitude = 0;
    private TextView tvLatLon, tvDateTime;
    private GPSTracker mGPSTracker;
    private String location = "";
    private String schemeId = "";
    private String componentID = "";
    private String roadCode = "";

    MarkerOptions markerOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_current_location, frameLayout);
        mContext = this;
        // schemeId decides which cache key cacheData and readCacheData use, with "000" as the
        // special case.
        schemeId = getIntent().getStringExtra("schemeId");
        componentID = getIntent().getStringExtra("componentID");
        roadCode = getIntent().getStringExtra("roadCode");
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }
        initUI();
    }

    private void initUI() {
        titleText.setText("Current Location");
        btnSave = (LinearLayout) findViewById(R.id.btnSave);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveData();
            }
        });

        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
            }
        });
        edtLocation = (EditText) findViewById(R.id.edtLocation);
        tvLatLon = (TextView) findViewById(R.id.tvLatLon);
        tvDateTime = (TextView) findViewById(R.id.tvDateTime);

        mGPSTracker = new GPSTracker(mContext, this);

        // check if GPS enabled
        if (mGPSTracker.canGetLocation()) {
            // The fix is taken once, here; nothing in this class updates it afterwards.
            latitude = mGPSTracker.getLatitude();
            longitude = mGPSTracker.getLongitude();
            // Geocoding runs synchronously before the map is requested, so location is already
            // filled in when onMapReady titles the marker.
            getLocationName(new LatLng(latitude, longitude));
        } else {
            // can't get location
            // GPS or Network is not enabled
            // Ask user to enable GPS/network in settings
            mGPSTracker.showSettingsAlert();
        }

        tvLatLon.setText("Latitude: " + latitude + "    Longitude: " + longitude);
        tvDateTime.setText("Date Time: " + getDateTime());

        SupportMapFragment mapFragment =
                (SupportMapFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.map);

        // onMapReady is called back later, once the map is ready.
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.setMyLocationEnabled(true);

        // Centres the camera on the fix at zoom 12 with no tilt.
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(new LatLng(latitude, longitude))      // Sets the center of the map
                .zoom(12)                   // Sets the zoom
                .tilt(0)                   // Sets the tilt of the camera to 0 degrees
                .build();                   // Creates a CameraPosition from the builder

        // The marker title is the geocoded name, or "" if geocoding found nothing or failed. Its
        // info window opens at once.
        mMap.addMarker(new MarkerOptions().position(new LatLng(latitude, longitude)).title(location)).showInfoWindow();
        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

        mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng point) {
            }
        });
    }

    /**
     * Overwrites the stored coordinates with the given point, then asks Geocoder for at most one
     * address. The name joins the feature name, locality and country with ", ", and any null part
     * appears as "null". If there is no result, or Geocoder throws, the edit field is left as it
     * was.
     */
    public void getLocationName(LatLng point) {
       latitude = point.latitude;
        longitude = point.longitude;
        try {

            Geocoder geocoder;
            List<Address> addresses;
            geocoder = new Geocoder(getApplicationContext(), Locale.getDefault());

            addresses = geocoder.getFromLocation(point.latitude, point.longitude, 1);
            if (!addresses.isEmpty()) {

                if (addresses.size() > 0) {
                    // store all address in a text to populate
                    location = addresses.get(0).getFeatureName() + ", " + addresses.get(0).getLocality() + ", " + addresses.get(0).getCountryName();
                }
                edtLocation.setText(location);

            }

        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves whatever is in the location field, including any edits the user made to the geocoded
     * text, with surrounding spaces trimmed. The read-back only logs what was written. If building
     * the JSON throws, the screen stays open and no result is set.
     */
    public void saveData() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("lat", latitude);
            jsonObject.put("lon", longitude);
            jsonObject.put("location", edtLocation.getText().toString().trim());
            cacheData(jsonObject.toString());
            Log.w("location", readCacheData());
            Intent i = new Intent();
            i.putExtra("status", 1);
            setResult(RESULT_OK, i);
            finish();
        } catch (Exception ex) {
            Log.w("exception making json", ex.toString());
        }
    }


    public void cacheData(String text) {
        try {
            // Scheme "000" makes the key from the component id and road code: component "7" with
            // road "R1" gives "current_location7R1". Any other scheme, such as "15", gives
            // "current_location15".
            if (schemeId.equals("000")) {
                CacheThis.writeObject(this, "current_location" + componentID + roadCode, text);
            } else {
                CacheThis.writeObject(this, "current_location" + schemeId, text);
            }
        } catch (Exception ex) {

        }
    }

    public String readCacheData() {
        String data = "";
        try {
            // Must choose the key by the same rule as cacheData, or the saved location will not be
            // found.
            if (schemeId.equals("000")) {
                data = (String) CacheThis.readObject(this, "current_location" + componentID + roadCode);
            } else {
                data = (String) CacheThis.readObject(this, "current_location" + schemeId);
            }
        } catch (Exception ex) {

        }
        return data;
    }

    public void verifyData() {
        mBusyDialog = new BusyDialog(mContext, false, "");
        mBusyDialog.show();
        HashMap<String, String> map = new HashMap<>();
        map.put("scheme_id", "" + schemeId);
        map.put("latitude", "" + latitude);
        map.put("longitude", "" + longitude);
        map.put("location", edtLocation.getText().toString().trim());
        // location_status is always sent as "2". A successful reply returns the same RESULT_OK and
        // status 1 as saveData.
        map.put("location_status", "2");
        try {
            APIHandler.Instance().POST("http://203.0.113.14/app_api/public/api/store-location", map, new APIHandler.RequestComplete() {
                @Override
                public void onRequestComplete(int code, String response) {
                    mBusyDialog.dismis();
                    Log.w("response: --", response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        boolean success = jsonObject.getBoolean("success");
                        if (success) {
                            Intent i = new Intent();
                            i.putExtra("status", 1);
                            setResult(RESULT_OK, i);
                            finish();
                        } else {
                            AlertMessage.showMessage(mContext, "", "Location not inserted ");
                        }
                    } catch (Exception ex) {
                        Log.w("exception-verify data: ", ex.getMessage());
                    }
                }
            });
        } catch (Exception ex) {
            // Reached only if POST throws synchronously. The busy dialog shown above is not
            // dismissed on this path.
            AlertMessage.showMessage(mContext, "Error", "Server not found");
        }
    }

    public String getDateTime() {
        Calendar c = Calendar.getInstance();
        // The pattern gives a two-digit day, a short month name, a four-digit year and 12-hour
        // time with an AM/PM marker, in the default locale.
        SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy h:mm a");
        String formattedDate = df.format(c.getTime());
        System.out.println(formattedDate);

        return formattedDate;
    }

}
