/*
 * Shows a scheme's details as name/value rows built from a server response. initUI picks the data
 * source: when online, verifyData requests the scheme by id, caches a successful response under a
 * per-scheme key and renders it. When offline, the cached response for that scheme is rendered, or
 * an alert is shown if nothing is cached. Rendering always goes through doWithResponse, which
 * moves addDetails onto the UI thread because it rebuilds the view container.
 */
package com.tm.lged;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tm.lged.utils.APIHandler;
import com.tm.lged.utils.AlertMessage;
import com.tm.lged.utils.BusyDialog;
import com.tm.lged.utils.CacheThis;
import com.tm.lged.utils.NetInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SchemeDetailsActivity extends BaseActivity {
    BusyDialog mBusyDialog;
    private LinearLayout llToAddDetails;
    private String schemeId="";
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_scheme_details, frameLayout);
        mContext=this;
        // The scheme id is used in both the request path and the cache key, so the online and
        // offline paths refer to the same scheme.
        schemeId=getIntent().getStringExtra("schemeId");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }
        initUI();
    }

    private void initUI() {
        titleText.setText("Scheme Information"); /*setting title*/
        llToAddDetails=findViewById(R.id.llToAddDetails);
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
            }
        });

        if (NetInfo.isOnline(mContext)) {
            verifyData(schemeId);
        } else try {
            String cacheResponse = readCacheData();
            // An empty cache read means this scheme was never loaded successfully while online, so
            // only the no-network message is shown.
            if (cacheResponse != "" && !cacheResponse.equals(null)) {
                doWithResponse(cacheResponse);
            }
            else {
                AlertMessage.showMessage(mContext, "", "No network is connected ");
            }
            Log.w("response", cacheResponse);
        } catch (Exception e) {
        }
    }

    public void verifyData(String schemeId) {
        mBusyDialog = new BusyDialog(mContext, false, "");
        mBusyDialog.show();

        Map<String, String> paramsMap = new HashMap<String, String>();

        // The scheme id is appended as the last path segment; if the extra was missing it is
        // appended as the text "null".
        String url="http://reports.example/api/scheme/"+schemeId;

        try {
            APIHandler.Instance().GET(url, new APIHandler.RequestComplete() {

                @Override
                public void onRequestComplete(int statusCode, String response) {
                    mBusyDialog.dismis();
                    Log.w("response: --", response);
                    try {
                        JSONObject obj = new JSONObject(response);
                        // A false success flag shows a fixed message and caches nothing, so an
                        // earlier cached copy for this scheme survives.
                        if (obj.getBoolean("success")) {
                            cacheData(response);
                            doWithResponse(response);
                        } else {
                                AlertMessage.showMessage(mContext, "", "No credential found");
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
     * Rendering is posted to the UI thread because it changes views and can be reached from the
     * request callback.
     */
    public void doWithResponse(String response) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
               addDetails(response);
            }
        });
    }


    public void addDetails(String response)  {
        try {
            JSONObject jobject = new JSONObject("" + response);
            JSONArray jsonArray = jobject.getJSONArray("result");
            // The container is cleared before rows are added, so rendering again replaces the rows
            // instead of appending duplicates.
            llToAddDetails.removeAllViews();
            TextView name,value;

            for (int i = 0; i < jsonArray.length(); i++) {
                LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Each row is inflated with no parent and then attached to the container, one row
                // per element of "result", in order.
                View view = inflater.inflate(R.layout.row_scheme_details, null);
                name=view.findViewById(R.id.name);
                value=view.findViewById(R.id.value);

                JSONObject obj = jsonArray.getJSONObject(i);
                name.setText(obj.getString("name"));
                value.setText(obj.getString("value"));
                llToAddDetails.addView(view);
            }
        } catch (Exception e) {
            // A bad element ends rendering here, so rows added before it stay visible.
            Log.w("Exception:", e.toString());
        }



    }

    public void cacheData(String response) {
        try {
            // The key includes the scheme id; for example, id "42" is cached as
            // "scheme_details42", so each scheme keeps its own entry and write errors are ignored.
            CacheThis.writeObject(this, "scheme_details"+schemeId, response);

        } catch (Exception e) {

        }
    }

    /**
     * Returns an empty string when this scheme has no readable cache entry.
     */
    public String readCacheData() {
        String cacheResponse = "";
        try {
            cacheResponse = (String) CacheThis.readObject(this, "scheme_details"+schemeId);

        } catch (Exception e) {

        }
        return cacheResponse;
    }

}
