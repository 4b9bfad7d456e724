/*
 * Collects a team inspection record: a team picked from a spinner, its members, the inspection
 * kind (first time or follow-up) and a list of defect rows, then saves it to the local cache
 * either as a draft or as a final HTML fragment. onCreate reads the intent extras and calls
 * initUI. initUI wires the listeners, restores a cached draft when the launch type is not 1, and
 * then fills the team spinner from the cached form JSON. Picking a team loads its members. The two
 * radio groups switch llToAddDefect between defectlist and defectlistFollowup, and isFollowup
 * tells the defect popup which of the two lists to edit. Every cache file name is built from
 * inspectionId plus schemeId, or from componentID+roadCode when schemeId is "000".
 */
package com.tm.lged;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tm.lged.models.DefectFollowupListModel;
import com.tm.lged.models.DefectListModel;
import com.tm.lged.models.MemberListModel;
import com.tm.lged.models.MemberListWebModel;
import com.tm.lged.models.SpinnerTeamList;
import com.tm.lged.utils.AlertMessage;
import com.tm.lged.utils.CacheThis;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity lives inside BaseActivity's frame and acts as the team spinner's own item listener,
 * so spinner selections arrive in onItemSelected below.
 */
public class TeamInspectionActivity extends BaseActivity implements AdapterView.OnItemSelectedListener {

    /**
     * These containers are emptied and rebuilt from their backing lists after each change. Each
     * child's position is stored as a string tag and later used as the index into that list.
     */
    private LinearLayout llToAddMembers, llToAddDefect;
    private TextView tvAddMember, tvAddDefect;
    private Spinner spTeamList;
    private EditText editReco, editRema;
    private RelativeLayout rlDefectType, rlDefectList;
    private RadioGroup rgInspType, rgDefectType;
    private Context mContext;
    /**
     * schemeId "000" switches every cache name from the scheme-based form to the
     * componentID+roadCode form. teamID holds the current spinner selection, and during a draft
     * restore it briefly holds the team to preselect.
     */
    private String schemeId="", response="", inspectionId="", formId="", componentID="", roadCode="", teamID="",teamName="";
    private LinearLayout tvSaveFinal, tvDraft;
    /**
     * team holds spinner labels and teamList holds the matching entries at the same index. Index 0
     * of both is the placeholder whose ID is "0".
     */
    private ArrayList<String> team = new ArrayList<String>();
    private ArrayList<SpinnerTeamList> teamList = new ArrayList<SpinnerTeamList>();
    private ArrayList<MemberListModel> memberlist = new ArrayList<MemberListModel>();
    /**
     * defectlist backs first-time inspections and defectlistFollowup backs follow-ups. Both share
     * the llToAddDefect container, and only one of them is shown at a time.
     */
    private ArrayList<DefectListModel> defectlist = new ArrayList<DefectListModel>();
    private ArrayList<DefectFollowupListModel> defectlistFollowup = new ArrayList<DefectFollowupListModel>();
    /**
     * This copy of the follow-up rows is restored from a draft. While isDraft is true it is kept
     * equal to defectlistFollowup after each add, edit or delete, because setDefectFollowList
     * reloads the working list from it.
     */
    private ArrayList<DefectFollowupListModel> draftDefectlistFollowup = new ArrayList<DefectFollowupListModel>();
    /**
     * This stays null until either a restored draft or the server follow-up rows supply a value.
     * Only the follow-up branch of the final HTML uses it.
     */
    private Integer QualityInspectionID;
    /**
     * When true, the defect popup and its buttons work on defectlistFollowup; when false, they
     * work on defectlist.
     */
    private Boolean isFollowup=false;
    private String  Rec="", Rema="";
    /**
     * This is set to true only when type is not 1 and a draft file exists for this inspection key.
     */
    private Boolean isDraft = false;
    private ArrayList<MemberListModel> draftMemberlist = new ArrayList<MemberListModel>();
    /**
     * The two radio fields hold the label text of the most recently checked button in each group.
     * They drive both the saved draft and the final HTML, so the button labels must match the
     * literals compared below.
     */
    private String draftTeamID="", draftRgImpType="", draftRgDefectType="";
    /**
     * Read from the intent with a default of 1. A value of 1 opens an empty form, and any other
     * value triggers a draft restore.
     */
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The form is inflated into the frameLayout that BaseActivity provides, which keeps the
        // parent's title bar and back button.
        getLayoutInflater().inflate(R.layout.activit_team_inspection_from, frameLayout);
        mContext = this;

        // setStatusBarColor exists only from API 21, so older devices keep the default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(this.getResources().getColor(R.color.colorPrimaryDark));
        }
        // Later code calls schemeId.equals without a null check, so the launching intent has to
        // supply schemeId.
        schemeId = getIntent().getStringExtra("schemeId");
        inspectionId = getIntent().getStringExtra("inspectionId");
        formId = getIntent().getStringExtra("formId");
        type = getIntent().getIntExtra("type",1);
        componentID = getIntent().getStringExtra("componentID");
        roadCode = getIntent().getStringExtra("roadCode");

        titleText.setText("Team Inspection");
        // initUI also runs the draft restore and the team list load, so it must come after the
        // extras above have been read.
        initUI();

    }


    private void initUI() {

        spTeamList = (Spinner) findViewById(R.id.spTeamList);
        tvAddMember = (TextView) findViewById(R.id.tvAddMember);
        llToAddMembers = (LinearLayout) findViewById(R.id.llToAddMembers);
        llToAddDefect = (LinearLayout) findViewById(R.id.llToAddDefect);
        rgInspType = (RadioGroup) findViewById(R.id.rgInspType);
        rgDefectType = (RadioGroup) findViewById(R.id.rgDefectType);
        rlDefectType = (RelativeLayout) findViewById(R.id.rlDefectType);
        rlDefectList = (RelativeLayout) findViewById(R.id.rlDefectList);
        tvAddDefect = (TextView) findViewById(R.id.tvAddDefect);

        editReco = (EditText) findViewById(R.id.editReco);
        editRema = (EditText) findViewById(R.id.editRema);
        tvSaveFinal = (LinearLayout) findViewById(R.id.tvSaveFinal);
        tvDraft = (LinearLayout) findViewById(R.id.tvDraft);

        // The back button closes the form without saving anything and plays a slide-out animation.
        llBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
            }
        });

        tvAddMember.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showPopUP_Member();
            }
        });

        tvAddDefect.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Passing -1 tells showPopUP_Defect to add a new row instead of editing an
                // existing one.
                showPopUP_Defect(-1);
            }
        });

        // The check is cleared before the listener is attached so that no callback fires on a -1
        // id. The listener itself is attached before the draft restore, so that restore's check()
        // calls go through this handler.
        rgInspType.clearCheck();
        rgInspType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton checkedRadioButton = (RadioButton) group.findViewById(checkedId);
                // Each branch below compares the button's visible text, so renaming a label in the
                // layout changes which branch runs.
                draftRgImpType = checkedRadioButton.getText().toString();
                if (checkedRadioButton.getText().toString().equals("First time inspection")){
                    rlDefectType.setVisibility(View.VISIBLE);
                    rlDefectList.setVisibility(View.GONE);
                    llToAddDefect.setVisibility(View.GONE);

                    // When switching back to a first-time inspection, the defect list is shown
                    // again only if a defect type was already chosen as "Defect identified".
                    int defectList_checked = rgDefectType.getCheckedRadioButtonId();
                    if (defectList_checked !=-1){

                        RadioButton defecttypetextView = (RadioButton) rgDefectType.findViewById(defectList_checked);
                        if (defecttypetextView.getText().toString().equals("Defect identified")){

                            // The follow-up rows are dropped and isFollowup is cleared so that
                            // later popups edit defectlist.
                            defectlistFollowup.clear();
                            llToAddDefect.removeAllViews();
                            isFollowup=false;
                            setDefectList(defectlist);

                            rlDefectList.setVisibility(View.VISIBLE);
                            llToAddDefect.setVisibility(View.VISIBLE);
                        }else{
                            rlDefectList.setVisibility(View.GONE);
                            llToAddDefect.setVisibility(View.GONE);
                        }
                    }
                }else{
                    // For a follow-up, all three areas are hidden first. setFollowUpList shows the
                    // list area again only if it finds rows.
                    rlDefectType.setVisibility(View.GONE);
                    rlDefectList.setVisibility(View.GONE);
                    llToAddDefect.setVisibility(View.GONE);

                    setFollowUpList();

                }
            }
        });

        rgDefectType.clearCheck();
        rgDefectType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Selecting "Defect identified" discards any in-memory follow-up rows and redraws
                // the first-time defects. Any other choice just hides the list, and defectlist is
                // left unchanged.
                RadioButton checkedRadioButton = (RadioButton) group.findViewById(checkedId);
                draftRgDefectType = checkedRadioButton.getText().toString();
                if (checkedRadioButton.getText().toString().equals("Defect identified")){

                    defectlistFollowup.clear();
                    llToAddDefect.removeAllViews();
                    isFollowup=false;
                    setDefectList(defectlist);

                    rlDefectList.setVisibility(View.VISIBLE);
                    llToAddDefect.setVisibility(View.VISIBLE);
                }else{
                    rlDefectList.setVisibility(View.GONE);
                    llToAddDefect.setVisibility(View.GONE);

                }
            }
        });

        // The checks run in order and only the first one that fails shows a message. The
        // defect-type check applies only to first-time inspections, and the empty-list checks
        // apply only to the matching inspection kind.
        tvSaveFinal.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                int defectType = rgDefectType.getCheckedRadioButtonId();
                int inspType = rgInspType.getCheckedRadioButtonId();


                // "0" is the ID of the placeholder entry, so leaving the spinner on "Please Select
                // Team" fails here.
                if (teamID.equals("") || teamID.equals("0")){
                    AlertMessage.showMessage(mContext, "", "Please select team!");
                }else if (memberlist.size()==0){
                    AlertMessage.showMessage(mContext, "", "Please add member!");
                }
                else if (rgInspType.getCheckedRadioButtonId() == -1){
                 AlertMessage.showMessage(mContext, "", "Please select  first time inspection or follow-up!");
                }
                else if (rgDefectType.getCheckedRadioButtonId() == -1 && inspType==R.id.firstTimeIns){
                    AlertMessage.showMessage(mContext, "", "Please select  defect identified or no defect!");
                }
                else if (inspType==R.id.firstTimeIns && defectType == R.id.defectIdentified && defectlist.size()==0){
                    AlertMessage.showMessage(mContext, "", "Please add defect");
                }
                else if (inspType==R.id.followUp && defectlistFollowup.size()==0){
                    AlertMessage.showMessage(mContext, "", "Please add follow-up");
                }
                else{
                    // The HTML is built and cached, the draft is deleted, and then the caller
                    // receives "type" 1 to mark a final save.
                    allDataConvertToWeb();

                    Intent data = new Intent();
                    data.putExtra("type", 1);
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        });

        // The draft save uses the same validation as the final save but stores JSON, and it
        // reports "type" 0 to the caller.
        tvDraft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                int defectType = rgDefectType.getCheckedRadioButtonId();
                int inspType = rgInspType.getCheckedRadioButtonId();


                if (teamID.equals("") || teamID.equals("0")){
                    AlertMessage.showMessage(mContext, "", "Please select team!");
                }else if (memberlist.size()==0){
                    AlertMessage.showMessage(mContext, "", "Please add member!");
                }
                else if (rgInspType.getCheckedRadioButtonId() == -1){
                    AlertMessage.showMessage(mContext, "", "Please select  first time inspection or follow-up!");
                }
                else if (rgDefectType.getCheckedRadioButtonId() == -1&& rgInspType.getCheckedRadioButtonId()==R.id.firstTimeIns){
                    AlertMessage.showMessage(mContext, "", "Please select  defect identified or no defect!");
                }
                else if (inspType==R.id.firstTimeIns && defectType == R.id.defectIdentified && defectlist.size()==0){
                    AlertMessage.showMessage(mContext, "", "Please add defect");
                }
                else if (inspType==R.id.followUp && defectlistFollowup.size()==0){
                    AlertMessage.showMessage(mContext, "", "Please add follow-up");
                }
                else{
                    cacheDraftIndicator();

                    Intent data = new Intent();
                    data.putExtra("type", 0);
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        });

        // With type 1 no draft is read. Otherwise the draft file is looked up under the same key
        // that cacheDraftIndicator writes.
        if (type==1){
            isDraft=false;
        }else{

            String filename = "";
            if (schemeId.equals("000")){
                // For example, inspectionId "12", componentID "C3" and roadCode "R9" give
                // "draft_team_indication12C3R9". With schemeId "45" the name would be
                // "draft_team_indication1245".
                filename = "draft_team_indication"+inspectionId+componentID+roadCode;
            }else{
                filename = "draft_team_indication"+inspectionId+schemeId;
            }

            boolean exists = CacheThis.fileExists(this,filename);
            if (exists) {
                isDraft=true;
                String draftIndicator = readCacheDataIndicator();
                try {
                    // Each key read throws if it is missing. The catch below logs the error, and
                    // any fields restored before that point keep their values.
                    JSONObject jObject = new JSONObject(draftIndicator);

                    // teamID is set here so that loadTeamList can preselect the team. draftTeamID
                    // keeps the value so addMemberList can use the draft members for that team.
                    teamID = jObject.getString("team_id");
                    draftTeamID = teamID;
                    Gson gsonmember = new Gson();
                    Type membertype = new TypeToken<List<MemberListModel>>() {}.getType();
                    // The member list was stored as a JSON string inside the object, so Gson
                    // decodes it separately with a List type token.
                    draftMemberlist = gsonmember.fromJson(jObject.getString("member_list"), membertype);



                    // check() fires the rgInspType listener at once. For "Follow-up" that listener
                    // calls setFollowUpList, which reads draftDefectlistFollowup, so the list is
                    // loaded before check() is called.
                    if (jObject.getString("rgImpType").equals("First time inspection")){
                        rgInspType.check(R.id.firstTimeIns);
                    }
                    else if (jObject.getString("rgImpType").equals("Follow-up")) {

                        Gson gsonFlList = new Gson();
                        Type typeflList = new TypeToken<List<DefectFollowupListModel>>() {}.getType();
                        draftDefectlistFollowup = gsonFlList.fromJson(jObject.getString("defect_followup_list"), typeflList);
                        rgInspType.check(R.id.followUp);
                    }


                    // check() first runs the rgDefectType listener, which renders the current
                    // defectlist. The saved defect list then replaces defectlist and is rendered
                    // again. A follow-up draft stores an empty defect type, so neither branch runs
                    // for it.
                    if (jObject.getString("rgDefectType").equals("Defect identified")){

                        rgDefectType.check(R.id.defectIdentified);
                        Gson gson = new Gson();
                        Type type = new TypeToken<List<DefectListModel>>() {}.getType();
                        defectlist = gson.fromJson(jObject.getString("defect_list"), type);
                        setDefectList(defectlist);
                    }else if(jObject.getString("rgDefectType").equals("No Defect")){
                        rgDefectType.check(R.id.noDefect);
                    }


                    editReco.setText(jObject.getString("rec"));
                    editRema.setText(jObject.getString("rema"));
                    // This is read last, so if it fails, the team, members, radio choices and
                    // texts are already in place.
                    QualityInspectionID = jObject.getInt("quality_inspection_id");


                } catch (Exception e) {
                    Log.w("exception-verify data: ", e.getMessage());
                }

            }else{
                isDraft=false;
                // When no draft exists, the user sees the message and the activity finishes.
                AlertMessage.showMessageWithFinish(mContext, this, "", "No data found");
            }
        }

        // The cached form JSON is kept in response because setFollowUpList and addMemberList parse
        // it again later.
        response = readCacheData();
        setteamListData(response);
    }

    /**
     * Fills defectlistFollowup either from the restored draft copy or from the cached form's
     * "defict_list" array, then shows it. If no rows are found, the user sees a message and the
     * inspection type is switched back to first time through check(), which runs that radio
     * listener.
     */
    public void setFollowUpList(){

        defectlistFollowup.clear();
        try {

            if (isDraft.equals(true)){

                defectlistFollowup.clear();
                defectlistFollowup.addAll(draftDefectlistFollowup);
                isFollowup=true;
                if (defectlistFollowup.size()==0){
                    AlertMessage.showMessage(mContext, "", "Defect list not found!");
                    // check() runs the rgInspType listener, which moves the screen to the
                    // first-time layout.
                    rgInspType.check(R.id.firstTimeIns);
                }else{
                    setDefectFollowList(defectlistFollowup);
                    rlDefectList.setVisibility(View.VISIBLE);
                    llToAddDefect.setVisibility(View.VISIBLE);
                }

            }else{
                // The cached form JSON is parsed again each time follow-up is selected, and this
                // rebuilds the rows from scratch.
                JSONObject jObject = new JSONObject(response);
                JSONArray jsonArray = jObject.getJSONArray("defict_list");

                if (jsonArray.length()==0){
                    isFollowup=false;
                    AlertMessage.showMessage(mContext, "", "Defect list not found!");
                    rgInspType.check(R.id.firstTimeIns);
                }else{
                    for (int l=0; l<jsonArray.length(); l++) {
                        JSONObject dataObj = jsonArray.getJSONObject(l);
                        DefectFollowupListModel defectFollowupListModel = new DefectFollowupListModel();

                        defectFollowupListModel.setItem_p(dataObj.getString("ITEM"));
                        defectFollowupListModel.setDesign_p(dataObj.getString("DESIGN"));
                        defectFollowupListModel.setField_p(dataObj.getString("FIELD"));
                        // STATUS is stored as a string. Rendering and the HTML treat only "true"
                        // or "1" as rectified.
                        defectFollowupListModel.setSolve(dataObj.getString("STATUS"));
                        // This is overwritten for each row, so the last row's
                        // QUALITY_INSPECTION_ID is the one kept.
                        QualityInspectionID= dataObj.getInt("QUALITY_INSPECTION_ID");

                        defectlistFollowup.add(defectFollowupListModel);
                    }

                    isFollowup=true;
                    setDefectFollowList(defectlistFollowup);
                    rlDefectList.setVisibility(View.VISIBLE);
                    llToAddDefect.setVisibility(View.VISIBLE);
                }
            }


        } catch (Exception e) {
            Log.w("Exception:", e.toString());
        }
    }

    /**
     * Rebuilds the follow-up rows with the recommendation and rectified lines visible. Each row's
     * edit and delete icons carry the row's index as a tag.
     */
    public void setDefectFollowList(ArrayList<DefectFollowupListModel> followupList){

        llToAddDefect.removeAllViews();

        // While a draft is open, the working list is reloaded from the draft copy. Callers update
        // that copy first, so the rows drawn below match the latest edit.
        if (isDraft.equals(true)){
            defectlistFollowup.clear();
            defectlistFollowup.addAll(draftDefectlistFollowup);
        }

        for (int l=0;l<followupList.size();l++){

            DefectFollowupListModel defectfl_pListModel = followupList.get(l);
            LayoutInflater inflater =(LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view;
            // The row is inflated without a parent and then added to llToAddDefect, so its
            // position in the container becomes its list index.
            view = inflater.inflate(R.layout.row_defect_list, null);
            TextView tvItem = (TextView) view.findViewById(R.id.tvItem);
            TextView tvDesign = (TextView) view.findViewById(R.id.tvDesign);
            TextView tvField = (TextView) view.findViewById(R.id.tvField);
            TextView tvRecommendation = (TextView) view.findViewById(R.id.tvRecommendation);
            TextView tvRectified = (TextView) view.findViewById(R.id.tvRectified);
            ImageView  delImg = (ImageView) view.findViewById(R.id.delete);
            ImageView  editImg = (ImageView) view.findViewById(R.id.edit);
            tvRecommendation.setVisibility(View.VISIBLE);
            tvRectified.setVisibility(View.VISIBLE);
            tvItem.setText("Item: "+defectfl_pListModel.getItem_p());
            tvDesign.setText("Design/Spec.: "+defectfl_pListModel.getDesign_p());
            tvField.setText("Fiend/obs.: "+defectfl_pListModel.getField_p());
            tvRecommendation.setText("Recommendation: "+defectfl_pListModel.getComments_p());
            // "true" or "1" shows Yes. Any other value, such as "false" or "0", shows No.
            if (defectfl_pListModel.getSolve().equals("true") || defectfl_pListModel.getSolve().equals("1")){
                tvRectified.setText("Rectified: Yes");
            }else{
                tvRectified.setText("Rectified: No");
            }
            llToAddDefect.addView(view);
            // The container was emptied at the start and rows are added in list order, so the
            // child index equals the list index. For example, the third row gets the tag "2".
            int indx=llToAddDefect.indexOfChild(view);
            view.setTag(Integer.toString(indx));
            editImg.setTag(Integer.toString(indx));
            delImg.setTag(Integer.toString(indx));


            editImg.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // The tag is read at click time, and it opens the popup in edit mode for that
                    // index of defectlistFollowup.
                    int indx =  Integer.parseInt((String) editImg.getTag());
                    showPopUP_Defect(indx);
                }
            });

            delImg.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    final String  delIndxs = (String) delImg.getTag();

                    /*------------------delete message show start----------------------------*/

                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
                    alertDialogBuilder.setTitle("Delete");
                    alertDialogBuilder.setMessage("Do you want to remove this defect?");
                    alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
                    alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            int  delIndx =Integer.parseInt(delIndxs);
                            // Removing an item shifts the later items down by one. The full redraw
                            // below gives every row a new tag, so the remaining indexes stay
                            // correct.
                            defectlistFollowup.remove(delIndx);

                            // The draft copy is synced before the redraw because
                            // setDefectFollowList reloads the working list from it.
                            if (isDraft){
                                draftDefectlistFollowup.clear();
                                draftDefectlistFollowup.addAll(defectlistFollowup);
                            }
                            setDefectFollowList(defectlistFollowup);
                        }
                    });
                    alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    alertDialogBuilder.show();
                    /*------------------delete message show end----------------------------*/
                }
            });
        }
    }

    /**
     * Rebuilds the first-time defect rows, hiding the recommendation and rectified lines. The
     * index tags work the same way as in setDefectFollowList.
     */
    public void setDefectList(ArrayList<DefectListModel> dfList){

        llToAddDefect.removeAllViews();
        for (int l=0;l<dfList.size();l++){

            DefectListModel dfListModel = dfList.get(l);
            LayoutInflater inflater =(LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view;
            view = inflater.inflate(R.layout.row_defect_list, null);
            TextView tvItem = (TextView) view.findViewById(R.id.tvItem);
            TextView tvDesign = (TextView) view.findViewById(R.id.tvDesign);
            TextView tvField = (TextView) view.findViewById(R.id.tvField);
            TextView tvRecommendation = (TextView) view.findViewById(R.id.tvRecommendation);
            TextView tvRectified = (TextView) view.findViewById(R.id.tvRectified);
            ImageView  delImg = (ImageView) view.findViewById(R.id.delete);
            ImageView  editImg = (ImageView) view.findViewById(R.id.edit);
            // First-time defects only have item, design and field, so the two follow-up lines are
            // hidden.
            tvRecommendation.setVisibility(View.GONE);
            tvRectified.setVisibility(View.GONE);
            tvItem.setText("Item: "+dfListModel.getItem());
            tvDesign.setText("Design/Spec.: "+dfListModel.getDesign());
            tvField.setText("Fiend/obs.: "+dfListModel.getField());

            llToAddDefect.addView(view);
            int indx=llToAddDefect.indexOfChild(view);
            view.setTag(Integer.toString(indx));
            editImg.setTag(Integer.toString(indx));
            delImg.setTag(Integer.toString(indx));


            editImg.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    int indx =  Integer.parseInt((String) editImg.getTag());
                    showPopUP_Defect(indx);
                }
            });

            delImg.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    final String  delIndxs = (String) delImg.getTag();

                    /*------------------delete message show start----------------------------*/

                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
                    alertDialogBuilder.setTitle("Delete");
                    alertDialogBuilder.setMessage("Do you want to remove this defect?");
                    alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
                    alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            int  delIndx =Integer.parseInt(delIndxs);
                            // After the removal the list is redrawn so the tags match the new
                            // positions. For example, deleting index 1 of three rows leaves tags
                            // "0" and "1".
                            defectlist.remove(delIndx);
                            setDefectList(defectlist);
                        }
                    });
                    alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    alertDialogBuilder.show();
                    /*------------------delete message show end----------------------------*/
                }
            });
        }
    }
//******************Cache Section start**********************************
public void cacheDraftIndicator() {
    // Saves the current form as a JSON draft. The three lists are stored as nested JSON strings,
    // which is the form initUI decodes them from. After the draft file is written, a "true" marker
    // is stored through the String overload. Any exception is swallowed.
    try {

        Gson gson = new Gson();
        String memberList_str = gson.toJson(memberlist); // Serialization
        String defectList_str = gson.toJson(defectlist); // Serialization
        String defectFLList_str = gson.toJson(defectlistFollowup); // Serialization


        JSONObject jObject = new JSONObject();
        try {

            jObject.put("team_id", teamID);
            jObject.put("member_list", memberList_str);
            jObject.put("defect_list", defectList_str);
            jObject.put("defect_followup_list", defectFLList_str);
            jObject.put("rgImpType", draftRgImpType);
            // A follow-up stores an empty defect type so that a restore does not check a
            // defect-type button.
            if (draftRgImpType.equals("Follow-up")) {
                jObject.put("rgDefectType", "");
            }else {
                jObject.put("rgDefectType", draftRgDefectType);
            }
            jObject.put("rec", editReco.getText().toString());
            jObject.put("rema", editRema.getText().toString());
            jObject.put("quality_inspection_id", QualityInspectionID);
            // is_followup is written to the draft, but the restore in initUI does not read it
            // back.
            jObject.put("is_followup", isFollowup);

            String response_str = jObject.toString();
            String filename = "";
            if (schemeId.equals("000")){
                filename = "draft_team_indication"+inspectionId+componentID+roadCode;
                CacheThis.writeObject(TeamInspectionActivity.this, filename, response_str);
            }else {
                filename = "draft_team_indication"+inspectionId+schemeId;
                CacheThis.writeObject(TeamInspectionActivity.this, filename, response_str);
            }

            // This calls the one-argument overload, which writes the draft colour marker and not
            // another draft.
            cacheDraftIndicator("true");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    } catch (Exception e) {
    }
}

/**
 * Builds the final record as HTML by joining the team_inspection_N string resources, filled with
 * the form values. User text goes through htmlEncode, and the lists are embedded as Gson JSON. The
 * result is cached, and then the final marker is written and the draft deleted.
 */
public void allDataConvertToWeb() {



    String inspType = "";

    ArrayList<MemberListWebModel> memberWebList = new ArrayList<MemberListWebModel>();
    Gson gsonall = new Gson();
    String defectList_str = gsonall.toJson(defectlist); // Serialization
    String defectFLList_str = gsonall.toJson(defectlistFollowup); // Serialization

    // Any text other than "First time inspection" maps to follow_up. The save validation makes
    // sure one of the two buttons is checked.
    if (draftRgImpType.equals("First time inspection")) {
        inspType = "first_time_inspection";
    }else {
        inspType = "follow_up";
    }


    String defectType = "";
    // Any text other than "Defect identified" maps to no_defect. The follow-up branches below do
    // not use this value.
    if (draftRgDefectType.equals("Defect identified")) {
        defectType = "defect_identify";
    }else {
        defectType = "no_defect";
    }

    String html = "";
    // String.format still reads % sequences even when no arguments are given, so a literal percent
    // sign in these resources must be written as %%.
    html = html +String.format(getString(R.string.team_inspection_1));
    html = html +String.format(getString(R.string.team_inspection_2),TextUtils.htmlEncode(teamName));
    html = html +String.format(getString(R.string.team_inspection_3));

    String memberType = "";

    for (int l = 0; l < memberlist.size(); l++) {
        MemberListWebModel memListWebModel = new MemberListWebModel();

        // A CONVENOR value of 1 is labelled "Convenor", and any other value is labelled "Member".
        // The same label goes into both the web model and the HTML row.
        if (memberlist.get(l).getCONVENOR().equals(1)) {
            memberType = "Convenor";
        }else{
            memberType = "Member";
        }
        memListWebModel.setConvenar(memberType);
        memListWebModel.setName(memberlist.get(l).getNAME());
        memListWebModel.setDesignation(memberlist.get(l).getDESIGNATION());
        memListWebModel.setProjectOffice(memberlist.get(l).getOFFICE_NAME());
        memberWebList.add(memListWebModel);

        html = html +String.format(getString(R.string.team_inspection_4),memberType,TextUtils.htmlEncode(memberlist.get(l).getNAME()),TextUtils.htmlEncode(memberlist.get(l).getDESIGNATION()),TextUtils.htmlEncode(memberlist.get(l).getOFFICE_NAME()));

    }
    // The JSON is built from the web models, so it carries the convenor label, name, designation
    // and office, but not the member IDs.
    String memberList_str = gsonall.toJson(memberWebList); // Serialization

    html = html +String.format(getString(R.string.team_inspection_5));
    html = html +String.format(getString(R.string.team_inspection_6),draftRgImpType);

    // A follow-up gets an empty defect-type text and an empty placeholder div instead of the
    // first-time defect table.
    if (inspType.equals("follow_up")) {
        html = html + String.format(getString(R.string.team_inspection_7), "");
    }else{
        html = html + String.format(getString(R.string.team_inspection_7), draftRgDefectType);
    }

    if (inspType.equals("follow_up")) {
        html =html+"<div class=\"form-group\" id=\"l_defect_list\"></div>";

    }else{
        html = html + String.format(getString(R.string.team_inspection_8));

        // One row template is added per first-time defect, with each of the three fields
        // HTML-encoded.
        for (int l=0;l<defectlist.size();l++){
            html = html + String.format(getString(R.string.team_inspection_9),TextUtils.htmlEncode(defectlist.get(l).getItem()),TextUtils.htmlEncode(defectlist.get(l).getDesign()),TextUtils.htmlEncode(defectlist.get(l).getField()));
        }
        html = html +String.format(getString(R.string.team_inspection_10));
    }



    // A follow-up gets the follow-up table, and a first-time inspection gets an empty placeholder
    // div in its place.
    if (inspType.equals("follow_up")) {

        html = html +String.format(getString(R.string.team_inspection_11_1));

        for (int i=0;i<defectlistFollowup.size();i++){
            String chkbox="No";
            // Matching the screen, "true" or "1" becomes "Yes", and anything else is "No".
            if (defectlistFollowup.get(i).getSolve().equals("true") || defectlistFollowup.get(i).getSolve().equals("1")){
                chkbox="Yes";
            }
            html = html +String.format(getString(R.string.team_inspection_11_2),TextUtils.htmlEncode(defectlistFollowup.get(i).getItem_p()),TextUtils.htmlEncode(defectlistFollowup.get(i).getDesign_p()),TextUtils.htmlEncode(defectlistFollowup.get(i).getField_p()),chkbox,TextUtils.htmlEncode(defectlistFollowup.get(i).getComments_p()));

        }
        html = html +String.format(getString(R.string.team_inspection_11_3));
    }else{
        html =html+"<div class=\"form-group\" id=\"l_defect_list_p\"></div>";
    }


    // The recommendation and remarks are written here for display and again into templates 19 and
    // 20 below.
    html = html +String.format(getString(R.string.team_inspection_12),TextUtils.htmlEncode(editReco.getText().toString()),TextUtils.htmlEncode(editRema.getText().toString()));
    html = html +String.format(getString(R.string.team_inspection_13),teamID);
    // The member JSON is inserted without HTML encoding.
    html = html +String.format(getString(R.string.team_inspection_14),memberList_str);
    html = html +String.format(getString(R.string.team_inspection_15),inspType);

    // Follow-ups leave slots 16 and 17 empty and put the follow-up JSON in slot 18. First-time
    // inspections fill 16 and 17 and leave 18 empty.
    if (inspType.equals("follow_up")) {
        html = html + String.format(getString(R.string.team_inspection_16), "");
        html = html + String.format(getString(R.string.team_inspection_17), "");
    }else{
        html = html + String.format(getString(R.string.team_inspection_16), defectType);
        html = html + String.format(getString(R.string.team_inspection_17), defectList_str);
    }
    if (inspType.equals("follow_up")) {
        html = html + String.format(getString(R.string.team_inspection_18), defectFLList_str);
    }else{
        html = html + String.format(getString(R.string.team_inspection_18), "");
    }
    html = html +String.format(getString(R.string.team_inspection_19),TextUtils.htmlEncode(editReco.getText().toString()));
    html = html +String.format(getString(R.string.team_inspection_20),TextUtils.htmlEncode(editRema.getText().toString()));

    // Only follow-ups send the stored QualityInspectionID. First-time inspections send "0".
    if (inspType.equals("follow_up")) {
        html = html + String.format(getString(R.string.team_inspection_21),QualityInspectionID.toString());
    }else{
        html = html + String.format(getString(R.string.team_inspection_21),"0");
    }
    html = html +String.format(getString(R.string.team_inspection_22));

    Log.w("========= html=====",html);

    // The HTML is written first. The final marker call then also deletes the draft file.
    cacheFinalDataWEB(html);
    cacheFinalIndicator("true");
}

    /**
     * Writes a small marker value. Unlike the draft data file, the name has no inspectionId, e.g.
     * "draft_inspection_color45". Errors are ignored.
     */
    public void cacheDraftIndicator(String color) {
        try {

            String filename = "";
            if (schemeId.equals("000")){
                filename = "draft_inspection_color"+componentID+roadCode;
                CacheThis.writeObject(TeamInspectionActivity.this, filename, color);
            }else {
                filename = "draft_inspection_color"+schemeId;
                CacheThis.writeObject(TeamInspectionActivity.this, filename, color);
            }

        } catch (Exception e) {

        }
    }
    /**
     * Writes the final marker and deletes the draft JSON for this inspection. A later launch with
     * a non-1 type then finds no draft and shows "No data found".
     */
    public void cacheFinalIndicator(String color) {
        try {

            String filename = "";
            if (schemeId.equals("000")){
                filename = "final_inspection_color"+componentID+roadCode;
                CacheThis.writeObject(TeamInspectionActivity.this, filename, color);

                String filenamedraft = "draft_team_indication"+inspectionId+componentID+roadCode;
                CacheThis.deleteCache(mContext,filenamedraft);
            }else {
                filename = "final_inspection_color"+schemeId;
                CacheThis.writeObject(TeamInspectionActivity.this, filename, color);

                String filenamedraft = "draft_team_indication"+inspectionId+schemeId;
                CacheThis.deleteCache(mContext,filenamedraft);
            }

        } catch (Exception e) {

        }
    }

    /**
     * Reads the draft JSON under the same name that cacheDraftIndicator writes. If the read fails
     * it returns "", and the JSONObject parse in initUI then throws and is logged.
     */
    public String readCacheDataIndicator() {

        String cache = "";
        try {
            if (schemeId.equals("000")){
                cache = (String) CacheThis.readObject(this, "draft_team_indication"+inspectionId+componentID+roadCode);
            }else {
                cache = (String) CacheThis.readObject(this, "draft_team_indication"+inspectionId+schemeId);
            }
        } catch (Exception e) {
            // will catch here even when there's no or error in file reading
        }

        return cache;
    }

    /**
     * Stores the finished HTML under "final_inspection_web" plus the same inspection key used for
     * the draft. Write failures are ignored.
     */
    public void cacheFinalDataWEB(String html) {
        try {

            String filename = "";
            if (schemeId.equals("000")){
                filename = "final_inspection_web"+inspectionId+componentID+roadCode;
                CacheThis.writeObject(TeamInspectionActivity.this, filename, html);
            }else {
                filename = "final_inspection_web"+inspectionId+schemeId;
                CacheThis.writeObject(TeamInspectionActivity.this, filename, html);
            }

        } catch (Exception e) {

        }
    }
//******************Cache Section end**********************************




    public void setteamListData(String response) {
        // Fills the parallel spinner lists from "team_list". The placeholder goes in first with ID
        // "0", which the save checks reject. The lists are appended to, not cleared, and a parse
        // failure leaves them as far as they got.
        try {
            JSONObject jObject = new JSONObject(response);
            JSONArray jsonArray = jObject.getJSONArray("team_list");

            SpinnerTeamList nullspList = new SpinnerTeamList();
            nullspList.setTEAM_NAME("Please Select Team");
            nullspList.setID("0");
            teamList.add(nullspList);
            team.add("Please Select Team");

            for (int l=0; l<jsonArray.length(); l++) {
                JSONObject jObjectData = jsonArray.getJSONObject(l);
                SpinnerTeamList teamItem = new SpinnerTeamList();
                // The numeric ID is turned into a string so it can be compared with teamID and
                // with the TEAM_ID strings of members.
                teamItem.setID(jObjectData.getInt("ID")+"");
                teamItem.setTEAM_NAME(jObjectData.getString("TEAM_NAME"));
                teamList.add(teamItem);
                team.add(jObjectData.getString("TEAM_NAME"));

            }

            // initUI runs on the UI thread, so runOnUiThread runs loadTeamList immediately instead
            // of queueing it.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadTeamList(); //this method will be running on UI thread

                }
            });

        } catch (Exception e) {
            Log.w("exception-verify data: ", e.getMessage());
        }
    }

    /**
     * Attaches the labels to the spinner. When a restored teamID is set, it selects that team's
     * position and then clears teamID. teamID is set again when onItemSelected reports the
     * selection.
     */
    public void loadTeamList() {
        ArrayAdapter adapter = new ArrayAdapter(mContext, android.R.layout.simple_spinner_item, team);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spTeamList.setAdapter(adapter);
        spTeamList.setOnItemSelectedListener(this);
        if (!teamID.equals("")){
            // If the ID is not in the list, this returns 0, which is the placeholder.
            int pos =  getLocationPosition(teamList, teamID);
            spTeamList.setSelection(pos);
            teamID = "";
        }

    }

    /**
     * Each selection, including the restored preselection, clears memberlist and reloads it.
     * Members added by hand are lost when the team changes.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
        if (adapterView.getId() == R.id.spTeamList) {
            //--******************different color for the placeholder item-- start************
            if (spTeamList.getSelectedItem().toString() == "Please Select Team") {
                ((TextView) adapterView.getChildAt(0)).setTextColor(Color.GRAY);
            }
            //--******************different color for the placeholder item-- end************

            teamID = teamList.get(position).getID();
            // teamName is used only in the final HTML header.
            teamName = teamList.get(position).getTEAM_NAME();
            memberlist.clear();
            addMemberList(teamID);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * Uses the draft members only when a draft is open and the team matches the draft's team.
     * Otherwise it keeps rows of "team_member_list" whose TEAM_ID string equals teamId, for
     * example every row with "7" when teamId is "7".
     */
    public void addMemberList(String teamId) {
        try {

            if (isDraft.equals(true) && draftTeamID.equals(teamId)) {
                memberlist.addAll(draftMemberlist);
            }else {

                JSONObject jObject = new JSONObject(response);
                JSONArray jsonArray = jObject.getJSONArray("team_member_list");
                for (int l = 0; l < jsonArray.length(); l++) {

                    JSONObject dataObj = jsonArray.getJSONObject(l);
                    MemberListModel memListModel = new MemberListModel();
                    // getString turns a numeric TEAM_ID into text, so numeric and string IDs both
                    // compare as text.
                    if (dataObj.getString("TEAM_ID").equals(teamId)) {

                        memListModel.setID(dataObj.getInt("ID"));
                        memListModel.setTEAM_ID(dataObj.getString("TEAM_ID"));
                        memListModel.setNAME(dataObj.getString("NAME"));
                        memListModel.setDESIGNATION(dataObj.getString("DESIGNATION"));
                        memListModel.setSSO_LOGIN_ID(dataObj.getString("SSO_LOGIN_ID"));
                        memListModel.setCONVENOR(dataObj.getInt("CONVENOR"));
                        memListModel.setOFFICE_NAME(dataObj.getString("OFFICE_NAME"));
                        memberlist.add(memListModel);
                    }
                }
            }

            // Rows are added to the current memberlist, which onItemSelected has just cleared.
            setMemberList(memberlist);

        } catch (Exception e) {
            Log.w("Exception:", e.toString());
        }
    }

    /**
     * Redraws the member rows. Tapping any row asks to remove that member, and the row's tag gives
     * its index.
     */
    public void setMemberList(ArrayList<MemberListModel> membersList){

        llToAddMembers.removeAllViews();
        for (int l=0;l<membersList.size();l++){

            MemberListModel memberListModel = membersList.get(l);
            LayoutInflater inflater =(LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view;
            view = inflater.inflate(R.layout.row_member_list, null);
            TextView tvType = (TextView) view.findViewById(R.id.memberType);
            TextView tvName = (TextView) view.findViewById(R.id.memberName);
            TextView tvDesignation = (TextView) view.findViewById(R.id.memberDesignation);
            TextView tvOffice = (TextView) view.findViewById(R.id.memberOffice);

            // Only a CONVENOR value of 1 shows "Convenor". The add-member popup stores 1 or 0 to
            // match.
            if (memberListModel.getCONVENOR().equals(1)){
                tvType.setText("Type: "+"Convenor");
            }else {
                tvType.setText("Type: "+"Member");
            }

            tvName.setText("Name: "+memberListModel.getNAME());
            tvDesignation.setText("Designation: "+memberListModel.getDESIGNATION());
            tvOffice.setText("Office: "+memberListModel.getOFFICE_NAME());

            llToAddMembers.addView(view);
            int indx=llToAddMembers.indexOfChild(view);
            view.setTag(Integer.toString(indx));

            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    final String  delIndxs = (String) v.getTag();

                    /*------------------delete message show start----------------------------*/

                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
                    alertDialogBuilder.setTitle("Delete");
                    alertDialogBuilder.setMessage("Do you want to remove this member?");
                    alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
                    alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            int  delIndx =Integer.parseInt(delIndxs);

                            // After removing by index, the full redraw renumbers the tags so they
                            // match the shortened list.
                            memberlist.remove(delIndx);
                            setMemberList(memberlist);

                        }
                    });
                    alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    alertDialogBuilder.show();

                    /*------------------delete message show end----------------------------*/
                }
            });
        }
    }

    /**
     * Opens a full-screen translucent dialog to add a member by hand. The member gets the current
     * teamID, a convenor flag of 1 or 0 from the type spinner, and no ID or login ID.
     */
    public void showPopUP_Member() {
        final Dialog dialog = new Dialog(TeamInspectionActivity.this, android.R.style.Theme_Translucent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.popup_add_member);
        dialog.setCancelable(true);

        ImageView btnCross = (ImageView) dialog.findViewById(R.id.btnCross);
        final TextView etName = (TextView) dialog.findViewById(R.id.etName);
        final TextView etDesignation = (TextView) dialog.findViewById(R.id.etDesignation);
        final TextView etOffice = (TextView) dialog.findViewById(R.id.etOffice);
        TextView tvAdd = (TextView) dialog.findViewById(R.id.tvadd);


        // ***********************member type spinner start**************************//
        final String[]mType ={"Convenor", "Member"};
        final Spinner spMemberType = (Spinner) dialog.findViewById(R.id.spMemberType);
        ArrayAdapter adapterMemberType = new ArrayAdapter(TeamInspectionActivity.this, android.R.layout.simple_spinner_item, mType);
        adapterMemberType.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spMemberType.setAdapter(adapterMemberType);
        // ***********************member type spinner end**************************//


        tvAdd.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // The spinner's array order puts "Convenor" first, so that is the default choice.
                String memType = String.valueOf( spMemberType.getSelectedItem());
                MemberListModel memListModel = new MemberListModel();

                memListModel.setTEAM_ID(teamID);
                memListModel.setNAME(etName.getText().toString());
                memListModel.setDESIGNATION(etDesignation.getText().toString());
                if (memType.equals("Convenor")){
                    memListModel.setCONVENOR(1);
                }else {
                    memListModel.setCONVENOR(0);
                }
                memListModel.setOFFICE_NAME(etOffice.getText().toString());
                // The fields are added as typed, with no empty-input check, and then the member
                // list is redrawn.
                memberlist.add(memListModel);
                setMemberList(memberlist);
                dialog.dismiss();
            }
        });

        btnCross.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Opens the defect dialog. A position of -1 adds a new row, and any other value edits that
     * index. isFollowup decides whether the dialog uses defectlistFollowup with recommendation and
     * rectified, or defectlist with only three fields.
     */
    public void showPopUP_Defect(int position_int) {
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.popup_add_defect);
        dialog.setCancelable(true);

        ImageView btnCross = (ImageView) dialog.findViewById(R.id.btnCross);
        final TextView etDefectItem = (TextView) dialog.findViewById(R.id.etDefectItem);
        final TextView etDefectDesign = (TextView) dialog.findViewById(R.id.etDefectDesign);
        final TextView etDefectField = (TextView) dialog.findViewById(R.id.etDefectField);
        final TextView etRecommendation = (TextView) dialog.findViewById(R.id.etRecommendation);
        final CheckBox cbRectified = (CheckBox) dialog.findViewById(R.id.cbRectified);

        if (isFollowup==true) {

            etRecommendation.setVisibility(View.VISIBLE);
            cbRectified.setVisibility(View.VISIBLE);

            // The fields are prefilled from the row being edited. The index comes from the row's
            // tag, so it points into the list that is currently drawn.
            if (position_int != -1) {
                etDefectItem.setText(defectlistFollowup.get(position_int).getItem_p());
                etDefectDesign.setText(defectlistFollowup.get(position_int).getDesign_p());
                etDefectField.setText(defectlistFollowup.get(position_int).getField_p());
                etRecommendation.setText(defectlistFollowup.get(position_int).getComments_p());
                // The checkbox starts checked only for "true" or "1", following the same rule as
                // the row display.
                if (defectlistFollowup.get(position_int).getSolve().equals("true") || defectlistFollowup.get(position_int).getSolve().equals("1")) {
                    cbRectified.setChecked(true);
                } else {
                    cbRectified.setChecked(false);
                }
            }
        }else{
            etRecommendation.setVisibility(View.GONE);
            cbRectified.setVisibility(View.GONE);
            if (position_int != -1) {
                etDefectItem.setText(defectlist.get(position_int).getItem());
                etDefectDesign.setText(defectlist.get(position_int).getDesign());
                etDefectField.setText(defectlist.get(position_int).getField());
            }
       }

        // Add button for a new defect, update button when editing an existing one
        final TextView tvAddDefectButton = (TextView) dialog.findViewById(R.id.tvadddefect);
        final TextView tvUpdateDefectButton = (TextView) dialog.findViewById(R.id.tvupdatedefect);

        // Only one button is visible at a time: Add for a new row, Update when editing.
        if (position_int == -1) {
            tvAddDefectButton.setVisibility(View.VISIBLE);
            tvUpdateDefectButton.setVisibility(View.GONE);
        } else {
            tvAddDefectButton.setVisibility(View.GONE);
            tvUpdateDefectButton.setVisibility(View.VISIBLE);
        }

        tvAddDefectButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // A new row is added to the list chosen by isFollowup and then redrawn, so its tag
                // is its new last index.
                if (isFollowup.equals(false)) {

                    DefectListModel dfListModel = new DefectListModel();
                    dfListModel.setItem(etDefectItem.getText().toString());
                    dfListModel.setDesign(etDefectDesign.getText().toString());
                    dfListModel.setField(etDefectField.getText().toString());
                    defectlist.add(dfListModel);

                    setDefectList(defectlist);
                }else{
                    DefectFollowupListModel dflPListModel = new DefectFollowupListModel();
                    dflPListModel.setItem_p(etDefectItem.getText().toString());
                    dflPListModel.setDesign_p(etDefectDesign.getText().toString());
                    dflPListModel.setField_p(etDefectField.getText().toString());
                    dflPListModel.setComments_p(etRecommendation.getText().toString());
                    // The rectified state is stored as the string "true" or "false", which fits
                    // the checks that look for "true" or "1".
                    if (cbRectified.isChecked()) {
                        dflPListModel.setSolve("true");
                    } else {
                        dflPListModel.setSolve("false");
                    }
                    defectlistFollowup.add(dflPListModel);

                    // The draft copy is synced before the redraw because setDefectFollowList
                    // reloads from it.
                    if (isDraft){
                        draftDefectlistFollowup.clear();
                        draftDefectlistFollowup.addAll(defectlistFollowup);
                    }
                    setDefectFollowList(defectlistFollowup);
                }
                dialog.dismiss();
            }
        });

        tvUpdateDefectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFollowup.equals(false)) {

                    DefectListModel dfListModel = new DefectListModel();
                    dfListModel.setItem(etDefectItem.getText().toString());
                    dfListModel.setDesign(etDefectDesign.getText().toString());
                    dfListModel.setField(etDefectField.getText().toString());
                    // The edited row replaces the old one at the same index, so the other rows
                    // keep their positions and tags.
                    defectlist.set(position_int, dfListModel);

                    setDefectList(defectlist);
                }else{
                    DefectFollowupListModel dflPListModel = new DefectFollowupListModel();
                    dflPListModel.setItem_p(etDefectItem.getText().toString());
                    dflPListModel.setDesign_p(etDefectDesign.getText().toString());
                    dflPListModel.setField_p(etDefectField.getText().toString());
                    dflPListModel.setComments_p(etRecommendation.getText().toString());
                    if (cbRectified.isChecked()) {
                        dflPListModel.setSolve("true");
                    } else {
                        dflPListModel.setSolve("false");
                    }
                    // This replaces the follow-up row in place, and the draft copy is synced right
                    // after for the same reload reason as the add path.
                    defectlistFollowup.set(position_int, dflPListModel);
                    if (isDraft){
                        draftDefectlistFollowup.clear();
                        draftDefectlistFollowup.addAll(defectlistFollowup);
                    }

                    setDefectFollowList(defectlistFollowup);
                }
                dialog.dismiss();
            }
        });

        btnCross.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Scans every entry and returns the index of the last ID match, or 0 if nothing matches. For
     * IDs "0", "3", "7" and teamId "7", it returns 2.
     */
    public int getLocationPosition(ArrayList<SpinnerTeamList> spList, String teamId) {
        int position=0;
        for (int l=0; l<spList.size(); l++) {
            if (spList.get(l).getID().equals(teamId)) {
                position =l;
            }
        }
        return position;
    }

    /**
     * Reads the cached form JSON under "teaminspectionfrom" plus the inspection key. That JSON
     * holds team_list, team_member_list and defict_list. If the read fails, it returns "".
     */
    public String readCacheData() {

        String cache = "";
        try {
            if (schemeId.equals("000")){
                cache = (String) CacheThis.readObject(this, "teaminspectionfrom"+componentID+roadCode);
            }else {
                cache = (String) CacheThis.readObject(this, "teaminspectionfrom"+schemeId);
            }
        } catch (Exception e) {
            // will catch here even when there's no or error in file reading
        }

        return cache;
    }
}
