/*
 * Signs a user in and remembers credentials for later logins. On API 23 and up, the screen is only
 * built once camera, storage and fine-location permissions are granted; onRequestPermissionsResult
 * and onRestart retry until they are. Saved usernames and passwords live in two parallel lists
 * loaded through PersistentUser, and picking a suggested username fills in the password at the
 * same index. A successful login stores the user profile and location access, then replaces this
 * screen with SearchContractActivity.
 */
package com.tm.lged;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.tm.lged.utils.APIHandler;
import com.tm.lged.utils.AlertMessage;
import com.tm.lged.utils.BusyDialog;
import com.tm.lged.utils.NetInfo;
import com.tm.lged.utils.PersistentUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {
    private Context mContext;
    private TextView tvLogin;
    private EditText edtPassword;
    private AutoCompleteTextView edtEmail;
    private CheckBox checkbox_login;
    /**
     * Storage keys for the username and password lists. Both lists are always saved together so
     * their indexes stay aligned.
     */
    public static String KEY_USERNAME = "save_username";
    public static String KEY_PASSWORD = "save_password";
    /**
     * Parallel lists: the password for loginInformation.get(i) is passwordInformation.get(i), an
     * order that every add and set keeps.
     */
    private ArrayList<String> loginInformation = new ArrayList<String>();
    private ArrayList<String> passwordInformation = new ArrayList<String>();

    /**
     * Ties the request in checkallPermission to its handler in onRequestPermissionsResult.
     */
    private final int REQUEST_CODE_ASK_PERMISSIONS_AGENT = 100;
    List<String> permissions = new ArrayList<String>();
    BusyDialog mBusyDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mContext = LoginActivity.this;
        // Below API 23, permissions come with the install, so the UI is built right away.
        if (Build.VERSION.SDK_INT >= 23) {
            checkallPermission();
        } else {
            initUI();
        }
    }

    /**
     * tvLogin stays null until initUI runs, so it tells whether the screen was ever built.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        // back from Settings, where the permissions denied for good may have been granted
        if (tvLogin == null)
            checkallPermission();
    }

    public void initUI() {
        tvLogin = (TextView) findViewById(R.id.tvLogin);
        edtEmail = (AutoCompleteTextView) findViewById(R.id.edtEmail);
        edtPassword = (EditText) findViewById(R.id.edtPassword);
        checkbox_login = (CheckBox) findViewById(R.id.checkbox_login);


        loginInformation.addAll(PersistentUser.loadArray(KEY_USERNAME + "", mContext));
        passwordInformation.addAll(PersistentUser.loadPassword(KEY_PASSWORD + "", mContext));

        Log.w("users ", loginInformation.size() + "");
        Log.w("users ", passwordInformation.size() + "");
        // Suggestions appear after the first typed character.
        edtEmail.setThreshold(1);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, loginInformation);
        edtEmail.setAdapter(adapter);
        edtEmail.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.w("users ", passwordInformation.size() + "");
                // Looks up the chosen name's index in loginInformation and takes the password at
                // that index. A name saved twice resolves to its first position.
                edtPassword.setText(passwordInformation.get(loginInformation.indexOf(parent.getItemAtPosition(position))));

            }
        });


        tvLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NetInfo.isOnline(mContext)) {
                    validate();
                } else {
                    AlertMessage.showMessage(mContext, "Alert", "No Internet Available.");
                }
            }
        });
    }


    /**
     * Collects whichever of the four permissions are not yet granted and requests them all at once
     * under request code 100. With none missing, it builds the UI. The list is cleared first so a
     * repeated call does not request a permission twice.
     */
    public void checkallPermission() {
        permissions.clear();
        // checkSelfPermission and requestPermissions on these classes need API 23, so older
        // platforms return here without building the UI.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1)
            return;
        int cam = mContext.checkSelfPermission("android.permission.CAMERA");
        int read = mContext.checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE");
        int loc = mContext.checkSelfPermission("android.permission.ACCESS_FINE_LOCATION");
        int write = mContext.checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE");
        if (read != PackageManager.PERMISSION_GRANTED)
            permissions.add("android.permission.READ_EXTERNAL_STORAGE");
        if (write != PackageManager.PERMISSION_GRANTED)
            permissions.add("android.permission.WRITE_EXTERNAL_STORAGE");
        if (cam != PackageManager.PERMISSION_GRANTED)
            permissions.add("android.permission.CAMERA");
        if (loc != PackageManager.PERMISSION_GRANTED)
            permissions.add("android.permission.ACCESS_FINE_LOCATION");
        if (!permissions.isEmpty())
            requestPermissions(permissions.toArray(new String[permissions.size()]), REQUEST_CODE_ASK_PERMISSIONS_AGENT);
        else {
            initUI();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS_AGENT:
                // An empty result array, as when the request is interrupted, leaves the UI unbuilt
                // until onRestart asks again.
                if (grantResults.length > 0) {
                    boolean canRun = true;
                    for (int grantResult : grantResults) {
                        if (grantResult != PackageManager.PERMISSION_GRANTED) {
                            canRun = false;
                            break;
                        }
                    }
                    if (canRun) {
                        initUI();
                    } else{
                        // ask again while a denied permission can still be asked; once every denied one
                        // is denied for good, only Settings can grant it
                        boolean canAsk = false;
                        // shouldShowRequestPermissionRationale is false once a permission is
                        // denied with no further prompts. A camera denial that can still be asked
                        // triggers a new request, while only permanent denials lead to the
                        // Settings toast.
                        for (int i = 0; i < grantResults.length; i++) {
                            if (grantResults[i] != PackageManager.PERMISSION_GRANTED && shouldShowRequestPermissionRationale(permissions[i]))
                                canAsk = true;
                        }
                        if (canAsk)
                            checkallPermission();
                        else
                            Toast.makeText(mContext, "Please allow the permissions in Settings", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Only checks that both fields are non-empty before the network call.
     */
    public void validate() {
        if (edtEmail.getText().toString().equals("")) {
            Toast.makeText(mContext, "Please enter your user name ", Toast.LENGTH_SHORT).show();
        } else if (edtPassword.getText().toString().equals("")) {
            Toast.makeText(mContext, "Please enter your password", Toast.LENGTH_SHORT).show();
        } else {
            verifyData();
        }
    }

    public void verifyData() {
        mBusyDialog = new BusyDialog(mContext, false, "");
        mBusyDialog.show();
        HashMap<String, String> mData = new HashMap<>();
        // Credentials are trimmed both before sending and before saving.
        mData.put("email", edtEmail.getText().toString().trim());
        mData.put("password", edtPassword.getText().toString().trim());
        // The device's Firebase messaging token is sent with the login request.
        mData.put("fcm_token", FirebaseInstanceId.getInstance().getToken());


        try {
            APIHandler.Instance().POST("https://api.example/api/login", mData, new APIHandler.RequestComplete() {
                @Override
                public void onRequestComplete(int code, String response) {
                    mBusyDialog.dismis();
                    Log.w("response: --", response);
                    try {
                        JSONObject object = new JSONObject(response);
                        if (object.getBoolean("success")) {
                            // With the remember box ticked, an existing username has its stored
                            // password replaced at the same index, and a new one is appended to
                            // both lists. Either way, both lists are saved in full.
                            if (checkbox_login.isChecked()) {
                                if (checkUserName(edtEmail.getText().toString().trim())) {
                                    passwordInformation.set(loginInformation.indexOf(edtEmail.getText().toString().trim()), edtPassword.getText().toString().trim());
                                    PersistentUser.saveArray(loginInformation, KEY_USERNAME, mContext);
                                    PersistentUser.savePassword(passwordInformation, KEY_PASSWORD, mContext);
                                } else {
                                    loginInformation.add(edtEmail.getText().toString().trim());
                                    passwordInformation.add(edtPassword.getText().toString().trim());
                                    PersistentUser.saveArray(loginInformation, KEY_USERNAME, mContext);
                                    PersistentUser.savePassword(passwordInformation, KEY_PASSWORD, mContext);
                                }
                            }
                            // A reply missing user, UserLocations or any profile field throws
                            // here. It is caught below and shown as a server error, and the user
                            // stays on this screen.
                            JSONObject userInfo = object.getJSONObject("user");
                            JSONArray userLocation = object.getJSONArray("UserLocations");

                            PersistentUser.setLocationAccess(mContext,userLocation.toString());

                            PersistentUser.setUserEmail(mContext, userInfo.getString("email"));
                            PersistentUser.setUserID(mContext, "" + userInfo.getInt("id"));
                            PersistentUser.setUserName(mContext, userInfo.getString("name"));
                            PersistentUser.setDesignationId(mContext, userInfo.getString("designation_id"));
                            PersistentUser.setOfficeId(mContext, userInfo.getString("office_type_id"));
                            PersistentUser.setLogin(mContext);

                            Log.w(PersistentUser.getUserID(mContext) + "",
                                    PersistentUser.getUserEmail(mContext) + PersistentUser.getUserName(mContext) + PersistentUser.isLogged(mContext));


                                Intent intent = new Intent(LoginActivity.this, SearchContractActivity.class);
                                startActivity(intent);
                                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                                // Finishing removes the login screen from the back stack, so
                                // pressing back from the search screen does not return here.
                                finish();

                        } else {
                            final String msg = object.getString("message");
                            ((Activity) mContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    AlertMessage.showMessage(mContext, "", "" + msg);
                                }
                            });
                        }
                    } catch (Exception e) {
                        // Covers replies that cannot be parsed as JSON as well as missing fields.
                        Log.w("exception-verify data: ", e.getMessage());
                        AlertMessage.showMessage(mContext, "Login Error", "Server Error!");
                    }
                }
            });

        } catch (Exception e) {
            AlertMessage.showMessage(mContext, "Error", "Server not found");
        }
    }

    /**
     * Exact, case-sensitive match over the saved usernames; returns false for an empty list.
     */
    public boolean checkUserName(String user) {
        boolean exists = false;
        for (int i = 0; i < loginInformation.size(); i++) {
            if (loginInformation.get(i).equals(user)) {
                exists = true;
                break;
            }
        }
        return exists;
    }

}
