/*
 * Lets the user pick one person from a server list filtered by the division, district, upazila,
 * office and designation ids passed in the launching intent, and returns that person as the "user"
 * extra with RESULT_OK. When online, verifyData posts the filters, caches the raw JSON under a key
 * built from the same ids and passes it to doWithResponse, which fills the adapter and the count
 * label. When offline, the cached JSON for those ids is parsed the same way. Both a row tap and
 * the adapter callback end the screen with the chosen user.
 */
package com.tm.lged;

import android.app.Activity;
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

import com.tm.lged.adapters.AdapterCallback;
import com.tm.lged.adapters.UserListAdapter;
import com.tm.lged.models.UserList;
import com.tm.lged.utils.APIHandler;
import com.tm.lged.utils.AlertMessage;
import com.tm.lged.utils.BusyDialog;
import com.tm.lged.utils.CacheThis;
import com.tm.lged.utils.NetInfo;

import java.util.HashMap;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserListActivity extends BaseActivity {

    private Context mContext;
    private ListView listView;
    private UserListAdapter mUserListAdapter;
    /**
     * Holds every parsed user in arrival order; mAdapterCallback looks users up here by position,
     * so this list must stay in the same order as the rows the adapter shows.
     */
    private Vector<UserList> originalList = new Vector<UserList>();

    private TextView cuserlistLable;
    /**
     * These filter ids go into the request body and also make up the cache key, so they must be
     * set before initUI runs.
     */
    private String divisionId = "", districtId = "", upazilaId = "", officeId = "", desiId = "", schemetitle = "";

    BusyDialog mBusyDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_user_list, frameLayout);
        mContext = this;

        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }

        // getStringExtra returns null for any key the caller did not put, and that null replaces
        // the empty default above.
        divisionId =  getIntent().getStringExtra("divisionId");
        districtId =  getIntent().getStringExtra("districtId");
        upazilaId =  getIntent().getStringExtra("upazilaId");
        officeId =  getIntent().getStringExtra("officeId");
        desiId =  getIntent().getStringExtra("desiId");
        schemetitle = getIntent().getStringExtra("schemetitle");
        // initUI comes last because both the request and the cache key read the ids assigned
        // above.
        initUI();
    }

    private void initUI() {
        cuserlistLable = (TextView) findViewById(R.id.cuserlistLable);
        listView = (ListView) findViewById(R.id.listView);
        // The adapter is built before any data arrives; rows are added later through addUser as
        // doWithResponse parses them.
        mUserListAdapter = new UserListAdapter(mContext, R.layout.row_userlist, originalList, mAdapterCallback);
        listView.setAdapter(mUserListAdapter);

        // Online, a fresh request is made and the cache is not read. Offline, the last response
        // cached for this exact id combination is shown instead, so the list can be older than the
        // server's.
        if (NetInfo.isOnline(mContext)) {
            verifyData();
        } else {
            try {
                String stringData = readCacheData();
                // An empty cached string means nothing was stored for these ids, so only a message
                // is shown and the list stays empty.
                if (stringData == "" || stringData.equals(null)) {
                    AlertMessage.showMessage(mContext, "", "No network is connected ");
                } else {
                    // The cached text is the full raw response saved by cacheData, so it goes
                    // through the same parser as a live reply.
                    doWithResponse(stringData);
                }
                Log.w("response", stringData);
            } catch (Exception e) {

            }
        }

        titleText.setText("User List");

        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The chosen user goes back to the search screen, which hands it on to SendInspActivity.
                UserList user = mUserListAdapter.getUserList(position);
                Intent intent = new Intent();
                intent.putExtra("user", user);
                setResult(Activity.RESULT_OK, intent);
                finish();
                overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
            }
        });
    }

    /**
     * Shows a busy dialog and posts the filter ids with an empty search_text. The callback
     * dismisses the dialog before parsing, so the dialog closes even when parsing fails.
     */
    public void verifyData() {
        mBusyDialog = new BusyDialog(mContext, false, "");
        mBusyDialog.show();


        HashMap<String, String> hashMap = new HashMap<>();
        // The "" prefix turns a null id into the text "null". designation_id has no prefix, so a
        // null desiId is put into the map as null.
        hashMap.put("div_id", "" + divisionId);
        hashMap.put("dis_id", "" + districtId);
        hashMap.put("upz_id", "" + upazilaId);
        hashMap.put("office_id", "" + officeId);
        hashMap.put("designation_id", desiId);
        hashMap.put("search_text", "");

        Log.w("data  ", divisionId + " " + districtId + " " + upazilaId + " " + officeId + " " + desiId);
        String url = "http://inspection-portal.example/api/officelist";
        try {
            APIHandler.Instance().POST(url, hashMap, new APIHandler.RequestComplete() {
                @Override
                public void onRequestComplete(int code, String response) {
                    mBusyDialog.dismis();
                    Log.w("response: --", response);

                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // getBoolean throws when "success" is absent or not a boolean; that lands
                        // in the catch below, which only logs.
                        boolean success = jsonObject.getBoolean("success");

                        if (success == true) {
                            // Caching comes before parsing, so the raw reply is kept even if
                            // parsing fails. Only successful replies are cached, so an error reply
                            // never replaces an earlier good list.
                            cacheData(response);
                            doWithResponse(response);
                        } else {
                            // The error text is read from the "mgs" field, and runOnUiThread makes
                            // sure the alert is shown on the UI thread whichever thread calls
                            // back.
                            final String msg = jsonObject.getString("mgs");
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
            // Only an exception thrown while starting the request reaches here; failures in the
            // reply are handled inside the callback.
            AlertMessage.showMessage(mContext, "Error", "Server not found");
        }
    }

    /**
     * Parses "user_list" into UserList objects, adding each to the adapter on the UI thread and to
     * originalList. The label count is then taken from the server's "count" field, not from the
     * array length.
     */
    public void doWithResponse(String response) {
        try {
            JSONObject jObj = new JSONObject(response);
            JSONArray jsonArray = jObj.getJSONArray("user_list");

            for (int i = 0; i < jsonArray.length(); i++) {
                final UserList userList = new UserList();
                JSONObject mJsonObject = jsonArray.getJSONObject(i);

                // getString throws if any of these five fields is missing, which stops the loop at
                // that row; rows already added stay in the list.
                userList.setUserName(mJsonObject.getString("user_name"));
                userList.setFullName(mJsonObject.getString("name"));
                userList.setEmail(mJsonObject.getString("email"));
                userList.setOfficeName(mJsonObject.getString("office_name"));
                userList.setDesignation(mJsonObject.getString("designation"));

                // userList is final so the Runnable can capture it; each row is posted to the UI
                // thread separately.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mUserListAdapter.addUser(userList);
                    }
                });
                originalList.add(userList);
            }

            // For example, a reply with "count": 25 labels the screen "User List (25)". If "count"
            // is missing, the exception is logged and the label is left unchanged, although the
            // rows were already added.
            int count = jObj.getInt("count");
            cuserlistLable.setText("User List (" + count + ")");

        } catch (Exception e) {
            Log.w("Exception in persing:", e.toString());
        }
    }

    /* caches the user list response for offline use */
    public void cacheData(String data) {
        try {
            // The key is "userlist" followed by the five ids joined with no separator; for
            // example, ids 3, 12, 45, 7 and 5 give "userlist3124575". readCacheData must build the
            // same string to find the entry, and a failed write is ignored.
            CacheThis.writeObject(this, "userlist" + divisionId + districtId + upazilaId + officeId + desiId, data);
        } catch (Exception e) {
        }
    }

    /**
     * Returns "" when the read throws, which initUI treats as having no cached data.
     */
    public String readCacheData() {
        String resp = "";
        try {
            resp = (String) CacheThis.readObject(this, "userlist" + divisionId + districtId + upazilaId  + officeId + desiId);
        } catch (Exception e) {
        }

        return resp;
    }

    /* returns the selected user to the calling screen */
    public AdapterCallback mAdapterCallback = new AdapterCallback() {
        @Override
        public void onMethodCallback(int position, int id) {
            // The position indexes originalList, so this relies on originalList and the adapter
            // holding the users in the same order.
            final UserList value = originalList.get(position);
            Intent intent = new Intent();
            intent.putExtra("user", value);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    };
}
