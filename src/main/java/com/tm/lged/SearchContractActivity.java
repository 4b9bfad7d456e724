/*
 * Builds the contract search screen: once runtime permissions are granted, it loads an area
 * payload of divisions, districts, upazilas and projects. The payload comes from the server, or
 * from the cache when offline, and is filtered by the user's location access to fill four
 * cascading spinners. Choosing a division rebuilds the district spinner from districts whose bbs
 * code equals that division's id, and a district rebuilds the upazila spinner the same way. The
 * chosen ids live in shared fields that both action buttons read. The find button saves them and
 * opens the contract list, while the offline button downloads the matching contracts, their
 * schemes, inspection forms and scheme details into the cache, closing the busy dialog when the
 * pendingDownloads counter reaches zero.
 */
package com.tm.lged;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.tm.lged.models.SpinnerList;
import com.tm.lged.models.SpinnerProjectList;
import com.tm.lged.utils.APIHandler;
import com.tm.lged.utils.AlertMessage;
import com.tm.lged.utils.BusyDialog;
import com.tm.lged.utils.CacheThis;
import com.tm.lged.utils.LocationAccess;
import com.tm.lged.utils.NetInfo;
import com.tm.lged.utils.PersistentCommon;
import com.tm.lged.utils.PersistentUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchContractActivity extends BaseActivity implements AdapterView.OnItemSelectedListener {

    /**
     * Set to this activity in onCreate and passed to every helper, dialog and adapter.
     */
    private Context mContext;
    /**
     * Assigned in initUI, so they stay null until the permissions are granted and the UI is built.
     */
    private Spinner spDivision,spDistrict, spUpazila, spProject;
    /**
     * tvFindContract also serves as the marker that initUI has run, which onRestart checks.
     */
    private LinearLayout tvFindContract,tvRandomReport, tvPaperCutting, tvOffline;

    // default values for search  --------
    private String divisionId = "",
            districtId = "",
            upazilaId = "",
            projectId = "";


    private LinearLayout tvWebViewTest;
    private boolean saved = false;

    /**
     * Filled from the "user_list" field of a fresh area response and also stored through
     * PersistentUser.
     */
    private String userDownloadUrl = "";

    /**
     * District entries in the same order as the labels in dis, so a spinner position indexes
     * straight into it; rebuilt by getRelatedList on each division choice.
     */
    private ArrayList<SpinnerList> tempList = new ArrayList<>();
    /**
     * Upazila entries in the same order as the labels in upa, rebuilt by getRelatedList on each
     * district choice.
     */
    private ArrayList<SpinnerList> upazilaTempList = new ArrayList<>();
    /**
     * Division labels shown by spDivision, position-aligned with divisionList; both start with the
     * placeholder.
     */
    private ArrayList<String> div = new ArrayList<>();
    /**
     * Holds every accessible district name after doWithAllData, then is replaced by the filtered
     * labels when a division is chosen.
     */
    private ArrayList<String> dis = new ArrayList<>();
    /**
     * Holds every accessible upazila name after doWithAllData, then is replaced by the filtered
     * labels when a district is chosen.
     */
    private ArrayList<String> upa = new ArrayList<>();

    /**
     * Project titles shown by spProject, position-aligned with projectList, with "ALL" first when
     * there is more than one project.
     */
    private ArrayList<String> projects = new ArrayList<>();
    /**
     * Full filtered lists parsed from the area payload; getRelatedList reads districtList and
     * upazilaList to build the child spinners.
     */
    private ArrayList<SpinnerList> divisionList = new ArrayList<>();
    private ArrayList<SpinnerList> districtList = new ArrayList<>();
    private ArrayList<SpinnerList> upazilaList = new ArrayList<>();
    private ArrayList<SpinnerProjectList> projectList = new ArrayList<>();


    /**
     * Replaced by a new dialog at the start of getAllData and getAllContractData; the callbacks
     * dismiss whichever dialog the field holds when they run.
     */
    BusyDialog mBusyDialog;
    // offline download requests still running; the busy dialog closes when none is left
    private int pendingDownloads = 0;


    /**
     * Request code matched in onRequestPermissionsResult to tell this permission request apart
     * from others.
     */
    private final int REQUEST_CODE_ASK_PERMISSIONS_AGENT = 100;
    /**
     * Rebuilt on every checkallPermission call so it only ever holds permissions still missing.
     */
    List<String> permissions = new ArrayList();

    /**
     * Inflates the screen into the container inherited from BaseActivity, colours the status bar,
     * then builds the UI directly or after the permission check.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_search_contract, frameLayout);
        mContext = this;


        // setStatusBarColor exists from API 21, and it only takes effect with
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and the translucent status flag cleared.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }

        // From Android M on, dangerous permissions are granted at run time, so initUI waits for
        // the check; older versions grant them at install and build the UI directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkallPermission();
        } else {
            initUI();
        }
    }

    /**
     * Runs each time the activity comes back to the front, for example after the user leaves for
     * Settings.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        // back from Settings, where the permissions denied for good may have been granted
        if (tvFindContract == null) {
            checkallPermission();
        }
    }

    /**
     * Collects the storage, camera and fine location permissions not yet granted and asks for them
     * in one request; when none is missing it goes straight to initUI.
     */
    public void checkallPermission() {

        // Without this, a second call would request permissions left over from the previous call
        // as well.
        permissions.clear();

        // Greater than 22 is the same test as API 23 (M) and up; below that the method does
        // nothing.
        if (Build.VERSION.SDK_INT > 22) {
            int hasCameraPermission = mContext.checkSelfPermission(Manifest.permission.CAMERA);
            int hasReadExternalStoragePermission = mContext.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            int hasLocationPermission = mContext.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
            int hasWriteExternalStoragePermission = mContext.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);


            if (hasReadExternalStoragePermission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (hasWriteExternalStoragePermission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (hasCameraPermission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.CAMERA);
            }
            if (hasLocationPermission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }


            // The result of the request arrives asynchronously in onRequestPermissionsResult,
            // which decides whether initUI may run.
            if (!permissions.isEmpty()) {
                requestPermissions(permissions.toArray(new String[permissions.size()]), REQUEST_CODE_ASK_PERMISSIONS_AGENT);
            } else {
                initUI();
            }
        }
    }

    /**
     * Builds the UI only when every requested permission was granted; otherwise it asks again or
     * points the user to Settings.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CODE_ASK_PERMISSIONS_AGENT) {
            // An empty result array comes back when the request is interrupted; then nothing
            // happens until the next onRestart.
            if ((grantResults.length > 0)) {
                boolean permissionDenied = false;

                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        permissionDenied = true;
                        break;
                    }
                }
                // shouldShowRequestPermissionRationale returns false for a permission denied with
                // "don't ask again", so canAskAgain is true only while at least one denied
                // permission can still be requested.
                boolean canAskAgain = false;
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED && shouldShowRequestPermissionRationale(permissions[i])) {
                        canAskAgain = true;
                    }
                }
                // Example: camera granted and location denied with a rationale still allowed, so
                // checkallPermission runs again and requests only location, since camera is now
                // granted.
                if (!permissionDenied) {
                    initUI();
                } else if (canAskAgain) {
                    // ask again while a denied permission can still be asked
                    checkallPermission();
                } else {
                    // Nothing more is requested here; once the user grants the permissions in
                    // Settings and returns, onRestart runs the check again.
                    Toast.makeText(mContext, "Please allow the permissions in Settings", Toast.LENGTH_LONG).show();
                }

            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    /**
     * Looks up the spinners, starts the area load and wires every button; the spinners are filled
     * later by doWithAllData, either from the network callback or straight from the cache.
     */
    private void initUI() {

        spDivision = (Spinner) findViewById(R.id.spDivision);
        spDistrict = (Spinner) findViewById(R.id.spDistrict);
        spUpazila = (Spinner) findViewById(R.id.spUpazila);
        spProject = (Spinner) findViewById(R.id.spProject);


        // Online, getAllData fetches the area payload and handles its own caching; offline, the
        // last cached payload is used as is.
        if (NetInfo.isOnline(mContext)) {
            getAllData();
        } else {
            try {
                String response = readCacheData();
                // readCacheData returns the empty string when nothing could be read, which ends in
                // the no-network message instead of an empty form.
                if (response != "") {
                    if (!response.equals(null)) {
                        doWithAllData(response);
                    } else {
                        AlertMessage.showMessage(mContext, "", "No network is connected ");
                    }
                } else {
                    AlertMessage.showMessage(mContext, "", "No network is connected ");

                }

                Log.w("response", response);
            } catch (Exception e) {
            }
        }

        // titleText and tvNotification are inherited from BaseActivity; the count set here is
        // overwritten by the block further down.
        titleText.setText("Search Contract");
        tvNotification.setText(PersistentUser.getInboxCount(mContext) + "");
        tvFindContract = (LinearLayout) findViewById(R.id.tvFindContract);
        tvRandomReport = (LinearLayout) findViewById(R.id.tvRandomReport);

        tvPaperCutting = (LinearLayout) findViewById(R.id.tvPaperCutting);

        tvOffline = (LinearLayout) findViewById(R.id.tvOffline);



        tvPaperCutting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SearchContractActivity.this, PaperCuttingActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            }
        });



        tvRandomReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SearchContractActivity.this, EventReportingActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            }
        });

        // Opens the contract list for the current selection; a division other than the placeholder
        // is required, while district, upazila and project may stay at their defaults.
        tvFindContract.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              if (spDivision.getSelectedItem() == null || spDivision.getSelectedItem().toString() == "Please Select Division") {
                    AlertMessage.showMessage(mContext, "Error", "Please select division!");
                } else {
                          // Stores the current ids as search defaults, which loadDivisionProject
                          // restores next time the spinners are filled.
                          saveSpinnerData();
                        // contract page
                        Intent intent = new Intent(SearchContractActivity.this, ContractActivtiy.class);
                        intent.putExtra("divisionId", divisionId);

                        // Choosing ALL sets districtId to "1" from the ALL entry made in
                        // getRelatedList, so the extra replaces it with "0"; the saved defaults
                        // and PersistentCommon still keep the raw "1".
                        if ("ALL".equals(spDistrict.getSelectedItem())) {
                            intent.putExtra("districtId", "0");
                        } else {
                            intent.putExtra("districtId", districtId);
                        }
                        if ("ALL".equals(spUpazila.getSelectedItem())) {
                            intent.putExtra("upazilaId", "0");
                        } else {
                            intent.putExtra("upazilaId", upazilaId);
                        }

                        // projectId is "0" when the ALL project is chosen, since that entry is
                        // built with id "0" in doWithAllData.
                        intent.putExtra("projectId", projectId);
                        PersistentCommon.setDIVISION(mContext, divisionId);
                        PersistentCommon.setDISTRIC(mContext, districtId);
                        PersistentCommon.setUPAZILA(mContext, upazilaId);
                        PersistentCommon.setPROJECT(mContext, projectId);
                        startActivity(intent);
                        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                }
            }
        });

        // Downloads every contract matching the current selection, with its schemes and their
        // details, into the cache for offline use.
        tvOffline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Captured before saveSpinnerData and the id substitutions, so the request uses
                // the project id as selected.
                String pro = projectId;

                if (spDivision.getSelectedItem() == null || spDivision.getSelectedItem().toString() == "Please Select Division") {
                    AlertMessage.showMessage(mContext, "Error", "Please select division!");
                } else {
                    saveSpinnerData();
                    // contract page
                    Intent intent = new Intent(SearchContractActivity.this, ContractActivtiy.class);
                    intent.putExtra("divisionId", divisionId);

                    // These locals shadow the label lists of the same names; upa starts at "0" so
                    // an ALL upazila is sent as "0", and dis gets the same substitution below.
                    String div = divisionId;
                    String dis = "";
                    String upa = "0";

                    if ("ALL".equals(spDistrict.getSelectedItem())) {
                        intent.putExtra("districtId", "0");
                        dis = "0";
                    } else {
                        intent.putExtra("districtId", districtId);
                        dis = districtId;
                    }
                    if ("ALL".equals(spUpazila.getSelectedItem())) {
                        intent.putExtra("upazilaId", "0");
                    } else {
                        intent.putExtra("upazilaId", upazilaId);
                        upa = upazilaId;
                    }
                    // The download is a chain of network requests, so without a connection only
                    // the message is shown.
                    if(NetInfo.isOnline(mContext)) {

                        getAllContractData(div, dis, upa,pro);
                    }else{
                        AlertMessage.showMessage(mContext, "", "No network is connected ");

                    }
                }
            }
        });

        // Shows the same exit confirmation as the hardware back button.
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertMessage.showExitMessage(mContext, SearchContractActivity.this, "Warning", "Are you sure want to exit?");

            }
        });

        tvWebViewTest = (LinearLayout) findViewById(R.id.tvWebViewTest);

        tvWebViewTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SearchContractActivity.this, WebViewTestActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            }
        });


        // An empty stored inbox count is shown as "0" rather than a blank badge.
        if(PersistentUser.getInboxCount(mContext).equals("")){
            tvNotification.setText("0");
        }else {
            tvNotification.setText(PersistentUser.getInboxCount(mContext));

        }

        tvNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SearchContractActivity.this, InboxActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            }
        });



    }



    /**
     * Posts the filter ids to the contract endpoint; on success it caches the whole contract list
     * and starts the per-contract downloads, and the busy dialog stays up until getAllSchemeData
     * and its children bring pendingDownloads to zero.
     */
    public void getAllContractData(String div, String dis, String upa, String project) {
        mBusyDialog = new BusyDialog(mContext, false, "");
        mBusyDialog.show();

        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", PersistentUser.getUserID(mContext));
        params.put("div_id", "" + div);
        params.put("dis_id", "" + dis);
        params.put("upz_id", "" + upa);
        params.put("pro_id", "" + project);
        // Only the filter ids vary; the offset and search text are fixed, so the request is always
        // made the same way for a given selection.
        params.put("offset", "0");
        params.put("search_text", "");


        try {
            APIHandler.Instance().POST("http://server.example/api/contact", params, new APIHandler.RequestComplete() {
                @Override
                public void onRequestComplete(int statusCode, String resultData) {
                    try {
                        JSONObject mainObject = new JSONObject(resultData);
                        if (mainObject.getBoolean("success")) {
                          // The contract list is cached before the fan-out starts, so it is stored
                          // even if a later request fails.
                          contractCacheData(resultData);
                          getAllSchemeData(resultData);
                        } else {
                            // An unsuccessful reply starts no downloads, so the dialog is closed
                            // here instead of by the counter.
                            mBusyDialog.dismis();
                        }

                    } catch (Exception e) {
                        mBusyDialog.dismis();

                        Log.w("exception-verify data: ", e.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            mBusyDialog.dismis();
            AlertMessage.showMessage(mContext, "Error", "Server not found");
        }
    }

    /**
     * The cache key joins division, district, upazila and project ids with ALL written as "0",
     * matching the ids sent in the request; e.g. division "3", ALL district, ALL upazila and ALL
     * project give "contract3000". The ids come from the fields and spinners at the time the
     * response is handled.
     */
    public void contractCacheData(String result) {
        try {
            CacheThis.writeObject(SearchContractActivity.this, "contract" + divisionId + ("ALL".equals(spDistrict.getSelectedItem()) ? "0" : districtId)
                    + ("ALL".equals(spUpazila.getSelectedItem()) ? "0" : upazilaId) + projectId, result);
        } catch (Exception e) {

        }
    }

    /**
     * Starts one detail request per contract in the list; each reply caches the contract's schemes
     * and starts two requests per scheme, while pendingDownloads counts all outstanding requests.
     */
    public void getAllSchemeData(String result) {
        try {
            JSONObject mainObject = new JSONObject(result);
            JSONArray list = mainObject.getJSONArray("result");
            // nothing will be downloaded, so close the dialog right away
            if (list.length() == 0) {
                mBusyDialog.dismis();
            }
            // Example: two contracts, A with 3 schemes and B with none. The count starts at 2; A's
            // reply adds 6 and subtracts 1, giving 7, B's reply gives 6, and the six scheme
            // replies bring it to 0 and close the dialog. A contract adds its schemes before
            // subtracting itself, so the count cannot reach zero while those are still to be
            // started.
            pendingDownloads = list.length();
                for (int i = 0; i < list.length(); i++) {
                    JSONObject obj = list.getJSONObject(i);
                    // The id is read as an int and turned into a string, because it is used both
                    // in the URL and as part of the cache keys.
                    final String contractID = obj.getInt("id")+"";
                    // Total is the last index, not the count, e.g. "3" for four contracts; Total
                    // and Cur are only written to the log in getAllSchemeFrom.
                    final String Total = (list.length()-1)+"";
                    final String Cur = i+"";


                    try {
                        HashMap<String, String> params = new HashMap<>();
                        APIHandler.Instance().GET("http://server.example/api/contact/" + contractID, new APIHandler.RequestComplete() {
                            @Override
                            public void onRequestComplete(int statusCode, String resultData) {
                                try {
                                    JSONObject mainObject = new JSONObject(resultData);
                                    if (mainObject.getBoolean("success")) {
                                        // Caches the raw scheme list of this contract under
                                        // "schemelist" plus the contract id before its schemes are
                                        // walked.
                                        schemeCacheData(resultData, contractID);


                                        JSONArray list = mainObject.getJSONArray("scheme");
                                        for (int i = 0; i < list.length(); i++) {
                                            JSONObject obj = list.getJSONObject(i);
                                            String ID = obj.getString("id");
                                            pendingDownloads += 2;
                                            // Each scheme starts two requests, the inspection list
                                            // and the scheme details, matching the 2 added to the
                                            // counter just above.
                                            getAllSchemeFrom(ID,contractID, Total, Cur);
                                            getAllSechemeDetails(ID);
                                        }
                                        // Subtracts this contract's own request, after its scheme
                                        // requests were counted.
                                        if (--pendingDownloads == 0) {
                                            mBusyDialog.dismis();
                                        }

                                    } else {
                                        // An unsuccessful reply for one contract closes the dialog
                                        // at once, even if other downloads are still running.
                                        mBusyDialog.dismis();
                                    }

                                } catch (Exception e) {
                                    mBusyDialog.dismis();
                                    Log.w("exception-verify data: ", e.getMessage());
                                }
                            }
                        });
                    } catch (Exception e) {
                        mBusyDialog.dismis();
                        Log.w("exception-verify data: ", e.getMessage());
                    }
             }


        } catch (Exception e) {
            // Reached when the contract list cannot be parsed, so no download is started and the
            // dialog is closed.
            mBusyDialog.dismis();
            Log.w("Exception in persing:", e.toString());
        }
    }

    /**
     * Posts one scheme with its contract to the inspection endpoint and caches the reply; the
     * project id comes from the projectId field when the request is made, not from a parameter.
     */
    public void getAllSchemeFrom(final String ID, String contactID, final String Total, final String Cur) {

        HashMap<String, String> params2 = new HashMap<>();
        params2.put("scheme_id", ID);
        params2.put("projuct_id", projectId);
        params2.put("contact_id", contactID);
        params2.put("component_id", "0");

        try {
            APIHandler.Instance().POST("http://server.example/api/inspection", params2, new APIHandler.RequestComplete() {
                @Override
                public void onRequestComplete(int statusCode, String resultData) {
                    Log.w("response from: ------", ID);
                    Log.w("response Total: ======", Total);
                    Log.w("response Cur: ========", Cur);

                    try {
                        JSONObject mainObject = new JSONObject(resultData);
                        if (mainObject.getBoolean("success")) {
                            // Caches the reply under "inspection_list" plus the scheme id and, for
                            // form 2, also under "teaminspectionfrom".
                            inspectionFromcacheData(resultData, ID);

                            // One of the two requests counted for this scheme is done; the last
                            // reply of all closes the dialog.
                            if (--pendingDownloads == 0) {
                                mBusyDialog.dismis();
                            }

                        } else {
                            mBusyDialog.dismis();
                        }

                    } catch (Exception e) {
                        mBusyDialog.dismis();
                        Log.w("exception-verify data: ", e.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            mBusyDialog.dismis();
            Log.w("exception-verify data: ", e.getMessage());
        }
    }

    /**
     * Fetches one scheme's details, caches them under "scheme_details" plus the scheme id and
     * counts the request as finished.
     */
    public void getAllSechemeDetails(final String ID) {
        HashMap<String, String> params = new HashMap<>();
        try {
            APIHandler.Instance().GET("http://server.example/api/scheme/" + ID, new APIHandler.RequestComplete() {
                @Override
                public void onRequestComplete(int statusCode, String resultData) {
                    Log.w("scheme details id: --", ID);
                    try {
                        JSONObject mainObject = new JSONObject(resultData);
                        if (mainObject.getBoolean("success")) {
                            schemeDetailscacheData(resultData, ID);
                            // The other of the two requests counted per scheme in
                            // getAllSchemeData.
                            if (--pendingDownloads == 0) {
                                mBusyDialog.dismis();
                            }
                        } else {
                            mBusyDialog.dismis();
                        }

                    } catch (Exception e) {
                        mBusyDialog.dismis();

                        Log.w("exception-verify data: ", e.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            mBusyDialog.dismis();
            Log.w("exception-verify data: ", e.getMessage());
        }
    }

    /**
     * A failed write is ignored, so a missing cache entry is the only sign of it.
     */
    public void schemeDetailscacheData(String response, String ID) {
        try {
            CacheThis.writeObject(SearchContractActivity.this, "scheme_details" + ID, response);
        } catch (Exception e) {

        }
    }


    /**
     * Writes the whole inspection list first, then every entry whose form_id is "2" on its own
     * under "teaminspectionfrom" plus the scheme id; with several such entries, the last one
     * written stays.
     */
    public void inspectionFromcacheData(String response, String ID) {
        try {
            CacheThis.writeObject(SearchContractActivity.this, "inspection_list" + ID, response);

            // Parsing has its own try so that a bad response still leaves the full list cached
            // from the line above.
            try {
                JSONObject mainObject = new JSONObject(response);
                JSONArray list = mainObject.getJSONArray("result");
                for (int i = 0; i < list.length(); i++) {
                    JSONObject obj = list.getJSONObject(i);
                    if(obj.getString("form_id").equals("2")){
                        CacheThis.writeObject(SearchContractActivity.this, "teaminspectionfrom" + ID, obj.toString());
                    }
                }

            } catch (Exception e) {
                Log.w("Exception in persing:", e.toString());
            }

        } catch (Exception e) {

        }
    }



    /**
     * Key is "schemelist" plus the contract id, as passed by getAllSchemeData.
     */
    public void schemeCacheData(String response, String ID) {
        try {
            CacheThis.writeObject(SearchContractActivity.this, "schemelist" + ID, response);
        } catch (Exception e) {

        }
    }

    /**
     * Sets up the division and project spinners and restores the saved defaults. The id fields are
     * preloaded with the saved values and act as pending restores: selecting the saved division
     * fires onItemSelected, which selects the saved district while districtId is still set, and so
     * on down to upazila.
     */
    public void loadDivisionProject() {
        divisionId = PersistentUser.getDefaultSearchValue(mContext, "divId");
        districtId = PersistentUser.getDefaultSearchValue(mContext, "disId");
        upazilaId = PersistentUser.getDefaultSearchValue(mContext, "upaId");
        projectId = PersistentUser.getDefaultSearchValue(mContext, "proId");


        ArrayAdapter<String> mListAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, div);
        mListAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spDivision.setAdapter(mListAdapter);
        spDivision.setOnItemSelectedListener(this);
        // getLocationPosition falls back to 0, the placeholder, when the saved id is not in the
        // list; the field is cleared because onItemSelected sets it again from the chosen entry.
        if(!divisionId.equals("")){
            int pos = getLocationPosition(divisionList, divisionId);
            spDivision.setSelection(pos);
            divisionId = "";
        }


        ArrayAdapter<String> mListAdapter3 = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, projects);
        mListAdapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spProject.setAdapter(mListAdapter3);
        spProject.setOnItemSelectedListener(this);


     // Same restore for the project, through getProjectPosition, which also falls back to position
     // 0.
     if(!projectId.equals("")){
        int pos = getProjectPosition(projectList, projectId);
        spProject.setSelection(pos);
        projectId = "";
     }


    }


    /**
     * Keeps the id fields in step with the spinners; a division or district choice rebuilds the
     * next spinner down, and the id fields serve both as the current selection and as the pending
     * restore set by loadDivisionProject.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.spDivision:
                // Greys the placeholder label so an unset division looks different from a real
                // choice.
                if (spDivision.getSelectedItem().toString()
                        == "Please Select Division") {
                    ((TextView) parent.getChildAt(0))
                            .setTextColor(Color.GRAY);
                }

                // getRelatedList appends to tempList and upazilaTempList, so they are emptied
                // first to keep their positions aligned with the new labels.
                tempList.clear();
                dis.clear();
                upazilaTempList.clear();
                upa.clear();

                // divisionList and div share the same order, with the placeholder at position 0
                // and id "0".
                divisionId = divisionList.get(position).getId();

                // The returned labels replace dis, so the district spinner shows only districts of
                // the chosen division.
                dis = getRelatedList(districtList, divisionId , 1);
                ArrayAdapter<String> mListAdapter2 = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, dis);
                mListAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spDistrict.setAdapter(mListAdapter2);
                spDistrict.setOnItemSelectedListener(this);


                // A pending district from the saved defaults is selected in the new list; with
                // none pending, district and upazila ids are cleared so ids from another division
                // are not sent.
                if(!districtId.equals("")){
                    int pos = getLocationPosition(tempList, districtId);
                    spDistrict.setSelection(pos);
                    districtId = "";
                }else{
                    districtId = "";
                    upazilaId = "";
                }

                break;
            case R.id.spDistrict:
                if (spDistrict.getSelectedItem().toString()
                        == "Please Select District") {
                    ((TextView) parent.getChildAt(0))
                            .setTextColor(Color.GRAY);
                }

                upazilaTempList.clear();
                upa.clear();

                // tempList position maps to the label: with a division chosen and more than one
                // district in districtList, position 0 is the placeholder ("0"), position 1 is ALL
                // ("1") and the matching districts follow.
                districtId = tempList.get(position).getId();
                upa = getRelatedList(upazilaList, districtId , 2);
                ArrayAdapter<String> mListAdapter3 = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, upa);
                mListAdapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spUpazila.setAdapter(mListAdapter3);
                spUpazila.setOnItemSelectedListener(this);

                // Same pending-restore step for the saved upazila.
                if(!upazilaId.equals("")){
                    int pos = getLocationPosition(upazilaTempList, upazilaId);
                    spUpazila.setSelection(pos);
                    upazilaId = "";
                }else{
                    upazilaId = "";
                }
                break;
            case R.id.spUpazila:

                if (spUpazila.getSelectedItem().toString()
                        == "Please Select Upazila") {
                    ((TextView) parent.getChildAt(0))
                            .setTextColor(Color.GRAY);
                }
                // upazilaTempList follows the same layout as tempList: placeholder, then ALL when
                // added, then the matching upazilas.
                upazilaId = upazilaTempList.get(position).getId();
                break;
            case R.id.spProject:
                projectId = "";
                // projectList and projects share the same order, so an ALL entry at position 0
                // gives id "0".
                projectId = projectList.get(position).getId();
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onBackPressed() {
        AlertMessage.showExitMessage(mContext, this, "Warning", "Are you sure want to exit?");
    }


    /**
     * Fetches the area payload for the logged-in user, sending the stored version so the server
     * can report that the cached payload is still current.
     */
    public void getAllData() {

        mBusyDialog = new BusyDialog(mContext, false, "");
        mBusyDialog.show();


        HashMap<String, String> params = new HashMap<>();
        String url = "";

        String ver   = PersistentUser.getVersion(mContext);
        String newUser = PersistentUser.getUserName(mContext);
        String lastUser = getCacheUserName();

        // For the same user as last time, the stored version is sent, or "0" when none is stored;
        // a different user is cached as the new last user and sends "0" so a full payload comes
        // back.
        if(newUser.equals(lastUser)) {
            if (ver.isEmpty()) {
                url = "http://server.example/api/area?userName=" + PersistentUser.getUserName(mContext) + "&ver=0";
            } else {
                url = "http://server.example/api/area?userName=" + PersistentUser.getUserName(mContext) + "&ver=" + ver;
            }
        }else{
            userNamecacheData(newUser);
            url =  "http://server.example/api/area?userName=" + PersistentUser.getUserName(mContext) + "&ver=0";
        }

        try {
            APIHandler.Instance().GET(url, new APIHandler.RequestComplete() {
                @Override
                public void onRequestComplete(int statusCode, String resultData) {
                    // The dialog closes as soon as any reply arrives, before the reply is checked.
                    mBusyDialog.dismis();
                    Log.w("response: --", resultData);
                    System.out.println("response" + resultData + "code");

                    try {
                        JSONObject mainObject = new JSONObject(resultData);
                        if (mainObject.getBoolean("success")) {
                           final String newVersion = mainObject.getString("version");
                           final String inboxCount =  mainObject.getString("inbox_count");


                            PersistentUser.setInboxCount(mContext, inboxCount);

                            // The badge is a view, so its update is posted to the UI thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (inboxCount.equals("")) {
                                        tvNotification.setText("0");
                                    } else {
                                        tvNotification.setText(inboxCount + "");
                                    }
                                }
                            });


                           // A version of "cashData" means the cached payload is used for the
                           // spinners; any other version is stored with the user file URL, and the
                           // fresh payload is shown and then cached.
                           if(newVersion.equals("cashData")) {
                                doWithAllData(readCacheData());
                           }else{
                               userDownloadUrl = mainObject.getString("user_list");
                               PersistentUser.setUserFileUrl(mContext, userDownloadUrl);

                               PersistentUser.setVersion(mContext, newVersion);
                               doWithAllData(resultData);
                               cacheData(resultData);
                           }

                        } else {
                            AlertMessage.showMessage(mContext, "", "No credential found");

                        }
                    } catch (Exception e) {
                        Log.w("exception-verify data: ", e.getMessage());
                    }


                }
            });
        } catch (Exception e) {
            mBusyDialog.dismis();
            AlertMessage.showMessage(mContext, "Error", "Server not found");
        }


    }


    /**
     * Parses the area payload into the spinner lists, keeping only places the user may access,
     * then fills the spinners on the UI thread. It appends without clearing, so each call adds
     * another copy of every entry.
     */
    public void doWithAllData(String response){

        try {
            JSONObject mainObject = new JSONObject(response);

            JSONArray division = mainObject.getJSONArray("division");
            JSONArray district = mainObject.getJSONArray("district");
            JSONArray upazila = mainObject.getJSONArray("upazila");
            JSONArray project_list = mainObject.getJSONArray("project_list");

            SpinnerProjectList allProjects = new SpinnerProjectList();
            allProjects.setId("0");
            allProjects.setProject_title("ALL");
            allProjects.setCode_part1("ALL");
            allProjects.setName("ALL");
            // The ALL project, with id "0", is offered only when the payload has more than one
            // project.
            if (project_list.length() > 1) {
                projectList.add(allProjects);
                projects.add("ALL");
            }



            // The placeholder goes first so that spinner positions and divisionList indices match.
            SpinnerList divisions = new SpinnerList();
            divisions.setEngName("Please Select Division");
            divisions.setBanName("");
            divisions.setBbsCode("0");
            divisions.setId("0");
            divisionList.add(divisions);
            div.add("Please Select Division");

            for (int i = 0; i < division.length(); i++) {
                JSONObject obj = division.getJSONObject(i);
                SpinnerList divisions1 = new SpinnerList();
                divisions1.setId("" + obj.getInt("id"));
                divisions1.setEngName(obj.getString("eng_name"));
                divisions1.setBanName(obj.getString("ban_name"));
                divisions1.setBbsCode(obj.getString("bbscode"));

                // Users with access to all places see every division; otherwise each division id
                // is checked on its own, and the district and upazila loops do the same.
                if (LocationAccess.hasAccessAll(mContext)) {
                    divisionList.add(divisions1);
                    div.add(obj.getString("eng_name"));
                } else {
                    if (LocationAccess.isDivisionAccessed(mContext, "" + obj.getInt("id"))) {
                        divisionList.add(divisions1);
                        div.add(obj.getString("eng_name"));
                    }
                }
            }

            // Each district keeps its bbscode, which getRelatedList matches against the chosen
            // division's id.
            for (int i = 0; i < district.length(); i++) {
                JSONObject obj = district.getJSONObject(i);
                SpinnerList district1 = new SpinnerList();
                district1.setId("" + obj.getInt("id"));
                district1.setEngName(obj.getString("eng_name"));
                district1.setBanName(obj.getString("ban_name"));
                district1.setBbsCode(obj.getString("bbscode"));

                if (LocationAccess.hasAccessAll(mContext)) {
                    districtList.add(district1);
                    dis.add(obj.getString("eng_name"));
                } else {
                    if (LocationAccess.isDistrictAccessed(mContext, "" + obj.getInt("id"))) {
                        districtList.add(district1);
                        dis.add(obj.getString("eng_name"));
                    }
                }
            }


            for (int i = 0; i < upazila.length(); i++) {
                JSONObject obj = upazila.getJSONObject(i);
                SpinnerList upazila1 = new SpinnerList();
                upazila1.setId("" + obj.getInt("id"));
                upazila1.setEngName(obj.getString("eng_name"));
                upazila1.setBanName(obj.getString("ban_name"));
                upazila1.setBbsCode(obj.getString("bbscode"));

                if (LocationAccess.hasAccessAll(mContext)) {
                    upazilaList.add(upazila1);
                    upa.add(obj.getString("eng_name"));
                } else {
                    if (LocationAccess.isUpazilaAccessed(mContext, "" + obj.getInt("id"))) {

                        Log.w("upazila mached", "done");
                        upazilaList.add(upazila1);
                        upa.add(obj.getString("eng_name"));
                    }
                }
            }


            // Projects are not filtered by location access.
            for (int i = 0; i < project_list.length(); i++) {
                JSONObject obj = project_list.getJSONObject(i);
                SpinnerProjectList project_list1 = new SpinnerProjectList();
                project_list1.setId("" + obj.getInt("id"));
                project_list1.setProject_title(obj.getString("project_title"));
                project_list1.setCode_part1(obj.getString("code_part1"));
                project_list1.setName(obj.getString("name"));

                projectList.add(project_list1);
                projects.add(obj.getString("project_title"));
            }
            Log.w("working " +districtList.size(), "done");

            // Spinners and adapters are views, so their setup is posted to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadDivisionProject();
                }
            });


        } catch (Exception e) {
            Log.w("exception-verify data: ", e.getMessage());
        }


    }


    /**
     * Builds the labels for the district (type 1) or upazila (type 2) spinner and fills tempList
     * or upazilaTempList in the same order. Example: division "3" with districts A and B whose
     * bbscode is "3", and more than one district overall, gives labels [Please Select District,
     * ALL, A, B] and tempList [placeholder "0", ALL "1", A, B].
     */
    public ArrayList<String> getRelatedList(ArrayList<SpinnerList> offices, String id , int type) {
        ArrayList<String> names = new ArrayList<>();
        // A placeholder is added to both lists whatever the type, which is why callers clear them
        // before each call.
        SpinnerList blankDistrict = new SpinnerList();
        blankDistrict.setEngName("Please Select District");
        blankDistrict.setBbsCode("0");
        blankDistrict.setId("0");
        tempList.add(blankDistrict);

        SpinnerList blankUpazila = new SpinnerList();
        blankUpazila.setEngName("Please Select Upazila");
        blankUpazila.setBbsCode("0");
        blankUpazila.setId("0");
        upazilaTempList.add(blankUpazila);

        SpinnerList allItem = new SpinnerList();
        // The ALL entry gets its name and id "1" only when a real division is chosen.
        if(spDivision.getSelectedItem().toString() !=  "Please Select Division") {
            allItem.setEngName("ALL");
            allItem.setBbsCode("1");
            allItem.setId("1");
        }

        if(type == 1){
            if(offices.size() > 1) {
                tempList.add(allItem);
            }
        }else if(type == 2){
            if(offices.size() > 1) {
                upazilaTempList.add(allItem);
            }
        }

        if (type == 1 ) {
            names.add("Please Select District");
        }
        if (type == 2 ) {
            names.add("Please Select Upazila");
        }
        // ALL is offered when the full list passed in, not just the matching children, has more
        // than one entry.
        if (offices.size() > 1 && spDivision.getSelectedItem().toString() !=  "Please Select Division") {
            names.add("ALL");
        }

        for (int i = 0; i < offices.size(); i++) {
            SpinnerList off  = offices.get(i);

            // A child belongs to the chosen parent when its bbscode equals the parent id.
            if (off.getBbsCode().equals(id)) {
                names.add(off.getEngName());
                if(type == 1) {
                    tempList.add(off);
                }else if(type == 2) {
                    upazilaTempList.add(off);
                }
            }
        }

        return names;
    }


    /**
     * Keeps the latest area payload under "area" for offline use and for the "cashData" reply.
     */
    public void  cacheData(String response) {
        try {
            CacheThis.writeObject(SearchContractActivity.this, "area", response);
        } catch (Exception e) {

        }
    }

    /**
     * Returns the empty string when the cache cannot be read.
     */
    public String readCacheData() {
        String response = "";
        try {
            response = (String) CacheThis.readObject(SearchContractActivity.this, "area");
        } catch (Exception e) {

        }

        return response;
    }

    /**
     * Name of the last user whose area payload was fetched; getAllData compares it to decide on a
     * full fetch.
     */
    public String getCacheUserName() {
        String response = "";
        try {
            response = (String) CacheThis.readObject(SearchContractActivity.this, "user_name");
        } catch (Exception e) {

        }

        return response;
    }

    /**
     * Linear scan that returns the last index whose id matches, or 0, the placeholder, when none
     * does.
     */
    public int getLocationPosition(ArrayList<SpinnerList> offices, String OfficeCode){
        int index = 0;
        for(int i = 0; i<offices.size(); i++){
            SpinnerList off = offices.get(i);
            if(off.getId().equals(OfficeCode)){
                index = i;
            }
        }

        return index;
    }
    /**
     * Same lookup over project entries; 0 is the ALL entry when present, otherwise the first
     * project.
     */
    public int getProjectPosition(ArrayList<SpinnerProjectList> offices, String OfficeCode){
        int index = 0;
        for(int i = 0; i<offices.size(); i++){
            SpinnerProjectList off = offices.get(i);
            if(off.getId().equals(OfficeCode)){
                index = i;
            }
        }

        return index;
    }

    /**
     * Stores the raw ids, so an ALL district or upazila is saved as "1", the id of the ALL entry.
     */
    public void saveSpinnerData(){
        PersistentUser.setDefaultSearchValue(mContext,divisionId, districtId , upazilaId, projectId);
    }

    /**
     * Written only when a different user logs in, as the reference for the next getAllData call.
     */
    public void userNamecacheData(String response) {
        try {
            CacheThis.writeObject(SearchContractActivity.this, "user_name", response);
        } catch (Exception e) {

        }
    }
}
