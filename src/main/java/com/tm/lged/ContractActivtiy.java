/*
 * Lists the contracts for a division, district, upazila and project selection that arrives as
 * intent extras. When online, it posts that selection to the contract endpoint, saves the raw JSON
 * in a cache under a key made from the four ids, and parses it into the list. When offline, it
 * reads the cached JSON for the same ids and parses it in the same way, so both paths go through
 * doWithResponse. Typing in the search box filters the adapter. Tapping a row opens the scheme
 * list and passes on the chosen contract along with the four ids. For example, ids "1", "2", "3"
 * and "4" use the cache key "contract1234".
 */
package com.tm.lged;

import android.app.Dialog;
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
import android.widget.ImageView;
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

public class ContractActivtiy extends BaseActivity {
    private TextView tvAddContract, contractCound;
    private ListView listView;
    BusyDialog mBusyDialog;
    /**
     * The adapter is built over this vector, and parsed contracts are appended to it.
     */
    private Vector<ContractList> originalList = new Vector<ContractList>();
    private ContactListAdapter mContactListAdapter;
    private EditText edtSearch;
    private int searchRequest = 111;
    private Context mContext;
    /**
     * These four ids start as "" but are replaced by getStringExtra in onCreate, which returns
     * null when an extra is missing.
     */
    private String divisionId = "";
    private String districtId = "";
    private String upazilaId = "";
    private String projectId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // frameLayout comes from BaseActivity and exists only after super.onCreate, so this call
        // must come after it.
        getLayoutInflater().inflate(R.layout.activity_contractmamanger, frameLayout);
        mContext = this;
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }
        // The ids are read before initUI, because both the request in verifyData and the cache key
        // are built from them.
        divisionId = getIntent().getStringExtra("divisionId");
        districtId = getIntent().getStringExtra("districtId");
        upazilaId = getIntent().getStringExtra("upazilaId");
        projectId = getIntent().getStringExtra("projectId");
        initUI();
    }

    private void initUI() {
        tvAddContract = (TextView) findViewById(R.id.tvAddContract);
        contractCound = (TextView) findViewById(R.id.contractCound);
        edtSearch = (EditText) findViewById(R.id.edtSearch);
        listView = (ListView) findViewById(R.id.listView);

        mContactListAdapter = new ContactListAdapter(mContext, R.layout.row_contactlist, originalList);
        listView.setAdapter(mContactListAdapter);
        // Connectivity decides the data source: a live request, or the last response cached for
        // these same ids.
        if (NetInfo.isOnline(mContext)) {
            verifyData();
        } else {
            String response = "";
            try {
                response = readCacheData();
                if (response != "" && !response.equals(null)) {
                    // Cached text is parsed exactly like a fresh response. If nothing was cached,
                    // the user is told that no network is connected.
                    doWithResponse(response);
                } else {
                    AlertMessage.showMessage(mContext, "", "No network is connected ");
                }
                Log.w("response", response);
            } catch (Exception ex) {
            }
        }


        titleText.setText("Contract List");

        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
            }
        });
        tvAddContract.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopUP();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's getContractList supplies the row's contract. Its name and id go
                // forward, and the four filter ids are carried on so the next screen can build its
                // own request.
                ContractList member = mContactListAdapter.getContractList(position);

                Intent intent = new Intent(ContractActivtiy.this, SchemeListActivity.class);
                intent.putExtra("contractName", member.getContact_name());
                intent.putExtra("contractId", member.getId());
                intent.putExtra("projectId", projectId);
                intent.putExtra("divisionId", divisionId);
                intent.putExtra("districtId", districtId);
                intent.putExtra("upazilaId", upazilaId);
                startActivity(intent);
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            }
        });

        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                try {
                    // The adapter is re-filtered on every text change using the whole current
                    // text; any exception is only printed.
                    mContactListAdapter.getFilter().filter(s.toString());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Shows a translucent dialog with no title that the user can cancel. Both the create control
     * and the cross only close it.
     */
    public void showPopUP() {
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.popup_add_contract);
        dialog.setCancelable(true);
        ImageView btnCross = (ImageView) dialog.findViewById(R.id.btnCross);
        TextView tvCreateContract = (TextView) dialog.findViewById(R.id.tvCreateContract);
        tvCreateContract.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btnCross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public void verifyData() {
        // The busy dialog stays up until the callback, or the synchronous catch below, dismisses
        // it.
        mBusyDialog = new BusyDialog(mContext, false, "");
        mBusyDialog.show();
        HashMap<String, String> map = new HashMap<>();
        map.put("user_id", PersistentUser.getUserID(mContext));
        // The "" + prefix turns a null id into the text "null". A request made without the extras
        // therefore sends "null", not an empty value.
        map.put("div_id", "" + divisionId);
        map.put("dis_id", "" + districtId);
        map.put("upz_id", "" + upazilaId);
        map.put("pro_id", "" + projectId);
        // The offset "0" and the empty search text are sent as fixed values on every request.
        map.put("offset", "0");
        map.put("search_text", "");
        Log.w("data  ", divisionId + " " + districtId + " " + upazilaId + " " + projectId);
        try {
            APIHandler.Instance().POST("http://api.example/api/contact", map, new APIHandler.RequestComplete() {
                @Override
                public void onRequestComplete(int statusCode, String response) {
                    mBusyDialog.dismis();
                    Log.w("response: --", response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        boolean success = jsonObject.getBoolean("success");
                        if (success) {
                            // The response is cached before it is parsed, so a later offline visit
                            // with the same ids replays this exact response.
                            cacheData(response);
                            doWithResponse(response);
                        } else {
                            final String msg = jsonObject.getString("message");
                            // The server's message is shown on the UI thread in a dialog that also
                            // finishes this screen when it is dismissed.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    AlertMessage.showMessageWithFinish(mContext, ContractActivtiy.this, "", msg);
                                }
                            });
                            Log.w("false", "false");
                        }
                    } catch (Exception ex) {
                        // Any parse failure, including a missing "success" key, is reported to the
                        // user as "Server not found".
                        Log.w("exception-verify data: ", ex.getMessage());
                        AlertMessage.showMessage(mContext, "Error", "Server not found");
                    }
                }
            });
        } catch (Exception ex) {
            // Reached only if POST throws before the request is sent; the busy dialog is closed
            // here because no callback will arrive.
            mBusyDialog.dismis();
            AlertMessage.showMessage(mContext, "Error", "Server not found");
        }
    }

    /**
     * Expects an object holding a "result" array, where each element has an int "id" and string
     * fields. A missing key throws, and parsing stops at that element. Earlier elements stay
     * added, and the exception is only logged.
     */
    public void doWithResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray jArray = jsonObject.getJSONArray("result");

            for (int i = 0; i < jArray.length(); i++) {
                final ContractList contractList = new ContractList();
                JSONObject single = jArray.getJSONObject(i);
                // The int id is stored as text; for example, 42 becomes "42".
                contractList.setId("" + single.getInt("id"));
                contractList.setContact_name(single.getString("contact_name"));
                contractList.setContact_tite(single.getString("contact_tite"));
                contractList.setContact_code(single.getString("contact_code"));
                contractList.setProject_name(single.getString("project_name"));
                contractList.setDate(single.getString("date"));
                contractList.setTime(single.getString("time"));
                // The adapter is updated on the UI thread, because this method can be called from
                // the network callback.
                this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mContactListAdapter.addContract(contractList);
                    }
                });
                originalList.add(contractList);
            }

            // Runs only when every element has parsed without throwing.
            contractCound.setText("Contract List");
        } catch (final Exception ex) {
            Log.w("Exception in persing:", ex.toString());
        }
    }

    public void cacheData(String text) {
        try {
            // The key joins the four ids with no separator; if the write fails, it is silently
            // skipped.
            CacheThis.writeObject(this,"contract" + divisionId + districtId + upazilaId + projectId, text);
        } catch (Exception ex) {

        }
    }

    /**
     * Uses the same key as cacheData, and returns "" when the read throws.
     */
    public String readCacheData() {
        String data = "";
        try {
            data = (String) CacheThis.readObject(this, "contract" + divisionId + districtId + upazilaId + projectId);
        } catch (Exception ex) {

        }
        return data;
    }

}
