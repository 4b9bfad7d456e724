/*
 * Lets the user pick a division, district, upazila and project from linked spinners, then opens
 * the contract report screen with the chosen ids. The location and project data come from a cached
 * JSON string. doWithAllData parses it into paired lists: each SpinnerList or SpinnerProjectList
 * list holds its ids at the same positions as the String list its spinner shows. Choosing a
 * division rebuilds the district spinner, and choosing a district rebuilds the upazila spinner,
 * both through getRelatedList. The last search is stored through PersistentUser and restored on
 * the next visit, one level at a time as each spinner's selection callback fires.
 */
package com.tm.lged;

import android.content.Context;
import android.content.Intent;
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

import com.tm.lged.models.SpinnerList;
import com.tm.lged.models.SpinnerProjectList;
import com.tm.lged.utils.AlertMessage;
import com.tm.lged.utils.BusyDialog;
import com.tm.lged.utils.CacheThis;
import com.tm.lged.utils.LocationAccess;
import com.tm.lged.utils.PersistentUser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GlobalSearchActivity extends BaseActivity implements AdapterView.OnItemSelectedListener {

    private Context mContext;
    BusyDialog mBusyDialog;

    private Spinner spDivision, spDistrict, spUpazila, spProject;

    private LinearLayout tvFindContract;

    /**
     * Ids of the current selections. After loadDivisionProject restores saved values, these also
     * act as pending selections: each is applied once by its spinner level and then reset to
     * empty, so later choices by the user are not overridden.
     */
    private String divisionId = "", districtId = "", upazilaId = "", projectId = "";

    private boolean saved = false;

    /**
     * Rows behind the district spinner (tempList) and the upazila spinner (upazilaTempList),
     * position for position. getRelatedList rebuilds them each time the parent selection changes.
     */
    private ArrayList<SpinnerList> tempList = new ArrayList<>();
    private ArrayList<SpinnerList> upazilaTempList = new ArrayList<>();

    /**
     * Display names given to the spinner adapters; each matches the SpinnerList or
     * SpinnerProjectList list of the same level by position.
     */
    private ArrayList<String> div = new ArrayList<>();
    private ArrayList<String> dis = new ArrayList<>();
    private ArrayList<String> upa = new ArrayList<>();
    private ArrayList<String> projects = new ArrayList<>();

    /**
     * Full lists parsed from the cache. divisionList and projectList back their spinners directly;
     * districtList and upazilaList are only the source that getRelatedList filters by parent id.
     */
    private ArrayList<SpinnerList> divisionList = new ArrayList<>();
    private ArrayList<SpinnerList> districtList = new ArrayList<>();
    private ArrayList<SpinnerList> upazilaList = new ArrayList<>();
    private ArrayList<SpinnerProjectList> projectList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getLayoutInflater().inflate(R.layout.activity_global_search_contract, frameLayout);
        mContext = this;

        // On Lollipop and later the window draws the status bar itself and gives it the primary
        // dark color; setStatusBarColor does not exist on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = GlobalSearchActivity.this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }



        initUI();
    }

    private void initUI() {
        spDivision = findViewById(R.id.spDivision);
        spDistrict = findViewById(R.id.spDistrict);
        spUpazila = findViewById(R.id.spUpazila);
        spProject = findViewById(R.id.spProject);

        try {
            // The spinners are only filled from cached data. An empty cache leaves them empty and
            // shows the no-network message, and any failure here is swallowed so the screen still
            // opens.
            String resp = readCacheData();
            if(resp != "" && !resp.equals(null))
                doWithAllData( resp );
            else
                AlertMessage.showMessage(mContext, "", "No network is connected ");
            Log.w("response", resp );
        }catch(Exception e){}

        titleText.setText("Search Report");

        tvFindContract = findViewById(R.id.tvFindContract);
        tvFindContract.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A search needs a real division; position 0 of the division spinner is the
                // placeholder row added by doWithAllData.
                if(spDivision.getSelectedItem() == null || spDivision.getSelectedItem().toString() == "Please Select Division"){
                    AlertMessage.showMessage(mContext, "Error", "Please select division!");
                }else {

                    // The ids are stored before leaving, so the same filters are preselected the
                    // next time this screen opens.
                    saveSpinnerData();

                    Intent intent = new Intent(GlobalSearchActivity.this, GlobalContractActivtiy.class);
                    intent.putExtra("divisionId", divisionId);
                    // The ALL row of the district and upazila spinners carries the id ALL, which
                    // is sent as 0. Division and project ids go through unchanged; the project ALL
                    // row already has id 0.
                    if(districtId.equals("ALL"))
                        intent.putExtra("districtId", "0");
                    else
                        intent.putExtra("districtId", districtId);

                    if(upazilaId.equals("ALL"))
                        intent.putExtra("upazilaId", "0");
                    else
                        intent.putExtra("upazilaId", upazilaId);

                    intent.putExtra("projectId", projectId);
                    startActivity(intent);
                    overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                }
            }
        });


        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            }
        });
    }

    /**
     * Builds the division and project spinners from the lists parsed by doWithAllData and restores
     * the last saved search. Setting the division selection fires onItemSelected, which builds the
     * district spinner. districtId and upazilaId are left set here so those later callbacks can
     * select the saved district and upazila. divisionId and projectId are cleared because the
     * selection callbacks set them again from the chosen row.
     */
    public void loadDivisionProject() {
        divisionId = PersistentUser.getDefaultReportSearchValue(mContext, "RdivId");
        districtId = PersistentUser.getDefaultReportSearchValue(mContext, "RdisId");
        upazilaId = PersistentUser.getDefaultReportSearchValue(mContext, "RupaId");
        projectId = PersistentUser.getDefaultReportSearchValue(mContext, "RproId");

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, div);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spDivision.setAdapter(adapter);
        spDivision.setOnItemSelectedListener(this);

        int location = 0;

        // getLocationPosition returns 0, the placeholder row, when the saved division id is not in
        // divisionList.
        if(!divisionId.equals("")){
            location = getLocationPosition(divisionList, divisionId);
            spDivision.setSelection(location);
            divisionId = "";
        }

        // The project spinner has no placeholder. Its first row is ALL when two or more projects
        // were loaded; with one project, that project is the only row.
        ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, projects);
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spProject.setAdapter(adapter2);
        spProject.setOnItemSelectedListener(this);

        if(!projectId.equals("")){
            location = getProjectPosition(projectList, projectId);
            spProject.setSelection(location);
            projectId = "";
        }
    }

    /**
     * Handles all four spinners by view id. Position i indexes the list behind that spinner
     * (divisionList, tempList, upazilaTempList or projectList), which keeps its rows in the same
     * order as the displayed strings.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

        switch (adapterView.getId()){
            case R.id.spDivision:

                // Greys the text of the shown row when it is the placeholder; child 0 of the
                // spinner is the view of the selected item.
                if(spDivision.getSelectedItem().toString() == "Please Select Division")
                    ((TextView) adapterView.getChildAt(0)).setTextColor(Color.GRAY);

                // Both child levels are emptied because a new division makes the old districts and
                // upazilas invalid; getRelatedList then refills tempList and adds the upazila
                // placeholder.
                tempList.clear();
                dis.clear();

                upazilaTempList.clear();
                upa.clear();

                // Example: divisionList holds the placeholder and a division with id 3. Picking
                // position 1 sets divisionId to 3, and getRelatedList keeps only districts whose
                // bbscode is 3. The district rows become the placeholder, then ALL if more than
                // one district was loaded, then those districts.
                divisionId = divisionList.get(i).getId();
                dis = getRelatedList(districtList, divisionId, 1);

                ArrayAdapter<String> adapter3 = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, dis);
                adapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spDistrict.setAdapter(adapter3);
                spDistrict.setOnItemSelectedListener(this);

                // A pending saved district is selected in the new list and then cleared. Without
                // one, a new division choice also drops any pending upazila.
                int loc = 0;
                if(!districtId.equals("")){
                    loc = getLocationPosition(this.tempList, districtId);
                    spDistrict.setSelection(loc);
                    districtId = "";
                }else{
                    districtId = "";
                    upazilaId = "";
                }

                break;
            case R.id.spDistrict:

                if(spDistrict.getSelectedItem().toString() == "Please Select District")
                    ((TextView) adapterView.getChildAt(0)).setTextColor(Color.GRAY);

                upazilaTempList.clear();
                upa.clear();

                // tempList is in the same order as dis, so i maps straight to the district row;
                // the ALL row gives the id ALL, which the find button later sends as 0.
                districtId = tempList.get(i).getId();
                upa = getRelatedList(upazilaList, districtId, 2);

                ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, upa);
                adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spUpazila.setAdapter(adapter2);
                spUpazila.setOnItemSelectedListener(this);

                // A pending saved upazila is applied once, then cleared.
                loc = 0;
                if(!upazilaId.equals("")){
                    loc = getLocationPosition(upazilaTempList, upazilaId);
                    spUpazila.setSelection(loc);
                    upazilaId = "";
                }else{
                    upazilaId = "";
                }

                break;
            case R.id.spUpazila:

                if(spUpazila.getSelectedItem().toString() == "Please Select Upazila")
                    ((TextView) adapterView.getChildAt(0)).setTextColor(Color.GRAY);

                // Position 0 is the placeholder with id 0; when present, position 1 is ALL with id
                // ALL.
                upazilaId = upazilaTempList.get(i).getId();
                break;
            case R.id.spProject:
                projectId = "";
                // Position i indexes projectList, whose first entry is the ALL project with id 0
                // when several projects were loaded.
                projectId = projectList.get(i).getId();
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }


    /**
     * Parses the cached JSON, which must hold the arrays division, district, upazila and
     * project_list, into the paired lists, then builds the spinners on the UI thread. A missing
     * key or bad field ends parsing in the catch block, which logs and shows the no-network
     * message; rows added before the failure stay in the lists and the spinners are not built.
     */
    public void doWithAllData(String  resp) {
        try {
            JSONObject jObj         = new JSONObject(resp);
            JSONArray jdivision     = jObj.getJSONArray("division");
            JSONArray jdistrict     = jObj.getJSONArray("district");
            JSONArray jUpazila      = jObj.getJSONArray("upazila");
            JSONArray jProjectList  = jObj.getJSONArray("project_list");

            SpinnerProjectList project = new SpinnerProjectList();
            project.setId("0");
            project.setProject_title("ALL");
            project.setCode_part1("ALL");
            project.setName("ALL");

            // The ALL project (id 0) is offered only when there are at least two projects.
            if(jProjectList.length() > 1) {
                projectList.add(project);
                projects.add("ALL");
            }

            // The division placeholder, id 0, always sits at position 0 so a real division can be
            // told apart from no choice.
            SpinnerList list = new SpinnerList();
            list.setEngName("Please Select Division");
            list.setBanName("");
            list.setBbsCode("0");
            list.setId("0");

            divisionList.add(list);
            div.add("Please Select Division");

            for (int i = 0; i < jdivision.length(); i++) {
                JSONObject object = jdivision.getJSONObject(i);

                SpinnerList divisionObj = new SpinnerList();
                // Numeric ids are turned into strings; every id lookup in this class compares
                // strings with equals.
                divisionObj.setId("" + object.getInt("id"));
                divisionObj.setEngName("" + object.getString("eng_name"));
                divisionObj.setBanName("" + object.getString("ban_name"));
                divisionObj.setBbsCode("" + object.getString("bbscode"));

                // A division is kept only when the user has access to all locations or to this
                // division id. Districts and upazilas below are checked on their own ids, so a
                // district can be hidden even when its division is shown.
                if(LocationAccess.hasAccessAll(mContext)) {
                    divisionList.add(divisionObj);
                    div.add(object.getString("eng_name"));
                }
                else if(LocationAccess.isDivisionAccessed(mContext, ""+object.getInt("id"))) {
                    divisionList.add(divisionObj);
                    div.add(object.getString("eng_name"));
                }
            }

            for (int i = 0; i < jdistrict.length(); i++) {
                JSONObject object = jdistrict.getJSONObject(i);

                SpinnerList districtObj = new SpinnerList();
                districtObj.setId("" + object.getInt("id"));
                districtObj.setEngName("" + object.getString("eng_name"));
                districtObj.setBanName("" + object.getString("ban_name"));
                districtObj.setBbsCode("" + object.getString("bbscode"));

                if(LocationAccess.hasAccessAll(mContext)) {
                    districtList.add(districtObj);
                    // dis and upa are filled here as well, but the district and upazila spinners
                    // get their strings from getRelatedList, which replaces these lists.
                    dis.add(object.getString("eng_name"));
                }
                else if(LocationAccess.isDistrictAccessed(mContext,""+ object.getInt("id"))) {
                    districtList.add(districtObj);
                    dis.add(object.getString("eng_name"));
                }
            }

            for (int i = 0; i < jUpazila.length(); i++) {
                JSONObject object = jUpazila.getJSONObject(i);

                SpinnerList upazilaObj = new SpinnerList();
                upazilaObj.setId("" + object.getInt("id"));
                upazilaObj.setEngName("" + object.getString("eng_name"));
                upazilaObj.setBanName("" + object.getString("ban_name"));
                upazilaObj.setBbsCode("" + object.getString("bbscode"));

                if(LocationAccess.hasAccessAll(mContext)) {
                    upazilaList.add(upazilaObj);
                    upa.add(object.getString("eng_name"));
                }
                else if(LocationAccess.isUpazilaAccessed(mContext,""+object.getInt("id"))) {
                    Log.w("upazila mached",  "done");
                    upazilaList.add(upazilaObj);
                    upa.add(object.getString("eng_name"));
                }
            }

            // Projects are added without any location access check.
            for (int i = 0; i < jProjectList.length(); i++) {
                JSONObject object = jProjectList.getJSONObject(i);

                SpinnerProjectList projectObj = new SpinnerProjectList();
                projectObj.setId("" + object.getInt("id"));
                projectObj.setProject_title("" + object.getString("project_title"));
                projectObj.setCode_part1("" + object.getString("code_part1"));
                projectObj.setName("" + object.getString("name"));

                projectList.add(projectObj);
                projects.add(object.getString("project_title"));
            }


            Log.w("working " +  districtList.size(),  "done");

            // Adapter setup and selection are done on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadDivisionProject();
                }
            });

        } catch(Exception e) {
            Log.w("exception-verify data: ", e.getMessage());
            AlertMessage.showMessage(mContext, "", "No network is connected ");
        }
    }

    /**
     * Returns the display names for a child spinner and appends the matching rows to tempList
     * (mode 1, districts) or upazilaTempList (mode 2, upazilas). A row matches when its bbscode
     * equals the parent id given. The caller clears the target list first, so positions line up
     * with the returned strings.
     */
    public ArrayList<String> getRelatedList(ArrayList<SpinnerList> list, String id, int mode) {

        ArrayList<String> newList = new ArrayList<>();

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

        // The ALL row gets a name and id only when a real division is chosen. It is added when the
        // whole source list has more than one entry, not when more than one row matches.
        SpinnerList allItem = new SpinnerList();
        if(spDivision.getSelectedItem().toString() != "Please Select Division") {
            allItem.setEngName("ALL");
            allItem.setBbsCode("1");
            allItem.setId("ALL");
        }

        if(mode == 1){
            if(list.size() > 1)
                tempList.add(allItem);
        }else if(mode == 2){
            if(list.size() > 1)
                upazilaTempList.add(allItem);
        }


        // The placeholder always comes first. ALL, when shown, sits at position 1, and matching
        // rows follow in source order.
        if (mode == 1)
            newList.add("Please Select District");
        if(mode == 2)
            newList.add("Please Select Upazila");
        if( list.size() > 1) {
            if(spDivision.getSelectedItem().toString() != "Please Select Division")
            newList.add("ALL");
        }
        for(int i = 0; i < list.size();i++){
            SpinnerList item = list.get(i);
            String root = item.getBbsCode();
            if(root.equals(id)){
                newList.add(item.getEngName());
                if(mode == 1)
                    tempList.add(item);
                else if(mode == 2)
                    upazilaTempList.add(item);
            }
        }
        return newList;
    }

    /**
     * Stores the area JSON under the key area; write failures are ignored.
     */
    public void cacheData(String data) {

        try {
            CacheThis.writeObject(this, "area",  data);
        } catch (Exception e) {}
    }

    /**
     * Returns the cached area JSON, or an empty string when the read or the cast to String fails.
     */
    public String readCacheData() {
        String data = "";
        try {
            data = (String) CacheThis.readObject(this, "area");
        } catch (Exception e) {}
        return data;
    }

    /**
     * Returns the index of the last row whose id equals the given id, or 0 when none does.
     * Example: ids [0, ALL, 12, 15] with id 15 give 3.
     */
    public int getLocationPosition(ArrayList<SpinnerList> list, String id){
        int position = 0;
        for(int i = 0; i < list.size(); i++){
            if(list.get(i).getId().equals(id))
                position = i;
        }
        return position;
    }
    /**
     * Same search over project rows. A missing id falls back to position 0, which is the ALL
     * project when several projects exist.
     */
    public int getProjectPosition(ArrayList<SpinnerProjectList> list, String id){
        int position = 0;
        for(int i = 0; i < list.size(); i++){
            if(list.get(i).getId().equals(id))
                position = i;
        }
        return position;
    }

    /**
     * Saves the four current ids; loadDivisionProject reads them back under the keys RdivId,
     * RdisId, RupaId and RproId.
     */
    public void saveSpinnerData() {
        PersistentUser.setDefaultReportSearchValue(mContext, divisionId, districtId, upazilaId, projectId);
    }
}
