/*
 * Lists the user's inbox messages and opens the report behind the tapped message. When online it
 * posts the user name to the inbox API, then caches and parses a successful JSON reply; when
 * offline it parses the last cached reply instead. doWithResponse turns each result into an Inbox
 * row for the adapter, and a tap passes that row's inspection id and title to ViewReportActivity.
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

import com.tm.lged.adapters.InboxAdapter;
import com.tm.lged.models.Inbox;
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

public class InboxActivity extends BaseActivity {

    private Context mContext;

    BusyDialog mBusyDialog;

    /**
     * Rows parsed from the response; the adapter is built over this vector.
     */
    private Vector<Inbox> originalList = new Vector<>();
    private ListView listView;
    private InboxAdapter mInboxAdapter;
    private TextView inboxlistLable;

    private String inspectionId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getLayoutInflater().inflate(R.layout.activity_inbox, frameLayout);
        mContext = this;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            Window window = InboxActivity.this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }

        initUI();
    }

    private void initUI() {

        inboxlistLable = findViewById(R.id.inboxlistLable);

        listView = findViewById(R.id.listView);
        mInboxAdapter = new InboxAdapter(mContext, R.layout.row_inbox, originalList);
        listView.setAdapter(mInboxAdapter);

        // Opening the inbox while online clears the stored unread count first. The badge then
        // shows what getInboxCount returns after the clear, or 0 when that is empty.
        if(NetInfo.isOnline(mContext)){
            PersistentUser.setInboxCount(mContext, "");
            if(PersistentUser.getInboxCount(mContext).equals(""))
                tvNotification.setText("0");
            else
                tvNotification.setText(PersistentUser.getInboxCount(mContext)+"");
        }

        tvNotification.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        } );

        // Offline, only the cached reply is used. An empty cache leaves the list empty, and read
        // failures are swallowed.
        if(NetInfo.isOnline(mContext))
            verifyData();
        else{
            try {
                String resp = readCacheData();
                if(resp != "" && !resp.equals(null))
                    doWithResponse( resp );
                Log.w("response", resp );
            }catch(Exception e){}
        }

        titleText.setText("Inbox");

        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                Inbox inbox = mInboxAdapter.getInbox(position);
                Intent intent = new Intent(InboxActivity.this, ViewReportActivity.class);
                intent.putExtra("inspectionId", inbox.getInspectionId());
                intent.putExtra("schemetitle", inbox.getInspectionTitle());
                startActivity(intent);
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            }
        });
    }


    /**
     * Shows a busy dialog, then posts user_name and offset 0 to the inbox endpoint. The callback
     * dismisses the dialog before looking at the reply, so it closes whether or not the reply
     * parses.
     */
    public void verifyData() {
        mBusyDialog = new BusyDialog(mContext, false, "");
        mBusyDialog.show();

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_name", PersistentUser.getUserName(mContext)+"");
        params.put("offset", "0");

        Log.w("data  ",  PersistentUser.getUserName(mContext));

        try {
            APIHandler.Instance().POST("http://api.example/api/inbox", params, new APIHandler.RequestComplete() {
                @Override
                public void onRequestComplete(int code, String resp) {

                    mBusyDialog.dismis();

                    Log.w("response: --", resp );
                    try {
                        JSONObject jJson = new JSONObject( resp );

                        // A reply with success false carries its message under the key mgs, which
                        // is shown on the UI thread.
                        boolean status = jJson.getBoolean("success");

                        if(status) {

                            // The reply is cached before parsing, and only when success is true,
                            // so the offline path reads the last successful reply.
                            cacheData(resp);
                            doWithResponse( resp );

                        }else {
                            final String msg = jJson.getString("mgs");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    AlertMessage.showMessage(mContext, "", msg);
                                }
                            });

                            Log.w("false", "false");
                        }
                    } catch(Exception e) {
                        Log.w("exception-verify data: ", e.getMessage());
                    }
                }
            });
        } catch(Exception e) {
            // Only failures thrown while starting the request land here; errors while handling the
            // reply are logged by the inner catch.
            AlertMessage.showMessage(mContext, "Error", "Server not found");
        }
    }

    /**
     * Parses the result array into Inbox rows. Each row is handed to the adapter on the UI thread
     * and also appended to originalList. The label shows the reply's count field, not the number
     * of rows parsed. A parse error stops at that row and skips the label update.
     */
    public void doWithResponse(String  resp) {
        try {
            JSONObject jObj         = new JSONObject(resp);
            JSONArray jResult       = jObj.getJSONArray("result");

            for (int i = 0; i < jResult.length(); i++) {

                final Inbox inbox = new Inbox();
                JSONObject object = jResult.getJSONObject(i);

                    // id, inspection_id and read_status are ints in the JSON and are stored as
                    // strings.
                    inbox.setInboxid("" + object.getInt("id"));
                    inbox.setInspectionId("" + object.getInt("inspection_id"));
                    inbox.setInspectionTitle(object.getString("inspection_title"));
                    inbox.setToUserName(object.getString("to_user_name"));
                    inbox.setDateTime(object.getString("date_time"));
                    inbox.setReadStatus(""+object.getInt("read_status"));

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mInboxAdapter.addInbox(inbox);
                        }
                    });
                    originalList.add(inbox);
            }

            inboxlistLable.setText("Inbox (" + jObj.getInt("count") +  ")");
        }
        catch(Exception e) {
            Log.w("Exception in persing:", e.toString());
        }
    }

    /**
     * Stores the inbox reply under the key inbox; write failures are ignored.
     */
    public void cacheData(String data) {

        try{
            CacheThis.writeObject(this, "inbox",  data);
        }catch (Exception e){}
    }
    /**
     * Returns the cached inbox reply, or an empty string when the read or the cast fails.
     */
    public String readCacheData() {
        String data = "";
        try{
            data = (String)CacheThis.readObject(this,"inbox");
        }catch (Exception e){}
        return data;
    }
}
