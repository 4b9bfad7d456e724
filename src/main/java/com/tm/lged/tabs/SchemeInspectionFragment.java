/*
 * Lets a user narrow field inspection visit counts by division, district, upazila, project,
 * contract, scheme and date range, then lists the matching rows. Area and project choices come
 * from a locally cached JSON object, filtered by the user's location access. They drive a cascade
 * of spinners through onItemSelected, which restores saved default ids on first load. Contracts
 * and schemes are fetched from the server only when their arrows are tapped; each list starts with
 * a blank row, so spinner position minus one indexes the model list. Submitting posts every
 * selected id and both dates, and setData then setResult redraw the rows, with network callbacks
 * pushing UI work back through runOnUiThread.
 */
package com.tm.lged.tabs;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.tm.lged.R;
import com.tm.lged.models.ContractList;
import com.tm.lged.models.DashboardModel;
import com.tm.lged.models.SchemeListModel;
import com.tm.lged.models.SpinnerDesiList;
import com.tm.lged.models.SpinnerList;
import com.tm.lged.models.SpinnerProjectList;
import com.tm.lged.utils.APIHandler;
import com.tm.lged.utils.AlertMessage;
import com.tm.lged.utils.BusyDialog;
import com.tm.lged.utils.CacheThis;
import com.tm.lged.utils.LocationAccess;
import com.tm.lged.utils.PersistentUser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements OnItemSelectedListener for the division, district, upazila and project spinners. The
 * contract and scheme spinners get their own anonymous listeners because their label lists begin
 * with a blank row rather than a placeholder model.
 */
public class SchemeInspectionFragment extends Fragment implements AdapterView.OnItemSelectedListener {
    private Context mContext;
    private LinearLayout llToAddView;
    private Spinner spDivision, spDistrict, spUpazila, spProject, spContract, spScheme;
    /**
     * Selected ids that are sent with requests; "" means nothing is chosen. divisionId,
     * districtId, upazilaId and projectId first receive saved defaults in loadDivisionProject and
     * are cleared once the matching selection is queued, so each default is restored only once.
     */
    private String divisionId = "", districtId = "", upazilaId = "", projectId = "", contractId = "", schemeId = "";
    private TextView tvSubmit, schemeName;
    private boolean saved = false, userSelect = false;
    private int mLastSpinnerPosition = 0;
    /**
     * Last date picked in the dialog, with month already converted to 1-based.
     */
    public int year, month, day, hour, minute;
    /**
     * Both dates are yyyy-MM-dd strings, or "" when unset; onDateSet always clears the to date
     * rather than keep it earlier than the from date.
     */
    public String fromDate = "", toDate = "";
    /**
     * Tells onDateSet which field the open picker fills: 1 for the from date, 2 for the to date.
     * It is set just before the dialog is shown.
     */
    public int datePicker = 0;
    private RelativeLayout rldateFrom, rldateTo;
    public TextView tvDateFrom, tvDateTo;
    private ImageView arrowContract, arrowScheme;
    private ArrayList<DashboardModel> dashBoardList = new ArrayList<DashboardModel>();
    /**
     * tempList and upazilaTempList hold the district and upazila models currently offered.
     * getRelatedList fills them alongside the dis and upa labels, and onItemSelected reads them by
     * spinner position to get an id.
     */
    private ArrayList<SpinnerList> tempList = new ArrayList<SpinnerList>();
    private ArrayList<SpinnerList> upazilaTempList = new ArrayList<SpinnerList>();
    private ArrayList<SpinnerDesiList> desiList = new ArrayList<SpinnerDesiList>();
    private ArrayList<ContractList> contractList = new ArrayList<ContractList>();
    private ArrayList<SchemeListModel> schemelist = new ArrayList<SchemeListModel>();
    /**
     * Display labels handed to the spinner adapters; each is appended in the same order as its
     * model list.
     */
    private ArrayList<String> div = new ArrayList<String>();
    private ArrayList<String> dis = new ArrayList<String>();
    private ArrayList<String> upa = new ArrayList<String>();
    private ArrayList<String> desi = new ArrayList<String>();
    private ArrayList<String> projects = new ArrayList<String>();
    private ArrayList<String> contracts = new ArrayList<String>();
    private ArrayList<String> schemes = new ArrayList<String>();
    private ArrayList<SpinnerList> divisionList = new ArrayList<SpinnerList>();
    private ArrayList<SpinnerList> districtList = new ArrayList<SpinnerList>();
    private ArrayList<SpinnerList> upazilaList = new ArrayList<SpinnerList>();
    private ArrayList<SpinnerProjectList> projectList = new ArrayList<SpinnerProjectList>();
    private int mYear, mMonth, mDay, mHour, mMinute;
    BusyDialog mBusyDialog;
    int count = 0;
    TextView tvContract, tvScheme;


    /**
     * mContext is assigned before initUi because initUi reads the cache and builds adapters with
     * it.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View rootView = inflater.inflate(R.layout.fragment_scheme_inspection, container, false);
        mContext = getActivity();
        initUi(rootView);
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers the fragment as contributing items to the activity's options menu.
        setHasOptionsMenu(true);
    }

    /**
     * Binds views and wires click listeners, loads the cached area data into the spinners, then
     * attaches the contract and scheme selection listeners.
     */
    public void initUi(View view) {


        llToAddView = (LinearLayout) view.findViewById(R.id.llToAddView);
        spDivision = (Spinner) view.findViewById(R.id.spDivision);
        spDistrict = (Spinner) view.findViewById(R.id.spDistrict);
        spUpazila = (Spinner) view.findViewById(R.id.spUpazila);
        spProject = (Spinner) view.findViewById(R.id.spProject);
        spContract = (Spinner) view.findViewById(R.id.spContract);
        spScheme = (Spinner) view.findViewById(R.id.spScheme);
        tvSubmit = (TextView) view.findViewById(R.id.tvSubmit);
        tvSubmit.setOnClickListener(listener);

        tvContract = (TextView) view.findViewById(R.id.tvContract);
        tvScheme = (TextView) view.findViewById(R.id.tvScheme);
        schemeName = (TextView) view.findViewById(R.id.schemeName);

        arrowContract = (ImageView) view.findViewById(R.id.arrowContract);
        arrowScheme = (ImageView) view.findViewById(R.id.arrowScheme);

        rldateFrom = (RelativeLayout) view.findViewById(R.id.dateFrom);
        rldateTo = (RelativeLayout) view.findViewById(R.id.dateTo);
        // Both date rows share one click handler, which tells them apart by view id.
        rldateFrom.setOnClickListener(listener);
        rldateTo.setOnClickListener(listener);

        tvDateFrom = (TextView) view.findViewById(R.id.tvDateFrom);
        tvDateTo = (TextView) view.findViewById(R.id.tvDateTo);


        arrowContract.setOnClickListener(listener);
        arrowScheme.setOnClickListener(listener);

        try {
            // Area and project lists come only from the cache stored under "area"; without it no
            // spinner is filled and the user is told no network is connected.
            String response = readCacheData();


            if (response != "" && !response.equals(null)) {
                // Parses the cached JSON into the model and label lists, then sets up the division
                // and project spinners.
                doWithAllData(response);
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            } else {
                AlertMessage.showMessage(mContext, "", "No network is connected ");
            }

            Log.w("response", response);
        } catch (Exception e) {

        }


        // Position 0 is the blank row added by doWithResponseForContract, so it is ignored and
        // position - 1 indexes contractList.
        spContract.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                if (position != 0) {
                    contractId = contractList.get(position - 1).getId();

                    tvContract.setVisibility(View.GONE);
                    tvScheme.setVisibility(View.VISIBLE);
                    // A new contract invalidates the scheme list, the chosen scheme and the shown
                    // results. Clearing dashBoardList and calling setResult empties the result
                    // rows on screen.
                    schemelist.clear();
                    schemes.clear();
                    spScheme.setAdapter(null);
                    schemeName.setText("");
                    schemeId = "";
                    dashBoardList.clear();
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setResult();
                        }
                    });

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        spScheme.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.w("calling", "calling");
                // Position 0 is the blank row from doSchemelist; any other position shows that
                // scheme's name and stores its id for the submit request.
                if (position != 0) {

                    schemeName.setText("Scheme Name: " + schemelist.get(position - 1).getSCHEME_NAME());
                    schemeId = schemelist.get(position - 1).getID();
                    tvScheme.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


    }

    /**
     * Shared click handler for submit, the dropdown arrows and the two date rows, dispatched by
     * view id.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tvSubmit:
                    getSchemeInspectonList();
                    break;
                case R.id.arrowDivision:
                    saved = false;
                    spDivisionClick();
                    break;
                case R.id.arrowDistrict:

                    // The district list depends on the division, so its dropdown is refused while
                    // divisionId is "" or the placeholder id "0".
                    if (divisionId.equals("0") || divisionId.equals("")) {
                        AlertMessage.showMessage(mContext, "", "Please select any division");
                    } else {
                        saved = false;
                        setSpDistrictClick();
                    }

                    break;
                case R.id.arrowUpazila:

                    // Same guard one level down: upazilas need a district chosen first.
                    if (districtId.equals("0") || districtId.equals("")) {
                        AlertMessage.showMessage(mContext, "", "Please select any district");
                    } else {
                        saved = false;
                        setSpUpazilaClick();
                    }

                    break;
                case R.id.arrowProject:
                    setSpProjectClick();
                    break;
                case R.id.arrowContract:
                    // Contract and scheme lists are fetched fresh on every tap; their spinners
                    // open only after the response has been parsed.
                    userSelect = true;
                    getContract();
                    break;
                case R.id.arrowScheme:
                    userSelect = true;
                    getSchemeList();
                    break;

                case R.id.dateFrom:
                    datePicker = 1;
                    // Seeds the picker with today's date before showing it.
                    takeCurrentDateAndTime();
                    showDialog();
                    break;

                case R.id.dateTo:
                    datePicker = 2;
                    takeCurrentDateAndTime();
                    showDialog();
                    break;
            }
        }
    };

    /**
     * Returns the cached area JSON, or "" when reading or casting the cached object throws.
     */
    public String readCacheData() {
        String response = "";

        try {

            response = (String) CacheThis.readObject(mContext, "area");

        } catch (Exception e) {

        }

        return response;
    }


    /**
     * Rebinds the current label list and opens the dropdown through performClick. The district,
     * upazila, project and contract variants below work the same way with their own lists.
     */
    public void spDivisionClick() {
        ArrayAdapter adapter = new ArrayAdapter(mContext, android.R.layout.simple_spinner_item, div);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spDivision.setAdapter(adapter);
        spDivision.performClick();


    }

    public void setSpDistrictClick() {
        ArrayAdapter adapter = new ArrayAdapter(mContext, android.R.layout.simple_spinner_item, dis);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spDistrict.setAdapter(adapter);
        spDistrict.performClick();


    }


    public void setSpUpazilaClick() {
        ArrayAdapter adapter = new ArrayAdapter(mContext, android.R.layout.simple_spinner_item, upa);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spUpazila.setAdapter(adapter);
        spUpazila.performClick();


    }


    public void setSpProjectClick() {
        ArrayAdapter adapter = new ArrayAdapter(mContext, android.R.layout.simple_spinner_item, projects);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spProject.setAdapter(adapter);
        spProject.performClick();


    }


    public void setConractClick() {
        ArrayAdapter adapter = new ArrayAdapter(mContext, android.R.layout.simple_spinner_item, contracts);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spContract.setAdapter(adapter);
        spContract.performClick();

    }

    /**
     * The adapter is attached through runOnUiThread, count is reset, and the dropdown is opened.
     */
    public void setSchemeClick() {
        final ArrayAdapter schemeAdapter = new ArrayAdapter(mContext, android.R.layout.simple_spinner_item,
                schemes);
        schemeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                spScheme.setAdapter(schemeAdapter);
            }
        });
        count = 0;
        spScheme.performClick();
    }

    /**
     * Captures the current date and time into the m-prefixed fields; showDialog uses the date
     * parts as the picker's starting value.
     */
    public void takeCurrentDateAndTime() {


        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        mHour = c.get(Calendar.HOUR_OF_DAY);
        mMinute = c.get(Calendar.MINUTE);
    }

    /**
     * Expects a JSON object with arrays division, district, upazila, project_list and
     * designation_list. A missing key or malformed entry stops parsing at that point, leaves the
     * lists partly filled and skips loadDivisionProject.
     */
    public void doWithAllData(String response) {
        try {
            JSONObject jo = new JSONObject(response);
            JSONArray division = jo.getJSONArray("division");
            JSONArray district = jo.getJSONArray("district");
            JSONArray upazila = jo.getJSONArray("upazila");
            JSONArray project = jo.getJSONArray("project_list");

            JSONArray designation = jo.getJSONArray("designation_list");


            // The ALL project row, with id "0", is offered only when there is more than one
            // project, so a single project appears as the only choice.
            SpinnerProjectList allP = new SpinnerProjectList();
            allP.setId("0");
            allP.setProject_title("ALL");
            allP.setCode_part1("ALL");
            allP.setName("ALL");
            if (project.length() > 1) {

                projectList.add(allP);
                projects.add("ALL");
            }

            // Division index 0 is a placeholder with id "0", which keeps divisionList and div
            // aligned so that position 0 means no division.
            SpinnerList list = new SpinnerList();
            list.setEngName("Please Select Division");
            list.setBanName("");
            list.setBbsCode("0");
            list.setId("0");
            divisionList.add(list);
            div.add("Please Select Division");

            for (int i = 0; i < division.length(); i++) {
                JSONObject jn = division.getJSONObject(i);
                SpinnerList spn = new SpinnerList();
                spn.setId(jn.getInt("id") + "");
                spn.setEngName(jn.getString("eng_name"));
                spn.setBanName(jn.getString("ban_name"));
                spn.setBbsCode(jn.getString("bbscode"));
                // Users with full access get every division; others get only the divisions
                // LocationAccess accepts for them. Districts and upazilas below are filtered the
                // same way.
                if (LocationAccess.hasAccessAll(mContext)) {
                    divisionList.add(spn);
                    div.add(jn.getString("eng_name"));
                } else {
                    if (LocationAccess.isDivisionAccessed(mContext, jn.getInt("id") + "")) {
                        divisionList.add(spn);
                        div.add(jn.getString("eng_name"));
                    }
                }
            }


            // Districts and upazilas get no placeholder here; getRelatedList adds one each time a
            // parent level is chosen.
            for (int i = 0; i < district.length(); i++) {
                JSONObject jn = district.getJSONObject(i);
                SpinnerList spn = new SpinnerList();
                spn.setId(jn.getInt("id") + "");
                spn.setEngName(jn.getString("eng_name"));
                spn.setBanName(jn.getString("ban_name"));
                spn.setBbsCode(jn.getString("bbscode"));
                if (LocationAccess.hasAccessAll(mContext)) {
                    districtList.add(spn);
                    dis.add(jn.getString("eng_name"));
                } else {
                    if (LocationAccess.isDistrictAccessed(mContext, jn.getInt("id") + "")) {
                        districtList.add(spn);
                        dis.add(jn.getString("eng_name"));
                    }
                }
            }


            for (int i = 0; i < upazila.length(); i++) {
                JSONObject jn = upazila.getJSONObject(i);
                SpinnerList spn = new SpinnerList();
                spn.setId(jn.getInt("id") + "");
                spn.setEngName(jn.getString("eng_name"));
                spn.setBanName(jn.getString("ban_name"));
                spn.setBbsCode(jn.getString("bbscode"));
                if (LocationAccess.hasAccessAll(mContext)) {
                    upazilaList.add(spn);
                    upa.add(jn.getString("eng_name"));

                } else {
                    if (LocationAccess.isUpazilaAccessed(mContext, jn.getInt("id") + "")) {
                        Log.w("upazila mached","done");
                        upazilaList.add(spn);
                        upa.add(jn.getString("eng_name"));

                    }
                }


            }


            for (int i = 0; i < project.length(); i++) {
                JSONObject jn = project.getJSONObject(i);
                SpinnerProjectList spn = new SpinnerProjectList();
                spn.setId(jn.getInt("id") + "");
                spn.setProject_title(jn.getString("project_title"));
                spn.setCode_part1(jn.getString("code_part1"));
                spn.setName(jn.getString("name"));
                projectList.add(spn);
                projects.add(jn.getString("project_title"));
            }


            for (int i = 0; i < designation.length(); i++) {
                JSONObject jn = designation.getJSONObject(i);
                SpinnerDesiList spn = new SpinnerDesiList();
                spn.setId(jn.getInt("id") + "");
                spn.setName(jn.getString("name"));
                desiList.add(spn);
                desi.add(jn.getString("name"));
            }


            // Spinner setup touches views, so it is posted to the UI thread.
            getActivity().runOnUiThread(new Runnable() {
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
     * Restores the saved default search. Each saved id selects its row, and the spinner's callback
     * in onItemSelected continues the cascade. districtId and upazilaId are left set so that later
     * callbacks can select the saved district and upazila once their filtered lists exist.
     */
    public void loadDivisionProject() {
        divisionId = PersistentUser.getDefaultSearchValue(mContext, "divId");
        districtId = PersistentUser.getDefaultSearchValue(mContext, "disId");
        upazilaId = PersistentUser.getDefaultSearchValue(mContext, "upaId");
        projectId = PersistentUser.getDefaultSearchValue(mContext, "proId");
        // click division spinner
        ArrayAdapter div_adapter = new ArrayAdapter(mContext,
                android.R.layout.simple_spinner_item, div);

        div_adapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spDivision.setAdapter(div_adapter);
        spDivision.setOnItemSelectedListener(this);
        if (!divisionId.equals("")) {
            // getLocationPosition returns 0 when the id is absent, which selects the placeholder
            // row.
            int position = getLocationPosition(divisionList, divisionId);
            spDivision.setSelection(position);
            // Cleared here because onItemSelected sets divisionId again from the row the selection
            // lands on.
            divisionId = "";
        }


        // click project spinner
        ArrayAdapter pro_adapter = new ArrayAdapter(mContext,
                android.R.layout.simple_spinner_item, projects);
        pro_adapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spProject.setAdapter(pro_adapter);
        spProject.setOnItemSelectedListener(this);

        if (!projectId.equals("")) {
            int position = getProjectPosition(projectList, projectId);
            spProject.setSelection(position);
            projectId = "";
        }


    }


    /**
     * Drives the cascade: a division rebuilds the district list, a district rebuilds the upazila
     * list, and each case writes the id of the model at the selected position back into the shared
     * id fields.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
                               long id) {

        switch (parent.getId()) {

            case R.id.spDivision: {

                // When the placeholder label is selected it is drawn in grey through the spinner's
                // first child view; failures while reaching that view are only logged.
                if (spDivision.getSelectedItem().toString() == "Please Select Division") {
                    try {
                        TextView textView = (TextView) parent.getChildAt(0);
                        textView.setTextColor(Color.GRAY);
                    } catch (Exception e) {
                        Log.w("Exception:", e.toString());
                    }
                }

                // Both child levels are cleared because getRelatedList only appends, and an
                // upazila list must not outlive a division change.
                tempList.clear();
                dis.clear();
                upazilaTempList.clear();
                upa.clear();
                divisionId = divisionList.get(position).getId();
                // Keeps districts whose bbscode equals the chosen division id. For division id
                // "30" with three matches in a larger list, dis becomes the district placeholder,
                // "ALL" and the three names, and tempList holds ids "0", "1" and the three
                // district ids in that order.
                dis = getRelatedList(districtList, divisionId, 1);
                ArrayAdapter adapter1 = new ArrayAdapter(mContext,
                        android.R.layout.simple_spinner_item, dis);
                adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spDistrict.setAdapter(adapter1);
                spDistrict.setOnItemSelectedListener(this);

                // A pending saved district is selected once. With none pending, both districtId
                // and upazilaId reset to "" so stale child ids are not sent.
                if (!districtId.equals("")) {
                    int position1 = getLocationPosition(tempList, districtId);
                    spDistrict.setSelection(position1);
                    districtId = "";
                } else {
                    districtId = "";
                    upazilaId = "";
                }
                break;
            }
            case R.id.spDistrict: {

                if (spDistrict.getSelectedItem().toString() == "Please Select District") {
                    try {
                        TextView textView = (TextView) parent.getChildAt(0);
                        textView.setTextColor(Color.GRAY);
                    } catch (Exception e) {
                        Log.w("Exception:", e.toString());
                    }

                }
                upazilaTempList.clear();
                upa.clear();
                // Reads the id from tempList, which getRelatedList filled in the same order as the
                // labels in dis.
                districtId = tempList.get(position).getId();
                // Keeps upazilas whose bbscode equals the district id, as in the district step.
                upa = getRelatedList(upazilaList, districtId, 2);
                ArrayAdapter adapter2 = new ArrayAdapter(mContext,
                        android.R.layout.simple_spinner_item, upa);
                adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spUpazila.setAdapter(adapter2);
                spUpazila.setOnItemSelectedListener(this);

                // A pending saved upazila is selected once, then cleared.
                if (!upazilaId.equals("")) {
                    int position1 = getLocationPosition(upazilaTempList, upazilaId);
                    spUpazila.setSelection(position1);
                    upazilaId = "";
                } else {
                    upazilaId = "";
                }
                break;
            }
            case R.id.spUpazila: {
                if (spUpazila.getSelectedItem().toString() == "Please Select Upazila") {
                    try {
                        TextView textView = (TextView) parent.getChildAt(0);
                        textView.setTextColor(Color.GRAY);
                    } catch (Exception e) {
                        Log.w("Exception:", e.toString());
                    }
                }
                // Position 0 yields the placeholder id "0", and the ALL row yields "1"; either id
                // is sent to the server as is.
                upazilaId = upazilaTempList.get(position).getId();
                break;
            }
            case R.id.spProject:
                projectId = "";
                // With several projects, index 0 is ALL with id "0"; otherwise index 0 is the only
                // project.
                projectId = projectList.get(position).getId();
                break;
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Builds labels for a child spinner from the entries of runningList whose bbscode equals
     * topId. It appends the matching models to tempList when label is 1 (districts) or to
     * upazilaTempList when label is 2 (upazilas). Callers clear those lists first because this
     * method only appends.
     */
    public ArrayList<String> getRelatedList(ArrayList<SpinnerList> runningList, String topId, int label) {
        ArrayList<String> localList = new ArrayList<String>();
        // Placeholders with id "0" are appended to both model lists whichever level is being
        // built.
        SpinnerList def = new SpinnerList();
        def.setEngName("Please Select District");
        def.setBbsCode("0");
        def.setId("0");
        tempList.add(def);

        // change upa lavel
        SpinnerList defUpa = new SpinnerList();
        defUpa.setEngName("Please Select Upazila");
        defUpa.setBbsCode("0");
        defUpa.setId("0");
        upazilaTempList.add(defUpa);
        // change upa lavel

        SpinnerList all = new SpinnerList();
        if (spDivision.getSelectedItem().toString() != "Please Select Division") {
            all.setEngName("ALL");
            all.setBbsCode("1");
            all.setId("1");
        }
        if (label == 1) {
            if (runningList.size() > 1) {
                tempList.add(all);
            }
        } else if (label == 2) {
            if (runningList.size() > 1) {
                upazilaTempList.add(all);
            }
        }


        if (label == 1) {
            localList.add("Please Select District");
        }
        if (label == 2) {
            localList.add("Please Select Upazila");
        }
        if (runningList.size() > 1) {
            if (spDivision.getSelectedItem().toString() != "Please Select Division") {
                localList.add("ALL");
            }
        }
        ;
        for (int i = 0; i < runningList.size(); i++) {

            SpinnerList tp = runningList.get(i);
            if (tp.getBbsCode().equals(topId)) {
                localList.add(tp.getEngName());
                if (label == 1) {
                    tempList.add(tp);
                } else if (label == 2) {
                    upazilaTempList.add(tp);
                }

            }
        }
        return localList;
    }

    /**
     * Posts the current area and project ids with offset 0 and empty search text. On success the
     * contract list is rebuilt and its dropdown opened; otherwise the server's message is shown on
     * the UI thread.
     */
    public void getContract() {
        mBusyDialog = new BusyDialog(mContext, false, "");
        mBusyDialog.show();

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", PersistentUser.getUserID(mContext));
        params.put("div_id", "" + divisionId);
        params.put("dis_id", "" + districtId);
        params.put("upz_id", "" + upazilaId);
        params.put("pro_id", "" + projectId);
        params.put("offset", "0");
        params.put("search_text", "");


        String url = "http://fims.example/api/contact";

        try {
            APIHandler.Instance().POST(url, params, new APIHandler.RequestComplete() {
                @Override
                public void onRequestComplete(int responseCode, String response) {
                    // The busy dialog is dismissed before parsing, so it closes even when the
                    // response is not valid JSON.
                    mBusyDialog.dismis();
                    Log.w("response: --", response);

                    try {
                        JSONObject jb = new JSONObject(response);
                        boolean verify = jb.getBoolean("success");
                        if (verify) {
                            doWithResponseForContract(response);
                        } else {
                            final String msg = jb.getString("message");
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    AlertMessage.showMessage(mContext, "", msg);
                                }
                            });
                        }

                    } catch (Exception e) {
                        Log.w("exception-verify data: ", e.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            // Covers exceptions thrown while starting the request.
            mBusyDialog.dismis();
            AlertMessage.showMessage(mContext, "Error", "Server not found");
        }

    }


    /**
     * Both lists are cleared first so repeated taps don't stack entries. contracts starts with a
     * blank row, so the spinner opens with nothing chosen and contract positions map to
     * contractList at position - 1.
     */
    public void doWithResponseForContract(String response) {
        try {
            contractList.clear();
            contracts.clear();
            contracts.add("");
            JSONObject jsonObject = new JSONObject(response);
            JSONArray jsonArray = jsonObject.getJSONArray("result");
            for (int i = 0; i < jsonArray.length(); i++) {
                ContractList dd = new ContractList();
                JSONObject jn = jsonArray.getJSONObject(i);

                dd.setId(jn.getInt("id") + "");
                dd.setContact_name(jn.getString("contact_name"));
                dd.setContact_tite(jn.getString("contact_tite"));
                dd.setContact_code(jn.getString("contact_code"));
                dd.setProject_name(jn.getString("project_name"));
                dd.setDate(jn.getString("date"));
                dd.setTime(jn.getString("time"));
                contractList.add(dd);
                contracts.add(jn.getString("contact_name"));

            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setConractClick();
                }
            });

        } catch (Exception e) {
            Log.w("Exception in persing:", e.toString());
        }
    }


    /**
     * Linear search returning the index of the last entry whose id matches, or 0 (the placeholder
     * or ALL row) when none does. getProjectPosition below does the same for projects.
     */
    public int getLocationPosition(ArrayList<SpinnerList> runningArray, String id) {
        int k = 0;
        for (int i = 0; i < runningArray.size(); i++) {
            SpinnerList sp = runningArray.get(i);
            if (sp.getId().equals(id)) {
                k = i;
            }
        }
        return k;
    }

    public int getProjectPosition(ArrayList<SpinnerProjectList> runningArray, String id) {
        int k = 0;
        for (int i = 0; i < runningArray.size(); i++) {
            SpinnerProjectList sp = runningArray.get(i);
            if (sp.getId().equals(id)) {
                k = i;
            }
        }
        return k;
    }

    /**
     * Fetches the schemes of the selected contract by appending contractId to the request path.
     */
    public void getSchemeList() {
        mBusyDialog = new BusyDialog(mContext, false, "");
        mBusyDialog.show();
        HashMap<String, String> params = new HashMap<String, String>();
        String url = "http://fims.example/api/contact/" + contractId;

        try {
            APIHandler.Instance().GET(url, new APIHandler.RequestComplete() {
                @Override
                public void onRequestComplete(int responseCode, String response) {
                    mBusyDialog.dismis();
                    Log.w("response: --", response);

                    try {
                        JSONObject jb = new JSONObject(response);
                        boolean verify = jb.getBoolean("success");
                        if (verify) {
                            doSchemelist(response);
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
     * Uses the same blank-first pattern as contracts: schemes[0] is "", so scheme positions map to
     * schemelist at position - 1. The scheme_tite value is stored through setCONTACT_TITLE.
     */
    public void doSchemelist(String response) {
        try {
            schemelist.clear();
            schemes.clear();
            schemes.add("");

            JSONObject jsonObject = new JSONObject(response);
            JSONArray jsonArray = jsonObject.getJSONArray("scheme");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jn = jsonArray.getJSONObject(i);
                SchemeListModel dd = new SchemeListModel();
                dd.setID(jn.getString("id"));
                dd.setSCHEME_NAME(jn.getString("scheme_name"));
                dd.setCONTACT_TITLE(jn.getString("scheme_tite"));
                dd.setCOMPONENT_NAME(jn.getString("component_name"));
                schemelist.add(dd);
                schemes.add(jn.getString("scheme_name"));

            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setSchemeClick();
                }
            });

        } catch (Exception e) {
            Log.w("Exception:", e.toString());

        }
    }

    /**
     * Sends every filter, with "" for any level not chosen, plus both date strings; a successful
     * response replaces the result rows through setData.
     */
    public void getSchemeInspectonList() {
        mBusyDialog = new BusyDialog(mContext, false, "");
        mBusyDialog.show();

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("div", "" + divisionId);
        params.put("dis", "" + districtId);
        params.put("upz", "" + upazilaId);
        params.put("pro", "" + projectId);
        params.put("contact", "" + contractId);
        params.put("scheme_id", "" + schemeId);
        params.put("start_date", "" + fromDate);
        params.put("end_date", "" + toDate);
        String url = "http://fims.example/api/dashboardinsp";

        try {
            APIHandler.Instance().POST(url, params, new APIHandler.RequestComplete() {
                @Override
                public void onRequestComplete(int responseCode, String response) {
                    mBusyDialog.dismis();
                    Log.w("response: --", response);

                    try {
                        JSONObject jb = new JSONObject(response);
                        boolean verify = jb.getBoolean("success");
                        if (verify) {
                            setData(response);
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
     * Rebuilds the rows from dashBoardList on every call, removing the old ones first. Backgrounds
     * alternate by index, tran_green for even and white for odd, so row 0 is green.
     */
    public void setResult() {
        if (llToAddView.getChildCount() != 0) {
            llToAddView.removeAllViews();
        }
        for (int i = 0; i < dashBoardList.size(); i++) {
            LayoutInflater mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = mInflater.inflate(R.layout.row_dashboard_all_inspection, null);
            TextView tvName = (TextView) view.findViewById(R.id.name);
            TextView number = (TextView) view.findViewById(R.id.number);
            TextView date = (TextView) view.findViewById(R.id.date);
            DashboardModel dm = dashBoardList.get(i);
            tvName.setText(dm.getName());
            number.setText(dm.getNumber());
            date.setText(dm.getDate());
            LinearLayout ll = (LinearLayout) view.findViewById(R.id.ll_row_back);
            if (i % 2 == 0) {

                ll.setBackgroundColor(getResources().getColor(R.color.tran_green));
            } else {
                ll.setBackgroundColor(getResources().getColor(R.color.white));
            }
            llToAddView.addView(view);
        }


    }

    /**
     * dashBoardList is cleared before parsing. If parsing fails partway, the list keeps the rows
     * read so far, but setResult is not called, so the screen still shows the previous rows.
     */
    public void setData(String response) {
        try {
            dashBoardList.clear();
            JSONObject jsonObject = new JSONObject(response);
            JSONArray jsonArray = jsonObject.getJSONArray("result");
            for (int i = 0; i < jsonArray.length(); i++) {
                DashboardModel dd = new DashboardModel();
                JSONObject jn = jsonArray.getJSONObject(i);
                dd.setName(jn.getString("scheme_name"));
                dd.setDate(jn.getString("date_visit"));
                dd.setNumber(jn.getString("visit"));
                dashBoardList.add(dd);
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setResult();
                }
            });

        } catch (Exception e) {
            Log.w("Exception in persing:", e.toString());
        }
    }


    //date time picker
    public void showDialog() {
        // Opens a picker at the date captured by takeCurrentDateAndTime; the chosen date arrives
        // in mDateSetListener.
        new DatePickerDialog(getActivity(), mDateSetListener, mYear, mMonth, mDay).show();
    }

    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            System.out.print("click");
            SchemeInspectionFragment.this.year = year;
            // DatePicker months are zero-based, so month index 2 becomes 3 and is written as 03 by
            // the two-digit format.
            SchemeInspectionFragment.this.month = monthOfYear + 1;
            SchemeInspectionFragment.this.day = dayOfMonth;

            if (datePicker == 1) {
                // If a to date already exists and is now earlier than the new from date, the to
                // date is cleared and the from date is kept.
                fromDate = SchemeInspectionFragment.this.year + "-" + String.format("%02d", SchemeInspectionFragment.this.month) + "-" + String.format("%02d", SchemeInspectionFragment.this.day);
                tvDateFrom.setText(fromDate);

                if (!toDate.equals("")) {
                    if (!compareDate(fromDate, toDate)) {
                        toDate = "";
                        tvDateTo.setText(toDate);
                    }

                }
            } else if (datePicker == 2) {


                toDate = SchemeInspectionFragment.this.year + "-" + String.format("%02d", SchemeInspectionFragment.this.month) + "-" + String.format("%02d", SchemeInspectionFragment.this.day);
                // A to date is accepted when no from date is set or the from date is not after it.
                // Equal dates pass because compareDate treats the same day as in order.
                if (fromDate.equals("") || compareDate(fromDate, toDate)) {
                    tvDateTo.setText(toDate);
                } else {
                    toDate = "";
                    tvDateTo.setText(toDate);
                    AlertMessage.showMessage(mContext, "", "2nd date should bigger than 1st date");
                }


            }


        }


    };

    /**
     * Returns true when date1 falls on or before date2 in yyyy-MM-dd form; a later date1, or a
     * string that fails to parse, yields false.
     */
    public boolean compareDate(String date1, String date2) {

        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

            if (sdf.parse(date1).compareTo(sdf.parse(date2)) <= 0) {
                System.out.println("date2 is Greater than my date1");


                return true;
            }


        } catch (ParseException e1) {
            e1.printStackTrace();
        }


        return false;
    }


}
