/*
 * Lets the user build a list of recipients for one inspection report and post that list to the
 * server. onCreate reads the inspection id and scheme title from the launching intent, then initUI
 * wires the views and calls download, which fetches a user list file; getAllData parses it into
 * allUserList and the parallel email list behind the autocomplete box. Recipients come from three
 * paths: an autocomplete pick, a typed address accepted by the unknownUser button, or a user
 * returned by SearchUserActivity. All three append to addedUserList, which the list adapter shows
 * and mAdapterCallback trims. verifyData serialises that list through getJsonData and sends it.
 */
package com.tm.lged;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tm.lged.adapters.AdapterCallback;
import com.tm.lged.adapters.AddedUserListAdapter;
import com.tm.lged.models.UserList;
import com.tm.lged.utils.APIHandler;
import com.tm.lged.utils.AlertMessage;
import com.tm.lged.utils.BusyDialog;
import com.tm.lged.utils.DownloadTextFile;
import com.tm.lged.utils.PersistentUser;
import com.tm.lged.utils.ValidateEmail;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SendInspActivity extends BaseActivity{

    private Context mContext;
    private ImageView AddUser;
    private TextView schemeName;
    private LinearLayout tvSaveFinal;
    private String schemetitle="";
    private String inspectionId="";
    /**
     * Every user parsed from the downloaded file, index-aligned with email: entry i of one
     * describes entry i of the other, which the autocomplete click handler relies on.
     */
    private ArrayList<UserList> allUserList = new ArrayList<UserList>();
    /**
     * Recipients chosen so far; after each change a new adapter is built over this same list, and
     * getJsonData sends it.
     */
    private ArrayList<UserList> addedUserList= new ArrayList<UserList>();
    /**
     * Backs the autocomplete adapter; getAllData adds an empty string when an entry has no Email,
     * so positions stay aligned with allUserList.
     */
    private ArrayList<String> email = new ArrayList<String>();

    AddedUserListAdapter mAdapter;
    private ListView listView;
    private ImageView unknownUser;
    private AutoCompleteTextView edtSearchUser ;

    BusyDialog busyDialog;

    /**
     * Set only when the download callback gets a non-empty path; getUserList reads from it.
     */
    File downloadedFile;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_send_insp, frameLayout);
        mContext = SendInspActivity.this;

        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }

        Intent intent = getIntent();
        // inspectionId goes to the server in verifyData; schemetitle is shown on screen and passed
        // on to SearchUserActivity.
        inspectionId = intent.getStringExtra("inspectionId");
        schemetitle = intent.getStringExtra("schemetitle");
        initUI();

    }

    private void initUI() {
        unknownUser = (ImageView)findViewById(R.id.unknownUser);
        edtSearchUser = (AutoCompleteTextView)findViewById(R.id.edtSearchUser);


        titleText.setText("Send Inspection Report");

        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.pull_in_left,R.anim.push_out_right);
            }
        });

        unknownUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A typed address that passes ValidateEmail becomes a recipient with an empty user
                // name. The address also fills the name, designation and office fields, so the row
                // has text to show.
                String enteredEmail= edtSearchUser.getText().toString().trim();
                if(ValidateEmail.validateEmail(enteredEmail)){
                    UserList mUerList = new UserList();
                    mUerList.setEmail(enteredEmail);
                    mUerList.setUserName("");
                    mUerList.setFullName(enteredEmail);
                    mUerList.setDesignation(enteredEmail);
                    mUerList.setOfficeName(enteredEmail);
                    addedUserList.add(mUerList);
                    // The adapter is detached and a new one is built over the same list, which
                    // forces the view to redraw with the added row.
                    listView.setAdapter(null);
                    mAdapter = new AddedUserListAdapter(mContext,R.layout.row_added_user,addedUserList,mAdapterCallback);
                    listView.setAdapter(mAdapter);
                    edtSearchUser.setText("");
                    hideKeyboard(SendInspActivity.this);

                }
                else{
                    Toast.makeText(mContext, "Invalid Email ", Toast.LENGTH_SHORT).show();
                }


            }
        });

        AddUser = (ImageView)findViewById(R.id.AddUser);
        AddUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SendInspActivity.this, SearchUserActivity.class);
                intent.putExtra("schemetitle",schemetitle);
                // Request code 500 is the one onActivityResult checks before it reads the returned
                // user.
                startActivityForResult(intent, 500);
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            }
        });

        schemeName = (TextView)findViewById(R.id.schemeName);
        schemeName.setText(""+schemetitle);

        listView = (ListView)findViewById(R.id.listView);
        mAdapter = new AddedUserListAdapter(mContext,R.layout.row_added_user,addedUserList,mAdapterCallback);
        listView.setAdapter(mAdapter);

        edtSearchUser.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The dropdown row text is the email, so its position in email gives the matching
                // allUserList entry. The position i counts within the filtered dropdown, not
                // within email.
                String selection = ((TextView)view).getText().toString();
                int index = email.indexOf(selection);
                UserList mUerList = allUserList.get(index);
                addedUserList.add(mUerList);
                listView.setAdapter(null);
                mAdapter = new AddedUserListAdapter(mContext,R.layout.row_added_user,addedUserList,mAdapterCallback);
                listView.setAdapter(mAdapter);
                edtSearchUser.setText("");
                hideKeyboard(SendInspActivity.this);
                Log.w("auto position",""+index);
            }
        });

        // download returns before the file arrives; email is filled later by getAllData, and the
        // adapter below is built over that same list.
        download();
        // A threshold of 1 makes suggestions appear after the first typed character.
        edtSearchUser.setThreshold(1);
        edtSearchUser.setAdapter(new ArrayAdapter<String>(this,android.R.layout.simple_dropdown_item_1line, email));




        tvSaveFinal = (LinearLayout)findViewById(R.id.tvSaveFinal);
        tvSaveFinal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyData();
            }
        });

    }



    /**
     * Called after each recipient is added, and by dispatchTouchEvent when a tap lands outside the
     * focused field.
     */
    public void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);

        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();

        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 500 && resultCode == RESULT_OK) {
            // SearchUserActivity returns the picked user as a serializable extra under "user". It
            // is appended like the other paths and the adapter is rebuilt.
            UserList mUerList = (UserList)data.getSerializableExtra("user");
            addedUserList.add(mUerList);
             mAdapter = new AddedUserListAdapter(mContext,R.layout.row_added_user,addedUserList,mAdapterCallback);
            listView.setAdapter(mAdapter);
            Log.w("user size",""+addedUserList.size());
        }
    }

    public void download(){
        // The dialog stays up until the download callback runs, and it is dismissed there whatever
        // the outcome.
        busyDialog = new BusyDialog(mContext,false,"");
        busyDialog.show();
        // The file URL comes from the stored user settings via APIHandler.serverUrl. The callback
        // treats responseString as the local path of the saved file.
        DownloadTextFile.Instance().Downloadfilefromserver(APIHandler.serverUrl(PersistentUser.getUserFileUrl(mContext)), "user_list.txt",
                new DownloadTextFile.RequestComplete()
                {
                    @Override
                    public void onRequestComplete(int statusCode, String responseString)
                    {
                        Log.w("response","===="+responseString );
                        busyDialog.dismis();

                        // A null or empty response means there is no file, so parsing is skipped
                        // and the autocomplete stays empty.
                        if(responseString != null && !responseString.equals("")){
                            downloadedFile = new File(responseString);
                            getAllData();
                        }
                    }
                });
    }

    /**
     * Parses the downloaded text as a JSON array of user objects, appending one UserList to
     * allUserList and one address to email per element. Any parse failure stops the loop and is
     * only logged; entries already added stay in place.
     */
    public void getAllData(){

        try{
            Log.w("data f= ",""+getUserList());
            JSONArray jsonArray = new JSONArray(getUserList());

            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject jsonObject = jsonArray.getJSONObject(i);
                Log.w("object",jsonObject.toString());

                UserList mUerList = new UserList();

                // Email is read strictly, so a missing key lands in the catch, which still adds an
                // empty entry to keep the two lists aligned. The other fields use optString and
                // become empty strings when absent.
                try{
                    email.add(""+jsonObject.getString("Email"));
                    mUerList.setEmail(jsonObject.getString("Email"));
                }catch (Exception e){
                    email.add("");
                    mUerList.setEmail("");
                }



                mUerList.setUserName(jsonObject.optString("LoginName"));
                mUerList.setFullName(jsonObject.optString("Name"));
                // OfficeTypeId and DesignationId are stored as strings in the office name and
                // designation fields.
                mUerList.setOfficeName(jsonObject.optString("OfficeTypeId"));
                mUerList.setDesignation(jsonObject.optString("DesignationId"));

                allUserList.add(mUerList);

            }

            Log.w("size ==== ",""+email.size());


        }catch (Exception e){
            Log.w("exception sing all data",e.toString());
        }
    }

    /**
     * Posts the inspection id, the stored user name and the recipient list as form parameters. On
     * a true success flag it starts SearchContractActivity in a fresh task, clearing the back
     * stack, and finishes this screen. Otherwise it shows the server's message on the UI thread.
     */
    public void verifyData(){
        busyDialog = new BusyDialog(mContext,false,"");
        busyDialog.show();
        HashMap<String, String> params = new HashMap<String, String>();

        params.put("to_user_name", PersistentUser.getUserName(mContext));

        params.put("inspection_id",""+inspectionId);
        // user_list carries the JSON text from getJsonData, with one object per recipient holding
        // its email and user_name; typed addresses have an empty user_name.
        params.put("user_list",""+getJsonData());

        try{
            APIHandler.Instance().POST("http://inspection-portal.example/api/inspreportsend", params, new APIHandler.RequestComplete() {
                @Override
                public void onRequestComplete(int statusCode, String responseString) {
                    busyDialog.dismis();
                    Log.w("response: --", responseString);
                    // A reply that is not JSON, or that lacks the success key, is only logged; the
                    // busy dialog has already been dismissed by then.
                    try{
                        JSONObject jsonobj = new JSONObject(responseString);
                        boolean isSucess = jsonobj.getBoolean("success");

                        if(isSucess){
                            Intent intent = new Intent(SendInspActivity.this, SearchContractActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
                            finish();
                        }else {

                            final String ms = jsonobj.getString("message");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    AlertMessage.showMessage(mContext ,"",ms);
                                }
                            });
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
     * Builds an object whose users array follows addedUserList in order. With no recipients it
     * returns an object holding an empty users array.
     */
    public String getJsonData(){

        JSONObject mJsonObject = new JSONObject();
        JSONArray mItemsArray = new JSONArray();
        try{


            for(int i=0; i< addedUserList.size(); i++){
                JSONObject jsonObject = new JSONObject();
                UserList mUerList = addedUserList.get(i);
                jsonObject.put("email",mUerList.getEmail());
                jsonObject.put("user_name",mUerList.getUserName());
                mItemsArray.put(jsonObject);

            }

            mJsonObject.put("users", mItemsArray);

            Log.w("itemArray ",""+mItemsArray.length());
        }catch (Exception e){
            Log.w("Excep sing getJsnDat",e.toString());
        }

        Log.w("itemArray ",""+mJsonObject.toString());
        return mJsonObject.toString();
    }

    /**
     * Adapter rows report a removal through this callback with their position, and id is not used.
     * The adapter is then rebuilt over the shortened list.
     */
    public AdapterCallback mAdapterCallback = new AdapterCallback() {
        @Override
        public void onMethodCallback(int position, int id) {
            addedUserList.remove(position);
            listView.setAdapter(null);
            mAdapter = new AddedUserListAdapter(mContext,R.layout.row_added_user,addedUserList,mAdapterCallback);
            listView.setAdapter(mAdapter);
        }
    };

    /**
     * Reads downloadedFile line by line and rejoins the lines with newline characters, so
     * non-empty text ends with one. A missing file gives an empty string and a toast; a read error
     * returns whatever was read before it.
     */
    public String getUserList(){
        String text = "";
        if(downloadedFile.exists()) {
            StringBuilder builder = new StringBuilder();
            try (BufferedReader br = new BufferedReader(new FileReader(downloadedFile))) {
                String line;

                while ((line = br.readLine()) != null) {
                    builder.append(line);
                    builder.append('\n');
                }
            } catch (IOException e) {
            }

            text = builder.toString();
        }else{
            Toast.makeText(mContext,"No file found",Toast.LENGTH_SHORT).show();
        }

        Log.w("result",text);
        return text;
    }
    /**
     * On each touch down outside the bounds of a focused text field, focus is cleared and the
     * keyboard hidden. The event is always passed on to the normal dispatch afterwards.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View view = getCurrentFocus();
            if (view instanceof EditText) {
                Rect outRect = new Rect();
                view.getGlobalVisibleRect(outRect);
                if (!outRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                    Log.d("focus", "touchevent");
                    view.clearFocus();
                    hideKeyboard(this);
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
