/*
 * Runs the random-inspection screen. It reads cached area and project JSON, fills the division,
 * district, upazila, project and component spinners from it, captures and shrinks a camera photo,
 * and then either hands the selection to SchemeMenuActivity, shares it by email, or posts it as
 * multipart form data. readCacheData feeds doWithAllData, which fills parallel lists: model
 * objects plus the display strings that adapters are built on, so a spinner position indexes the
 * matching model list. Selection callbacks cascade from division to district to upazila and store
 * ids and names in fields that the submit, email and upload paths read later. Saved default ids
 * from PersistentUser are applied once as selections and then cleared. Photo capture runs Camera,
 * then onActivityResult, then compressImage, which leaves imagePath pointing at the compressed
 * JPEG.
 */
package com.tm.lged;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpPost;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.koushikdutta.async.http.body.MultipartFormDataBody;
import com.tm.lged.models.SpinnerComponentList;
import com.tm.lged.models.SpinnerList;
import com.tm.lged.models.SpinnerProjectList;
import com.tm.lged.utils.AlbumStorageDirFactory;
import com.tm.lged.utils.AlertMessage;
import com.tm.lged.utils.BaseAlbumDirFactory;
import com.tm.lged.utils.BusyDialog;
import com.tm.lged.utils.CacheThis;
import com.tm.lged.utils.FroyoAlbumDirFactory;
import com.tm.lged.utils.GetLocationDetails;
import com.tm.lged.utils.LocationAccess;
import com.tm.lged.utils.PersistentUser;
import com.tm.lged.utils.PorterShapeImageView;
import com.tm.lged.utils.ScalingUtilities;
import com.tm.lged.utils.WebUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventReportingActivity extends BaseActivity implements AdapterView.OnItemSelectedListener {

    /**
     * Tapping this arrow rebuilds the component adapter and opens the component dropdown through
     * setSpCompoClick.
     */
    private ImageView arrowCompo;

    private Spinner spDivision;
    private Spinner spDistrict;
    private Spinner spUpazila;
    private Spinner spProject;
    private Spinner spCompo;
    /**
     * Tapping the image opens the photo dialog. After a capture it shows the compressed bitmap
     * decoded from imagePath.
     */
    private PorterShapeImageView im_to_upload;
    private TextView tvSubmit;
    private TextView tvEmail;
    private EditText coments;
    private EditText edRoadCode;

    /**
     * Ids of the current selection. An empty string means nothing has been chosen yet, and "0" is
     * the id of the "Please Select" placeholder rows; gotoSchemeMenu rejects both. Between
     * loadDivisionProject and the first selection callbacks, districtId and upazilaId hold saved
     * defaults waiting to be applied.
     */
    private String divisionId = "";
    private String districtId = "";
    private String upazilaId = "";
    private String projectId = "";
    private String compoId = "";

    /**
     * Display names of the current selection. Only sendEmail reads them, to build the message
     * text.
     */
    private String divisionName = "";
    private String districtName = "";
    private String upazilaName = "";
    private String projectName = "";
    private String compoName = "";


    private Context mContext;
    /**
     * Request codes for startActivityForResult. onActivityResult acts only on REQUEST_CAMERA.
     */
    int SELECT_FILE = 1001;
    int REQUEST_CAMERA = 1000;
    /**
     * Prefix and suffix for the temporary camera file made by createImageFile. createTempFile puts
     * its own random digits between them.
     */
    private static String JPEG_FILE_PREFIX = "";
    private static final String JPEG_FILE_SUFFIX = ".png";
    /**
     * Full-size camera output target. Camera sets it before launching the capture, and
     * onActivityResult reads it back.
     */
    private File file_image = null;

    /**
     * Chosen by API level in onCreate and used by getAlbumDir to find where camera files go.
     */
    AlbumStorageDirFactory mAlbumStorageDirFactory = null;
    /**
     * Path of the compressed photo. It stays empty until a capture succeeds, and the email action
     * refuses to run while it is empty.
     */
    private String imagePath = "";
    private LinearLayout tvFindContract;
    /**
     * Display strings that the spinner adapters are built on. Each is filled in step with its
     * model list below, so index i in one matches index i in the other.
     */
    private ArrayList<String> div = new ArrayList<>();
    private ArrayList<String> dis = new ArrayList<>();
    private ArrayList<String> upa = new ArrayList<>();
    private ArrayList<String> components = new ArrayList<>();
    /**
     * Model lists holding the ids, names and parent codes. divisionList starts with the
     * placeholder row, and projectList starts with an "ALL" row when there is more than one
     * project.
     */
    private ArrayList<SpinnerList> divisionList = new ArrayList<>();
    private ArrayList<SpinnerList> districtList = new ArrayList<>();
    private ArrayList<SpinnerList> upazilaList = new ArrayList<>();
    private ArrayList<SpinnerComponentList> componentList = new ArrayList<>();
    private ArrayList<SpinnerProjectList> projectList = new ArrayList<>();
    private ArrayList<String> projects = new ArrayList<>();
    private boolean saved = false;
    /**
     * Models for the districts currently shown, in spinner order, so a district spinner position
     * indexes this list. getRelatedList appends to it and the division branch of onItemSelected
     * clears it.
     */
    private ArrayList<SpinnerList> tempList = new ArrayList<>(); // for position to id action
    /**
     * Same position-to-model mapping for the upazila spinner. It is rebuilt whenever the district
     * changes.
     */
    private ArrayList<SpinnerList> upazilaTempList = new ArrayList<>(); // for position to id action

    /**
     * Contact details typed into the popup. showPopUP stores them and multipartDataInfo sends
     * them.
     */
    private String popupName = "";
    private String popupEmail = "";
    private String popupPhone = "";

    TextView tvCompo;

    /**
     * Shown while the upload runs and dismissed in the HTTP callback, whatever the outcome.
     */
    BusyDialog mBusyDialog;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState);
        // The layout is inflated into frameLayout supplied by BaseActivity, not set with
        // setContentView.
        getLayoutInflater().inflate(R.layout.activity_event_reporting, frameLayout );
        this.mContext = this;

        // Status bar colouring needs API 21 or later, so older devices keep the default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }

        // The factory picked here decides which directory getAlbumDir returns for camera files.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
        {
            mAlbumStorageDirFactory = new FroyoAlbumDirFactory();
        }
        else
        {
            mAlbumStorageDirFactory = new BaseAlbumDirFactory();
        }

        initUI();
    }

    private void initUI() {
        spDivision = (Spinner)findViewById( R.id.spDivision );
        spDistrict = (Spinner)findViewById( R.id.spDistrict );
        spUpazila = (Spinner)findViewById( R.id.spUpazila );
        spProject = (Spinner)findViewById( R.id.spProject );
        spCompo = (Spinner)findViewById( R.id.spCompo );
        im_to_upload = (PorterShapeImageView)findViewById( R.id.im_to_upload );
        im_to_upload.setOnClickListener(listener);
        tvSubmit = (TextView) findViewById(R.id.tvSubmit);
        tvEmail = (TextView) findViewById(R.id.tvEmail);
        tvSubmit.setOnClickListener(listener);
        tvEmail.setOnClickListener(listener);
        coments = (EditText) findViewById(R.id.coments);
        edRoadCode = (EditText) findViewById(R.id.edRoadCode);
        tvCompo = (TextView) findViewById(R.id.tvCompo);
        arrowCompo = (ImageView) findViewById(R.id.arrowCompo);
        arrowCompo.setOnClickListener(listener);

        // An empty cache string leads to the "No network" alert. A null from readCacheData throws
        // on equals, lands in the empty catch, and shows no alert.
        try {
            String response = readCacheData();
            if (response != "" && !response.equals( null )) {

                doWithAllData( response );
            } else {
                AlertMessage.showMessage(mContext, "", "No network is connected ");
            }
            Log.w("response", response);

        } catch (Exception e) {

        }

        // The position indexes componentList directly because components and componentList are
        // filled in the same loop and in the same order. Choosing an item hides the tvCompo hint.
        spCompo.setOnItemSelectedListener( // Set the spinner item listener
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                        // Get the value selected by the user
                        compoId = componentList.get(position).getComponent_id();
                        compoName = componentList.get(position).getComponent_name();
                        tvCompo.setVisibility(View.GONE);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parentView) {
                    }
                }
        );

        titleText.setText("Random Inspection");
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }


    /**
     * One handler serves four views, dispatched by view id. Unknown ids fall through and do
     * nothing.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.tvEmail:
                    // The email needs an attachment, so it is blocked until a photo has been
                    // captured and compressed.
                    if ( imagePath.equals("")) {
                        AlertMessage.showMessage(mContext,"","Please capture an image ");
                    } else {
                        sendEmail();
                    }
                    break;
                case R.id.im_to_upload:
                    selectImage();
                    break;
                case R.id.tvSubmit:
                    gotoSchemeMenu();
                    break;
                case R.id.arrowCompo:
                    setSpCompoClick();
                    break;
            }
        }
    };

    /**
     * Full-screen translucent dialog that collects the reporter's name, email and phone before
     * uploading. The fields are stored before validation, so they always hold the latest typed
     * values. Checks run in order: name, non-empty email, email format through WebUtil, then
     * phone. Only when all pass is the dialog dismissed and multipartDataInfo started.
     */
    public void showPopUP() {
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent);
        dialog.requestWindowFeature( Window.FEATURE_NO_TITLE);
        dialog.setContentView( R.layout.popup_rand_inspection );
        dialog.setCancelable( true );

        final EditText edtName = (EditText) dialog.findViewById(R.id.edtName);
        final EditText edtEmail = (EditText) dialog.findViewById(R.id.edtEmail);
        final EditText edtPhone = (EditText) dialog.findViewById(R.id.edtMobile);

        TextView tvSubmit = (TextView) dialog.findViewById( R.id.tvSubmit );
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                popupName = edtName.getText().toString().trim();
                popupEmail = edtEmail.getText().toString().trim();
                popupPhone = edtPhone.getText().toString().trim();
                if ( popupName.equals("") ) {
                    Toast.makeText( mContext, "Please enter your name", Toast.LENGTH_SHORT).show();
                } else if ( popupEmail.equals("") ) {
                    Toast.makeText( mContext, "Please enter your email" , Toast.LENGTH_SHORT).show();
                } else if ( ! WebUtil.isValidEmailAddress( popupEmail ) ) {
                    Toast.makeText( mContext, "Please enter a valid email", Toast.LENGTH_SHORT).show();
                } else if ( popupPhone.equals("") ){
                    Toast.makeText( mContext, "Please enter your phone" , Toast.LENGTH_SHORT).show();
                } else {
                    dialog.dismiss();
                    multipartDataInfo();
                }
            }
        });
        dialog.show();
    }

    /**
     * A fresh adapter is built from components on every tap, so it reflects whatever doWithAllData
     * loaded. performClick then opens the dropdown without the user touching the spinner itself.
     */
    public void setSpCompoClick() {
        ArrayAdapter<String>  compoAdapter = new ArrayAdapter<String>(mContext,
                        android.R.layout.simple_spinner_item, components);
        compoAdapter.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item );
        spCompo.setAdapter( compoAdapter );
        spCompo.performClick();
    }

    /**
     * Builds a plain-text share with the selected names and the comment in the body and the
     * compressed photo as a stream extra. The photo is exposed through FileProvider, so the
     * authority, package name plus ".provider", must match a provider declared for this package.
     * If the file is missing or unreadable, the activity shows a toast and finishes.
     * onActivityResult ignores request code 100.
     */
    public void sendEmail(){
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");
        i.putExtra(Intent.EXTRA_SUBJECT, "");
        i.putExtra(Intent.EXTRA_TEXT, "Division: "+divisionName+"\nDistrict: "+districtName+"\nUpazila: "+upazilaName+"\nComponent: "+compoName+"\nProject: "+projectName+"\nComment: "+ coments.getText().toString());
        i.putExtra("exit_on_sent", true);
        File file_compressed = new File( imagePath );
        if ( file_compressed.exists() && file_compressed.canRead()) {
            i.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(mContext, mContext.getApplicationContext().getPackageName() + ".provider", file_compressed));
            startActivityForResult(Intent.createChooser(i, "Send email..."), 100);
        } else {
            Toast.makeText(this, "Attachment Error", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Builds the display list for the district spinner (value 1) or the upazila spinner (value 2).
     * Each child whose bbsCode equals the given parent id is added, and the matching model is
     * appended to tempList or upazilaTempList so positions line up. Example: division id "3" and
     * districts with codes "3", "3", "4". The list size of 3 is over 1, so temp becomes
     * placeholder, "ALL", d1, d2 and tempList becomes placeholder, ALL with id "1", d1, d2.
     * Precondition: spDivision must already have an adapter, because getSelectedItem is
     * dereferenced.
     */
    public ArrayList<String> getRelatedList( ArrayList<SpinnerList> mainList, String bbsCode, int value ) {
        ArrayList<String> temp = new ArrayList<>();
        SpinnerList selectDistrict = new SpinnerList();
        selectDistrict.setEngName("Please Select District");
        selectDistrict.setBbsCode("0");
        selectDistrict.setId("0");
        tempList.add( selectDistrict );

        SpinnerList selectUpazila = new SpinnerList();
        selectUpazila.setEngName("Please Select Upazila");
        selectUpazila.setBbsCode("0");
        selectUpazila.setId("0");
        upazilaTempList.add( selectUpazila );

        // The "ALL" row carries id "1", which gotoSchemeMenu accepts as a real choice because it
        // rejects only "" and "0". Its fields are set only once a division has been chosen.
        SpinnerList selectAny = new SpinnerList();
        if ( !spDivision.getSelectedItem().toString().equals("Please Select Division")) {
              selectAny.setEngName("ALL");
              selectAny.setBbsCode("1");
              selectAny.setId("1");
        }

        // The size test uses the whole unfiltered list, not the number of children that match the
        // parent.
        if ( value == 1) {
            if ( mainList.size()>1 )
                 tempList.add(selectAny);
        } else if ( value == 2) {
            if ( mainList.size()>1 )
                 upazilaTempList.add( selectAny );
        }

        if ( value == 1) {
            temp.add( "Please Select District" );
        }
        if ( value == 2) {
            temp.add( "Please Select Upazila" );
        }
        if ( mainList.size()>1 && !spDivision.getSelectedItem().toString().equals("Please Select Division"))
             temp.add( "ALL" );

        for ( int i=0; i<mainList.size(); i++ ) {
            SpinnerList sl = mainList.get(i);
            if(sl.getBbsCode().equals(bbsCode)){

                temp.add(sl.getEngName());
                if ( value == 1) {
                    tempList.add(sl);
                } else if ( value == 2) {
                    upazilaTempList.add( sl );
                }
            }
        }
        return temp;
    }

    /**
     * Parses the cached JSON, which must contain all five arrays. A missing key or field throws,
     * is caught and logged, and leaves every list filled only up to that point. Divisions,
     * districts and upazilas are filtered by LocationAccess, either all or per id, while projects
     * and components are not filtered. Each model and its display string are added together to
     * keep the parallel lists aligned.
     */
    public void doWithAllData( String response ) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray component_list = jsonObject.getJSONArray("component_list");
            JSONArray division = jsonObject.getJSONArray("division");
            JSONArray district = jsonObject.getJSONArray("district");
            JSONArray upazila = jsonObject.getJSONArray("upazila");
            JSONArray project_list = jsonObject.getJSONArray("project_list");

            // The synthetic "ALL" project has id "0" and is placed first only when there is more
            // than one project. getProjectPosition then falls back to it.
            SpinnerProjectList allProject = new SpinnerProjectList();
            allProject.setId("0");
            allProject.setProject_title("ALL");
            allProject.setCode_part1("ALL");
            allProject.setName("ALL");
            if ( project_list.length() > 1 ) {
                projectList.add(allProject);
                projects.add("ALL");
            }



            // The placeholder division is always row 0 with id "0". getLocationPosition also
            // returns 0 when an id is not found, so an unknown saved id ends on this row.
            SpinnerList sl = new SpinnerList();
            sl.setEngName("Please Select Division");
            sl.setBanName("");
            sl.setBbsCode("0");
            sl.setId("0");
            divisionList.add(sl);
            div.add("Please Select Division");

            for (int i=0; i<division.length(); i++ ) {
                JSONObject jj = division.getJSONObject(i);
                SpinnerList spinnerList = new SpinnerList();
                spinnerList.setId("" + jj.getInt("id"));
                spinnerList.setEngName(jj.getString("eng_name"));
                spinnerList.setBanName(jj.getString("ban_name"));
                spinnerList.setBbsCode(jj.getString("bbscode"));
                if ( LocationAccess.hasAccessAll(mContext) ) {
                    divisionList.add(spinnerList);
                    div.add(jj.getString("eng_name"));
                } else {
                    if ( LocationAccess.isDivisionAccessed(mContext, ""+jj.getInt("id"))) {
                        divisionList.add(spinnerList);
                        div.add(jj.getString("eng_name"));
                    }
                }
            }

            for(int i=0; i<district.length(); i++){
                JSONObject jj = district.getJSONObject(i);
                SpinnerList spinnerList = new SpinnerList();
                spinnerList.setId("" + jj.getInt("id"));
                spinnerList.setEngName(jj.getString("eng_name"));
                spinnerList.setBanName(jj.getString("ban_name"));
                spinnerList.setBbsCode(jj.getString("bbscode"));
                if ( LocationAccess.hasAccessAll(mContext) ) {
                    districtList.add(spinnerList);
                    dis.add( jj.getString("eng_name"));
                } else {
                    if ( LocationAccess.isDistrictAccessed(mContext, ""+jj.getInt("id"))) {
                        districtList.add(spinnerList);
                        dis.add( jj.getString("eng_name"));
                    }
                }
            }
            for(int i=0; i<upazila.length(); i++){
                JSONObject jj = upazila.getJSONObject(i);
                SpinnerList spinnerList = new SpinnerList();
                spinnerList.setId("" + jj.getInt("id"));
                spinnerList.setEngName(jj.getString("eng_name"));
                spinnerList.setBanName(jj.getString("ban_name"));
                spinnerList.setBbsCode(jj.getString("bbscode"));
                if ( LocationAccess.hasAccessAll(mContext) ) {
                    upazilaList.add(spinnerList);
                    upa.add( jj.getString("eng_name") );
                } else {
                    if ( LocationAccess.isUpazilaAccessed(mContext, ""+jj.getInt("id"))) {
                        Log.w("upazila mached", "done");
                        upazilaList.add(spinnerList);
                        upa.add(jj.getString("eng_name"));
                    }
                }
            }
            for(int i=0; i<project_list.length(); i++){
                JSONObject jj = project_list.getJSONObject(i);
                SpinnerProjectList spinnerList = new SpinnerProjectList();
                spinnerList.setId("" + jj.getInt("id"));
                spinnerList.setProject_title(jj.getString("project_title"));
                spinnerList.setCode_part1(jj.getString("code_part1"));
                spinnerList.setName(jj.getString("name"));
                projectList.add(spinnerList);
                projects.add(jj.getString("project_title"));
            }
            Log.w("working "+districtList.size(), "done");

            // When called on the main thread, as it is from initUI, runOnUiThread runs the action
            // at once. The spinners are therefore bound before the components loop below runs.
            // Components are bound later, only when the arrow is tapped.
            this.runOnUiThread(new Runnable() {
                public void run() {
                    loadDivisionProject();
                }
            });
            for(int i=0; i<component_list.length(); i++){
                JSONObject jj = component_list.getJSONObject(i);
                SpinnerComponentList spinnerComponentList = new SpinnerComponentList();
                spinnerComponentList.setComponent_id(""+jj.getInt("id"));
                spinnerComponentList.setComponent_name(jj.getString("name"));
                componentList.add(spinnerComponentList);
                components.add(jj.getString("name"));
            }
            Log.w("working "+districtList.size(), "done");
        } catch (Exception e) {
            Log.w("exception-verify data: ",e.getMessage());
        }
    }


    /**
     * Loads the saved defaults and binds the division and project spinners. A saved division
     * becomes a selection, and divisionId is then cleared, so the selection callback sets it again
     * from the chosen row. districtId and upazilaId are left in place for the cascading callbacks
     * to apply and clear.
     */
    public void loadDivisionProject() {
        divisionId = PersistentUser.getDefaultSearchValue( mContext, "divId" );
        districtId = PersistentUser.getDefaultSearchValue( mContext, "disId" );
        upazilaId = PersistentUser.getDefaultSearchValue( mContext, "upaId" );
        projectId = PersistentUser.getDefaultSearchValue( mContext, "proId" );
        ArrayAdapter<String> diviAdapter = new ArrayAdapter<String>(mContext,
                android.R.layout.simple_spinner_item, div);
        diviAdapter.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item );
        spDivision.setAdapter( diviAdapter );
        // The activity itself is the listener, so the selection callback dispatches on the spinner
        // id in onItemSelected.
        spDivision.setOnItemSelectedListener( this );
        if ( ! divisionId.equals("")) {
            int divi_position = getLocationPosition( divisionList, divisionId );
            spDivision.setSelection( divi_position );
            divisionId = "";
        }

        ArrayAdapter<String>  projectAdapter = new ArrayAdapter<String>(mContext,
                android.R.layout.simple_spinner_item, projects);
        projectAdapter.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item );
        spProject.setAdapter( projectAdapter );

        spProject.setOnItemSelectedListener( this );
        // A saved project is applied the same way. An id that is not found falls back to position
        // 0.
        if ( ! projectId.equals("")) {
            int project_position = getProjectPosition( projectList, projectId );
            spProject.setSelection( project_position );
            projectId = "";
        }


    }

    /**
     * Drives the cascade. A division change rebuilds the district spinner, a district change
     * rebuilds the upazila spinner, and upazila and project changes only record the id and name.
     * Each position indexes the model list that is aligned with the adapter's strings.
     */
    @Override
    public void onItemSelected( AdapterView<?> parent, View view, int position, long id ) {
        int selectedId = parent.getId();
        switch (selectedId) {
            case R.id.spDivision:
                 if ( spDivision.getSelectedItem().toString() == "Please Select Division" ) {
                     ((TextView) parent.getChildAt( 0 )).setTextColor( Color.GRAY );
                 }
                 // Every dependent list is cleared before it is rebuilt, because getRelatedList
                 // only appends. Without this, rows from the previous division would stay in front
                 // of the new ones.
                 tempList.clear();
                 dis.clear();
                 upazilaTempList.clear();
                 upa.clear();
                 divisionId = divisionList.get( position ).getId();
                 divisionName = divisionList.get( position ).getEngName();
                 dis = getRelatedList( districtList, divisionId, 1 );
                ArrayAdapter<String>  districtAdapter = new ArrayAdapter<String>(mContext,
                        android.R.layout.simple_spinner_item, dis);
                districtAdapter.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item );
                spDistrict.setAdapter( districtAdapter );
                spDistrict.setOnItemSelectedListener( this );
                // A pending saved district is selected once and then cleared. Otherwise both child
                // ids are reset, so a new division does not keep a district or upazila from the
                // old one.
                if ( ! districtId.equals("")) {
                    int district_position = getLocationPosition( tempList, districtId );
                    spDistrict.setSelection( district_position );
                    districtId = "";
                } else {
                    districtId = "";
                    upazilaId = "";
                }
                break;
            case R.id.spDistrict:
                if ( spDistrict.getSelectedItem().toString() == "Please Select District" ) {
                    ((TextView) parent.getChildAt( 0 )).setTextColor( Color.GRAY );
                }
                upazilaTempList.clear();
                upa.clear();
                // tempList matches the district adapter row for row, including the placeholder and
                // "ALL" rows.
                districtId = tempList.get( position ).getId();
                districtName = tempList.get( position ).getEngName();
                 upa =  getRelatedList( upazilaList, districtId, 2 );
                ArrayAdapter<String>  upazilaAdapter = new ArrayAdapter<String>(mContext,
                        android.R.layout.simple_spinner_item, upa);
                upazilaAdapter.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item );
                spUpazila.setAdapter( upazilaAdapter );
                spUpazila.setOnItemSelectedListener( this );
                // The saved upazila default is applied the same way as the district default and is
                // then cleared.
                if ( ! upazilaId.equals("")) {
                    int upazila_posion = getLocationPosition( upazilaTempList, upazilaId );
                    spUpazila.setSelection( upazila_posion );
                    upazilaId = "";
                } else {
                    upazilaId = "";
                }
                break;
            case R.id.spUpazila:
                if ( spUpazila.getSelectedItem().toString() == "Please Select Upazila" ) {
                    ((TextView) parent.getChildAt( 0 )).setTextColor( Color.GRAY );
                }
                upazilaId = upazilaTempList.get( position ).getId();
                upazilaName = upazilaTempList.get( position ).getEngName();
                break;
            // projectList and projects share order, including the leading "ALL" row, so one
            // position gives both the id and the title.
            case R.id.spProject:
                projectId = "";
                projectId = projectList.get( position ).getId();
                projectName = projects.get( position );
                break;
            default:
                break;
        }
    }

    /**
     * Linear scan that returns the last index whose id matches, or 0 when none does. In every list
     * passed here, index 0 is the placeholder. Example: ids "0", "5", "7" looked up with "7" give
     * 2.
     */
    public int getLocationPosition( ArrayList<SpinnerList> mainList, String id ) {
        int pos = 0;
        for(int i=0; i<mainList.size(); i++){
            SpinnerList sl = mainList.get(i);
            if(sl.getId().equals(id)){
                pos = i;
            }
        }
        return pos;
    }

    /**
     * Same scan over projects. Position 0 is "ALL" when there are several projects, otherwise the
     * only project.
     */
    public int getProjectPosition( ArrayList<SpinnerProjectList> mainList, String id ) {
        int pos = 0;
        for(int i=0; i<mainList.size(); i++){
            SpinnerProjectList sl = mainList.get(i);

            if(sl.getId().equals(id)){

                pos = i;
            }
        }
        return pos;
    }

    /**
     * Reads the cached object stored under "area" as a String. Any exception, including a failed
     * cast, returns "".
     */
    public String readCacheData() {
        String res = "";
        try {
            res = (String)CacheThis.readObject( this, "area" );
        } catch ( Exception e ) {

        }
        return res;
    }

    @Override
    public void onNothingSelected( AdapterView<?> adapterView ) {

    }

    /**
     * Offers only the entries in items. "Cancel" just closes the dialog.
     */
    private void selectImage() {
        final CharSequence[] items = { "Take Photo", "Cancel" };

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("Upload  Photo");
        builder.setItems( items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick( DialogInterface dialog, int item ) {
                if (items[item].equals("Take Photo")) {
                    Camera();
                }  else if (items[item].equals("Choose from Library")) {
                    Intent intent = new Intent(
                            Intent.ACTION_PICK,
                            android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");
                    startActivityForResult(
                            Intent.createChooser(intent, "Select File"),
                            SELECT_FILE);
                } else if (items[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * Runs only when some app can handle image capture. The camera writes the full-size photo into
     * file_image through a FileProvider content URI, and REQUEST_CAMERA sends the result to
     * onActivityResult.
     */
    public void Camera() {
        Intent takePictureIntent = new Intent( MediaStore.ACTION_IMAGE_CAPTURE );
        if ( takePictureIntent.resolveActivity( getPackageManager() ) != null ) {
            Uri photoURI = null;
            try {
                file_image = this.createImageFile();
                photoURI = FileProvider.getUriForFile(
                        mContext,
                        mContext.getApplicationContext().getPackageName() + ".provider",
                        file_image );
            } catch (IOException ex) {

            }

            if (file_image != null) {
                takePictureIntent.putExtra( MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult( takePictureIntent, REQUEST_CAMERA);
            }
        }
    }

    /**
     * File names follow prefix, then yyyyMMdd_HHmmss, then an underscore, then random digits from
     * createTempFile, then the suffix. createTempFile makes the file at once, so names do not
     * collide.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format( new Date() );
        String imageFileName = JPEG_FILE_PREFIX + timeStamp + "_";
        File albumF = getAlbumDir();
        File imageF = File.createTempFile( imageFileName, JPEG_FILE_SUFFIX, albumF );

        return imageF;
    }

    /**
     * Returns null when external storage is not mounted, or when the directory cannot be created
     * and does not already exist. mkdirs returns false for an existing directory too, which is why
     * exists is checked before giving up.
     */
    private File getAlbumDir() {
        File storageDir = null;

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {

            storageDir = mAlbumStorageDirFactory.getAlbumStorageDir(getString( R.string.app_name ));

            if (storageDir != null) {
                if (! storageDir.mkdirs()) {
                    if (! storageDir.exists()){
                        return null;
                    }
                }
            }

        }

        return storageDir;
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
        super.onActivityResult( requestCode, resultCode, data );
        // Only a successful camera result is handled. A cancelled capture leaves imagePath and the
        // preview unchanged. compressImage writes a new JPEG and returns its path, which becomes
        // imagePath and is decoded again for the preview.
        if ( resultCode == RESULT_OK ) {
            if ( requestCode == REQUEST_CAMERA ) {
                Uri.fromFile( file_image );
                String path = file_image.getAbsolutePath();
                imagePath = ""+compressImage(path);
                Bitmap bitmap = BitmapFactory.decodeFile( ""+imagePath );
                im_to_upload.setImageBitmap( bitmap );
                Log.w("compressed", imagePath);
            }
        }
    }

     /**
      * Decodes the image to fit 200 by 200 and returns the original path when the result is at
      * most 800 pixels on each side. Otherwise it writes a PNG to myTmpDir/tmp.png, overwritten on
      * every call, and returns that path. Any throwable falls back to the original path.
      */
     private String decodeFile( String path ) {
        String strMyImagePath = null;
        try {
            // Part 1: Decode image
            Bitmap unscaledBitmap = ScalingUtilities.decodeFile( path, 200, 200, ScalingUtilities.ScalingLogic.FIT );
            if (unscaledBitmap.getWidth() <= 800 && unscaledBitmap.getHeight() <= 800) {
                unscaledBitmap.recycle();
                return path;
            }
            // Part 2: Scale image
            Bitmap scaledBitmap = ScalingUtilities.createScaledBitmap( unscaledBitmap, 200, 200, ScalingUtilities.ScalingLogic.FIT );
            String extr = Environment.getExternalStorageDirectory().toString();
            File mFolder = new File( extr + "/myTmpDir" );
            if (!mFolder.exists()) {
                mFolder.mkdir();
            }
            String s = "tmp.png";
            File f = new File( mFolder.getAbsolutePath(), s );
            strMyImagePath = f.getAbsolutePath();
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream( f );
                scaledBitmap.compress( Bitmap.CompressFormat.PNG, 70, fos );
                fos.flush();
                fos.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            scaledBitmap.recycle();
        } catch (Throwable e) {
        }
        if ( strMyImagePath == null ) {
            return path;
        }
        return strMyImagePath;
    }


    /**
     * Forwards the selection to SchemeMenuActivity. schemeId and contractId are fixed at "000" and
     * the title at "Random Inspection". The checks run in order, division, district, upazila,
     * component, road code, and the first failure shows an alert and stops navigation. The project
     * is not checked, and an "ALL" row with id "1" passes.
     */
    public void gotoSchemeMenu() {
        Intent next = new Intent( this, SchemeMenuActivity.class );
        next.putExtra("divisionId", divisionId);
        next.putExtra("districtId", districtId);
        next.putExtra("upazilaId", upazilaId);
        next.putExtra("projectId", projectId);
        next.putExtra("schemeId", "000");
        next.putExtra("contractId", "000");
        next.putExtra("schemetitle", "Random Inspection");
        next.putExtra("component_id", compoId);
        String roadCode = edRoadCode.getText().toString();
        next.putExtra("roadCode", roadCode);


        int value = 0;
        if ( divisionId.equals("") || divisionId.equals("0")) {
            AlertMessage.showMessage(mContext, "", "Please select any division");
        } else if ( districtId.equals("") || districtId.equals("0")) {
            AlertMessage.showMessage(mContext, "", "Please select any district");
        } else if ( upazilaId.equals("") || upazilaId.equals("0")) {
            AlertMessage.showMessage(mContext, "", "Please select any upazila");
        } else if ( compoId.equals("")) {
            AlertMessage.showMessage(mContext, "", "Please select any component");
        } else if ( roadCode.equals("")) {
            AlertMessage.showMessage(mContext, "", "Please select any rode code/scheme name");
        } else {
            value = 1;
        }
        if ( value != 0 ) {
            startActivity( next );
            overridePendingTransition( R.anim.pull_in_right, R.anim.push_out_left );
        }
    }

    /**
     * Uploads the report as multipart form data behind a busy dialog. Empty ids are sent as "0".
     * The photo part reads the file at imagePath, and the location parts come from
     * GetLocationDetails at send time.
     */
    public void multipartDataInfo() {
        mBusyDialog = new BusyDialog( mContext, true, "Loading" );
        mBusyDialog.show();
        AsyncHttpPost post = new AsyncHttpPost("http://inspection.example/api/randominspsave");
        post.addHeader("enctype", "multipart/form-data");
        post.addHeader("API_KEY", "YOUR_API_KEY");

        MultipartFormDataBody body = new MultipartFormDataBody();

        if ( divisionId.isEmpty()) {
            divisionId = "0";
        }
        if ( districtId.isEmpty()) {
            districtId = "0";
        }
        if ( upazilaId.isEmpty()) {
            upazilaId = "0";
        }
        if ( compoId.isEmpty()) {
            compoId = "0";
        }
        if ( projectId.isEmpty()) {
            projectId = "0";
        }
        String coment = coments.getText().toString().isEmpty() ? "" : coments.getText().toString();
        if ( divisionId.isEmpty()) {
            divisionId = "0";
        }
        String roadCode = edRoadCode.getText().toString().isEmpty() ? "" : edRoadCode.getText().toString();

        body.addStringPart("div_id", ""+divisionId);
        body.addStringPart("dis_id", ""+districtId);
        body.addStringPart("up_id", ""+upazilaId);
        body.addStringPart("component_id", ""+compoId);
        body.addStringPart("project_id", ""+projectId);
        body.addStringPart("comments", ""+coment);
        body.addStringPart("road_code", ""+roadCode);
        body.addStringPart("name", ""+popupName);
        body.addStringPart("email", ""+popupEmail);
        body.addStringPart("mobile", ""+popupPhone);
        body.addStringPart("loc_name", ""+ GetLocationDetails.getLocation(this));
        body.addStringPart("loc_lat", ""+ GetLocationDetails.getLat(this));
        body.addStringPart("loc_long", ""+ GetLocationDetails.getLong(this));
        body.addFilePart("photo", new File(imagePath));

        post.setBody(body);
        // A failed request or a body that is not JSON ends in the catch and shows the same error.
        // Alerts go through runOnUiThread because the callback may arrive off the main thread.
        // Success opens SearchContractActivity and finishes this screen.
        AsyncHttpClient.getDefaultInstance().executeString(post, new AsyncHttpClient.StringCallback() {
            @Override
            public void onCompleted(Exception e, AsyncHttpResponse source, String result) {
                Log.w("Result................", "are"+result); //result here is the String version of the JSON in the response.body
                mBusyDialog.dismis();
                try {
                    JSONObject jObj = new JSONObject(result);

                    if (jObj.getBoolean("success")) {
                        Intent nextIntent = new Intent(EventReportingActivity.this, SearchContractActivity.class);
                        startActivity( nextIntent );
                        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                        finish();
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AlertMessage.showMessage(mContext, "Error", "Data not inserted. Try again ");
                            }
                        });
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AlertMessage.showMessage(mContext, "Error", "Data not inserted. Try again ");
                        }
                    });
                }

            }
        });
    }

    /**
     * Shrinks a photo to fit within 612 wide by 816 high, keeping its aspect ratio. It reads only
     * the bounds first, picks a sample size so the decode stays small, scales onto an exact-size
     * canvas, applies the EXIF rotation, and writes a JPEG at quality 80. The returned path is new
     * for each call.
     */
    public String compressImage(String filePath) {

        Bitmap scaledBitmap = null;

        BitmapFactory.Options options = new BitmapFactory.Options();

        //      by setting this field as true, the actual bitmap pixels are not loaded in the memory. Just the bounds are loaded. If
        //      you try the use the bitmap here, you will get null.
        options.inJustDecodeBounds = true;
        Bitmap bmp = BitmapFactory.decodeFile( filePath, options );

        int actualHeight = options.outHeight;
        int actualWidth = options.outWidth;

        // max Height and width values of the compressed image is taken as 816x612

        float maxHeight = 816.0f;
        float maxWidth = 612.0f;
        float imgRatio = (float) actualWidth / actualHeight;
        float maxRatio = maxWidth / maxHeight;


        //      width and height values are set maintaining the aspect ratio of the image

        if ( actualHeight > maxHeight || actualWidth > maxWidth ) {
            if ( imgRatio < maxRatio ) {
                imgRatio = maxHeight / actualHeight;
                actualWidth = (int) ( imgRatio * actualWidth );
                actualHeight = (int) maxHeight;
            } else if ( imgRatio > maxRatio ) {
                imgRatio = maxWidth / actualWidth;
                actualHeight = (int) ( imgRatio * actualHeight );
                actualWidth = (int) maxWidth;
            } else {
                actualHeight = (int) maxHeight;
                actualWidth = (int) maxWidth;

            }
        }

        //      setting inSampleSize value allows to load a scaled down version of the original image

        options.inSampleSize = calculateInSampleSize( options, actualWidth, actualHeight );

        //      inJustDecodeBounds set to false to load the actual bitmap
        options.inJustDecodeBounds = false;

        //      this options allow android to claim the bitmap memory if it runs low on memory
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inTempStorage = new byte[16 * 1024];

        try {
            //          load the bitmap from its path
            bmp = BitmapFactory.decodeFile( filePath, options );
        } catch ( OutOfMemoryError exception ) {
            exception.printStackTrace();

        }
        try {
            scaledBitmap = Bitmap.createBitmap( actualWidth, actualHeight, Bitmap.Config.ARGB_8888 );
        } catch ( OutOfMemoryError exception ) {
            exception.printStackTrace();
        }

        // After the full decode, outWidth and outHeight hold the sampled size, so these ratios
        // stretch the sampled bitmap to the exact target. Example: a sample of 5 gives about 652
        // wide, and the ratio is 612/652.
        float ratioX = actualWidth / (float) options.outWidth;
        float ratioY = actualHeight / (float) options.outHeight;
        float middleX = actualWidth / 2.0f;
        float middleY = actualHeight / 2.0f;

        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale( ratioX, ratioY, middleX, middleY );

        Canvas canvas = new Canvas( scaledBitmap );
        canvas.setMatrix( scaleMatrix );
        // The bitmap is drawn so its centre sits on the canvas centre. Scaling about that same
        // centre then makes it cover the canvas exactly.
        canvas.drawBitmap( bmp, middleX - bmp.getWidth() / 2, middleY - bmp.getHeight() / 2, new Paint( Paint.FILTER_BITMAP_FLAG ) );

        //      check the rotation of the image and display it properly
        ExifInterface exif;
        try {
            exif = new ExifInterface( filePath );

            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0 );
            Log.d("EXIF", "Exif: " + orientation);
            Matrix matrix = new Matrix();
            // The standard EXIF orientation values 6, 3 and 8 map to rotations of 90, 180 and 270
            // degrees. Any other value keeps the identity matrix, so the bitmap is copied
            // unrotated. A 90 or 270 rotation swaps the width and height.
            if ( orientation == 6 ) {
                matrix.postRotate( 90 );
                Log.d("EXIF", "Exif: " + orientation);
            }
            else if ( orientation == 3 ) {
                matrix.postRotate( 180 );
                Log.d("EXIF", "Exif: " + orientation);
            }
            else if ( orientation == 8 ) {
                matrix.postRotate( 270 );
                Log.d("EXIF", "Exif: " + orientation);
            }
            scaledBitmap = Bitmap.createBitmap( scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true );
        } catch ( IOException e ) {
            e.printStackTrace();
        }

        FileOutputStream out = null;
        // The filename is returned even when writing fails, so the caller may receive a path with
        // no file behind it.
        String filename = getFilename();
        try {
            out = new FileOutputStream( filename );

        //      write the compressed bitmap at the destination specified by filename.
            scaledBitmap.compress( Bitmap.CompressFormat.JPEG, 80, out );
            out.close();
        } catch ( IOException e ) {
            e.printStackTrace();
        }

        return filename;
    }

    /**
     * Starts from the smaller of the two rounded ratios, so the sampled image stays at least about
     * the target size on one side. It then raises the sample until the pixel count is at most
     * twice the target area. Example: 3264 by 2448 with a 612 by 459 target gives a ratio of 5,
     * and 7990272/25 = 319610 is within the cap of 561816, so 5 is kept. The decoder may still
     * round this to a power of two.
     */
    public int calculateInSampleSize( BitmapFactory.Options options, int reqWidth, int reqHeight ) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if ( height > reqHeight || width > reqWidth ) {
            final int heightRatio = Math.round( (float) height / (float) reqHeight );
            final int widthRatio = Math.round( (float) width / (float) reqWidth );
            inSampleSize = heightRatio < widthRatio? heightRatio : widthRatio;
        }
        final float totalPixels = width * height;

        final float totalReqPixelsCap = reqWidth * reqHeight * 2;

        while ( totalPixels / (inSampleSize*inSampleSize) > totalReqPixelsCap ) {
            inSampleSize++;
        }

        return inSampleSize;
    }

    /**
     * Builds a path under external storage in MyFolder/Images, named by the current time in
     * milliseconds with a .jpg suffix. The directory is created if needed, but the file is not
     * created here. Two calls in the same millisecond produce the same name.
     */
    public String getFilename() {
        File file = new File( Environment.getExternalStorageDirectory().getPath(), "MyFolder/Images" );

        if ( ! file.exists() ) {
            file.mkdirs();
        }

        String uriSting = ( file.getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpg" );
        return uriSting;
    }

}
