/*
 * Builds a report filter screen and hands the chosen ids to ReportOneActivity when the user
 * submits. initUi reads a cached "area" JSON string, and doWithAllData parses it into model lists
 * that are limited by location access, with a matching list of display labels for each.
 * loadDivisionProject then binds the division and project spinners and restores saved defaults,
 * and each division or district pick rebuilds the spinner below it through getRelatedList.
 * Contracts, schemes and users come from server requests whose callbacks fill lists and bind
 * adapters on the UI thread. The id strings are shared state: the listeners write them, and later
 * requests and filter() read them.
 */
package com.tm.lged;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.tm.lged.models.ContractList;
import com.tm.lged.models.SchemeListModel;
import com.tm.lged.models.SpinnerDesiList;
import com.tm.lged.models.SpinnerList;
import com.tm.lged.models.SpinnerOfficeList;
import com.tm.lged.models.SpinnerProjectList;
import com.tm.lged.models.UserList;
import com.tm.lged.utils.APIHandler;
import com.tm.lged.utils.AlertMessage;
import com.tm.lged.utils.BusyDialog;
import com.tm.lged.utils.CacheThis;
import com.tm.lged.utils.LocationAccess;
import com.tm.lged.utils.PersistentUser;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the selection listener for the division, district, upazila and project spinners,
 * telling them apart by view id in onItemSelected. The other spinners use their own anonymous
 * listeners.
 */
public class ReportFilterActivity extends BaseActivity implements AdapterView.OnItemSelectedListener {

    private Spinner spDivision,spDistrict,spUpazila,spProject,spContract,spScheme,spDesignation,spOfficeType;
    private Context mContext;
    /**
     * An empty string means nothing has been chosen. The value is still sent as it is, both in
     * request params and in the extras passed on by filter().
     */
    private String divisionId = "",districtId="",upazilaId="",projectId="",contractId="",schemeId="",officeId="",desiId="",userName="";
    BusyDialog mBusyDialog;
    /**
     * District models in the same order as the labels in dis, so a spinner position indexes both.
     * getRelatedList rebuilds it, with a placeholder at index 0.
     */
    private ArrayList<SpinnerList> tempList = new ArrayList<SpinnerList>();
    /**
     * Upazila models in the same order as the labels in upa, rebuilt by getRelatedList in the same
     * way as tempList.
     */
    private ArrayList<SpinnerList> upazilaTempList = new ArrayList<SpinnerList>();
    /**
     * Has no model for the blank first label in desi, so spinner position p maps to desiList index
     * p-1.
     */
    private ArrayList<SpinnerDesiList> desiList = new ArrayList<SpinnerDesiList>();
    /**
     * Matches contracts minus its leading blank label, so spinner position p maps to contractList
     * index p-1.
     */
    private ArrayList<ContractList> contractList = new ArrayList<ContractList>();
    /**
     * Matches schemes minus its leading blank label, so spinner position p maps to schemelist
     * index p-1.
     */
    private ArrayList<SchemeListModel> schemelist = new ArrayList<SchemeListModel>();

    TextView tvContract,tvScheme,tvDesignation,tvOfficeType;
    /**
     * Label lists handed to the ArrayAdapters. Each must stay in step with its model list, because
     * listeners map a spinner position back to a model by index.
     */
    private ArrayList<String> div = new ArrayList<String>();
    private ArrayList<String> dis = new ArrayList<String>();
    private ArrayList<String> upa = new ArrayList<String>();
    private ArrayList<String> desi = new ArrayList<String>();
    private ArrayList<String> projects = new ArrayList<String>();
    private ArrayList<String> contracts = new ArrayList<String>();
    private ArrayList<String> schemes = new ArrayList<String>();
    private ImageView arrowContract,arrowScheme,arrowDesignation,arrowOfficeType;
    /**
     * Every location entry that passes the access check. divisionList alone gets a "Please Select
     * Division" placeholder with id "0" at index 0, so its positions match the division spinner
     * directly.
     */
    private ArrayList<SpinnerList> divisionList = new ArrayList<SpinnerList>();
    private ArrayList<SpinnerList> districtList = new ArrayList<SpinnerList>();
    private ArrayList<SpinnerList> upazilaList = new ArrayList<SpinnerList>();
    /**
     * When there is more than one project, index 0 is an "ALL" entry with id "0", matching "ALL"
     * at index 0 of projects.
     */
    private ArrayList<SpinnerProjectList> projectList = new ArrayList<SpinnerProjectList>();

    /**
     * One shorter than office, whose blank first label has no model here, so a spinner position p
     * maps to officeList index p-1.
     */
    private ArrayList<SpinnerOfficeList> officeList = new ArrayList<SpinnerOfficeList>();
    /**
     * Filled in the same order as users, so the index of a chosen display name finds the matching
     * user record.
     */
    private ArrayList<UserList> originalList = new ArrayList<UserList>();
    private ArrayList<String> office = new ArrayList<String>();
    private ArrayList<String> users = new ArrayList<String>();
    private AutoCompleteTextView edtSearchUser;
    private TextView tvSubmit;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflates the screen into the base activity's content frame instead of calling
        // setContentView.
        getLayoutInflater().inflate(R.layout.activity_report_filter, frameLayout);

        mContext = this;
        // setStatusBarColor only exists from API 21. The status bar background can only be drawn
        // once FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set and the translucent flag is cleared.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }
        titleText.setText("Filter Report");

        initUi();
    }

    /**
     * Finds the views and attaches their listeners, then loads the cached location data. The cache
     * must be loaded before any cascading spinner can be used.
     */
    public void initUi() {

        spDivision = (Spinner) findViewById(R.id.spDivision);
        spDistrict = (Spinner) findViewById(R.id.spDistrict);
        spUpazila = (Spinner) findViewById(R.id.spUpazila);
        spProject = (Spinner) findViewById(R.id.spProject);
        spContract = (Spinner) findViewById(R.id.spContract);
        spScheme = (Spinner) findViewById(R.id.spScheme);
        tvContract = (TextView) findViewById(R.id.tvContract);
        tvScheme = (TextView) findViewById(R.id.tvScheme);
        arrowContract = (ImageView)findViewById(R.id.arrowContract);
        arrowScheme = (ImageView)findViewById(R.id.arrowScheme);
        spDesignation = (Spinner)findViewById(R.id.spDesignation);
        spOfficeType = (Spinner)findViewById(R.id.spOfficeType);
        tvDesignation = (TextView)findViewById(R.id.tvDesignation);
        tvOfficeType = (TextView)findViewById(R.id.tvOfficeType);
        arrowDesignation = (ImageView)findViewById(R.id.arrowDesignation);
        arrowOfficeType = (ImageView)findViewById(R.id.arrowOfficeType);
        edtSearchUser = (AutoCompleteTextView)findViewById(R.id.edtSearchUser);


        // The arrow icons do not show stored lists. Through listener they fetch or rebuild the
        // dropdown content and then open it.
        arrowContract.setOnClickListener(listener);
        arrowScheme.setOnClickListener(listener);
        arrowOfficeType.setOnClickListener(listener);
        arrowDesignation.setOnClickListener(listener);
        tvSubmit = (TextView)findViewById(R.id.tvSubmit);
        tvSubmit.setOnClickListener(listener);

        //set default location
        try {
            // readCacheData returns an empty string when nothing is cached or reading fails. In
            // that case the user sees a message and the location spinners stay empty.
            String data  = readCacheData();
            if (data!="" && !data.equals(null)){
                doWithAllData(data);
            }else {
                AlertMessage.showMessage(mContext,"","No network is connected ");
            }

            // Any exception here, including from parsing, is caught and ignored, so the screen
            // still opens.
            Log.w("response",data);
        } catch (Exception exp) {
        }

        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the screen with a slide animation that runs opposite to the one filter()
                // uses.
                ReportFilterActivity.this.finish();
                overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
            }
        });

        spContract.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
               // Position 0 is the blank label, which has no contract model, so it changes
               // nothing. For example, position 3 reads contractList.get(2).
               if (i != 0){
                   i = i-1;//get from index 0 + 1
                   contractId = contractList.get(i).getId();
                   tvContract.setVisibility(View.GONE);
                   tvScheme.setVisibility(View.VISIBLE);
                   // Schemes belong to a contract, so picking a new contract drops the old scheme
                   // list, clears the adapter and clears schemeId. The scheme spinner stays empty
                   // until its arrow fetches schemes for the new contract.
                   schemelist.clear();
                   schemes.clear();
                   spScheme.setAdapter(null);
                   schemeId = "";
               }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        spScheme.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                Log.w("calling","calling");
                // Uses the same one-off index as contracts: position 1 is schemelist.get(0).
                if (i != 0){
                    i = i-1;//get from index 0 + 1
                    schemeId = schemelist.get(i).getID();
                    tvScheme.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        edtSearchUser.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped row's text is a full name from users. indexOf finds its first match,
                // so when two users share a name, the first one's user name is taken.
                String selection = ((TextView) view).getText().toString();

                int pos = users.indexOf(selection);
                UserList userList = originalList.get(pos);
                userName = userList.getUserName();
                Log.w("auto position", ""+userName);

            }
        });

        spOfficeType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Choosing an office type records its id and at once asks the server for users
                // that match it together with the current location and designation ids.
                if (i != 0){
                    i = i-1;//get from index 0 + 1

                    officeId = officeList.get(i).getId();
                    tvOfficeType.setVisibility(View.GONE);
                    verifyDataforUser();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        spDesignation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Works like the office type listener, with the same one-off mapping. A
                // designation pick also refreshes the user suggestions, using whatever officeId is
                // set, possibly still empty.
                if (i!=0){
                    desiId = desiList.get(i-1).getId();
                    tvDesignation.setVisibility(View.GONE);
                    verifyDataforUser();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Sends each tap to an action by view id. The contract, scheme, designation and office
            // arrows each load or rebind their dropdown, and submit launches the report.
            switch (v.getId()){
                case R.id.arrowContract:
                    getContract();
                    break;
                case R.id.arrowScheme:
                    getSchemeList();
                    break;
                case R.id.arrowDesignation:
                    setSpDesiClick();
                    break;
                case R.id.arrowOfficeType:
                    setSpOfficeTypeClick();
                    break;
                case R.id.tvSubmit:
                    filter();
                    break;

            }
        }
    };

    /**
     * Hides the soft keyboard for the given activity's window.
     */
    public void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Reads the object cached under "area" and casts it to String. Any failure, such as a missing
     * entry or a different stored type, returns the empty string instead.
     */
    public String readCacheData() {
        String data = "";
        try {
            data = (String) CacheThis.readObject(mContext, "area");
            return data;
        } catch (Exception exp) {
            return data;
        }
    }

    /**
     * Fills every location, project, office and designation list from one cached JSON object. A
     * missing key or field throws, is logged, and leaves the lists filled only up to that point.
     * The spinners are then not bound, because loadDivisionProject is only queued at the end.
     */
    public void doWithAllData(String data) {
        try {
            JSONObject jsonObj = new JSONObject(data);

            JSONArray jsonDivison = jsonObj.getJSONArray("division");
            JSONArray jsonDistrict = jsonObj.getJSONArray("district");
            JSONArray jsonUpazila = jsonObj.getJSONArray("upazila");
            JSONArray projectLists = jsonObj.getJSONArray("project_list");
            JSONArray officelists = jsonObj.getJSONArray("office_type_list");
            JSONArray designationLists = jsonObj.getJSONArray("designation_list");

            //////////project lists//////////////////////////////////////////////

            SpinnerProjectList proModelAll = new SpinnerProjectList();
            proModelAll.setId("0");
            proModelAll.setProject_title("ALL");
            proModelAll.setCode_part1("ALL");
            proModelAll.setName("ALL");

            // "ALL" is offered only when there is more than one project. With a single project,
            // that project sits at index 0 on its own.
            if (projectLists.length() > 1){
                projectList.add(proModelAll);
                projects.add("ALL");
            }


            ///////////////////////ALL DIVISIONS/////////////////////////////////

            SpinnerList slPleaseSelect = new SpinnerList();
            slPleaseSelect.setEngName("Please Select Division");
            slPleaseSelect.setBanName("");
            slPleaseSelect.setBbsCode("0");
            slPleaseSelect.setId("0");
            divisionList.add(slPleaseSelect);

            div.add("Please Select Division");

            for(int i=0;i<jsonDivison.length();i++){

                JSONObject jsonObject = jsonDivison.getJSONObject(i);
                SpinnerList slObject = new SpinnerList();

                slObject.setId(""+jsonObject.getInt("id"));
                slObject.setEngName(jsonObject.getString("eng_name"));
                slObject.setBanName(jsonObject.getString("ban_name"));
                slObject.setBbsCode(jsonObject.getString("bbscode"));

                // A user with access to everything gets every division. Otherwise only divisions
                // whose id passes the per-division check are added. Districts and upazilas below
                // are filtered the same way.
                if (LocationAccess.hasAccessAll(mContext)){
                    divisionList.add(slObject);
                    div.add(jsonObject.getString("eng_name"));
                }else if (LocationAccess.isDivisionAccessed(mContext,""+jsonObject.getInt("id"))){
                    divisionList.add(slObject);
                    div.add(jsonObject.getString("eng_name"));
                }
            }

            ////////////////ALL DISTRICT/////////////////////////////////////

            for (int i =0;i<jsonDistrict.length();i++){
                JSONObject jsonObject = jsonDistrict.getJSONObject(i);

                SpinnerList slObject = new SpinnerList();

                slObject.setId(""+jsonObject.getInt("id"));
                slObject.setEngName(jsonObject.getString("eng_name"));
                slObject.setBanName(jsonObject.getString("ban_name"));
                slObject.setBbsCode(jsonObject.getString("bbscode"));

                if (LocationAccess.hasAccessAll(mContext)){
                    districtList.add(slObject);
                    dis.add(jsonObject.getString("eng_name"));
                }else if (LocationAccess.isDistrictAccessed(mContext,""+jsonObject.getInt("id"))){
                    districtList.add(slObject);
                    dis.add(jsonObject.getString("eng_name"));
                }
            }

            ///////////////ALL UPAZILA///////////////////////////////////////

            for (int i = 0;i<jsonUpazila.length();i++){

                JSONObject jsonObject = jsonUpazila.getJSONObject(i);
                SpinnerList slObject = new SpinnerList();

                slObject.setId(""+jsonObject.getInt("id"));
                slObject.setEngName(jsonObject.getString("eng_name"));
                slObject.setBanName(jsonObject.getString("ban_name"));
                slObject.setBbsCode(jsonObject.getString("bbscode"));

                if (LocationAccess.hasAccessAll(mContext)){
                    upazilaList.add(slObject);
                    upa.add(jsonObject.getString("eng_name"));
                }else if (LocationAccess.isUpazilaAccessed(mContext,""+jsonObject.getInt("id"))){
                    Log.w("upazila mached","done");
                    upazilaList.add(slObject);
                    upa.add(jsonObject.getString("eng_name"));
                }
            }

            ///////////////project adding to local///////////////////////////

            for (int i = 0;i<projectLists.length();i++){

                JSONObject jsonObject = projectLists.getJSONObject(i);
                SpinnerProjectList proObject = new SpinnerProjectList();

                proObject.setId(""+jsonObject.getInt("id"));
                proObject.setProject_title(jsonObject.getString("project_title"));
                proObject.setCode_part1(jsonObject.getString("code_part1"));
                proObject.setName(jsonObject.getString("name"));

                projectList.add(proObject);
                projects.add(jsonObject.getString("project_title"));

            }

            // A blank first label with no matching model in officeList, which is why the office
            // listener subtracts one.
            office.add("");

            //////////////add to office list///////////////////////////

            for (int i = 0;i<officelists.length();i++){

                JSONObject jsonObject = officelists.getJSONObject(i);
                SpinnerOfficeList officeObject = new SpinnerOfficeList();

                officeObject.setId(""+jsonObject.getInt("id"));
                officeObject.setName(jsonObject.getString("name"));
                officeList.add(officeObject);
                office.add(jsonObject.getString("name"));
            }

            // Same blank first label for designations, matched by the i-1 in the designation
            // listener.
            desi.add("");
            ////////////////add to desinationlist///////////////////////
            for (int i = 0;i<designationLists.length();i++){

                JSONObject jsonObject = designationLists.getJSONObject(i);
                SpinnerDesiList desiObject = new SpinnerDesiList();

                desiObject.setId(""+jsonObject.getInt("id"));

                desiObject.setName(jsonObject.getString("name"));
                desiList.add(desiObject);
                desi.add(jsonObject.getString("name"));

            }

            // Spinner binding is queued on the UI thread, so the work is safe whichever thread
            // called this method.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadDivisionProject();
                }
            });


        } catch (
                Exception exp
                ) {
            Log.w("exception-verify data: ", exp.getMessage());
        }
    }


    /**
     * Restores the saved default search ids and binds the division and project spinners. District
     * and upazila ids stay set for now, so the cascading onItemSelected calls can apply them once
     * their lists are built.
     */
    public void loadDivisionProject() {
        divisionId = PersistentUser.getDefaultSearchValue(mContext,"divId");
        districtId = PersistentUser.getDefaultSearchValue(mContext,"disId");
        upazilaId = PersistentUser.getDefaultSearchValue(mContext,"upaId");
        projectId = PersistentUser.getDefaultSearchValue(mContext,"proId");

        //for division
        ArrayAdapter<String> divAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, div);
        divAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spDivision.setAdapter(divAdapter);
        // Once the listener is set, the spinner reports its initial or restored selection to
        // onItemSelected. That starts the district and upazila cascade.
        spDivision.setOnItemSelectedListener(this);

        // divisionId is cleared right after selecting, because the division branch of
        // onItemSelected sets it again from the chosen position.
        if (!divisionId.equals("")){
            int pos = getLocationPosition(divisionList,divisionId);
            spDivision.setSelection(pos);
            divisionId = "";
        }

        //for project
        ArrayAdapter<String> proAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, projects);
        proAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spProject.setAdapter(proAdapter);
        spProject.setOnItemSelectedListener(this);

        if (!projectId.equals("")){
            // An unknown saved project id maps to position 0, which is "ALL" when present and
            // otherwise the first project.
            int pos = getProjectPosition(projectList,projectId);
            spProject.setSelection(pos);
            projectId = "";
        }
    }

    /**
     * Scans the whole list and keeps the last index whose id matches, or 0 (the placeholder) when
     * none does. For example, with ids ["0","1","12"], id "12" returns 2.
     */
    public int getLocationPosition(ArrayList<SpinnerList> slist, String id){
        int index = 0;
        for (int i=0;i<slist.size();i++){
            if (slist.get(i).getId().equals(id)){
                index = i;
            }
        }
        return index;
    }

    /**
     * Same scan over project models. A missing id returns 0, the "ALL" entry or the first project.
     */
    public int getProjectPosition(ArrayList<SpinnerProjectList> slist, String id){
        int index = 0;
        for (int i=0;i<slist.size();i++){
            if (slist.get(i).getId().equals(id)){
                index = i;
            }
        }
        return index;
    }
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.spDivision:

                // Grays the shown text while the placeholder is selected. Any failure to reach the
                // child view is only logged.
                if(spDivision.getSelectedItem().toString() == "Please Select Division")
                    try {
                        ((TextView)parent.getChildAt(0)).setTextColor(Color.GRAY);
                    } catch (Exception e) {
                        Log.w("Exception:", e.toString());
                    }

                // Both location lists below the division are emptied before getRelatedList
                // appends, so their indices start again from the placeholder.
                tempList.clear();
                dis.clear();
                upazilaTempList.clear();
                upa.clear();

                divisionId = divisionList.get(position).getId();
                // Keeps only the districts whose bbscode field equals the chosen division's id.
                // The placeholder's id "0" matches districts whose bbscode is "0", if any.
                dis = getRelatedList(districtList, divisionId, 1);
                ArrayAdapter<String> disAdapter = new ArrayAdapter<String>(mContext,
                        android.R.layout.simple_spinner_item, dis);
                disAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spDistrict.setAdapter(disAdapter);
                spDistrict.setOnItemSelectedListener(this);

                // A district id still pending from loadDivisionProject is selected in the freshly
                // built list, then cleared so later division changes do not apply it again. With
                // nothing pending, upazilaId is also cleared so a lower choice from before does
                // not carry over.
                if (!districtId.equals("")){
                    int pos = getLocationPosition(tempList,districtId);
                    spDistrict.setSelection(pos);
                    districtId = "";
                }else {
                    districtId = "";
                    upazilaId = "";
                }

                break;

            case R.id.spDistrict:

                if(spDistrict.getSelectedItem().toString() == "Please Select District")
                    try {
                        ((TextView) parent.getChildAt(0)).setTextColor(Color.GRAY);
                    } catch (Exception e) {
                        Log.w("Exception:", e.toString());
                    }

                upazilaTempList.clear();
                upa.clear();

                // tempList is in the same order as dis, so the spinner position indexes it
                // directly. The placeholder gives "0", and the "ALL" row gives "1".
                districtId = tempList.get(position).getId();

                // Mode 2 builds upazila labels whose bbscode field equals the chosen district id,
                // and fills upazilaTempList.
                upa = getRelatedList(upazilaList, districtId, 2);
                ArrayAdapter<String> upazilaAdapter = new ArrayAdapter<String>(mContext,
                        android.R.layout.simple_spinner_item, upa);
                upazilaAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spUpazila.setAdapter(upazilaAdapter);
                spUpazila.setOnItemSelectedListener(this);

                // Applies a pending default upazila once, in the same way the district branch
                // applies its default.
                if (!upazilaId.equals("")){
                    int pos = getLocationPosition(upazilaTempList,upazilaId);
                    spUpazila.setSelection(pos);
                    upazilaId = "";
                }else {
                    upazilaId = "";
                }

                break;

            case R.id.spUpazila:

                if(spUpazila.getSelectedItem().toString() == "Please Select Upazila")
                    try {
                        ((TextView) parent.getChildAt(0)).setTextColor(Color.GRAY);
                    } catch (Exception e) {
                        Log.w("Exception:", e.toString());
                    }
                // upazilaTempList is in the same order as upa, so the position maps directly to a
                // model id.
                upazilaId = upazilaTempList.get(position).getId();
                break;

            case R.id.spProject:
                projectId = "";
                // With "ALL" present, position 0 gives project id "0". Otherwise each position is
                // a real project.
                projectId = projectList.get(position).getId();
                break;
        }
    }

    /**
     * Returns labels for the district spinner (identify 1) or the upazila spinner (identify 2),
     * and appends the matching models to tempList or upazilaTempList in the same order. The caller
     * clears the target list first, so index 0 on both sides is a placeholder with id "0".
     */
    public ArrayList<String> getRelatedList(ArrayList<SpinnerList> oldlist, String code, int identify) {
        ArrayList<String> newlist = new ArrayList<String>();
        SpinnerList slPleaseSelect = new SpinnerList();
        slPleaseSelect.setEngName("Please Select District");
        slPleaseSelect.setBbsCode("0");
        slPleaseSelect.setId("0");
        tempList.add(slPleaseSelect);

        SpinnerList upazilaPleaseSelect = new SpinnerList();
        upazilaPleaseSelect.setEngName("Please Select Upazila");
        upazilaPleaseSelect.setBbsCode("0");
        upazilaPleaseSelect.setId("0");
        upazilaTempList.add(upazilaPleaseSelect);

        SpinnerList slObj = new SpinnerList();

        // The "ALL" model gets id "1" and bbscode "1" only when a real division is selected.
        // Otherwise it keeps the model's default fields.
        if(spDivision.getSelectedItem().toString() != "Please Select Division") {
            slObj.setEngName("ALL");
            slObj.setBbsCode("1");
            slObj.setId("1");
        }

        // The "ALL" model is appended only when the whole source list has more than one entry. The
        // same size test guards the "ALL" label below, which keeps labels and models in step.
        if(identify == 1) {
            if (oldlist.size()> 1){
                tempList.add(slObj);
            }
        }
        else if(identify == 2)
            if (oldlist.size() >1)
                upazilaTempList.add(slObj);
        if(identify == 1)
            newlist.add("Please Select District");
        if(identify == 2)
            newlist.add("Please Select Upazila");
        // Example: with a division chosen, 64 districts loaded and 7 matching, the labels are the
        // placeholder, "ALL" and the 7 names, 9 in all. Position 1 then maps to id "1".
        if (oldlist.size() > 1){
            if(spDivision.getSelectedItem().toString() != "Please Select Division")
                newlist.add("ALL");
        }

        // Keeps the source order of matching entries, so the spinner lists them as they appeared
        // in the cached JSON.
        for(int i=0;i<oldlist.size();i++) {
            SpinnerList slObject = oldlist.get(i);
            if(slObject.getBbsCode().equals(code)) {

                newlist.add(slObject.getEngName());
                if(identify == 1)
                    tempList.add(slObject);
                else if(identify == 2)
                    upazilaTempList.add(slObject);
            }
        }

        return newlist;
    }

    /**
     * Passes every current id to the report screen as string extras, including empty strings for
     * filters that were never set.
     */
    public void filter(){
        Intent intent = new Intent(ReportFilterActivity.this,ReportOneActivity.class);
        intent.putExtra("divisionId",divisionId);
        intent.putExtra("districtId",districtId);
        intent.putExtra("upazilaId",upazilaId);
        intent.putExtra("schemeId",schemeId);
        intent.putExtra("projectId",projectId);
        intent.putExtra("contractId",contractId);
        intent.putExtra("officeId",officeId);
        intent.putExtra("desiId",desiId);
        intent.putExtra("userName",userName);
        startActivity(intent);
        overridePendingTransition(R.anim.pull_in_right,R.anim.push_out_left);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Requests contracts for the current location and project ids, starting at offset 0 with no
     * search text. The busy dialog stays open until the callback dismisses it.
     */
    public void getContract(){
        mBusyDialog = new BusyDialog(mContext,false,"");
        mBusyDialog.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", PersistentUser.getUserID(mContext));
        params.put("div_id", ""+divisionId);
        params.put("dis_id", ""+districtId);
        params.put("upz_id", ""+upazilaId);
        params.put("pro_id", ""+projectId);
        params.put("offset", "0");
        params.put("search_text", "");


        try {
            APIHandler.Instance().POST("http://api.example/api/contact", params, new APIHandler.RequestComplete() {
                @Override
                public void onRequestComplete(int requestCode, String response) {
                    mBusyDialog.dismis();
                    Log.w("response: --", response);
                    try{

                        JSONObject jsonData = new JSONObject(response);
                        // The "success" flag decides the path. On failure, the server's "message"
                        // text is shown on the UI thread, and a parse error is only logged.
                        if(jsonData.getBoolean("success")){
                            //success yes
                            doWithResponseForContract(response);
                        }else {
                            //success no
                            final  String msg = jsonData.getString("message");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    AlertMessage.showMessage(mContext,"",msg);
                                }
                            });
                        }
                    }catch(Exception exp){
                        Log.w("exception-verify data: ", exp.getMessage());
                    }
                }
            });
        } catch (Exception exp) {
            // Reached only when the POST call itself throws before a response arrives.
            AlertMessage.showMessage(mContext, "Error", "Server not found");
        }
    }

    /**
     * Rebuilds the contract labels and models from the "result" array. The leading blank label has
     * no model, which gives the one-off mapping in the contract listener.
     */
    public void doWithResponseForContract(String data){

        try{

            contractList.clear();
            contracts.clear();
            contracts.add("");

            JSONObject jsonObj = new JSONObject(data);

            JSONArray jsonArray = jsonObj.getJSONArray("result");

            for(int i=0;i<jsonArray.length();i++){

                ContractList contract = new ContractList();
                JSONObject jsontemp = jsonArray.getJSONObject(i);

                contract.setId(""+jsontemp.getInt("id"));
                contract.setContact_name(jsontemp.getString("contact_name"));
                contract.setContact_tite(jsontemp.getString("contact_tite"));
                contract.setContact_code(jsontemp.getString("contact_code"));
                contract.setProject_name(jsontemp.getString("project_name"));
                contract.setDate(jsontemp.getString("date"));
                contract.setTime(jsontemp.getString("time"));

                contractList.add(contract);

                contracts.add(jsontemp.getString("contact_name"));

            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Binding and opening the spinner touch views, so they are queued on the UI
                    // thread.
                    setConractClick();
                }
            });

        }catch(Exception expe){
            Log.w("Exception in persing:",expe.toString());
        }
    }

    public void setConractClick() {
        ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, contracts);
        adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spContract.setAdapter(adapter1);
        // Opens the dropdown straight away, so one arrow tap both loads the contracts and shows
        // them.
        spContract.performClick();
    }

    public void getSchemeList(){
        mBusyDialog = new BusyDialog(mContext,false,"");
        mBusyDialog.show();
        HashMap<String, String> params = new HashMap<>();
        // Builds the request path from the currently selected contractId. It is empty until a
        // contract has been picked.
        String getUrl = "http://api.example/api/contact/"+contractId ;


        try {
            APIHandler.Instance().GET(getUrl, new APIHandler.RequestComplete() {
                @Override
                public void onRequestComplete(int requestCode, String response) {
                    mBusyDialog.dismis();
                    Log.w("response: --", response);
                    try{
                        JSONObject jsonData = new JSONObject(response);
                        // Schemes are parsed only when "success" is true. Otherwise a fixed
                        // message is shown.
                        if(jsonData.getBoolean("success")){
                            //success yes
                            doSchemelist(response);
                        }else {
                            //success no
                            AlertMessage.showMessage(mContext,"","No credential found");
                        }
                    }catch(Exception exp){
                        Log.w("exception-verify data: ", exp.getMessage());
                    }
                }
            });
        } catch (Exception exp) {
            AlertMessage.showMessage(mContext, "Error", "Server not found");
        }
    }

    /**
     * Rebinds the office adapter from the cached list on every arrow tap and opens the dropdown.
     * No request is made here.
     */
    public void setSpOfficeTypeClick() {
        ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, office);
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spOfficeType.setAdapter(adapter2);
        spOfficeType.performClick();
    }

    public void setSpDesiClick() {
        ArrayAdapter<String> adapter3 = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, desi);
        adapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Saves the selected position before setAdapter and puts it back afterwards, so reopening
        // keeps the current designation. Passing false to setSelection skips the animation.
        int spinnerPosition = spDesignation.getSelectedItemPosition();
        spDesignation.setAdapter(adapter3);
        spDesignation.setSelection(spinnerPosition,false);
        spDesignation.performClick();
    }

    /**
     * Rebuilds scheme labels and models from the "scheme" array, with a blank first label. Scheme
     * ids are read as strings, unlike the integer ids elsewhere.
     */
    public void doSchemelist(String data) {

        try {

            schemelist.clear();
            schemes.clear();
            schemes.add("");
            JSONObject jsonObj = new JSONObject(data);
            JSONArray jsonScheme = jsonObj.getJSONArray("scheme");

            for (int i = 0; i < jsonScheme.length(); i++) {

                JSONObject jsonObject = jsonScheme.getJSONObject(i);
                SchemeListModel scheme = new SchemeListModel();

                scheme.setID(jsonObject.getString("id"));
                scheme.setSCHEME_NAME(jsonObject.getString("scheme_name"));
                scheme.setCONTACT_TITLE(jsonObject.getString("scheme_tite"));
                scheme.setCOMPONENT_NAME(jsonObject.getString("component_name"));

                schemelist.add(scheme);
                schemes.add(jsonObject.getString("scheme_name"));
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setSchemeClick();
                }
            });

        } catch (Exception exp) {
            Log.w("Exception:", exp.toString());
        }
    }

    /**
     * This runs on the UI thread through doSchemelist, so the nested runOnUiThread runs its action
     * at once. The adapter is therefore in place before performClick opens the dropdown.
     */
    public void setSchemeClick() {
        ArrayAdapter<String> schemeAdapter = new ArrayAdapter<String>(mContext,
                android.R.layout.simple_spinner_item, schemes);
        schemeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                spScheme.setAdapter(schemeAdapter);
            }
        });

        spScheme.performClick();
    }

    /**
     * Asks for users that match the current location ids, office id and designation id. On
     * failure, the message comes from the response's "mgs" field.
     */
    public void verifyDataforUser(){
        mBusyDialog = new BusyDialog(mContext,false,"");
        mBusyDialog.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("div_id", ""+divisionId);
        params.put("dis_id", ""+districtId);
        params.put("upz_id", ""+upazilaId);
        params.put("office_id", ""+officeId);
        params.put("designation_id", desiId);

        try {
            APIHandler.Instance().POST("http://api.example/api/officelist", params, new APIHandler.RequestComplete() {
                @Override
                public void onRequestComplete(int requestCode, String response) {
                    mBusyDialog.dismis();
                    Log.w("response users: --", response);
                    try{

                        JSONObject jsonData = new JSONObject(response);
                        if(jsonData.getBoolean("success")){
                            //success yes
                            doWithResponseForUser(response);
                        }else {
                            //success no
                            final  String msg = jsonData.getString("mgs");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    AlertMessage.showMessage(mContext,"",msg);
                                }
                            });
                        }
                    }catch(Exception exp){
                        Log.w("exception-verify data: ", exp.getMessage());
                    }
                }
            });
        } catch (Exception exp) {
            AlertMessage.showMessage(mContext, "Error", "Server not found");
        }
    }

    /**
     * Rebuilds users and originalList in the same order, which the auto-complete click handler
     * relies on to map a name back to its user record.
     */
    public void doWithResponseForUser(String data){

        try{

            JSONObject jsonObj = new JSONObject(data);
            JSONArray jsonArray = jsonObj.getJSONArray("user_list");
            originalList.clear();
            users.clear();

            for(int i=0;i<jsonArray.length();i++){

                UserList userList = new UserList();

                JSONObject jsonTmp = jsonArray.getJSONObject(i);
                userList.setUserName(jsonTmp.getString("user_name"));
                userList.setFullName(jsonTmp.getString("name"));
                userList.setEmail(jsonTmp.getString("email"));
                userList.setOfficeName(jsonTmp.getString("office_name"));
                userList.setDesignation(jsonTmp.getString("designation"));

                originalList.add(userList);
                users.add(jsonTmp.getString("name"));

            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Suggestions appear after one typed character and are drawn from the full
                    // names just loaded.
                    edtSearchUser.setThreshold(1);

                    //set adapter for auto complete here
                    edtSearchUser.setAdapter(new ArrayAdapter<String>(mContext,
                            android.R.layout.simple_dropdown_item_1line, users));
                }
            });

        }catch(Exception expe){
            Log.w("Exception in persing:",expe.toString());
        }
    }
}
