/*
 * Drives a contract search screen in which the user narrows an area through cascading division,
 * district and upazila spinners, picks a project, then opens the contract list with the chosen
 * ids. The area and project data come from a server request or, when offline, from a local cache,
 * and are parsed into parallel model lists and name lists whose indices must stay aligned with the
 * spinner positions. Choosing a division filters the districts, and choosing a district filters
 * the upazilas, through getRelatedList. Saved search defaults are restored after every load, and
 * the saved flag stops the selection callbacks from wiping those restored ids.
 */
package com.tm.lged;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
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

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchContractOLDActivity extends BaseActivity implements AdapterView.OnItemSelectedListener {
    private Context mContext;
    private Spinner spDivision, spDistrict, spUpazila, spProject;
    /**
     * Empty means nothing chosen yet, and "0" is the id of the synthetic NONE entry; the district
     * and upazila arrows treat both as unset.
     */
    private String divisionId = "", districtId = "", upazilaId = "", projectId = "";
    /**
     * True while restored defaults are shown; the division, district and upazila listeners then
     * skip resetting or overwriting downstream ids, and tapping an area arrow sets it back to
     * false.
     */
    private boolean saved = false;
    /**
     * Filled from the "user_list" field of a fresh server response and also stored through
     * PersistentUser.
     */
    private String userDownloadUrl = "";

    /**
     * Districts of the selected division, with a leading NONE entry when added by getRelatedList,
     * so position i in the district spinner maps to tempList.get(i).
     */
    private ArrayList<SpinnerList> tempList = new ArrayList<>();

    /**
     * Display names for the spinners; div always matches divisionList index for index, while dis
     * and upa are replaced by filtered lists once a parent is selected.
     */
    private ArrayList<String> div = new ArrayList<>();
    private ArrayList<String> dis = new ArrayList<>();
    private ArrayList<String> upa = new ArrayList<>();


    /**
     * Full parsed lists, already restricted by LocationAccess; they are the lookup source for
     * getRelatedList and getLocationPosition.
     */
    private ArrayList<SpinnerList> divisionList = new ArrayList<>();
    private ArrayList<SpinnerList> districtList = new ArrayList<>();
    private ArrayList<SpinnerList> upazilaList = new ArrayList<>();
    private ArrayList<SpinnerProjectList> projectList = new ArrayList<>();

    private Spinner spDivisionNew;
    private ImageView arrowDivision, arrowDistrict, arrowUpazila, arrowProject;

    /**
     * Builds a fresh adapter over the current names on every tap and opens the drop-down
     * programmatically with performClick, so list changes made since the last tap show up.
     */
    public void spDivisionClick() {
        ArrayAdapter<String> ItemsAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, div);
        ItemsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spDivision.setAdapter(ItemsAdapter);
        spDivision.performClick();
    }

    /**
     * dis is the district list filtered by the selected division once the division listener has
     * run.
     */
    public void setSpDistrictClick() {
        ArrayAdapter<String> ItemsAdapter = new ArrayAdapter<>(mContext, android.R.layout.simple_spinner_item, dis);
        ItemsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spDistrict.setAdapter(ItemsAdapter);
        spDistrict.performClick();

    }

    public void setSpUpazilaClick() {
        ArrayAdapter<String> ItemsAdapter = new ArrayAdapter<>(mContext, android.R.layout.simple_spinner_item, upa);
        ItemsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spUpazila.setAdapter(ItemsAdapter);
        spUpazila.performClick();

    }

    /**
     * projects is index-aligned with projectList, including the NONE entry that doWithAllData adds
     * first when there is more than one project.
     */
    public void setSpProjectClick() {
        ArrayAdapter<String> ItemsAdapter = new ArrayAdapter<>(mContext, android.R.layout.simple_spinner_item, projects);
        ItemsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spProject.setAdapter(ItemsAdapter);
        spProject.performClick();

    }

    /**
     * Shared handler for the four arrow images; tapping an area arrow marks the selection as
     * user-driven again by clearing saved.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.arrowDivision:
                    saved = false;
                    spDivisionClick();
                    break;

                case R.id.arrowDistrict:
                    saved = false;
                    // A district list is only offered after a real division is selected, so "0"
                    // (NONE) and "" both show a prompt instead.
                    if (!divisionId.equals("0") && !divisionId.equals("")) {
                        setSpDistrictClick();
                    } else {
                        AlertMessage.showMessage(mContext, "", "Please select any division");
                    }
                    break;
                case R.id.arrowUpazila:
                    saved = false;
                    if (!districtId.equals("0") && !districtId.equals("")) {
                        setSpUpazilaClick();
                    } else {
                        AlertMessage.showMessage(mContext, "", "Please select any district");
                    }
                    break;
                // The project list does not depend on the area, so there is no precondition and
                // saved is left as it is.
                case R.id.arrowProject:
                    setSpProjectClick();
                    break;
                default:
                    break;
            }

        }
    };
    private LinearLayout tvWebViewTest, tvFindContract, tvRandomReport;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated into frameLayout, which this activity inherits from BaseActivity,
        // together with titleText, tvNotification and llBack.
        getLayoutInflater().inflate(R.layout.activity_search_contract_old, frameLayout);
        mContext = this;
        // Window.setStatusBarColor exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // draw system bar backgrounds and clear FLAG_TRANSLUCENT_STATUS:
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // finally change the color
            window.setStatusBarColor(this.getResources().getColor(R.color.colorPrimaryDark));
        }
        initUI();

    }

    /**
     * Receives selections only from spDivisionNew and reads divisionList by the same position, so
     * that spinner is expected to list divisions in divisionList order.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        divisionId = divisionList.get(position).getId();
        Toast.makeText(this, " You select >> " + divisionId, Toast.LENGTH_SHORT).show();


    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    TextView tvDivision, tvDistrict, tvUpazila, tvProject;
    String[] options;

    /**
     * Binds views and listeners, then loads the area data; the offline branch parses the cache and
     * restores defaults before the spinner listeners below are attached.
     */
    private void initUI() {
        spDivision = (Spinner) findViewById(R.id.spDivision);
        spDistrict = (Spinner) findViewById(R.id.spDistrict);
        spUpazila = (Spinner) findViewById(R.id.spUpazila);
        spProject = (Spinner) findViewById(R.id.spProject);
        spDivisionNew = (Spinner) findViewById(R.id.spinner);

        tvDivision = (TextView) findViewById(R.id.tvDivision);
        tvDistrict = (TextView) findViewById(R.id.tvDistrict);
        tvUpazila = (TextView) findViewById(R.id.tvupazila);
        tvProject = (TextView) findViewById(R.id.tvProject);

        arrowDivision = (ImageView) findViewById(R.id.arrowDivision);
        arrowDistrict = (ImageView) findViewById(R.id.arrowDistrict);
        arrowUpazila = (ImageView) findViewById(R.id.arrowUpazila);
        arrowProject = (ImageView) findViewById(R.id.arrowProject);
        arrowDivision.setOnClickListener(listener);
        arrowDistrict.setOnClickListener(listener);
        arrowUpazila.setOnClickListener(listener);
        arrowProject.setOnClickListener(listener);
        // spDivisionNew uses the activity itself as its listener, while the other spinners get
        // their own anonymous listeners.
        spDivisionNew.setOnItemSelectedListener(this);
        Log.w("username", PersistentUser.getUserName(mContext));
        // When online, getAllData fetches and later restores defaults in its callback; when
        // offline, only the "area" cache is used.
        if (NetInfo.isOnline(mContext)) {

            getAllData();

        } else {
            try {
                // readCacheData returns "" when nothing could be read, which leads to the
                // no-network message.
                String response = readCacheData();
                if (response != "" && !response.equals(null)) {
                    doWithAllData(response);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setDefaultValue();
                        }
                    });
                } else
                    AlertMessage.showMessage(mContext, "", "No network is connected ");
                Log.w("response", response);
            } catch (Exception e) {

            }

        }
        // Picking a division hides its label, clears any downstream choice unless defaults are
        // being restored, and rebuilds the district names and tempList for that division.
        spDivision.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                divisionId = divisionList.get(i).getId();
                String divisionbbsCode = divisionList.get(i).getBbsCode();
                tvDivision.setVisibility(View.GONE);
                // getRelatedList only appends to tempList, so it must be emptied first or
                // districts of earlier divisions would stay in it.
                tempList.clear();
                if (!saved) {
                    tvDistrict.setVisibility(View.VISIBLE);
                    tvUpazila.setVisibility(View.VISIBLE);

                    dis.clear();
                    spDistrict.setAdapter(null);
                    spUpazila.setAdapter(null);
                    districtId = "";
                    upazilaId = "";

                }
                // The district names and tempList are rebuilt on every pick, even while saved is
                // true, so the two stay aligned.
                dis = getRelatedList(districtList, divisionId, 1);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        spDistrict.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                tvDistrict.setVisibility(View.GONE);
                // Emptied for the same reason as tempList: getRelatedList(…, 2) appends to
                // upazilaTempList.
                upazilaTempList.clear();
                if (!saved) {
                    tvUpazila.setVisibility(View.VISIBLE);
                    // Position i indexes tempList because the district adapter is built from dis,
                    // which getRelatedList filled in the same order.
                    districtId = tempList.get(i).getId();
                    String districtbbsCode = tempList.get(i).getBbsCode();
                    Log.w("districtCode", districtId);
                    upa.clear();
                    spUpazila.setAdapter(null);
                    upazilaId = "";
                }
                // Rebuilds the upazila names for districtId; while saved is true, districtId is
                // still the restored value and not the one at position i.
                upa = getRelatedList(upazilaList, districtId, 2);
                Log.w("after districe sele t", " " + upa.size() + " ");

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        spUpazila.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // upazilaId comes from upazilaTempList, which lines up with the filtered upa list;
                // while defaults are restored, the saved upazilaId is kept.
                if (!saved) {
                    upazilaId = upazilaTempList.get(i).getId();
                    tvUpazila.setVisibility(View.GONE);


                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        spProject.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i maps straight into projectList because projects was filled in the
                // same order.
                projectId = projectList.get(i).getId();
                tvProject.setVisibility(View.GONE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        titleText.setText("Search Contract");
        tvNotification.setText("" + PersistentUser.getInboxCount(mContext));
        tvFindContract = (LinearLayout) findViewById(R.id.tvFindContract);
        tvRandomReport = (LinearLayout) findViewById(R.id.tvRandomReport);
        tvRandomReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SearchContractOLDActivity.this, EventReportingActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            }
        });
        // Persists the current choice as the next search defaults, passes the four ids as extras,
        // also stores them in PersistentCommon, then opens the contract list.
        tvFindContract.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveSpinnerData();
                Intent intent = new Intent(SearchContractOLDActivity.this, ContractActivtiy.class);
                intent.putExtra("divisionId", divisionId);
                intent.putExtra("districtId", districtId);
                intent.putExtra("upazilaId", upazilaId);
                intent.putExtra("projectId", projectId);
                PersistentCommon.setDIVISION(mContext, divisionId);
                PersistentCommon.setDISTRIC(mContext, districtId);
                PersistentCommon.setUPAZILA(mContext, upazilaId);
                PersistentCommon.setPROJECT(mContext, projectId);
                startActivity(intent);
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            }
        });


        // The back control and the hardware back key both ask for confirmation through the same
        // exit dialog.
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertMessage.showExitMessage(mContext, SearchContractOLDActivity.this, "Warning", "Are you sure want to exit?");
            }
        });
        tvWebViewTest = (LinearLayout) findViewById(R.id.tvWebViewTest);
        tvWebViewTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SearchContractOLDActivity.this, WebViewTestActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);

            }
        });

        // An empty stored inbox count is shown as "0".
        if (PersistentUser.getInboxCount(mContext).equals("")) {
            tvNotification.setText("0");
        } else {
            tvNotification.setText("" + PersistentUser.getInboxCount(mContext));
        }

        tvNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SearchContractOLDActivity.this, InboxActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);

            }
        });

    }

    @Override
    public void onBackPressed() {
        AlertMessage.showExitMessage(mContext, this, "Warning", "Are you sure want to exit?");

    }

    BusyDialog mBusyDialog;

    /**
     * Shows a busy dialog, asks the area endpoint for data newer than the stored version, and in
     * the callback either reuses the cache or parses and caches the new response, then restores
     * defaults.
     */
    public void getAllData() {

        mBusyDialog = new BusyDialog(mContext, false, "");

        mBusyDialog.show();

        HashMap<String, String> params = new HashMap<String, String>();
        String version = PersistentUser.getVersion(mContext);
        String cashUserName = "", userName = "";
        userName = PersistentUser.getUserName(mContext);
        String url;
        cashUserName = getCacheUserName();
        // The stored version is trusted only when the cached user name matches the logged-in one;
        // a different user, or a first run when the cache gives "", forces ver=0 and so a full
        // download.
        if (userName.equals(cashUserName)) {
            if (version.isEmpty())
                url = "http://fims.example/api/area?userName=" + PersistentUser.getUserName(mContext) + "&ver=0";
            else
                url = "http://fims.example/api/area?userName=" + PersistentUser.getUserName(mContext) + "&ver=" + version;
        } else {
            // another user: remember the name and request the full area data
            userNamecacheData(userName);
            url = "http://fims.example/api/area?userName=" + PersistentUser.getUserName(mContext) + "&ver=0";
        }
        try {
            // The dialog is dismissed in the callback; the outer catch only covers failures thrown
            // while issuing the request.
            APIHandler.Instance().GET(url, new APIHandler.RequestComplete() {
                @Override
                public void onRequestComplete(int code, String response) {
                    mBusyDialog.dismis();
                    Log.w("response: --", response);
                    System.out.println("response" + response + "code");
                    try {
                        JSONObject jObj = new JSONObject(response);
                        // A missing "success" or any other parse error lands in the catch below
                        // and is only logged, so the spinners stay empty.
                        boolean success = jObj.getBoolean("success");

                        if (success) {
                            String newVersion = jObj.getString("version");
                            final String inboxCount;
                            inboxCount = jObj.getString("inbox_count");
                            PersistentUser.setInboxCount(mContext, inboxCount);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The badge update is posted to the UI thread because this
                                    // callback may not run on it.
                                    if (inboxCount.equals(""))
                                        tvNotification.setText("0");
                                    else
                                        tvNotification.setText("" + inboxCount);
                                }
                            });


                            // The server sends the version "cashData" when the client's data is
                            // current, so the area lists come from the local cache instead of this
                            // response.
                            if (newVersion.equals("cashData")) {
                                doWithAllData(readCacheData());
                            } else {
                                // Only a full response carries a new version and user-list URL;
                                // storing the version makes the next request incremental.
                                userDownloadUrl = jObj.getString("user_list");
                                PersistentUser.setUserFileUrl(mContext, userDownloadUrl);
                                PersistentUser.setVersion(mContext, newVersion);
                                doWithAllData(response);
                                cacheData(response);
                            }
                            // Runs after parsing on both branches, so the restored ids can be
                            // looked up in the filled lists.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    setDefaultValue();
                                }
                            });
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
     * Parses the four arrays of an area response into the model and name lists, adding each area
     * entry only if LocationAccess allows it. Entries are appended and the lists are never cleared
     * here, so each call adds to what an earlier call left. A missing key throws, and parsing
     * stops with only the entries read so far.
     */
    public void doWithAllData(String response) {
        try {
            JSONObject jObj = new JSONObject(response);
            JSONArray jdivisionObj = jObj.getJSONArray("division");
            JSONArray jDistrict = jObj.getJSONArray("district");
            JSONArray jUpazila = jObj.getJSONArray("upazila");
            JSONArray jProject = jObj.getJSONArray("project_list");
            // A NONE project with id "0" is put first, in both lists, when more than one project
            // is returned, so projects and projectList stay aligned.
            SpinnerProjectList spinnerProjectList = new SpinnerProjectList();
            spinnerProjectList.setId("0");
            spinnerProjectList.setProject_title("NONE");
            spinnerProjectList.setCode_part1("None");
            spinnerProjectList.setName("NONE");
            if (jProject.length() > 1) {
                projectList.add(spinnerProjectList);
                projects.add("NONE");
            }
            for (int i = 0; i < jdivisionObj.length(); i++) {
                JSONObject e = jdivisionObj.getJSONObject(i);
                SpinnerList model = new SpinnerList();
                // Numeric ids are stored as strings because all selection and lookup code compares
                // them with String.equals.
                model.setId("" + e.getInt("id"));
                model.setEngName(e.getString("eng_name"));
                model.setBanName(e.getString("ban_name"));
                model.setBbsCode(e.getString("bbscode"));
                // Model and name are always added together under the same condition, which keeps
                // the spinner position and list index in step.
                if (LocationAccess.hasAccessAll(mContext)) {
                    divisionList.add(model);
                    div.add(e.getString("eng_name"));
                } else if (LocationAccess.isDivisionAccessed(mContext, "" + e.getInt("id"))) {

                    divisionList.add(model);
                    div.add(e.getString("eng_name"));
                }
            }
            for (int i = 0; i < jDistrict.length(); i++) {
                JSONObject e = jDistrict.getJSONObject(i);
                SpinnerList model = new SpinnerList();
                model.setId("" + e.getInt("id"));
                model.setEngName(e.getString("eng_name"));
                model.setBanName(e.getString("ban_name"));
                model.setBbsCode(e.getString("bbscode"));
                if (LocationAccess.hasAccessAll(mContext)) {
                    districtList.add(model);
                    dis.add(e.getString("eng_name"));
                } else if (LocationAccess.isDistrictAccessed(mContext, "" + e.getInt("id"))) {

                    districtList.add(model);
                    dis.add(e.getString("eng_name"));
                }
            }
            for (int i = 0; i < jUpazila.length(); i++) {
                JSONObject e = jUpazila.getJSONObject(i);
                SpinnerList model = new SpinnerList();
                model.setId("" + e.getInt("id"));
                model.setEngName(e.getString("eng_name"));
                model.setBanName(e.getString("ban_name"));
                model.setBbsCode(e.getString("bbscode"));
                if (LocationAccess.hasAccessAll(mContext)) {
                    upazilaList.add(model);
                    upa.add(e.getString("eng_name"));
                } else if (LocationAccess.isUpazilaAccessed(mContext, "" + e.getInt("id"))) {
                    Log.w("upazila mached", "done");
                    upazilaList.add(model);
                    upa.add(e.getString("eng_name"));
                }
            }
            // Projects are not filtered by LocationAccess.
            for (int i = 0; i < jProject.length(); i++) {
                JSONObject e = jProject.getJSONObject(i);
                SpinnerProjectList model = new SpinnerProjectList();
                model.setId("" + e.getInt("id"));
                model.setProject_title(e.getString("project_title"));
                model.setCode_part1(e.getString("code_part1"));
                model.setName(e.getString("name"));
                projectList.add(model);
                projects.add(e.getString("project_title"));
            }
            Log.w("working " + districtList.size(), "done");


        } catch (Exception e) {
            Log.w("exception-verify data: ", e.getMessage());

        }

    }

    private ArrayList<SpinnerList> upazilaTempList = new ArrayList<>();
    private ArrayList<String> projects = new ArrayList<>();

    // names of the entries whose bbs code is the given (parent) id; req 1 fills tempList, req 2 upazilaTempList
    public ArrayList<String> getRelatedList(ArrayList<SpinnerList> spinnerList, String id, int req) {
        // The NONE entry below is prepended when the whole input list has more than one element,
        // whatever the number of matches. For example, with 5 districts of which none match, the
        // result is ["NONE"], and choosing it gives id "0", which the upazila arrow rejects.
        ArrayList<String> names = new ArrayList<>();
        SpinnerList model = new SpinnerList();

        model.setEngName("NONE");
        model.setBbsCode("0");
        model.setId("0");
        // req decides which list receives the models: 1 for tempList and 2 for upazilaTempList;
        // any other value only returns names.
        if (req == 1) {
            if (spinnerList.size() > 1)
                this.tempList.add(model);
        } else if (req == 2) {
            if (spinnerList.size() > 1)
                upazilaTempList.add(model);
        }
        if (spinnerList.size() > 1)
            names.add("NONE");
        for (int i = 0; i < spinnerList.size(); i++) {
            SpinnerList model1 = spinnerList.get(i);

            // A child matches when its bbs code equals the parent id. For example, with divisionId
            // "3", districts whose bbs code is "3" are kept in input order after NONE.
            if (model1.getBbsCode().equals(id)) {
                names.add(model1.getEngName());
                if (req == 1)
                    this.tempList.add(model1);
                else if (req == 2)
                    upazilaTempList.add(model1);
            }
        }
        // The returned names line up index for index with the models just appended, provided the
        // target list was empty beforehand.
        return names;
    }

    /**
     * Failures are swallowed, so a response that cannot be cached leaves the earlier cache in
     * place.
     */
    public void cacheData(String data) {
        try {
            CacheThis.writeObject(this, "area", data);
        } catch (Exception e1) {
        }

    }

    /**
     * Returns the cached area response, or "" when reading fails.
     */
    public String readCacheData() {
        String data = "";
        try {
            data = (String) CacheThis.readObject(this, "area");
        } catch (Exception e) {

        }
        return data;
    }

    /**
     * Returns the user name cached by userNamecacheData, or "" when reading fails, for example
     * when nothing has been cached yet.
     */
    public String getCacheUserName() {
        String data = "";
        try {
            data = (String) CacheThis.readObject(this, "user_name");
        } catch (Exception e) {

        }
        return data;
    }

    /**
     * Reloads the saved ids and, for each non-empty one, attaches an adapter and selects its row.
     * The division and district branches set saved, so the selection callbacks this triggers keep
     * the restored ids. An empty saved id leaves that spinner as it was.
     */
    public void setDefaultValue() {
        divisionId = PersistentUser.getDefaultSearchValue(mContext, "divId");
        districtId = PersistentUser.getDefaultSearchValue(mContext, "disId");
        upazilaId = PersistentUser.getDefaultSearchValue(mContext, "upaId");
        projectId = PersistentUser.getDefaultSearchValue(mContext, "proId");
        Log.w("ids", "" + divisionId + " " + districtId + " " + upazilaId + " " + projectId);
        if (!divisionId.equals("")) {
            saved = true;
            ArrayAdapter<String> ItemsAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, div);
            ItemsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spDivision.setAdapter(ItemsAdapter);
            // The position is looked up in the full divisionList, which lines up with div.
            spDivision.setSelection(getLocationPosition(divisionList, divisionId));
        }
        if (!districtId.equals("")) {
            saved = true;
            tvDistrict.setVisibility(View.GONE);
            ArrayAdapter<String> ItemsAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, dis);
            ItemsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spDistrict.setAdapter(ItemsAdapter);
            Log.w("dis", "yes" + dis.size());
            // The position comes from the full districtList, not from the filtered tempList.
            spDistrict.setSelection(getLocationPosition(districtList, districtId));
        }
        if (!upazilaId.equals("")) {
            Log.w("upa", "yes" + upa.size());
            tvUpazila.setVisibility(View.GONE);
            ArrayAdapter<String> ItemsAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, upa);
            ItemsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spUpazila.setAdapter(ItemsAdapter);
            spUpazila.setSelection(getLocationPosition(upazilaList, upazilaId));

        }
        if (!projectId.equals("")) {

            Log.w("pro", "yes");
            ArrayAdapter<String> ItemsAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, projects);
            ItemsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spProject.setAdapter(ItemsAdapter);

            spProject.setSelection(getProjectPosition(projectList, projectId));
        }

    }

    /**
     * Returns the index of the last entry whose id equals id, or 0 if none does. For example, with
     * ids ["0","7","9"] and id "9" the result is 2, and with id "4" it is 0, so the first row is
     * selected.
     */
    public int getLocationPosition(ArrayList<SpinnerList> spinnerList, String id) {
        int pos = 0;

        for (int i = 0; i < spinnerList.size(); i++) {
            SpinnerList model1 = spinnerList.get(i);

            if (model1.getId().equals(id)) {
                pos = i;
            }
        }
        return pos;

    }


    /**
     * Same lookup as getLocationPosition, applied to project models.
     */
    public int getProjectPosition(ArrayList<SpinnerProjectList> spinnerProjectList, String id) {
        int pos = 0;

        for (int i = 0; i < spinnerProjectList.size(); i++) {
            SpinnerProjectList model1 = spinnerProjectList.get(i);

            if (model1.getId().equals(id)) {
                pos = i;
            }
        }
        return pos;

    }

    /**
     * Stores the current four ids, including "" or "0", as the defaults that setDefaultValue reads
     * on the next load.
     */
    public void saveSpinnerData() {
        PersistentUser.setDefaultSearchValue(mContext, divisionId, districtId, upazilaId, projectId);
    }

    /**
     * Records the user whose data is cached, so getAllData can tell whether the stored version
     * belongs to the current user.
     */
    public void userNamecacheData(String data) {
        try {

            CacheThis.writeObject(this, "user_name", data);
        } catch (Exception e1) {
        }

    }
}
