/*
 * Lets the user pick a division, district, upazila, office type and designation from cached lookup
 * data, then opens UserListActivity with the chosen ids and hands the user it returns back to this
 * screen's own caller. On creation the cached "area" JSON is read and parsed into model lists and
 * parallel name lists. Division, office and designation names are ready at once, while district
 * and upazila names are filtered by the parent's id each time a parent is picked. Tapping an arrow
 * builds a fresh adapter for its spinner and opens it, and each selection listener maps the chosen
 * position back to a model list to record an id.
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
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.tm.lged.models.SpinnerDesiList;
import com.tm.lged.models.SpinnerList;
import com.tm.lged.models.SpinnerOfficeList;
import com.tm.lged.models.UserList;
import com.tm.lged.utils.AlertMessage;
import com.tm.lged.utils.BusyDialog;
import com.tm.lged.utils.CacheThis;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchUserActivity extends BaseActivity {
    BusyDialog mBusyDialog;
    TextView tvDivision, tvDistrict, tvUpazila, tvOfficeType, tvDesi;
    private ImageView arrowDivision, arrowDistrict, arrowUpazila, arrowOfficeType, arrowDesi;
    private RelativeLayout reDivision, reDistrict, reUpazila;
    private Context mContext;

    private Spinner spDivision, spDistrict, spUpazila, spOfficeType, spDesi;
    /**
     * Each id holds the current choice and stays "" until something is picked; districtId and
     * upazilaId go back to "" whenever a higher level changes. schemetitle is only passed through
     * to the next screen.
     */
    private String divisionId="", districtId="", upazilaId="", officeId="", desiId="", schemetitle="";
    /**
     * Districts of the selected division, in the same order as the names in dis, so a district
     * spinner position indexes this list directly.
     */
    private ArrayList<SpinnerList> tempList = new ArrayList<SpinnerList>();
    /**
     * Upazilas of the selected district, kept in the same order as upa so spinner positions line
     * up.
     */
    private ArrayList<SpinnerList> upazilaTempList = new ArrayList<SpinnerList>();
    /**
     * Display names for the spinners. div, office and desi are filled in the same loop as
     * divisionList, officeList and desiList, so position i in each pair refers to the same entry.
     */
    private ArrayList<String> div = new ArrayList<>();
    private ArrayList<String> dis = new ArrayList<>();
    private ArrayList<String> upa = new ArrayList<>();
    private ArrayList<String> office = new ArrayList<>();
    private ArrayList<String> desi = new ArrayList<>();

    private ArrayList<SpinnerList> divisionList = new ArrayList<>();
    private ArrayList<SpinnerList> districtList = new ArrayList<>();
    private ArrayList<SpinnerList> upazilaList = new ArrayList<>();
    private ArrayList<SpinnerOfficeList> officeList = new ArrayList<>();
    private ArrayList<SpinnerDesiList> desiList = new ArrayList<>();
    private LinearLayout tvFindContract;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated into frameLayout from BaseActivity, which also provides titleText
        // and llBack used further down.
        getLayoutInflater().inflate(R.layout.activity_search_user, frameLayout);
        mContext = this;

        // setStatusBarColor exists only from Lollipop on, so older devices keep the default status
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // draw the status bar background and clear FLAG_TRANSLUCENT_STATUS flag:
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // finally change the color
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }

        // Null if the caller sent no "schemetitle" extra; it is forwarded unchanged to
        // UserListActivity.
        schemetitle = getIntent().getStringExtra("schemetitle");

        initUI(); //init activity
    }

    //region init views
    private void initUI() {

        //region spinner views
        spDivision = (Spinner) findViewById(R.id.spDivision);
        spDistrict = (Spinner) findViewById(R.id.spDistrict);
        spUpazila = (Spinner) findViewById(R.id.spUpazila);
        spOfficeType = (Spinner) findViewById(R.id.spOfficeType);
        spDesi = (Spinner) findViewById(R.id.spDesi);
        //endregion spinner views

        //region text views
        tvDivision = (TextView) findViewById(R.id.tvDivision);
        tvDistrict = (TextView) findViewById(R.id.tvDistrict);
        tvUpazila = (TextView) findViewById(R.id.tvupazila);
        tvOfficeType = (TextView) findViewById(R.id.tvOfficeType);
        tvDesi = (TextView) findViewById(R.id.tvDesi);
        //endregion text views

        //region image views
        arrowDivision = (ImageView) findViewById(R.id.arrowDivision);
        arrowDistrict = (ImageView) findViewById(R.id.arrowDistrict);
        arrowUpazila = (ImageView) findViewById(R.id.arrowUpazila);
        arrowOfficeType = (ImageView) findViewById(R.id.arrowOfficeType);
        arrowDesi = (ImageView) findViewById(R.id.arrowDesi);
        arrowDivision.setOnClickListener(listener);
        arrowDistrict.setOnClickListener(listener);
        arrowUpazila.setOnClickListener(listener);
        arrowOfficeType.setOnClickListener(listener);
        arrowDesi.setOnClickListener(listener);
        //endregion image views

        //region relative layout views
        reDivision = (RelativeLayout) findViewById(R.id.reDivision);
        reDistrict = (RelativeLayout) findViewById(R.id.reDistrict);
        reUpazila = (RelativeLayout) findViewById(R.id.reUpazila);
        //endregion relative layout views

        //region methods
        try {
        // readCacheData gives "" when the read fails, so the else branch covers both a missing
        // cache and a failed read.
        String responseData = readCacheData();

        if (responseData != null && !responseData.isEmpty()) {
            doWithAllData(responseData);
        }else {
            // With no cached data every list stays empty, so each dropdown opens with no entries.
            // The surrounding try only wraps loading, so the listeners below are still attached.
            AlertMessage.showMessage(mContext,"","No network is connected ");
        }
        Log.w("response", responseData);
        } catch (Exception e) {

        }
        //endregion methods

        //region spinner event
        spDivision.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The division adapter is built from div, which lines up with divisionList, so the
                // position indexes the model directly.
                divisionId = divisionList.get(position).getId();
                String divisionCode = divisionList.get(position).getBbsCode();
                tvDivision.setVisibility(View.GONE);
                tvDistrict.setVisibility(View.VISIBLE);
                tvUpazila.setVisibility(View.VISIBLE);
                // getRelatedList only appends, so the previous division's districts must be
                // removed first or positions would no longer match dis.
                tempList.clear();
                dis = getRelatedList(districtList, divisionId, 1);
                // Dropping both lower adapters and ids keeps a district or upazila from an earlier
                // division from staying selected. The new names load only when the district arrow
                // is tapped.
                spDistrict.setAdapter(null);
                spUpazila.setAdapter(null);
                districtId = "";
                upazilaId = "";
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        spDistrict.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position comes from the adapter built on dis, which was filled together with
                // tempList.
                districtId = tempList.get(position).getId();
                Log.w("districtCode", tempList.get(position).getBbsCode());
                // Cleared for the same reason as tempList: the upazila list is rebuilt by
                // appending.
                upazilaTempList.clear();
                upa = getRelatedList(upazilaList, districtId, 2);
                tvDistrict.setVisibility(View.GONE);
                tvUpazila.setVisibility(View.VISIBLE);
                spUpazila.setAdapter(null);
                upazilaId = "";
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spUpazila.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // upazilaTempList matches upa by position, the list the upazila adapter was built
                // from.
                upazilaId = upazilaTempList.get(position).getId();
                tvUpazila.setVisibility(View.GONE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spOfficeType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                officeId = officeList.get(position).getId();
                tvOfficeType.setVisibility(View.GONE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spDesi.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                desiId = desiList.get(position).getId();
                tvDesi.setVisibility(View.GONE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        //endregion spinner event

        //region button events
        titleText.setText("Search User");

        tvFindContract = (LinearLayout) findViewById(R.id.tvFindContract);
        tvFindContract.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty ids tell the list screen that a level was left unchosen. Request code 333
                // is what onActivityResult checks for.
                Intent in = new Intent(SearchUserActivity.this, UserListActivity.class);
                in.putExtra("divisionId", divisionId);
                in.putExtra("districtId", districtId);
                in.putExtra("upazilaId", upazilaId);
                in.putExtra("officeId", officeId);
                in.putExtra("desiId", desiId);
                in.putExtra("schemetitle", schemetitle);
                startActivityForResult(in, 333);
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            }
        });

        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving sets no result, so the caller receives a cancelled result.
                finish();
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            }
        });

        //endregion button events
    }
    //endregion init views

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply from UserListActivity is relayed. The chosen "user" is passed
        // back to this screen's caller and the screen closes. Any other result leaves it open for
        // another search.
        if (requestCode == 333) {
            if (resultCode == RESULT_OK){
                UserList user = (UserList) data.getSerializableExtra("user");
                Intent result = new Intent();
                result.putExtra("user",user);
                setResult(RESULT_OK,result);
                finish();
            }
        }

    }
    //region spinner click listener
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dispatches on the tapped view's id, so one listener serves all five arrows.
            switch (v.getId()) {
                case R.id.arrowDivision:
                    spDivisionClick();
                    break;
                case R.id.arrowDistrict:
                    setSpDistrictClick();
                    break;
                case R.id.arrowUpazila:
                    setSpUpazilaClick();
                    break;
                case R.id.arrowOfficeType:
                    setSpOfficeTypeClick();
                    break;
                case R.id.arrowDesi:
                    setSpDesiClick();
                    break;
                default:
                    break;
            }
        }
    };

    public
    void spDivisionClick() {
        // A new adapter is created on every tap, so the spinner always shows the current contents
        // of div. performClick then opens the dropdown without the user touching the spinner
        // itself.
        ArrayAdapter<String> adapterDivision = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, div);
        adapterDivision.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spDivision.setAdapter(adapterDivision);
        spDivision.performClick();
    }

    public void setSpDistrictClick() {
        // dis is replaced on each division selection, so this must run after a division is chosen
        // to show its districts. Before that, dis is empty.
        ArrayAdapter<String> adapterDistrict = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, dis);
        adapterDistrict.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spDistrict.setAdapter(adapterDistrict);
        spDistrict.performClick();
    }

    public void setSpUpazilaClick() {
        // Shows the upazilas of the district chosen last, via the list rebuilt in the district
        // listener.
        ArrayAdapter<String> adapterUpazila = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, upa);
        adapterUpazila.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spUpazila.setAdapter(adapterUpazila);
        spUpazila.performClick();
    }

    public void setSpOfficeTypeClick() {

        ArrayAdapter<String> adapterOfficeType = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, office);
        adapterOfficeType.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spOfficeType.setAdapter(adapterOfficeType);
        spOfficeType.performClick();
    }

    public void setSpDesiClick() {

        ArrayAdapter<String> adapterDesi = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, desi);
        adapterDesi.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spDesi.setAdapter(adapterDesi);
        spDesi.performClick();
    }

    //endregion spinner click listener

    //region method for area data
    public void doWithAllData(String response) {

        try {
            // The cached JSON must be one object holding all five arrays. A missing array or key
            // throws, is logged below, and leaves the lists with whatever was parsed before the
            // failure.
            JSONObject root = new JSONObject(response);
            JSONArray arrDivision = root.getJSONArray("division");
            JSONArray arrDistrict = root.getJSONArray("district");
            JSONArray arrUpazila = root.getJSONArray("upazila");
            JSONArray officelist = root.getJSONArray("office_type_list");
            JSONArray designationlist = root.getJSONArray("designation_list");

            // Only divisions get their names collected here. District and upazila names are
            // produced later by getRelatedList, once a parent is chosen.
            for (int i = 0; i < arrDivision.length(); i++) {
                JSONObject objDivision = arrDivision.getJSONObject(i);
                SpinnerList dl = new SpinnerList();
                // The integer id is stored as a decimal string, for example 30 becomes "30". It is
                // later matched against bbscodes.
                dl.setId(objDivision.getInt("id") + "");
                dl.setEngName(objDivision.getString("eng_name"));
                dl.setBanName(objDivision.getString("ban_name"));
                // For districts and upazilas, bbscode holds the parent's id and is what
                // getRelatedList filters on. For example, a district with bbscode "30" belongs
                // under the division whose id is 30.
                dl.setBbsCode(objDivision.getString("bbscode"));
                divisionList.add(dl);
                div.add(objDivision.getString("eng_name"));
            }
            for (int i = 0; i < arrDistrict.length(); i++) {
                JSONObject objDistrict = arrDistrict.getJSONObject(i);
                SpinnerList dl = new SpinnerList();
                dl.setId(objDistrict.getInt("id") + "");
                dl.setEngName(objDistrict.getString("eng_name"));
                dl.setBanName(objDistrict.getString("ban_name"));
                dl.setBbsCode(objDistrict.getString("bbscode"));
                districtList.add(dl);
            }

            for (int i = 0; i < arrUpazila.length(); i++) {
                JSONObject objUpazila = arrUpazila.getJSONObject(i);
                SpinnerList dl = new SpinnerList();
                dl.setId(objUpazila.getInt("id") + "");
                dl.setEngName(objUpazila.getString("eng_name"));
                dl.setBanName(objUpazila.getString("ban_name"));
                dl.setBbsCode(objUpazila.getString("bbscode"));
                upazilaList.add(dl);
            }

            for (int i = 0; i < officelist.length(); i++) {
                JSONObject objOffice = officelist.getJSONObject(i);
                SpinnerOfficeList dl = new SpinnerOfficeList();
                dl.setId(objOffice.getInt("id") + "");
                dl.setName(objOffice.getString("name"));
                officeList.add(dl);
                // The name is appended right after the model so office and officeList keep the
                // same order and length.
                office.add(objOffice.getString("name"));
            }

            for (int i = 0; i < designationlist.length(); i++) {
                JSONObject objDesignation = designationlist.getJSONObject(i);
                SpinnerDesiList dl = new SpinnerDesiList();
                dl.setId(objDesignation.getInt("id") + "");
                dl.setName(objDesignation.getString("name"));
                desiList.add(dl);
                desi.add(objDesignation.getString("name"));
            }

            // Logs the district count to show that parsing reached the end.
            Log.w("working "+districtList.size(),"done");

        }
        catch (Exception e) {
            Log.w("exception-verify data: ",e.getMessage());
        }
    }

    // Collects the names of entries whose bbscode equals the given id and fills the matching temp list
    public ArrayList<String> getRelatedList(ArrayList<SpinnerList> inputList, String id, int tempListType) {
        // Example: districtList holds A (bbscode "30"), B ("40") and C ("30"), with id "30" and
        // type 1. The result is [A, C] names, A and C are appended to tempList, and spinner
        // position 1 then maps to C.
        ArrayList<String> subList = new ArrayList<>();

        for (int i = 0; i < inputList.size(); i++) {
            SpinnerList scl = inputList.get(i);
            String code = scl.getBbsCode();
            // Matching is exact string comparison, so ids built from getInt must be written the
            // same way as the bbscode strings to match.
            if (code.equals(id)) {
                subList.add(scl.getEngName());
                // Any type other than 1 or 2 still returns the names but fills no temp list, so
                // selections on it could not be mapped back.
                if (tempListType == 1) {
                    tempList.add(scl);
                } else if (tempListType == 2) {
                    upazilaTempList.add(scl);
                }
            }
        }
        return subList;
    }

    public void cacheData(String data) {
        try {
            // Stores the raw JSON under the key "area" that readCacheData reads. A failed write is
            // ignored.
            CacheThis.writeObject(this, "area", data);
        } catch (Exception e) {

        }
    }

    public String readCacheData() {
        String data = "";
        try {

            // The cached object is cast to String, so data written under "area" must be a String.
            // A failed read or cast leaves data as "". A null read returns null, which initUI
            // checks for.
            data = (String) CacheThis.readObject(this, "area");

        } catch (Exception e) {

        }
        return data;
    }

}
