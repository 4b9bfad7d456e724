/*
 * Shows a searchable list of contracts for the division, district, upazila and project ids passed
 * in the launching intent. When the device is online, verifyData posts those ids and the stored
 * user id to the contract endpoint. On a true "success" flag it caches the raw JSON under a key
 * built from the four ids, then parses it with doWithResponse. When offline, initUI reads that
 * same cache key and parses it the same way. Parsed rows go to the adapter and to originalList;
 * the adapter's filter narrows them as the search text changes, and tapping a row opens
 * GlobalSchemeListActivity.
 */
package com.tm.lged;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tm.lged.adapters.ContactListAdapter;
import com.tm.lged.models.ContractList;
import com.tm.lged.utils.APIHandler;
import com.tm.lged.utils.AlertMessage;
import com.tm.lged.utils.BusyDialog;
import com.tm.lged.utils.CacheThis;
import com.tm.lged.utils.NetInfo;
import com.tm.lged.utils.PersistentUser;

import java.util.HashMap;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class GlobalContractActivtiy extends BaseActivity {
    BusyDialog mBusyDialog;
    /**
     * Backing list handed to the adapter at construction; doWithResponse also appends every parsed
     * contract to it.
     */
    private Vector<ContractList> originalList = new Vector<ContractList>();
    private ListView listView;
    private EditText edtSearch;
    private ContactListAdapter mContactListAdapter;
    private Context mContext;
    private TextView contractCound;
    private int searchRequest = 111;
    /**
     * onCreate overwrites these defaults with getStringExtra, which returns null for a missing
     * extra, so ""+ in verifyData would then send the text "null".
     */
    private String divisionId = "", districtId = "", upazilaId = "", projectId = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_global_contract, frameLayout);
        mContext = this;

        // setStatusBarColor only exists from API 21, so the status bar is recoloured only on those
        // devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }

        // The ids must be read before initUI, because initUI may at once call verifyData or
        // readCacheData, and both build their request or key from these ids.
        divisionId = getIntent().getStringExtra("divisionId");
        districtId = getIntent().getStringExtra("districtId");
        upazilaId = getIntent().getStringExtra("upazilaId");
        projectId = getIntent().getStringExtra("projectId");
        initUI();
    }

    private void initUI() {
        contractCound = (TextView) findViewById(R.id.contractCound);
        edtSearch = (EditText) findViewById(R.id.edtSearch);
        listView = (ListView) findViewById(R.id.listView);
        // The adapter is bound before any data is loaded, so doWithResponse can add rows to it
        // whether they come from the network or the cache.
        mContactListAdapter = new ContactListAdapter(mContext, R.layout.row_contactlist, originalList);
        listView.setAdapter(mContactListAdapter);

        if (NetInfo.isOnline(mContext)) {
            verifyData();
        } else {
            // Any exception while reading or parsing the cached copy is dropped silently, which
            // leaves the list empty.
            try {
            String response = readCacheData();
            if (response != "" && !response.equals(null)) {
                doWithResponse(response);
            } else {
                AlertMessage.showMessage(mContext, "", "No network is connected ");
            }
            Log.w("response", response);
        } catch (Exception e) {
        }
        }
        titleText.setText("Search Report");
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // The row is looked up through the adapter by its position rather than from
                // originalList.
                ContractList item = mContactListAdapter.getContractList(position);
                Intent i = new Intent(GlobalContractActivtiy.this, GlobalSchemeListActivity.class);
                i.putExtra("contractName", item.getContact_name());
                i.putExtra("contractId", item.getId());
                i.putExtra("projectId", projectId);
                startActivity(i);
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            }
        });

        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                // When user changed the Text
                try {
                    // Filtering is handed to the adapter's Filter with the raw text; no network
                    // request is made while typing.
                    mContactListAdapter.getFilter().filter(cs.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });
    }

    public void verifyData() {

        // The busy dialog is dismissed first thing in the callback, or in the outer catch if POST
        // itself throws.
        mBusyDialog = new BusyDialog(GlobalContractActivtiy.this, false, "");
        mBusyDialog.show();

        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", PersistentUser.getUserID(mContext));
        params.put("div_id", ""+divisionId);
        params.put("dis_id", ""+districtId);
        params.put("upz_id", ""+upazilaId);
        params.put("pro_id", ""+projectId);
        // Offset "0" and an empty search_text ask for the first page with no server-side
        // filtering; searching happens only on the client.
        params.put("offset", "0");
        params.put("search_text", "");
        Log.w("data  " , divisionId+" "+districtId+" "+upazilaId+" "+projectId);
        try {
            APIHandler.Instance().POST("http://fims.example/api/contact", params, new APIHandler.RequestComplete() {
                public void onRequestComplete(int reqStatus, String response) {
                    mBusyDialog.dismis();
                    Log.w("response: --", response);
                    try {
                        JSONObject result = new JSONObject(response);
                        // getBoolean throws when "success" is missing or not a boolean. That lands
                        // in the catch below, which tells the user.
                        String status = result.getBoolean("success")+""; 
                        if(status.equals("true")){
                            // The response is cached before it is parsed, so the offline path
                            // later parses exactly the JSON shown now.
                            cacheData(response);
                           doWithResponse(response);
                        }else {
                            // On a false flag the server's "message" is shown and the count label
                            // is reset to zero on the UI thread; the list is left as it was.
                            final String errorMessage = result.getString("message");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    AlertMessage.showMessage(
                                            mContext, "", errorMessage);
                                    contractCound.setText("Contract List (0)");
                                }
                            });
                            Log.w("false", "false");
                        }
                    } catch (Exception e) {
                        // This catch covers unparsable JSON, a missing or non-boolean "success",
                        // and a missing "message".
                        Log.w("exception-verify data: ", e.getMessage());
                        AlertMessage.showMessage(mContext, "Error", "Server not found");
                    }
                }
            });
        } catch (Exception e) {
           // This branch runs only when POST throws synchronously, before any callback.
           mBusyDialog.dismis();
           AlertMessage.showMessage(mContext,"Error", "Server not found");
        }
    }


    public void doWithResponse(String response){

        try {

        // Expects an object with a "result" array and an integer "count". Each element needs an
        // int "id" and six string fields. A missing field stops the loop at that element, keeping
        // the rows added before it, and skips the count label.
        JSONObject responseObj = new JSONObject(response);
            JSONArray resultArray = responseObj.getJSONArray("result");

            for (int i = 0; i < resultArray.length(); i++) {
                final ContractList contractList = new ContractList();
                JSONObject object = resultArray.getJSONObject(i);
                contractList.setId(object.getInt("id")+"");
                contractList.setContact_name(object.getString("contact_name"));
                contractList.setContact_tite(object.getString("contact_tite"));
                contractList.setContact_code(object.getString("contact_code"));
                contractList.setProject_name(object.getString("project_name"));
                contractList.setDate(object.getString("date"));
                contractList.setTime(object.getString("time"));
                // The adapter is updated through runOnUiThread, so the change happens on the main
                // thread whichever thread calls this method.
                runOnUiThread(new Runnable() {
                    public void run() {
                        mContactListAdapter.addContract(contractList);
                    }
                });
                originalList.add(contractList);
            }
            // The label uses the server's "count", not the number of parsed rows; "count": 25 with
            // 10 rows shows "Contract List (25)".
            contractCound.setText("Contract List ("+responseObj.getInt("count")+")");

        } catch (Exception e) {
            Log.w("Exception in persing:", e.toString());
        }
    }


    public void cacheData(String response){
        try{
            // The cache key joins all four ids with "_", so each selection gets its own entry. For
            // example, ids "10", "45", "301" and "7" give "global_contract10_45_301_7". readCacheData
            // must build exactly the same key.
            String data_name="global_contract"+ divisionId + "_" + districtId + "_" + upazilaId + "_" + projectId;
            CacheThis.writeObject(this, data_name, response);
        }catch(Exception e){
        }
    }

    /**
     * Returns "" only when the read throws; whatever CacheThis returns is cast and returned as it
     * is.
     */
    public String readCacheData(){
        String received = "";
        try{
            String data_name="global_contract"+ divisionId + "_" + districtId + "_" + upazilaId + "_" + projectId;
            received = (String) CacheThis.readObject(this, data_name);
        }catch(Exception e){
        }
        return received;

    }

}
