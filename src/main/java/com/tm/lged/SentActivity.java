/*
 * Shows the current user's sent inspection reports and opens one in ViewReportActivity when it is
 * tapped. When online, initUI calls verifyData, which posts the user name with offset 0, caches
 * the raw successful reply under "sent" and hands it to doWithResponse. When offline, the cached
 * reply is parsed instead. doWithResponse turns each result entry into a Sent row for the adapter
 * and sets the header from the reply's count.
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

import com.tm.lged.adapters.SentAdapter;
import com.tm.lged.models.Sent;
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

public class SentActivity extends BaseActivity{

    private Context mContext;
    private ListView listView;
    private SentAdapter mSentAdapter;
    /**
     * Passed to the adapter at creation; doWithResponse appends each parsed entry here as well as
     * through addSent.
     */
    private Vector<Sent> originalList = new Vector<Sent>();
    private TextView sentlistLable;

    private String inspectionId="";
    BusyDialog busyDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_sent, frameLayout);
        mContext = SentActivity.this;


        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }



        initUI();

    }

    private void initUI() {
        sentlistLable = (TextView)findViewById(R.id.sentlistLable);
        listView = (ListView)findViewById(R.id.listView);
        mSentAdapter = new SentAdapter(mContext,R.layout.row_sent,originalList);
        listView.setAdapter(mSentAdapter);


        // While online, the stored sent count is reset and the notification badge shows the stored
        // value, or 0 when it is empty.
        if(NetInfo.isOnline(mContext)){
            PersistentUser.setSentCount(mContext, "");
            if (PersistentUser.getSentCount(mContext).equals("")) {
                tvNotification.setText("0");
            } else {
                tvNotification.setText(PersistentUser.getSentCount(mContext) + "");
            }
        }

        // The listener is empty, so taps on the badge have no effect.
        tvNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        if(NetInfo.isOnline(mContext)){
            verifyData();
        }else{
            try{
                // Offline, the last successful reply saved by cacheData is replayed through the
                // same parser; a read error leaves the list empty.
                String data = readCacheData();
                if(data!="" && !data.equals(null) ){
                    doWithResponse(data);
                }
                Log.w("response",data);
            }catch (Exception e){

            }
        }



        titleText.setText("Sent");

        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.pull_in_left,R.anim.push_out_right);
            }
        });





        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
               // The row's inspection id and title are forwarded under the same extra names that
               // SendInspActivity reads.
               Sent sent = mSentAdapter.getSent(i);
                Intent intent = new Intent(SentActivity.this, ViewReportActivity.class);
                intent.putExtra("inspectionId",sent.getInspectionId());
                intent.putExtra("schemetitle",sent.getInspectionTitle());
                startActivity(intent);
                overridePendingTransition(R.anim.pull_in_right,R.anim.push_out_left);
            }
        });

    }



    /**
     * Requests the first page of sent items (offset 0) for the stored user name. Only a reply
     * whose success flag is true is cached, so a failing reply never overwrites the offline copy.
     * On failure, the message under "mgs" is shown on the UI thread.
     */
    public void verifyData(){
        busyDialog = new BusyDialog(mContext,false,"");
        busyDialog.show();
        HashMap<String, String> params = new HashMap<String, String>();

        params.put("user_name", ""+PersistentUser.getUserName(mContext));
        params.put("offset", "0");
        Log.w("data  ", PersistentUser.getUserName(mContext));
        try{
            APIHandler.Instance().POST("https://inspection-portal.example/api/sent", params, new APIHandler.RequestComplete() {
                @Override
                public void onRequestComplete(int statusCode, String responseString) {
                    busyDialog.dismis();
                    Log.w("response: --", responseString);
                    try{
                        JSONObject jsonobj = new JSONObject(responseString);
                        boolean isSucess = jsonobj.getBoolean("success");

                        if(isSucess){
                            cacheData(responseString);
                            doWithResponse(responseString);

                        }else {
                            final String ms = jsonobj.getString("mgs");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    AlertMessage.showMessage(mContext ,"",ms);
                                }
                            });
                            Log.w("false","false");
                        }
                    }catch (Exception e){
                        Log.w("exception-verify data: ", e.getMessage());
                    }
                }
            });
        }catch(Exception e){
            AlertMessage.showMessage(mContext ,"Error","Server not found");
        }

    }

    /**
     * Expects an object with a result array and a count. Numeric ids and read_status are stored as
     * strings, and from_user_name fills the toUserName field. Adapter additions are posted to the
     * UI thread; a parse error stops at the failing entry and skips the header update.
     */
    public void doWithResponse(String response){
        try{
            JSONObject jsonObject = new JSONObject(response);
            JSONArray jsonArray = jsonObject.getJSONArray("result");
            for(int i=0; i<jsonArray.length(); i++){
                final Sent sent = new Sent();
                JSONObject object = jsonArray.getJSONObject(i);
                sent.setSentid(object.getInt("id")+"");
                sent.setInspectionId(object.getInt("inspection_id")+"");
                sent.setInspectionTitle(object.getString("inspection_title"));
                sent.setToUserName(object.getString("from_user_name"));
                sent.setDateTime(object.getString("date_time"));
                sent.setReadStatus(object.getInt("read_status")+"");

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mSentAdapter.addSent(sent);
                    }
                });

                originalList.add(sent);
            }



            // The header takes count from the reply, not the array length; a count of 12 shows
            // "Sent (12)".
            sentlistLable.setText("Sent (" + (jsonObject.getInt("count")) + ")");

        }catch (Exception e){
            Log.w("Exception in persing:",e.toString());
        }
    }

    /**
     * Failures while writing the cache are ignored, so the offline copy may stay at an older
     * reply.
     */
    public void cacheData( String data){
        try {
            CacheThis.writeObject(SentActivity.this,"sent",data);
        }catch (Exception e){

        }
    }

    /**
     * Returns an empty string when reading the cache fails.
     */
    public String readCacheData(){
        String data="";
        try{
            data = (String) CacheThis.readObject(SentActivity.this,"sent");
        }catch (Exception e){

        }
        return data;
    }
}
