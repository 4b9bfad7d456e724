/*
 * Shows a list of report rows fetched from the server using filter values passed in by the
 * launching screen. onCreate reads the filters from the intent, then initUI picks a data source.
 * When online, verifyData posts the filters, caches any successful response and parses it. When
 * offline, the last cached response is parsed instead. Either way doWithResponse turns each JSON
 * row into a ReportOne and feeds it to the adapter. Tapping a row opens ViewReportActivity for
 * that report, and the filter icon opens ReportFilterActivity.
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
import android.widget.ImageView;
import android.widget.ListView;

import com.tm.lged.adapters.ReportOneAdapter;
import com.tm.lged.models.ReportOne;
import com.tm.lged.utils.APIHandler;
import com.tm.lged.utils.AlertMessage;
import com.tm.lged.utils.BusyDialog;
import com.tm.lged.utils.CacheThis;
import com.tm.lged.utils.NetInfo;
import com.tm.lged.utils.PersistentUser;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReportOneActivity extends BaseActivity {
    BusyDialog mBusyDialog;
    private ListView listView;
    /**
     * Backs the adapter from the moment it is created, and doWithResponse also appends every
     * parsed row to it; nothing in this class ever clears it.
     */
    private Vector<ReportOne> originalList = new Vector<>();
    private ImageView filterImage;
    private Context mContext;
    private ReportOneAdapter mReportOneAdapter;
    /**
     * Filter values copied from the launching intent in onCreate; any extra the caller leaves out
     * arrives as null and stays null until verifyData replaces it with an empty string.
     */
    private String divisionId="",districtId="",upazilaId="",schemeId="",projectId="",contractId="",officeId="",desiId="",userName="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_report_one, frameLayout);
        mContext = this;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }
        // Extras are read without defaults, so these assignments overwrite the empty-string
        // initialisers with null whenever the caller did not supply a value.
        divisionId=getIntent().getStringExtra("divisionId");
        districtId=getIntent().getStringExtra("districtId");
        upazilaId=getIntent().getStringExtra("upazilaId");
        schemeId=getIntent().getStringExtra("schemeId");
        projectId=getIntent().getStringExtra("projectId");
        contractId=getIntent().getStringExtra("contractId");
        officeId=getIntent().getStringExtra("officeId");
        desiId=getIntent().getStringExtra("desiId");
        userName=getIntent().getStringExtra("userName");

        initUI();
    }

    private void initUI() {
        listView = findViewById(R.id.listView);
        // The adapter has to exist before either data path runs, because doWithResponse adds rows
        // through it.
        mReportOneAdapter = new ReportOneAdapter(mContext, R.layout.row_report_one, originalList);
        listView.setAdapter(mReportOneAdapter);
        filterImage=findViewById(R.id.filter);
        // The online path fetches fresh data and refreshes the cache; the offline path replays the
        // cached response. The cache key is fixed, so the offline path shows the last successful
        // response whatever filters this screen was opened with.
        if (NetInfo.isOnline(mContext)) {
            verifyData();
        } else try {
            String cacheResponse = readCacheData();
            // readCacheData returns an empty string when nothing could be read, and this guard
            // skips parsing in that case; any exception inside the offline path is swallowed
            // silently.
            if (cacheResponse != "" && !cacheResponse.equals(null)) {
                doWithResponse(cacheResponse);
            }
            Log.w("response", cacheResponse);
        } catch (Exception e) {
        }
        titleText.setText("Report"); /*setting title*/
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The row is looked up by position through the adapter, so the extras match the
                // row the user tapped.
                final ReportOne data= mReportOneAdapter.getSent(i);
                Intent intent=new Intent(ReportOneActivity.this,ViewReportActivity.class);
                intent.putExtra("inspectionId",data.getReportOneID());
                intent.putExtra("schemetitle",data.getReportOneSchemeName());
                startActivity(intent);
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);

            }
        });

        filterImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(ReportOneActivity.this,ReportFilterActivity.class);
                intent.putExtra("inspectionId",33);
                startActivity(intent);
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            }
        });
    }

    /* send list data parth*/
    public void verifyData() {
        // Null filters are turned into empty strings because the request builds each value with ""
        // + value, and in Java "" + null produces the text "null".
        if(divisionId==null)
            divisionId="";
        if(districtId==null)
            districtId="";
        if(upazilaId==null)
            upazilaId="";
        if(projectId==null)
            projectId="";
        if(contractId==null)
        contractId="";
        if(schemeId==null)
            schemeId="";
        if(officeId==null)
            officeId="";
        if(desiId==null)
            desiId="";
        if(userName==null)
            userName="";
        // The dialog is shown before the request is sent and is dismissed first thing in the
        // callback, whatever the outcome.
        mBusyDialog = new BusyDialog(mContext, false, "");
        mBusyDialog.show();

        Map<String, String> paramsMap = new HashMap<String, String>();
        // user_name comes from the stored login, while user_id carries the userName extra. Offset
        // is always "0" and both dates are empty, so every call asks for the same starting window.
        paramsMap.put("user_name",""+ PersistentUser.getUserName(mContext));
        paramsMap.put("offset", "0");
        paramsMap.put("div_id",""+divisionId);
        paramsMap.put("dis_id", ""+districtId);
        paramsMap.put("upz_id",""+upazilaId);
        paramsMap.put("proj_id", ""+projectId);
        paramsMap.put("cont_id", ""+contractId);
        paramsMap.put("scheme_id", ""+schemeId);
        paramsMap.put("office_id",""+officeId);
        paramsMap.put("designation_id", ""+desiId);
        paramsMap.put("user_id",""+userName);
        paramsMap.put("from_date","");
        paramsMap.put("to_date","");

        Log.w("data  ",PersistentUser.getUserName(mContext));

        try {
            APIHandler.Instance().POST("http://reports.example/api/reportone", paramsMap, new APIHandler.RequestComplete() {

                @Override
                public void onRequestComplete(int requestCode, String response) {
                    mBusyDialog.dismis();
                    Log.w("response: --", response);
                    try {
                        JSONObject obj = new JSONObject(response);
                        // Only a response whose success flag is true gets cached and displayed, so
                        // a failed call leaves the previous cache untouched. The failure text is
                        // read from the "mgs" key and posted to the UI thread to be shown.
                        if (obj.getBoolean("success")) {
                            cacheData(response);
                            doWithResponse(response);
                        } else {
                            final String msg = obj.getString("mgs");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    AlertMessage.showMessage(mContext, "", msg);
                                }
                            });
                            Log.w("false", "false");
                        }
                    } catch (Exception e) {
                        Log.w("exception-verify data: ", e.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            AlertMessage.showMessage(mContext, "Error", "Server not found");

        }


    }

    /**
     * Overwrites the single "report_one" cache entry. Write errors are ignored, so a failed cache
     * write never stops the response from being displayed.
     */
    public void cacheData(String response) {
        try {
            CacheThis.writeObject(this, "report_one", response);

        } catch (Exception e) {

        }
    }

    /**
     * Returns an empty string when the entry is missing or cannot be read, which the caller treats
     * as no cache.
     */
    public String readCacheData() {
        String cacheResponse = "";
        try {
            cacheResponse = (String) CacheThis.readObject(this, "report_one");

        } catch (Exception e) {

        }
        return cacheResponse;
    }

    /**
     * Expects a top-level "result" array and builds one ReportOne per element, in array order.
     */
    public void doWithResponse(String response) {
        try {
            JSONObject jobject = new JSONObject("" + response);
            JSONArray jsonArray = jobject.getJSONArray("result");

            for (int i = 0; i < jsonArray.length(); i++) {
                final ReportOne sent = new ReportOne();
                JSONObject obj = jsonArray.getJSONObject(i);
                sent.setReportOneID("" + obj.getString("id"));
                sent.setReportOneDistrict("" + obj.getString("district"));
                sent.setReportOneUpazila(obj.getString("upazila"));
                // The contract is shown beside the scheme name; for example, "Road A" and "C-12"
                // become "Road A (C-12)", which is also the title passed on when a row is tapped.
                sent.setReportOneSchemeName(obj.getString("scheme_name")+" ("+obj.getString("contract")+")");
                sent.setReportOneProject(obj.getString("project"));
                sent.setReportOneUserName(""+obj.getString("user_name"));
                sent.setReportOneDateTime(""+obj.getString("date_"));

                // The adapter update is posted to the UI thread because this method can run inside
                // the network callback, while originalList is appended directly on the calling
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mReportOneAdapter.addSent(sent);
                    }
                });
                originalList.add(sent);
            }
        } catch (Exception e) {
            Log.w("Exception in persing:", e.toString());

        }
    }

}
