/*
 * Lists the inspections for one scheme, or for a component and road when the scheme id is "000",
 * and turns each row action into a form, a preview or a cache clear. On start it fetches the list
 * from the server when online and caches the raw response; offline, it replays the cached response
 * instead. Both paths feed doWithResponse, which fills the adapter and originalList in step. Row
 * taps reach mAdapterCallback, which opens child screens with request code 100. onActivityResult
 * then passes their draft or final outcome back to this activity's own caller and finishes.
 */
package com.tm.lged;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;

import com.tm.lged.adapters.AdapterCallbackInspection;
import com.tm.lged.adapters.InspectionListAdapter;
import com.tm.lged.models.InspectionListModel;
import com.tm.lged.utils.APIHandler;
import com.tm.lged.utils.AlertMessage;
import com.tm.lged.utils.BusyDialog;
import com.tm.lged.utils.CacheThis;
import com.tm.lged.utils.NetInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class InspectionsActivity extends BaseActivity {

    private InspectionListAdapter adapter;
    private ListView listView;
    private Context mContext;
    /**
     * Ids taken from the launching intent in onCreate. They become request parameters, extras for
     * child screens and parts of cache keys.
     */
    private String schemeId="";
    private String projectId="";
    private String contractId="";
    private String componentID="",  roadCode="";
    /**
     * Shared with the adapter and indexed by row position in mAdapterCallback, so it must hold
     * inspections in the same order as the rows shown.
     */
    private Vector<InspectionListModel> originalList = new Vector<>();
    BusyDialog mBusyDialog;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout goes into frameLayout from BaseActivity, which also supplies the titleText
        // and llBack used in initUI.
        getLayoutInflater().inflate(R.layout.activity_inspection, frameLayout);

        mContext=this;

        schemeId=getIntent().getStringExtra("schemeId");
        projectId=getIntent().getStringExtra("projectId");
        contractId=getIntent().getStringExtra("contractId");
        componentID=getIntent().getStringExtra("componentID");
        roadCode=getIntent().getStringExtra("roadCode");

        // Clearing the translucent flag and asking the window to draw bar backgrounds is what lets
        // setStatusBarColor take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams. FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams. FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));

        }

        initUI();

    }
    private void initUI(){
        titleText.setText("Inspections");
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
            }
        });

        listView = (ListView) findViewById(R.id.listView);
        adapter = new InspectionListAdapter( mContext, R.layout.row_inspectionlist, originalList, mAdapterCallback, this, schemeId);
        listView.setAdapter(adapter);

        // Offline, the list comes from the response cached by the last successful online fetch,
        // under the same key readCacheData builds. With nothing cached, the user only gets a
        // no-network alert.
        if(NetInfo.isOnline(mContext)){
            verifyData();
        }else {
            try {
                String response = readCacheData();
                if (response != "" && !response.equals(null)) {
                    doWithResponse(response);
                }else{
                    AlertMessage.showMessage(mContext,"", "No network is connected ");
                }
                Log.w("response", response);
            } catch (Exception e) {
            }
        }


    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // 100 is the request code used for every child screen started from mAdapterCallback.
        if (requestCode == 100) {
            // Stays 5 when no data comes back, so neither branch runs and this screen remains
            // open. With data but no extra, the default 1 treats the result as final.
            int type=5;
            if(data!=null)
            type = data.getIntExtra("type", 1);
            // if get value =0 => draft data, viceversa
            if(type==0){
                Intent returnIntent = new Intent();
                Log.w("draft", "draft");
                returnIntent.putExtra("type",0);
                setResult(Activity.RESULT_OK, returnIntent);
                finish();
            }else if(type==1){
                Intent returnIntent = new Intent();
                Log.w("final", "final");
                returnIntent.putExtra("type",1);
                setResult(Activity.RESULT_OK, returnIntent);
                finish();
            }
        }
    }

    /**
     * Dispatches a row action by callerType: 1 opens the form, and 2 does the same after checking
     * that a cached draft exists. 3 opens the web preview, and 4 asks before deleting the row's
     * cached drafts and final data. position is an index into originalList.
     */
    public AdapterCallbackInspection mAdapterCallback = new AdapterCallbackInspection() {
        @Override
        public void onMethodCallback(int position, int callerType, final String inspection, String scheme, final String component, final String road) {
        // Both ids are read before the callerType branches, so position must be valid for every
        // action, including preview and clear.
        String inspectionID=originalList.get(position).getInspectionID();
        String formId=originalList.get(position).getFormId();
            if (callerType != 1) {

                if (callerType == 2) {
                    try {
                        ArrayList<String> previewData=new ArrayList<>();
                        // A cached list that is present but empty stops here with a not-found
                        // alert. Any exception while reading is only logged, so the form still
                        // opens.
                        previewData = (ArrayList<String>) CacheThis.readObject(mContext, "inspection_no_" + InspectionsActivity.this.schemeId + inspectionID);
                        if(previewData.size() == 0){
                            AlertMessage.showMessage(mContext,"Not Found", "No Draft found");
                            return;
                        }
                    }catch (Exception e){
                        Log.w("exception in cache",e.toString());
                    }

                }
            }
            if(callerType == 1 || callerType == 2){

                // form_id "2" goes to the team form screen and every other form id to the dynamic
                // form screen, both with the same extras.
                if(formId.equals("2")){ //team ind

                    Intent intent=new Intent(InspectionsActivity.this, TeamInspectionActivity.class);
                    intent.putExtra("type",callerType);
                    intent.putExtra("inspectionId",inspectionID);
                    intent.putExtra("formId",formId);
                    intent.putExtra("schemeId",schemeId);
                    intent.putExtra("componentID",componentID);
                    intent.putExtra("roadCode",roadCode);
                    startActivityForResult(intent,100);
                    overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);

                }else{

                    Intent intent=new Intent(InspectionsActivity.this, DynamicFromActivity.class);
                    intent.putExtra("type",callerType);
                    intent.putExtra("inspectionId",inspectionID);
                    intent.putExtra("formId",formId);
                    intent.putExtra("schemeId",schemeId);
                    intent.putExtra("componentID",componentID);
                    intent.putExtra("roadCode",roadCode);
                    startActivityForResult(intent,100);
                    overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                }
            }else if(callerType == 3){

                Intent webViewIntent=new Intent(InspectionsActivity.this, WebPreviewActivity.class);
                webViewIntent.putExtra("inspectionId",inspectionID);
                webViewIntent.putExtra("schemeId",schemeId);
                webViewIntent.putExtra("componentID",componentID);
                webViewIntent.putExtra("roadCode",roadCode);
                startActivityForResult(webViewIntent,100);
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);



            }else if(callerType==4){
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

                builder.setTitle("Clear");
                builder.setMessage("Do you want to clear data?");

                builder.setIcon(android.R.drawable.ic_dialog_alert);


                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        // The first three keys are built from the inspection, component and road
                        // the adapter passed in. The next three use the inspection and this
                        // screen's schemeId, so data saved under either key style is removed.
                        CacheThis.deleteCache(mContext, "draft_team_indication"+inspection+component+road);
                        CacheThis.deleteCache(mContext, "final_inspection_web"+inspection+component+road);
                        CacheThis.deleteCache(mContext, "draft_inspection_web"+inspection+component+road);

                        CacheThis.deleteCache(mContext, "draft_team_indication"+inspection+schemeId);
                        CacheThis.deleteCache(mContext, "final_inspection_web"+inspection+schemeId);
                        CacheThis.deleteCache(mContext, "draft_inspection_web"+inspection+schemeId);
                        // Reports type 4 to this activity's caller and closes the screen.
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("type",4);
                        setResult(Activity.RESULT_OK, returnIntent);
                        finish();
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Do nothing
                    }
                });
                builder.show();
            }
        }
    };

    /**
     * Posts the five ids and, on a successful reply, caches the raw text before parsing it, so the
     * offline path can replay it later. The busy dialog is dismissed first in the callback on
     * every reply. A success flag of false shows the server message and finishes the screen, and
     * parse failures are only logged.
     */
    public void verifyData(){
        mBusyDialog=new BusyDialog(mContext,false,"");
        mBusyDialog.show();
        HashMap<String, String> mData = new HashMap<>();
        mData.put("scheme_id",schemeId);
        mData.put("projuct_id",projectId);
        mData.put("contact_id",contractId);
        mData.put("component_id",componentID);
        mData.put("road_code",roadCode);



        Log.w("----", projectId + " " + contractId);
        try {
            APIHandler.Instance().POST("http://api.example/api/inspection", mData, new APIHandler.RequestComplete() {
                @Override
                public void onRequestComplete(int code, String response) {
                    mBusyDialog.dismis();
                    Log.w("response: --", response);
                    try {
                        JSONObject object = new JSONObject(response);
                        if (object.getBoolean("success")) {


                            cacheData(response); //cached data
                            doWithResponse(response);


                        } else {
                            final String msg = object.getString("message");
                            ((Activity) mContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    AlertMessage.showMessageWithFinish(mContext,(Activity) mContext,"", msg);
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
            // Reached only if POST itself throws while sending. Failures inside the callback are
            // handled there.
            AlertMessage.showMessage(mContext,"Error", "Server not found");
        }
    }

    /**
     * Expects an object with a "result" array whose items carry form_id, inspection_id and
     * inspection_title. Items are parsed in order. A bad item, such as a non-integer
     * inspection_id, stops the loop and keeps the items already added.
     */
    public void doWithResponse(String response){
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray jsonArray = jsonObject.getJSONArray("result");

            for(int i=0;i<jsonArray.length();i++){
                final InspectionListModel inspection=new InspectionListModel();
                JSONObject inspectionObject = jsonArray.getJSONObject(i);
                inspection.setFormId(inspectionObject.getString("form_id"));
                // Read as a number and turned into text, so 42 becomes "42", the form used in
                // cache keys and extras.
                inspection.setInspectionID(""+inspectionObject.getInt("inspection_id"));
                inspection.setTITLE(inspectionObject.getString("inspection_title"));

                // Adapter rows are added on the UI thread while originalList is appended directly,
                // in the same order, so position lookups match.
                InspectionsActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.addContract(inspection,schemeId,componentID,roadCode);
                    }
                });
                originalList.add(inspection);

            }

        }catch (Exception e){
            Log.w("Exception in persing:",e.toString());
        }
    }
    /**
     * Writes the whole response under the list key, then each form_id "2" item under a team-form
     * key. Scheme "000" with component "5" and road "R1" gives "inspection_list5R1"; scheme "12"
     * gives "inspection_list12". Several form_id "2" items share one key, so the last one written
     * wins.
     */
    public void cacheData(String response){
        try {
            if (schemeId.equals("000"))
                CacheThis.writeObject(this, "inspection_list" + componentID + roadCode, response);
            else
                CacheThis.writeObject(this, "inspection_list" + schemeId, response);

            JSONObject jsonObject = new JSONObject(response);
            JSONArray jsonArray = jsonObject.getJSONArray("result");

            for(int i =0; i<jsonArray.length();i++){
                JSONObject inspectionObject = jsonArray.getJSONObject(i);
                String formId=inspectionObject.getString("form_id");
                if(formId.equals("2")){
                    String jsonList=inspectionObject.toString();
                    if(schemeId.equals("000"))
                        CacheThis.writeObject(this,"teaminspectionfrom"+ componentID + roadCode,jsonList);
                    else
                        CacheThis.writeObject(this,"teaminspectionfrom"+ schemeId,jsonList);
                }

            }


        }catch (Exception e){
            Log.w("Exception in persing:",e.toString());
        }
    }
    /**
     * Builds the same key as cacheData and returns "" when reading throws, which initUI treats as
     * nothing cached.
     */
    public String readCacheData(){
        String cachedResponse="";
        try {
            if(schemeId.equals("000"))
                cachedResponse = (String) CacheThis.readObject(InspectionsActivity.this, "inspection_list" + componentID + roadCode);
            else
                cachedResponse = (String) CacheThis.readObject(InspectionsActivity.this, "inspection_list" + schemeId);
        }catch (Exception e){

        }

        return cachedResponse;
    }

    @Override
    public void onBackPressed() {
        // The result carries no type extra, so the caller gets RESULT_OK with nothing saying
        // whether a draft or final was saved.
        Intent returnIntent = new Intent();
        setResult(Activity.RESULT_OK, returnIntent);
       super.onBackPressed();
        finish();
    }

    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {

            }
        }
    };
}
