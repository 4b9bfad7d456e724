/*
 * Shows the inspection team for a quality inspection and lets the user edit who is included before
 * moving on. On open, initUI clears the static addedTeamList, binds the adapter to it and calls
 * verifyData, which posts the user id and fills both teamList and addedTeamList from the result.
 * When the server returns a team, hideUnhide(true) shows the list and hides manual entry;
 * otherwise the name field and Add button appear so members can be typed in. Removing a row
 * through the adapter callback, adding a typed name and Reload each edit addedTeamList and then
 * call setAdapter to refresh the list and its header.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tm.lged.adapters.AdapterCallback;
import com.tm.lged.adapters.TeamListAdapter;
import com.tm.lged.models.TeamListModel;
import com.tm.lged.utils.APIHandler;
import com.tm.lged.utils.AlertMessage;
import com.tm.lged.utils.BusyDialog;
import com.tm.lged.utils.CustomListView;
import com.tm.lged.utils.PersistentUser;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class QualityInspectionActivity extends BaseActivity {

    private Context mContext;
    private TextView btnAdd;
    private EditText edtRemark;
    private LinearLayout listHeader;
    private LinearLayout tvSend;
    private CustomListView listView;
    private LinearLayout tvReload;
    private TextView tvDate,TvTeamName;
    private ArrayList<TeamListModel> teamList = new ArrayList<>();
    /**
     * Static and wrapped by the adapter; emptied on each opening. teamList keeps the server
     * copy so Reload can restore it.
     */
    public static ArrayList<TeamListModel> addedTeamList = new ArrayList<TeamListModel>();
    TeamListAdapter adapter;
    BusyDialog mBusyDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_quality_inspection, frameLayout);
        mContext = this;

        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }
        initUI();
    }

    private void initUI() {
        titleText.setText("Quality Inspection");
        addedTeamList.clear();
        tvSend=(LinearLayout) findViewById(R.id.tvSend);
        listView=(CustomListView) findViewById(R.id.listView);
        tvReload= (LinearLayout) findViewById(R.id.tvReload);
        btnAdd=(TextView) findViewById(R.id.btnAdd);
        TvTeamName= (TextView) findViewById(R.id.TvTeamName);
        edtRemark= (EditText) findViewById(R.id.edtRemark);
        listHeader= (LinearLayout) findViewById(R.id.listHeader);

        // Rebuilds the edited list from the server copy, discarding removals and typed names; when
        // the server sent no team, teamList is empty and this leaves the list empty.
        tvReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addedTeamList.clear();
                addedTeamList.addAll(teamList);
                setAdapter();


            }
        });

        tvDate = (TextView) findViewById(R.id.tvDate);
        tvDate.setText("Date: " + DamarageYesActivity.getDate());
        // set list adapter
        adapter = new TeamListAdapter(mContext, R.layout.row_team_list, addedTeamList, mAdapterCallback);
        listView.setAdapter(adapter);
        // Send only opens the next screen; no request is made here, and the edited team stays in
        // the static addedTeamList.
        tvSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent i = new Intent(QualityInspectionActivity.this, DamarageYesActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);

            }
        });

        llBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
            }
        });
        verifyData();

        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The trimmed text is added even when empty; a typed member gets designation "N/A"
                // and no id is set on it.
                TeamListModel model = new TeamListModel();
                model.setName(edtRemark.getText().toString().trim());
                model.setDesignation("N/A");
                addedTeamList.add(model);
                setAdapter();
                edtRemark.setText("");

            }
        });
    }



    /**
     * The adapter reports the tapped row's position as value; the row is removed from
     * addedTeamList only, so Reload can bring it back.
     */
    public AdapterCallback mAdapterCallback = new AdapterCallback() {
        @Override
        public void onMethodCallback(int value, int flag) {
            Log.w("cross working", "----");
            addedTeamList.remove(value);
            setAdapter();

        }
    };

    /**
     * true shows the fetched list with Reload and hides manual entry; false hides Reload and the
     * header, sets the team name to "---" and shows the name field and Add button. Both branches
     * end in setAdapter, which sets the header's visibility again from whether addedTeamList is
     * empty, overriding the state set just above.
     */
    public void hideUnhide(boolean showTeam) {

        if (showTeam) {
            tvReload.setVisibility(View.VISIBLE);
            listView.setVisibility(View.VISIBLE);
            listHeader.setVisibility(View.VISIBLE);

            btnAdd.setVisibility(View.GONE);
            edtRemark.setVisibility(View.GONE);
            setAdapter();
        } else {
            tvReload.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            listHeader.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            TvTeamName.setText("---");
            btnAdd.setVisibility(View.VISIBLE);
            edtRemark.setVisibility(View.VISIBLE);
            setAdapter();
        }
    }

    /**
     * Posts the saved user id. On success each result row goes into both lists, then the team name
     * and list are shown on the UI thread; success=false switches to manual entry.
     */
    public void verifyData(){
        mBusyDialog = new BusyDialog(mContext, false, "");
        mBusyDialog.show();
        String URL = "https://inspection-portal.example/api/teamlist";
        HashMap<String, String> hmap = new HashMap<String, String>();
        hmap.put("user_id", "" + PersistentUser.getUserID(mContext));

        try {
            APIHandler.Instance().POST(URL, hmap, new APIHandler.RequestComplete() {
                @Override
                public void onRequestComplete(int result, String response) {
                    mBusyDialog.dismis();
                    Log.w("response: --", response);

                    try {
                        JSONObject mainObject = new JSONObject(response);
                        if (mainObject.getBoolean("success")) {

                            // Requires a numeric count key: without it the parse throws and the
                            // catch below switches to manual entry.
                            mainObject.getInt("count");
                            final String teamName = mainObject.getString("team_name");

                            JSONArray array = mainObject.getJSONArray("result");
                            int count = array.length();

                             /* Process each JSON Node */
                            for (int i = 0; i < count; i++) {

                                TeamListModel member = new TeamListModel();
                                JSONObject jsonNode = array.getJSONObject(i);
                                member.setId(jsonNode.getInt("id"));
                                member.setName(jsonNode.getString("name"));
                                member.setDesignation(jsonNode.getString("designation"));
                                // The same model object goes into both lists, so a change to one
                                // member shows in both, while removing it from addedTeamList
                                // leaves teamList intact.
                                teamList.add(member);
                                addedTeamList.add(member);

                            }

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    TvTeamName.setText(teamName);
                                    hideUnhide(true);

                                }
                            });


                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideUnhide(false);
                                }
                            });

                        }
                    }catch(Exception e){
                        Log.w("exception-verify data: ",e.toString());
                        // As for an unsuccessful response, the screen falls back to manual entry.
                        hideUnhide(false);
                        AlertMessage.showMessage(mContext, "Error", "Server not found");
                    }
                }
            });
        }catch (Exception e){
            AlertMessage.showMessage(mContext, "Error","Server not found");
        }
    }

    /**
     * The header is shown only when rows exist; the adapter is then notified because addedTeamList
     * was changed in place.
     */
    public void setAdapter(){
         if (addedTeamList.size()==0) {
             listHeader.setVisibility(View.GONE);
         } else {
             listHeader.setVisibility(View.VISIBLE);
         }
         adapter.notifyDataSetChanged();
     }

    public void hideKeyboard(Activity context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = context.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(context);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

}
