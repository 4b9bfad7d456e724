/*
 * Presents the inspection menu for one scheme, where a scheme id of "000" switches every cache key
 * from the scheme id to the component id plus road code. On API 23 and above the views are bound
 * only once storage, camera and fine location are granted. After that, changebackground colours
 * three pins according to which cache files exist, and every return from a child screen repaints
 * them. Submit checks the cached inspection list, final forms, media and location, may ask to
 * confirm a draft, and then multipartDataInfo posts everything as one multipart form. A successful
 * reply deletes the cached data through clearAllData and clearOfflineData and opens the
 * previous-report screen.
 */
package com.tm.lged;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpPost;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.koushikdutta.async.http.body.MultipartFormDataBody;
import com.tm.lged.models.Itemlist;
import com.tm.lged.models.Optionslist;
import com.tm.lged.utils.APIHandler;
import com.tm.lged.utils.AlertMessage;
import com.tm.lged.utils.BusyDialog;
import com.tm.lged.utils.CacheThis;
import com.tm.lged.utils.GPSTracker;
import com.tm.lged.utils.GetLocationDetails;
import com.tm.lged.utils.PersistentUser;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SchemeMenuActivity extends BaseActivity{
    private Context mContext;
    /**
     * Filled from the intent extras in onCreate. schemeId decides the cache key form, and initUI
     * and every click handler call schemeId.equals, so the caller must always pass a schemeId
     * extra.
     */
    private String schemeId="",projectId="",contractId="",details="",schemetitle="";
    /**
     * componentID and roadCode are read only when schemeId is "000"; otherwise they keep their
     * empty defaults. The three area ids are posted as div, dis and upz, with "0" sent in place of
     * an empty value.
     */
    private String divisionId="",districtId="",upazilaId="",componentID="",roadCode="";
    /**
     * tvSubmit is the last view assigned in initUI, so it stays null until the views and listeners
     * are fully bound.
     */
    private TextView schemeName, tvPreviiousReport,tvViewSchemeDetails,tvClearAllData,tvSubmit;
    private RelativeLayout tvUpload, tvLocation, tvViewInspection, tvQuality;
    /**
     * inspectionId is overwritten by getJsonData for each item it serialises and is read by
     * clearAllData to build the draft_team_indication keys. imageRemarks comes from the intent and
     * is posted unchanged.
     */
    private String inspectionId,imageRemarks;
    /**
     * Shown by multipartDataInfo before the post is sent and dismissed in the response callback.
     */
    BusyDialog mBusyDialog;
    /**
     * Rebuilt on every click of a location-dependent entry. Its canGetLocation result decides
     * between opening the screen and showing the settings alert.
     */
    private GPSTracker mGPSTracker;
    /**
     * Used by both checkall and checkallPermission, so onRequestPermissionsResult handles both
     * requests through the same case.
     */
    private final int REQUEST_CODE_ASK_PERMISSIONS_AGENT = 100;
    /**
     * pinOne shows the state of the inspection forms, pinTwo the media and pinThree the location.
     * Only changebackground sets their images.
     */
    private ImageView pinOne,pinTwo,pinThree;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_scheme_menu, frameLayout);
        mContext = this;

        // An absent extra comes back as null and replaces the empty default. The ids later
        // compared with equals in multipartDataInfo therefore have to be supplied as well as
        // schemeId.
        this.schemeId = getIntent().getStringExtra("schemeId");
        this.projectId = getIntent().getStringExtra("projectId");
        this.contractId = getIntent().getStringExtra("contractId");
        this.schemetitle = getIntent().getStringExtra("schemetitle");
        this.imageRemarks = getIntent().getStringExtra("imageRemarks");
        this.divisionId = getIntent().getStringExtra("divisionId");
        this.districtId = getIntent().getStringExtra("districtId");
        this.upazilaId = getIntent().getStringExtra("upazilaId");

        // Scheme id "000" marks a random inspection, keyed by component and road code
        if(schemeId.equals("000")){
            this.componentID = getIntent().getStringExtra("component_id");
            this.roadCode = getIntent().getStringExtra("roadCode");
        }
        Log.w("location", divisionId+" "+districtId+" "+upazilaId+" "+ PersistentUser.getDesignationId(mContext)+" "+ PersistentUser.getOfficeId(mContext)+"");

        // setStatusBarColor exists from API 21. The bar-background flag must be on and
        // translucency off, or the colour does not show.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }

        // On API 23 and above the views are bound only after all runtime permissions are held.
        // Until then initUI, and with it every click handler, waits for the permission result or
        // for the return from Settings.
        if(Build.VERSION.SDK_INT >= 23) {
            checkallPermission();
        }else{
            initUI();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // back from Settings, where the permissions denied for good may have been granted
        if (tvSubmit == null) {
            // Runs only while tvSubmit is null. Once initUI has finished, a restart leaves the
            // bound views alone and does not request permissions again.
            checkallPermission();
        }
    }

    /**
     * Handles the answer to the request sent with code 100. permissions and grantResults share
     * indices, so entry i of each refers to the same permission. An empty grantResults, which
     * Android delivers when the request is interrupted, does nothing here; the views stay unbound
     * until the next onRestart.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS_AGENT:
                if (grantResults.length > 0) {
                    boolean allGranted = false;

                    // Every requested permission must be granted. One denial stops the loop and
                    // the whole set is requested again while a denied one can still be asked.
                    for (int grantResult : grantResults) {
                        if (grantResult == PackageManager.PERMISSION_GRANTED) {
                            allGranted = true;
                        } else {
                            allGranted = false;
                            break;
                        }
                    }
                    // Becomes true when a denied permission still allows the rationale, meaning
                    // the user has not chosen never to be asked again. Example: location denied
                    // once and camera granted gives allGranted false and canAskAgain true.
                    boolean canAskAgain = false;
                    for (int i = 0; i < grantResults.length; i++) {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED && shouldShowRequestPermissionRationale(permissions[i])) {
                            canAskAgain = true;
                        }
                    }

                    // checkallPermission rebuilds its list from the current grants, so the
                    // repeated request covers only the permissions still missing. In the example
                    // above, only location is asked for again. When no denial can be re-asked,
                    // only the toast appears and binding waits for onRestart.
                    if (allGranted) {
                        initUI();
                    } else if (canAskAgain) {
                        checkallPermission();
                    } else {
                        Toast.makeText(mContext, "Please allow the permissions in Settings", Toast.LENGTH_LONG).show();
                    }
                }

                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    /**
     * A narrower check that covers only fine location. It reuses the shared list and request code,
     * so the same result handler calls initUI once location is granted. Below API 23 it does
     * nothing, and initUI is not called either.
     */
    public void checkall() {

        // Cleared first, so entries left over from an earlier request are not requested twice.
        permissions.clear();

        if(Build.VERSION.SDK_INT > 22 ) {
            int loction = mContext.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);

            if (loction != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }


            if (!permissions.isEmpty()) {

                requestPermissions(permissions.toArray(new String[permissions.size()]), REQUEST_CODE_ASK_PERMISSIONS_AGENT);
            } else {
                initUI();
            }
        }
    }

    /**
     * Holds the permissions still missing. checkall and checkallPermission rebuild it before each
     * request and turn it into the array passed to requestPermissions.
     */
    List<String> permissions = new ArrayList<>();

    /**
     * Binds the views and listeners once the permissions are held, or directly below API 23. The
     * pins are found before changebackground is called because it sets their images, and tvSubmit
     * is assigned last so that onRestart can tell a finished bind.
     */
    private void initUI() {

        // A random inspection ("000") gets its own title and, further down, no scheme-details
        // entry.
        if(schemeId.equals("000")){
            titleText.setText("Random Menu");
        }else{
            titleText.setText("Scheme Menu");
        }

        schemeName = (TextView) findViewById(R.id.schemeName);
        this.schemeName.setText(schemetitle+"");

        tvPreviiousReport = (TextView) findViewById(R.id.tvPreviiousReport);
        tvClearAllData = (TextView) findViewById(R.id.tvClearAllData);
        tvPreviiousReport.setOnClickListener(listener);
        tvLocation = (RelativeLayout) findViewById(R.id.tvLocation);
        tvViewInspection = (RelativeLayout) findViewById(R.id.tvViewInspection);
        tvViewInspection.setOnClickListener(listener);

        pinOne = (ImageView) findViewById(R.id.pinOne);
        pinTwo = (ImageView) findViewById(R.id.pinTwo);
        pinThree = (ImageView) findViewById(R.id.pinThree);

        tvUpload = (RelativeLayout) findViewById(R.id.tvUpload);
        tvQuality = (RelativeLayout) findViewById(R.id.tvQuality);

        tvUpload.setOnClickListener(listener);
        tvQuality.setOnClickListener(listener);
        tvLocation.setOnClickListener(listener);

        tvViewSchemeDetails = (TextView)findViewById(R.id.tvViewSchemeDetails);
        tvViewSchemeDetails.setOnClickListener(listener);

        if(schemeId.equals("000")){
            tvViewSchemeDetails.setVisibility(View.GONE);
        }


        // Closes the menu with the reverse slide. overridePendingTransition is called after finish
        // so that it applies to the closing transition.
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
            }
        });

        tvClearAllData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing needs confirmation. Yes deletes the cached entries under both key
                // forms, then repaints the pins so they match what is left in the cache.
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle("Delete");
                builder.setMessage("Do you want to clear all data?");
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        clearAllData();
                        changebackground();
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.show();
            }
        });
        // Colours the pins from the cache as it stands when the menu opens.
        changebackground();
        tvSubmit = (TextView) findViewById(R.id.tvSubmit);
        tvSubmit.setOnClickListener(listener);
    }


    public void doWithResponse(String result) {

        try {
            JSONObject jObj = new JSONObject(result);
            JSONObject statusObj = jObj.getJSONObject("status");

            int ins_data_status = statusObj.getInt("ins_data_status");
            int ins_media_status = statusObj.getInt("ins_media_status");
            int ins_location_status = statusObj.getInt("ins_location_status");

        } catch (Exception e) {

        }
    }

    /**
     * Serves every menu entry, switching on the view id. Inspection, location and upload need a
     * working location source and are started for results 1001, 1003 and 1002. Any of those
     * results repaints the pins through onActivityResult. Previous reports, quality and scheme
     * details are plain starts.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {

                case R.id.tvPreviiousReport:

                    Intent previousInspectionReportActivity = new Intent(SchemeMenuActivity.this, PreviousInspectionReportActivity.class);
                    previousInspectionReportActivity.putExtra("schemeId",schemeId);
                    previousInspectionReportActivity.putExtra("projectId",projectId);
                    previousInspectionReportActivity.putExtra("contractId",contractId);
                    previousInspectionReportActivity.putExtra("schemetitle",schemetitle);
                    previousInspectionReportActivity.putExtra("fromId","");
                    previousInspectionReportActivity.putExtra("componentID",componentID);
                    previousInspectionReportActivity.putExtra("roadCode",roadCode);

                    startActivity(previousInspectionReportActivity);
                    overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                    break;

                case R.id.tvViewInspection:

                    // A fresh tracker is built on each tap, so canGetLocation reflects the
                    // location settings at that moment. When it is false, the settings alert is
                    // shown and no screen opens.
                    mGPSTracker = new GPSTracker(mContext, SchemeMenuActivity.this);
                    if (mGPSTracker.canGetLocation()) {

                        Intent inspection = new Intent(SchemeMenuActivity.this, InspectionsActivity.class);
                        inspection.putExtra("schemeId",schemeId);
                        inspection.putExtra("projectId",projectId);
                        inspection.putExtra("contractId",contractId);

                        inspection.putExtra("componentID",componentID);
                        inspection.putExtra("roadCode",roadCode);
                        startActivityForResult(inspection, 1001);
                        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                    }else{
                        mGPSTracker.showSettingsAlert();
                    }

                    break;

                case R.id.tvLocation:

                    mGPSTracker = new GPSTracker(mContext, SchemeMenuActivity.this);
                    if (mGPSTracker.canGetLocation()) {

                        Intent location = new Intent(SchemeMenuActivity.this, CurrentLocationActivity.class);
                        location.putExtra("schemeId",schemeId);
                        location.putExtra("componentID",componentID);
                        location.putExtra("roadCode",roadCode);
                        startActivityForResult(location, 1003);
                        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                    }else{
                        mGPSTracker.showSettingsAlert();
                    }
                    break;
                case R.id.tvUpload:

                    mGPSTracker = new GPSTracker(mContext, SchemeMenuActivity.this);
                    if (mGPSTracker.canGetLocation()) {

                        Intent upload = new Intent(SchemeMenuActivity.this, UploadActivity.class);
                        upload.putExtra("schemeId",schemeId);
                        upload.putExtra("componentID",componentID);
                        upload.putExtra("roadCode",roadCode);

                        startActivityForResult(upload, 1002);
                        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);

                    }else{
                        mGPSTracker.showSettingsAlert();
                    }

                    break;
                case R.id.tvQuality:

                    // The quality screen is started with no extras, so it does not depend on the
                    // scheme or random mode.
                    Intent quality = new Intent(SchemeMenuActivity.this, QualityInspectionActivity.class);
                    startActivity(quality);
                    overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                    break;
                case R.id.tvViewSchemeDetails:

                    Intent details = new Intent(SchemeMenuActivity.this, SchemeDetailsActivity.class);
                    details.putExtra("details",SchemeMenuActivity.this.details);
                    details.putExtra("schemeId",schemeId);
                    startActivity(details);
                    overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                    break;
                case R.id.tvSubmit:

                    // Submit first decides whether there is anything to send. finalData becomes
                    // true when any inspection in the cached list has a final_inspection_web file.
                    // Example: scheme "57", listed ids 3 and 8, and only final_inspection_web357
                    // present gives finalData true. An empty or unreadable list leaves it false,
                    // because the JSON parse throws into the empty catch.
                    String response = readCacheData();
                    boolean finalData=false;

                    try{
                        JSONObject inspectionListObj = new JSONObject(response);

                        JSONArray itemArray = inspectionListObj.getJSONArray("result");
                        for(int i=0;i<itemArray.length();i++){
                            JSONObject inspectionIdListObj = null;
                            inspectionIdListObj = itemArray.getJSONObject(i);
                            int inspectionId;
                            if(schemeId.equals("000")) {
                                inspectionId = inspectionIdListObj.getInt("inspection_id");
                                if (CacheThis.fileExists(SchemeMenuActivity.this, "final_inspection_web" + inspectionId + componentID + roadCode)) {
                                    finalData = true;
                                }
                            }
                            else {
                                inspectionId = inspectionIdListObj.getInt("inspection_id");
                                if (CacheThis.fileExists(SchemeMenuActivity.this, "final_inspection_web" + inspectionId + schemeId)) {
                                    finalData = true;
                                }
                            }
                        }

                    }catch (Exception e){
                    }

                    // The choice is the same in both modes apart from the key suffixes. No final
                    // form, no location and no media gives "No data found". A draft colour marker
                    // without a final one asks first through showDraftMessage. Anything else
                    // uploads at once. Example: only a media_file entry exists and there is no
                    // draft marker, so multipartDataInfo runs.
                    if(schemeId.equals("000")) {
                        if (finalData == false && (!CacheThis.fileExists(mContext, "current_location" + componentID + roadCode))
                                && (!CacheThis.fileExists(mContext, "media_file" + componentID + roadCode))) {
                            AlertMessage.showMessage(mContext, "Error", "No data found");
                        }
                        else if ((CacheThis.fileExists(mContext, "draft_inspection_color" + componentID + roadCode))&&(!CacheThis.fileExists(mContext, "final_inspection_color" + componentID + roadCode))){
                            showDraftMessage(mContext, "Warning", "Report save as Draft ! Still Want to Complete the Report?");
                        }
                        else {
                        multipartDataInfo();
                    }
                    }

                    else {
                        if (finalData == false && (!CacheThis.fileExists(mContext, "current_location" + schemeId))
                                && (!CacheThis.fileExists(mContext, "media_file" + schemeId))) {
                            AlertMessage.showMessage(mContext, "Error", "No data found");
                        }

                        else if ((CacheThis.fileExists(mContext, "draft_inspection_color" + schemeId))&&(!CacheThis.fileExists(mContext, "final_inspection_color" + schemeId))){
                                showDraftMessage(mContext, "Warning", "Report save as Draft ! Still Want to Complete the Report?");
                        }
                        else {
                            multipartDataInfo();
                        }

                    }
                    break;
            }
        }
    };

    /**
     * Recolours the three pins from which cache files exist, using the same key-suffix rule as the
     * rest of the class. pinTwo and pinThree turn green or grey for media_file and
     * current_location. pinOne scans every inspection id in the cached list. Any
     * draft_inspection_web or draft_team_indication file makes it yellow, even when finals also
     * exist. Otherwise any final_inspection_web file makes it green, and otherwise it is grey.
     */
    public void changebackground(){

        // Both flags stay 0 unless some listed inspection matches. A missing or unparsable list
        // therefore leaves pinOne grey.
        int draftChecker = 0;
        int finalChecker = 0;

        if(schemeId.equals("000")) {

            if (CacheThis.fileExists(mContext, "media_file" + componentID + roadCode)) {
                pinTwo.setImageDrawable(getResources().getDrawable(R.drawable.green_pin));
            } else {
                pinTwo.setImageDrawable(getResources().getDrawable(R.drawable.grey_pin));
            }
            if (CacheThis.fileExists(mContext, "current_location" + componentID + roadCode)) {
                pinThree.setImageDrawable(getResources().getDrawable(R.drawable.green_pin));
            } else {
                pinThree.setImageDrawable(getResources().getDrawable(R.drawable.grey_pin));
            }

            String response = readCacheData();
            try {
                JSONObject inspectionListObj = new JSONObject(response);

                JSONArray itemArray = inspectionListObj.getJSONArray("result");
                for (int i = 0; i < itemArray.length(); i++) {
                    JSONObject inspectionIdListObj = null;
                    inspectionIdListObj = itemArray.getJSONObject(i);
                    int inspectionId = inspectionIdListObj.getInt("inspection_id");

                    // Keys join the inspection id, the component id and the road code with no
                    // separator. Example: id 3, component "2" and road "45" give
                    // draft_inspection_web3245.
                    if (CacheThis.fileExists(this, "draft_inspection_web" + inspectionId + componentID + roadCode)) {
                        draftChecker = 1;
                    }

                    if (CacheThis.fileExists(this, "draft_team_indication" + inspectionId + componentID + roadCode)) {
                        draftChecker = 1;
                    }

                    if (CacheThis.fileExists(this, "final_inspection_web" + inspectionId + componentID + roadCode)) {
                        finalChecker = 1;
                    }
                }

            } catch (Exception e) {

            }

            // The draft test comes first. Example: inspection 3 final and inspection 8 draft give
            // draftChecker 1 and finalChecker 1, which shows yellow, not green.
            if (draftChecker == 1) {
                pinOne.setImageDrawable(getResources().getDrawable(R.drawable.yello_pin));
            } else if (draftChecker == 0 && finalChecker == 1) {
                pinOne.setImageDrawable(getResources().getDrawable(R.drawable.green_pin));
            } else {
                pinOne.setImageDrawable(getResources().getDrawable(R.drawable.grey_pin));
            }
        }

        else{
            if (CacheThis.fileExists(mContext, "media_file" + schemeId)) {
                pinTwo.setImageDrawable(getResources().getDrawable(R.drawable.green_pin));
            } else {
                pinTwo.setImageDrawable(getResources().getDrawable(R.drawable.grey_pin));
            }
            if (CacheThis.fileExists(mContext, "current_location" + schemeId)) {
                pinThree.setImageDrawable(getResources().getDrawable(R.drawable.green_pin));
            } else {
                pinThree.setImageDrawable(getResources().getDrawable(R.drawable.grey_pin));
            }

            String response = readCacheData();
            try {
                JSONObject inspectionListObj = new JSONObject(response);

                JSONArray itemArray = inspectionListObj.getJSONArray("result");
                for (int i = 0; i < itemArray.length(); i++) {
                    JSONObject inspectionIdListObj = null;
                    inspectionIdListObj = itemArray.getJSONObject(i);
                    int inspectionId = inspectionIdListObj.getInt("inspection_id");

                    // The same scan keyed by inspection id followed by schemeId. Example: id 3 and
                    // scheme "57" give draft_inspection_web357.
                    if (CacheThis.fileExists(this, "draft_inspection_web" + inspectionId + schemeId)) {
                        draftChecker = 1;
                    }

                    if (CacheThis.fileExists(this, "draft_team_indication" + inspectionId + schemeId)) {
                        draftChecker = 1;
                    }

                    if (CacheThis.fileExists(this, "final_inspection_web" + inspectionId + schemeId)) {
                        finalChecker = 1;
                    }
                }

            } catch (Exception e) {

            }

            if (draftChecker == 1) {
                pinOne.setImageDrawable(getResources().getDrawable(R.drawable.yello_pin));
            } else if (draftChecker == 0 && finalChecker == 1) {
                pinOne.setImageDrawable(getResources().getDrawable(R.drawable.green_pin));
            } else {
                pinOne.setImageDrawable(getResources().getDrawable(R.drawable.grey_pin));
            }
        }



    }

    /**
     * Every return from a child screen, whatever its request or result code, repaints the pins,
     * since those screens can add or change cache files.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        changebackground();
    }

    /**
     * Serialises form items into an object holding inspectionId and an items array. Each item
     * carries its label, type and value fields plus an options array of name/value pairs.
     * inspectionId is the shared field, rewritten for each item, so the object holds the last
     * item's id. With an empty list the field keeps its earlier value and items is empty. Any
     * exception is logged, and the partly filled object is returned.
     */
    public JSONObject getJsonData(ArrayList<Itemlist>itemlist){
        JSONObject data = new JSONObject();
        JSONObject itemobj = null;
        try{
            JSONArray itemArray = new JSONArray();
            for(int i=0;i<itemlist.size();i++) {

                Itemlist item = itemlist.get(i);
                itemobj = new JSONObject();

                inspectionId=item.getInsId();
                itemobj.put("column_name", item.getColumn_name());
                itemobj.put("lable", item.getLable());
                itemobj.put("lable_color", item.getLable_color());
                itemobj.put("lable_text_size",item.getLable_text_size());
                itemobj.put("lable_text_width",item.getLable_text_width());
                itemobj.put("description", item.getDescription());
                itemobj.put("type", item.getType());
                itemobj.put("type_option", item.getType_option());
                itemobj.put("type_length", item.getType_length());
                itemobj.put("your_value", item.getYour_value());

                JSONArray ex_option = new JSONArray();
                for(int j=0;j<item.getAllOptionslists().size();j++){

                    Optionslist options_data = item.getAllOptionslists().get(j);
                    JSONObject option = new JSONObject();
                    option.put("option_name", options_data.getOption_name());
                    option.put("option_value", options_data.getOption_value());
                    ex_option.put(option);
                }
                itemobj.put("options", ex_option);
                itemArray.put(itemobj);
            }

            data.put("inspectionId", inspectionId+"");
            data.put("items", itemArray);

        } catch (Exception e) {
            Log.w("exception:", e.toString());
        }
        return data;
    }

    /**
     * Parses the cached location string. When nothing can be read, readLocationData returns "" and
     * parsing throws, so the result is null after the log line. Callers receive null in that case.
     */
    public JSONObject getLocationDetails(){

        JSONObject locationObj =null;
        try{
            locationObj = new JSONObject(readLocationData());
        }catch (Exception e){
           Log.w("exception location", e.toString());
        }
        return locationObj;
    }

    /**
     * Reads the current_location entry under the active key form. Any failure in the read or the
     * String cast yields "".
     */
    public String readLocationData(){

        String locationData ="";
        try{
            if(schemeId.equals("000"))
                locationData = (String) CacheThis.readObject(this,"current_location"+componentID+roadCode);
            else
                locationData = (String) CacheThis.readObject(this,"current_location"+schemeId);

        }catch (Exception e){

        }
        return locationData;
    }

    /**
     * Builds one multipart POST from the user, area and scheme ids, the location, every finished
     * inspection form and every cached media file, then sends it asynchronously. The busy dialog
     * is shown first and closed in the callback. Numbered groups (form_id/raw_data and
     * file/lat/long/comment/type) start at 1, and the parts of one entry share the same number.
     */
    public void multipartDataInfo() {

        mBusyDialog = new BusyDialog(mContext, true,"Loading");
        mBusyDialog.show();

        AsyncHttpPost post = new AsyncHttpPost(APIHandler.serverUrl("https://api.example/api/ispectionsavedata"));
        post.addHeader("enctype", "multipart/form-data");
        post.addHeader("API_KEY", "YOUR_API_KEY");
        MultipartFormDataBody form = new MultipartFormDataBody();

        PersistentUser.getUserID(mContext);

        form.addStringPart("user_id", PersistentUser.getUserID(mContext) + "");

        // Empty ids are sent as "0", so each of these parts is present in every request. The ids
        // must not be null, because equals is called on them.
        if(divisionId.equals("")){
            form.addStringPart("div", "0" + "");
        }else{
            form.addStringPart("div", divisionId + "");
        }

        if(districtId.equals("")){
            form.addStringPart("dis", "0" + "");
        }else{
            form.addStringPart("dis", districtId + "");
        }

        if(upazilaId.equals("")){
            form.addStringPart("upz", "0" + "");
        }else{
            form.addStringPart("upz", upazilaId + "");
        }

        if(PersistentUser.getDesignationId(mContext).equals("")){
            form.addStringPart("des", "0" + "");
        }else{
            form.addStringPart("des", PersistentUser.getDesignationId(mContext));
        }

        if(PersistentUser.getOfficeId(mContext).equals("")){
            form.addStringPart("off", "0" + "");
        }else{
            form.addStringPart("off", PersistentUser.getOfficeId(mContext));
        }

        if(projectId.equals("")){
            form.addStringPart("project_id", "0" + "");
        }else{
            form.addStringPart("project_id", projectId + "");
        }

        if(contractId.equals("")){
            form.addStringPart("contact_id", "0" + "");
        }else{
            form.addStringPart("contact_id", contractId + "");
        }

        if(schemeId.equals("")){
            form.addStringPart("scheme_id", "0" + "");
        }else{
            form.addStringPart("scheme_id", schemeId + "");
        }

        // Both values are sent as they are. String concatenation turns a null into the text
        // "null".
        form.addStringPart("imageRemarks", imageRemarks+ "");
        form.addStringPart("roadCode", roadCode+ "");

        try{

            // The location comes from the cached current_location entry when one exists, read
            // through the JSON keys location, lat and lon; otherwise it comes from
            // GetLocationDetails. If the cached entry does not parse, getLocationDetails returns
            // null and getString throws. The catch then leaves out the location parts not yet
            // added.
            String locationChecker="";

            if(schemeId.equals("000"))
                locationChecker = "current_location"+componentID+roadCode;
            else
                locationChecker = "current_location"+schemeId;


            if(CacheThis.fileExists(mContext,locationChecker)) {


                form.addStringPart("loc_name", "" + getLocationDetails().getString("location"));
                form.addStringPart("loc_lat", "" + getLocationDetails().getString("lat"));
                form.addStringPart("loc_long", "" + getLocationDetails().getString("lon"));
            }
            else{
                form.addStringPart("loc_name", "" + GetLocationDetails.getLocation(this));
                form.addStringPart("loc_lat", "" + GetLocationDetails.getLat(this));
                form.addStringPart("loc_long", "" + GetLocationDetails.getLong(this));
                Log.w("location", GetLocationDetails.getLocation(this));
            }

        }catch (Exception e){

        }

        // Forms are added only when the inspection list is cached under the active key.
        String fileChecker="";

        if(schemeId.equals("000"))
            fileChecker = "inspection_list"+componentID+roadCode;
        else
            fileChecker = "inspection_list"+schemeId;

        if(CacheThis.fileExists(this,fileChecker)) {

            try {

                String response = readCacheData();

                // An empty list shows an alert, but the upload still goes ahead with the parts
                // added so far.
                if (response.equals("") || response.equals(null)) {
                    AlertMessage.showMessage(mContext, "Error", "Inspection data is empty");
                } else {
                    try {
                        JSONObject inspectionListObj = new JSONObject(response);

                        JSONArray itemArray = inspectionListObj.getJSONArray("result");
                        // count numbers only the inspections that have a final form, so the
                        // numbers stay consecutive. Example: listed ids 4, 7 and 9 with finals for
                        // 7 and 9 give form_id1=7 with raw_data1 and form_id2=9 with raw_data2.
                        // Inspection 4 is skipped and uses no number.
                        int count=1;
                        for (int i = 0; i < itemArray.length(); i++) {
                            JSONObject inspectionIdListObj = null;
                            inspectionIdListObj = itemArray.getJSONObject(i);
                            int inspectionId = inspectionIdListObj.getInt("inspection_id");


                            String finalRawDataChecker="";
                            if(schemeId.equals("000"))
                                finalRawDataChecker = "final_inspection_web"+inspectionId+componentID+roadCode;
                            else
                                finalRawDataChecker = "final_inspection_web"+inspectionId+schemeId;

                            if (CacheThis.fileExists(this, finalRawDataChecker)) {
                                String rawData = readCacheFinalData(inspectionId);
                                form.addStringPart("form_id" + count, "" + inspectionId);
                                form.addStringPart("raw_data" + count, rawData.toString());
                                count++;

                            }
                        }
                    } catch (Exception e) {
                    }

                }

                Log.w("response", response);
            } catch (Exception e) {
            }
        }

        // The media entry is JSON holding mainArray, whose entries have an image path with
        // latitude, longitude and comment. It also holds a video path with its own coordinates and
        // remark.
        String mediafile="";
        if(schemeId.equals("000")) {
            mediafile = "media_file" + componentID + roadCode;
        }
        else {
            mediafile = "media_file" + schemeId;
        }

        if(CacheThis.fileExists(this,mediafile)) {
            try {

                Log.w("mediaFile", (String) CacheThis.readObject(this, mediafile));

                JSONObject mediaFiles = new JSONObject((String) CacheThis.readObject(this, mediafile));
                JSONArray mainArray = mediaFiles.getJSONArray("mainArray");

                // item ends up as the number of images, so the video takes item + 1. Example:
                // three images become file1 to file3 with type 1, and the video becomes file4 with
                // type 2. With no images the video is file1.
                int item = 0;

                for (int i = 0; i < mainArray.length(); i++) {
                    JSONObject mediaObj = null;
                    mediaObj = mainArray.getJSONObject(i);
                    Log.w("file" + i, mediaObj.getString("file"));
                    item =  i+1;
                    form.addFilePart("file"+item, new File(mediaObj.getString("file")));
                    form.addStringPart("lat"+item, mediaObj.getString("latitude")+"");
                    form.addStringPart("long"+item, mediaObj.getString("longitude")+"");
                    form.addStringPart("comment"+item, mediaObj.getString("comment")+"");
                    form.addStringPart("type"+item, "1");
                }

                // An empty video path means no video is sent. A missing video key throws into the
                // catch after the image parts have already been added.
                if (!mediaFiles.getString("video").toString().isEmpty()) {
                    Log.w("video file:   ", mediaFiles.getString("video"));
                    // The video takes the next part number after the images
                    int videoItem = item + 1;

                    form.addFilePart("file"+videoItem, new File(mediaFiles.getString("video")));
                    form.addStringPart("lat"+videoItem, mediaFiles.getString("videoLat")+"");
                    form.addStringPart("long"+videoItem, mediaFiles.getString("videoLong")+"");
                    form.addStringPart("comment"+videoItem, ""+mediaFiles.getString("video_remark"));
                    form.addStringPart("type"+videoItem, "2");
                    Log.w("video--", mediaFiles.getString("video")+"");
                    Log.w("video--",mediaFiles.getString("videoLat")+"" );
                    Log.w("video--", mediaFiles.getString("videoLong")+"");
                    Log.w("video--", ""+videoItem+"");
                }
            } catch (Exception e) {

            }
        }

        post.setBody(form);
        // AndroidAsync runs this callback on its own server thread rather than the UI thread,
        // which is why the alerts below go through runOnUiThread.
        AsyncHttpClient.getDefaultInstance().executeString(post, new AsyncHttpClient.StringCallback() {
            @Override
            public void onCompleted(Exception error, AsyncHttpResponse asyncHttpResponse, final String result) {

                Log.w("Result................", ("are" + result));
                // Dismissed before parsing, so the dialog closes on success, rejection and
                // unreadable replies alike. A failed upload (error set, no result) or a reply that
                // cannot be parsed as JSON gets the same alert as a rejection.
                mBusyDialog.dismis();

                // Only a JSON reply whose success field is true counts as saved. Anything else
                // leaves the cache untouched, so the user can submit again.
                try {
                    JSONObject resultObj = new JSONObject(result);
                    boolean isSuccess = resultObj.getBoolean("success");

                    if (isSuccess) {

                        // Cleared before leaving, so the next visit to this menu finds no pending
                        // data and shows grey pins. The menu then opens the previous-report screen
                        // and finishes.
                        clearAllData();

                        Intent previousInspectionReportActivity = new Intent(SchemeMenuActivity.this, PreviousInspectionReportActivity.class);
                        previousInspectionReportActivity.putExtra("schemeId",schemeId);
                        previousInspectionReportActivity.putExtra("projectId",projectId);
                        previousInspectionReportActivity.putExtra("contractId",contractId);
                        previousInspectionReportActivity.putExtra("schemetitle",schemetitle);
                        previousInspectionReportActivity.putExtra("fromId","");

                        startActivity(previousInspectionReportActivity);
                        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                        finish();

                    } else {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AlertMessage.showMessage(mContext, "Server Error", "Data not inserted. Try again ");
                            }
                        });
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AlertMessage.showMessage(mContext, "Server Error", "Data not inserted. Try again ");
                        }
                    });
                }
            }
        });
    }

    /**
     * Deletes the location, final_form and media entries and both colour markers under the scheme
     * key and under the component/road key, whichever mode is active. The per-inspection web files
     * are removed by clearOfflineData, for the active mode only. The inspection_list entry itself
     * is kept, and clearOfflineData reads it to find the ids.
     */
    public void clearAllData(){

        CacheThis.deleteCache(mContext, "current_location"+schemeId);
        CacheThis.deleteCache(mContext, "final_form"+schemeId);
        CacheThis.deleteCache(mContext, "media_file"+schemeId);

        CacheThis.deleteCache(mContext, "current_location"+componentID+roadCode);
        CacheThis.deleteCache(mContext, "final_form"+componentID+roadCode);
        CacheThis.deleteCache(mContext, "media_file"+componentID+roadCode);

        // These keys use the inspectionId field set by getJsonData. clearOfflineData also deletes
        // draft_team_indication for every listed id.
        CacheThis.deleteCache(mContext, "draft_team_indication"+inspectionId+schemeId);
        CacheThis.deleteCache(mContext, "draft_team_indication"+inspectionId+componentID+roadCode);

        clearOfflineData();

        CacheThis.deleteCache(mContext, "final_inspection_color"+schemeId);
        CacheThis.deleteCache(mContext, "draft_inspection_color"+schemeId);

        CacheThis.deleteCache(mContext, "final_inspection_color"+componentID+roadCode);
        CacheThis.deleteCache(mContext, "draft_inspection_color"+componentID+roadCode);

        // The draft_file_ entry is deleted only under the scheme key, and only after a check that
        // it exists.
        if (CacheThis.fileExists(this, "draft_file_" + schemeId)) {
            CacheThis.deleteCache(this, "draft_file_" + schemeId);
        }

    }

    /**
     * For each id in the cached inspection list, deletes the final and draft web forms and the
     * draft team indication under the active key form. Nothing is deleted when the list is missing
     * or cannot be parsed. An empty list string shows a "Data is empty" alert instead.
     */
    public void clearOfflineData(){

        if(schemeId.equals("000")) {

            if (CacheThis.fileExists(this, "inspection_list" + componentID + roadCode)) {
                try {
                    String response = readCacheData();

                    if (response.equals("") || response.equals(null)) {
                        AlertMessage.showMessage(mContext, "", "Data is empty");
                    } else {
                        try {
                            JSONObject inspectionListObj = new JSONObject(response);

                            JSONArray itemArray = inspectionListObj.getJSONArray("result");


                            for (int i = 0; i < itemArray.length(); i++) {
                                JSONObject inspectionIdListObj = null;
                                inspectionIdListObj = itemArray.getJSONObject(i);
                                int inspectionId = inspectionIdListObj.getInt("inspection_id");

                                // Example: id 3, component "2" and road "45" delete
                                // final_inspection_web3245, draft_inspection_web3245 and
                                // draft_team_indication3245.
                                CacheThis.deleteCache(mContext, "final_inspection_web" + inspectionId + componentID + roadCode);
                                CacheThis.deleteCache(mContext, "draft_inspection_web" + inspectionId + componentID + roadCode);

                                CacheThis.deleteCache(mContext, "draft_team_indication" + inspectionId + componentID + roadCode);
                            }
                        } catch (Exception e) {
                        }
                    }


                    Log.w("response", response);
                } catch (Exception e) {
                }
            }
        }

        else{
            if (CacheThis.fileExists(this, "inspection_list" + schemeId)) {
                try {
                    String response = readCacheData();

                    if (response.equals("") || response.equals(null)) {
                        AlertMessage.showMessage(mContext, "", "Data is empty");
                    } else {
                        try {
                            JSONObject inspectionListObj = new JSONObject(response);

                            JSONArray itemArray = inspectionListObj.getJSONArray("result");

                            for (int i = 0; i < itemArray.length(); i++) {
                                JSONObject inspectionIdListObj = null;
                                inspectionIdListObj = itemArray.getJSONObject(i);
                                int inspectionId = inspectionIdListObj.getInt("inspection_id");

                                // Example: id 3 and scheme "57" delete final_inspection_web357,
                                // draft_inspection_web357 and draft_team_indication357.
                                CacheThis.deleteCache(mContext, "final_inspection_web" + inspectionId + schemeId);
                                CacheThis.deleteCache(mContext, "draft_inspection_web" + inspectionId + schemeId);

                                CacheThis.deleteCache(mContext, "draft_team_indication" + inspectionId + schemeId);
                            }
                        } catch (Exception e) {
                        }
                    }

                    Log.w("response", response);
                } catch (Exception e) {
                }
            }
        }



    }

    /**
     * Returns the cached inspection list for the active mode, or "" when reading or the String
     * cast fails. Callers then fail at the JSON parse and skip their loops.
     */
    public String readCacheData(){
        String response ="";
        try{
            if(schemeId.equals("000"))
                response = (String) CacheThis.readObject(this,"inspection_list"+componentID+roadCode);
            else
                response = (String) CacheThis.readObject(this,"inspection_list"+schemeId);
        }catch (Exception e){

        }

        return response;
    }

    /**
     * Returns the final form of one inspection, stored under final_inspection_web followed by the
     * id and the active suffix, or "" when it cannot be read. multipartDataInfo posts it unchanged
     * as raw_data.
     */
    public String readCacheFinalData(int inspectionId ){
        String response ="";
        try{
            if(schemeId.equals("000"))
                response = (String) CacheThis.readObject(this,"final_inspection_web"+inspectionId+componentID+roadCode);
            else
                response = (String) CacheThis.readObject(this,"final_inspection_web"+inspectionId+schemeId);
        }catch (Exception e){

        }

        return response;
    }

    /**
     * Confirms an upload while a draft marker exists. Yes closes the dialog and starts
     * multipartDataInfo; No only closes it and leaves the cache unchanged.
     */
    public void showDraftMessage(Context context, String title, String message) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
            
            alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    multipartDataInfo();
                }
            });

            alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            alertDialog.show();
        }

    /**
     * Collects the permissions not yet granted among read storage, write storage, camera and fine
     * location, in that order, and requests them together under code 100. When none are missing it
     * binds the views at once. The list is rebuilt from the current grants each time, so a
     * repeated call asks only for what is still missing. Below API 23 it does nothing.
     */
    public void checkallPermission() {

        permissions.clear();

        if(Build.VERSION.SDK_INT > 22 ) {

            int camerapermissionCheck = mContext.checkSelfPermission(Manifest.permission.CAMERA);
            int permissionCheckR = mContext.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            int loction = mContext.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
            int permissionCheckW = mContext.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if (permissionCheckR != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (permissionCheckW != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (camerapermissionCheck != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.CAMERA);
            }
            if (loction != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }

            if (!permissions.isEmpty()) {
                requestPermissions(permissions.toArray(new String[permissions.size()]), REQUEST_CODE_ASK_PERMISSIONS_AGENT);

            } else {
                initUI();
            }

        }
    }
}
