/*
 * Lists the inspection types available for one scheme and opens the previous inspection reports
 * for the type the user taps. onCreate takes the scheme title and the project, contract and scheme
 * ids from the intent, and initUI wires the views and calls verifyData immediately. verifyData
 * posts the ids to the server, and on success doWithResponse fills the shared list and rebinds the
 * adapter to it. There is no cache and no connectivity check, so every visit goes to the network.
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
import android.widget.ListView;
import android.widget.TextView;

import com.tm.lged.adapters.InspectionTypeAdapter;
import com.tm.lged.models.InspectionTypesModel;
import com.tm.lged.utils.APIHandler;
import com.tm.lged.utils.AlertMessage;
import com.tm.lged.utils.BusyDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReportTypeActivity extends BaseActivity {
    BusyDialog mBusyDialog;
    /**
     * contactId holds the value of the "contractId" extra, and that value is passed on again under
     * "contractId" when a row is tapped.
     */
    private String schemetitle="",projectId="",contactId="",schemeId="";
    private Context mContext;
    private TextView schemeName;
    private ListView listView;
    private InspectionTypeAdapter adapter;
    private ArrayList<InspectionTypesModel> list=new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_report_type, frameLayout);
        mContext=this;
        schemetitle=getIntent().getStringExtra("schemetitle");
        projectId=getIntent().getStringExtra("projectId");
        contactId=getIntent().getStringExtra("contractId");
        schemeId=getIntent().getStringExtra("schemeId");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }
        initUI();
    }

    public void initUI(){
        titleText.setText("Report"); /*setting title*/
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
            }
        });

        schemeName=findViewById(R.id.schemeName);
        schemeName.setText(schemetitle);
        listView=findViewById(R.id.listView);
        // The adapter is built over the same list field, so click position i indexes directly into
        // list.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The form id read here is sent to the next screen under the key "fromId".
                String formId=list.get(i).getForm_id().toString();

               Intent intent=new Intent(ReportTypeActivity.this,PreviousInspectionReportActivity.class);
                intent.putExtra("schemeId",schemeId);
                intent.putExtra("projectId",projectId);
                intent.putExtra("contractId",contactId);
                intent.putExtra("schemetitle",schemetitle);
                intent.putExtra("fromId",formId);
                startActivity(intent);
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            }
        });

        verifyData();

    }


    /* send list data parth*/
    public void verifyData() {
        mBusyDialog = new BusyDialog(mContext, false, "");
        mBusyDialog.show();
        Map<String, String> paramsMap = new HashMap<String, String>();
        // Values are sent exactly as received from the intent, and the contract id goes out under
        // the key "contact_id".
        paramsMap.put("project_id", projectId);
        paramsMap.put("contact_id", contactId);
        paramsMap.put("scheme_id", schemeId);

        try {
            APIHandler.Instance().POST("http://reports.example/api/inspectionlist", paramsMap, new APIHandler.RequestComplete() {

                @Override
                public void onRequestComplete(int statusCode, String response) {
                    mBusyDialog.dismis();
                    Log.w("response: --", response);
                    try {
                        JSONObject obj = new JSONObject(response);
                        // On failure the server's "message" text is posted to the UI thread and
                        // shown in an alert; nothing is added to the list.
                        if (obj.getBoolean("success")) {

                            doWithResponse(response);
                        } else {
                            final String msg = obj.getString("message");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    AlertMessage.showMessage(mContext, "",""+msg);
                                }
                            });
                        }
                    } catch (Exception e) {
                        // JSON errors in the envelope are only logged, which leaves the list
                        // empty.
                        Log.w("exception-verify data: ", e.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            AlertMessage.showMessage(mContext, "Error", "Server not found");

        }


    }

    public void doWithResponse(String response) {
        try {
            JSONObject jobject = new JSONObject("" + response);
            JSONArray jsonArray = jobject.getJSONArray("result");
            for (int i = 0; i < jsonArray.length(); i++) {
                final InspectionTypesModel model = new InspectionTypesModel();
                JSONObject obj = jsonArray.getJSONObject(i);
                model.setForm_id(obj.getString("form_id"));
                // inspection_id is read as a number and stored as text, so a non-numeric value
                // throws and stops parsing.
                model.setInspection_id(""+obj.getInt("inspection_id"));
                model.setInspection_title(obj.getString("inspection_title"));
                // The row is added before the runnable is posted, and each runnable rebuilds the
                // adapter over the whole shared list. With three rows, three adapters are set one
                // after another, and the last one shows all three.
                list.add(model);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter=new InspectionTypeAdapter(mContext,R.layout.row_report_type,list);
                        listView.setAdapter(adapter);
                    }
                });
            }
        } catch (Exception e) {
            // A parse error stops the loop, but rows already added remain in the list.
            Log.w("Exception in persing:", e.toString());

        }
    }



}
