/*
 * Shows the schemes under one contract, chosen on the previous screen and passed in as contractId,
 * contractName and projectId. When online, verifyData GETs the contract resource; on success it
 * caches the raw JSON under a per-contract key and hands it to doWithResponse, which parses it on
 * the UI thread through addSchemelist. When offline, or when the response can't be parsed, the
 * cached copy is parsed instead. Parsed schemes fill schemelist (the full set) and filterResult
 * (the rows shown). setSchemeList rebuilds the rows by inflating one view per scheme into
 * llToAddScheme. Search text drives getFilteredItem, and tapping a row opens ReportTypeActivity.
 */
package com.tm.lged;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tm.lged.adapters.ContactDetailsAdapter;
import com.tm.lged.adapters.ContactListAdapter;
import com.tm.lged.models.ContractList;
import com.tm.lged.models.SchemeListModel;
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

public class GlobalSchemeListActivity extends BaseActivity {


    ContactDetailsAdapter detailsAdapter;
    BusyDialog mBusyDialog;
    private Vector<ContractList> originalList = new Vector<ContractList>();
    private ListView listView, detailslistView;
    private EditText edtSearch;
    private TextView schemeCount, tv_contractName;
    private ContactListAdapter mContactListAdapter;
    private Context mContext;
    private String contractId = "", projectId = "", contractName = "";
    private LinearLayout llToAddScheme;
    private TextView tvAddContract;
    /**
     * Every parsed scheme; the shown code never clears it, and it is the source getFilteredItem
     * searches.
     */
    private ArrayList<SchemeListModel> schemelist = new ArrayList<>();
    /**
     * The schemes currently displayed; getFilteredItem clears and refills it on every text change.
     */
    private ArrayList<SchemeListModel> filterResult = new ArrayList<SchemeListModel>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_global_scheme_list, frameLayout);
        mContext = this;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }

        // Read before initUI, because initUI at once uses contractId for the request URL or the
        // cache key.
        contractId = getIntent().getStringExtra("contractId");
        contractName = getIntent().getStringExtra("contractName");
        projectId = getIntent().getStringExtra("projectId");
        Log.w("ContractId  ", contractId);
        initUI();
    }

    private void initUI() {

        titleText.setText("Search Report");
        llToAddScheme = (LinearLayout) findViewById(R.id.llToAddScheme);
        tv_contractName = (TextView) findViewById(R.id.contractName);
        tv_contractName.setText(contractName);
        schemeCount = (TextView) findViewById(R.id.schemeCount);
        edtSearch = (EditText) findViewById(R.id.edtSearch);

        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
            }
        });

        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                // When user changed the Text
                try {
                    // The query is lowercased here and each name is lowercased in getFilteredItem,
                    // so matching ignores case; "Road" matches "ROAD repair".
                    getFilteredItem(cs.toString().toLowerCase());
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

        detailslistView = (ListView) findViewById(R.id.listView);
        if (NetInfo.isOnline(mContext)) {
            verifyData(contractId);
        } else {

        try {
            String response = readCacheData();
            // Reaching this branch means the device is offline, so only a previously cached
            // response for this contract can fill the list.
            if (response != "" && !response.equals(null)) {
                doWithResponse(response);
            } else {
                // Unlike the alerts in verifyData, this call also passes the activity itself to
                // the alert helper.
                AlertMessage.showMessageWithFinish(mContext, this, "", "No network is connected ");
            }
            Log.w("response", response);
        } catch (Exception e) {
        }
        }
    }

    public void verifyData(String contactId) {

        mBusyDialog = new BusyDialog(GlobalSchemeListActivity.this, false, "");
        mBusyDialog.show();

        HashMap<String, String> params = new HashMap<>();

        // The contract id is appended as the last path segment, so contract "42" requests the
        // resource ending in "/42".
        String urlString = "http://fims.example/api/contact/" + contactId;
        try {
            APIHandler.Instance().GET(urlString, new APIHandler.RequestComplete() {
                public void onRequestComplete(int reqStatus, String response) {
                    mBusyDialog.dismis();
                    Log.w("response: --", response);
                    try {
                        JSONObject result = new JSONObject(response);
                        // On a false flag nothing is cached, and the list and count are left
                        // unchanged.
                        if (result.getBoolean("success")) {
                            cacheData(response);
                            doWithResponse(response);
                        } else {
                            AlertMessage.showMessage(mContext, "", "No credential found");
                        }

                    } catch (Exception e) {
                        // Reached on unparsable JSON or a missing or non-boolean "success"; the
                        // message is shown first, then the fallback below runs.
                        Log.w("exception-verify data: ", e.getMessage());
                        AlertMessage.showMessage(mContext, "Error", "Server not found");
                        // this contract's cached list is shown, as offline
                        String cached = readCacheData();
                        if (cached != null && !cached.equals("")) {
                            doWithResponse(cached);
                        }
                    }

                }
            });
        } catch (Exception e) {
            // This branch runs only when GET throws synchronously, before any callback.
            mBusyDialog.dismis();
            AlertMessage.showMessage(mContext, "Error", "Server not found");

        }
    }


    public void doWithResponse(final String response) {
        // addSchemelist sets view text and adds child views, so the whole parse is posted to the
        // UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                addSchemelist(response);
            }
        });

    }

    /**
     * Expects a "scheme_count" value and a "scheme" array whose elements have string fields id,
     * scheme_name, scheme_tite and component_name.
     */
    public void addSchemelist(String response) {
        JSONArray jsonArray = null;
        try {

            JSONObject responseObj = new JSONObject(response);
            // The count label comes from the server and is set before the array is read, so it
            // updates even when the array later fails to parse.
            schemeCount.setText("Scheme List (" + responseObj.getString("scheme_count") + ")");
            jsonArray = responseObj.getJSONArray("scheme");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                SchemeListModel listModel = new SchemeListModel();
                listModel.setID(jsonObject.getString("id"));
                listModel.setSCHEME_NAME(jsonObject.getString("scheme_name"));
                listModel.setCONTACT_TITLE(jsonObject.getString("scheme_tite"));
                listModel.setCOMPONENT_NAME(jsonObject.getString("component_name"));
                // Each scheme goes into both lists, so the full filter source and the displayed
                // set both include it.
                schemelist.add(listModel);
                filterResult.add(listModel);
                setSchemeList(schemelist);

            }

        } catch (Exception e) {
            Log.w("Exception:", e.toString());
        }


    }

    public void setSchemeList(ArrayList<SchemeListModel> schemeList) {
        // All existing rows are removed first, so each call fully replaces what is on screen with
        // the given list.
        llToAddScheme.removeAllViews();
        Log.w("set value ", "" + schemeList.size());
        for (int i = 0; i < schemeList.size(); i++) {
            final SchemeListModel listModel = schemeList.get(i);
            LayoutInflater vi = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = vi.inflate(R.layout.row_scheme_list, null);

            TextView schemeName = (TextView) view.findViewById(R.id.schemeName);
            TextView contract = (TextView) view.findViewById(R.id.contract);
            TextView component = (TextView) view.findViewById(R.id.component);

            schemeName.setText(listModel.getSCHEME_NAME());
            contract.setText(listModel.getCONTACT_TITLE());
            component.setText(listModel.getCOMPONENT_NAME());

            llToAddScheme.addView(view);
            // The tag holds the row's child index as a string; the click handler only logs it.
            view.setTag(Integer.toString(llToAddScheme.indexOfChild(view)));

            // The click uses the captured final listModel rather than the tag, so each row opens
            // its own scheme.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String position = (String) v.getTag();
                    Log.w("position", position);

                    String schemeId = listModel.getID();
                    String schemetitle = listModel.getSCHEME_NAME();

                    Intent intent = new Intent(GlobalSchemeListActivity.this, ReportTypeActivity.class);
                    intent.putExtra("schemeId", schemeId);
                    intent.putExtra("projectId", projectId);
                    intent.putExtra("contractId", contractId);
                    intent.putExtra("schemetitle", schemetitle);
                    startActivity(intent);
                    overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);

                }
            });

        }
    }

    /**
     * A non-empty query keeps the schemes whose lowercased name contains it. With "Bridge A" and
     * "Road B", the query "road" shows only "Road B". An empty query restores every scheme.
     */
    public void getFilteredItem(String query) {
        Log.w("value", query);
        filterResult.clear();

        if (query != null && query.toString().length() > 0) {

            for (int i = 0; i < schemelist.size(); i++) {
                SchemeListModel listModel = schemelist.get(i);
                String itemName = listModel.getSCHEME_NAME().toString();
                if (itemName.toString().toLowerCase().contains(query)) {
                    filterResult.add(listModel);
                }
                Log.w("not null", "" + filterResult.size());
                setSchemeList(filterResult);
            }
        } else {
            filterResult.addAll(schemelist);
            Log.w("not null", "" + filterResult.size());
            setSchemeList(filterResult);
        }
    }


    public void cacheData(String response) {
        try {
            // The key is the prefix plus the contract id, for example "global_schemelist42";
            // readCacheData must build the same key.
            String data_name = "global_schemelist" + contractId;
            CacheThis.writeObject(this, data_name, response);
        } catch (Exception e) {
        }
    }

    /**
     * Returns "" only when the read throws; whatever CacheThis returns is cast and returned as it
     * is.
     */
    public String readCacheData() {
        String received = "";
        try {
            String data_name = "global_schemelist" + contractId;
            received = (String) CacheThis.readObject(this, data_name);
        } catch (Exception e) {
        }
        return received;

    }

}
