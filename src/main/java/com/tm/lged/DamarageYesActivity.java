/*
 * Builds a defect-entry screen inside BaseActivity's frame, where two radio groups step by step
 * reveal an input row, an add button, a list and a remark field. Entered rows build up in the
 * static addedDefect list, which DefectFoundAdapter shows. The add button and the adapter's remove
 * callback both change that list and then call setAdapter, which refreshes the rows, scrolls to
 * the bottom and shows the header only when rows exist. initUI empties the list in place, so the
 * same list object passed to the adapter is the one that add and remove change.
 */
package com.tm.lged;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tm.lged.adapters.AdapterCallback;
import com.tm.lged.adapters.DefectFoundAdapter;
import com.tm.lged.models.DamarageDefectModel;
import com.tm.lged.utils.CustomListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class DamarageYesActivity extends BaseActivity{
    private CustomListView listView;
    DefectFoundAdapter adapter;

     private RadioGroup rgDefect, rgInspection;
     AutoCompleteTextView inpItem;
     EditText inpDesign, inpFind;
     private EditText edtRemark;
     private Context mContext;
    /**
     * Static, so rows outlive this screen until the next initUI clears them.
     */
    public static ArrayList<DamarageDefectModel> addedDefect = new ArrayList<>();
    private TextView tvDate, btnAdd;
    private LinearLayout tvSend, llInput, llListView, listHeader;
    private ScrollView scrollView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         // The layout is inflated into BaseActivity's frameLayout, and every findViewById call in
         // initUI depends on this having run first.
         getLayoutInflater().inflate(R.layout.activity_damarage_yes, frameLayout);
        mContext = this;
         // setStatusBarColor exists only from Lollipop, so older devices keep the theme's status
         // bar.
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
             Window window = getWindow();
             window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
             window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
             window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
         }
         initUI();
    }
    private void initUI(){

        titleText.setText("Damarage");
        // Clears rows left from an earlier visit, because the static list survives finish().
        if(addedDefect.size()>0){
            addedDefect.clear();
        }
        tvSend = (LinearLayout)findViewById(R.id.tvSend);
        tvDate = (TextView)findViewById(R.id.tvDate) ;
        tvDate.setText("Date: "+getDate());
        listView = (CustomListView)findViewById(R.id.listView);
        btnAdd = (TextView)findViewById(R.id.btnAdd);
        inpItem = (AutoCompleteTextView)findViewById(R.id.inpItem);
        inpDesign = (EditText)findViewById(R.id.inpDesign);
        inpFind = (EditText)findViewById(R.id.inpFind);

        // The adapter must exist before any listener can reach setAdapter, which calls
        // notifyDataSetChanged on this field.
        adapter=new DefectFoundAdapter(mContext, R.layout.row_defect_yes,addedDefect, mAdapterCallback);
        listView.setAdapter(adapter);

        rgInspection = (RadioGroup)findViewById(R.id.rgInspection);
        rgDefect = (RadioGroup)findViewById(R.id.rgDefect);
        llInput = (LinearLayout)findViewById(R.id.llInput);
        llListView = (LinearLayout)findViewById(R.id.llListView);
        listHeader = (LinearLayout)findViewById(R.id.listHeader);
        edtRemark = (EditText)findViewById(R.id.edtRemark);
        scrollView = (ScrollView)findViewById(R.id.scrollView);

        // Starting state: only the date and the inspection choice are visible until rgInspection
        // is answered.
        rgDefect.setVisibility(View.GONE);
        llInput.setVisibility(View.GONE);
        btnAdd.setVisibility(View.GONE);
        llListView.setVisibility(View.GONE);
        edtRemark.setVisibility(View.GONE);

        tvSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        rgInspection.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(RadioGroup rg, int checkedId) {
                // clearCheck fires rgDefect's listener with -1, which matches no branch there, so
                // only the visibility lines below decide what shows.
                if(checkedId == R.id.rbFistTime){
                    rgDefect.clearCheck();
                    rgDefect.setVisibility(View.VISIBLE);
                    llInput.setVisibility(View.GONE);
                    btnAdd.setVisibility(View.GONE);
                    llListView.setVisibility(View.GONE);
                    edtRemark.setVisibility(View.GONE);
                }
                else if(checkedId == R.id.rbFolloup){
                    // Follow-up returns the screen to its starting state with every defect section
                    // hidden.
                    rgDefect.setVisibility(View.GONE);
                    llInput.setVisibility(View.GONE);
                    btnAdd.setVisibility(View.GONE);
                    llListView.setVisibility(View.GONE);
                    edtRemark.setVisibility(View.GONE);
                }
            }
        });



        rgDefect.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(RadioGroup rg, int checkedId) {
                // Each branch sets all four sections explicitly, so moving between defect options
                // never leaves an earlier section showing.
                if(checkedId == R.id.rbHasDefect){
                    rgDefect.setVisibility(View.VISIBLE);
                    llInput.setVisibility(View.VISIBLE);
                    btnAdd.setVisibility(View.VISIBLE);
                    llListView.setVisibility(View.VISIBLE);
                    edtRemark.setVisibility(View.GONE);
                    // Refreshes the list so rows added before switching away show again, with the
                    // header matching the row count.
                    setAdapter();
                }

                else if(checkedId == R.id.rbNoDefect){
                    rgDefect.setVisibility(View.VISIBLE);
                    llInput.setVisibility(View.GONE);
                    btnAdd.setVisibility(View.GONE);
                    llListView.setVisibility(View.GONE);
                    edtRemark.setVisibility(View.GONE);
                }
                else if(checkedId == R.id.rbRemarks){
                    rgDefect.setVisibility(View.VISIBLE);
                    llInput.setVisibility(View.GONE);
                    btnAdd.setVisibility(View.GONE);
                    llListView.setVisibility(View.GONE);
                    edtRemark.setVisibility(View.VISIBLE);
                }
            }
        });


        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                // The animation override comes right after finish() so the closing transition uses
                // these slide animations.
                overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
            }
        });


        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Inputs are only trimmed, so three blank fields still add a row of empty strings.
                DamarageDefectModel model = new DamarageDefectModel();
                model.setItems(inpItem.getText().toString().trim());
                model.setDesign(inpDesign.getText().toString().trim());
                model.setFind(inpFind.getText().toString().trim());
                addedDefect.add(model);
                Log.w("Total size", addedDefect.size()+"");

                // After the first add the size becomes 1, so setAdapter makes the header visible.
                setAdapter();

                // Fields are reset after the model has taken their text, so the next entry starts
                // blank without changing the stored row.
                inpItem.setText("");
                inpDesign.setText("");
                inpFind.setText("");

            }
        });

    }





    /**
     * Gives a two-digit day, a short month name in the default locale and a four-digit year joined
     * by hyphens; it is static, so it needs no instance.
     */
    public static String getDate(){
        Calendar c = Calendar.getInstance();
        Date date = c.getTime();
        System.out.println("Current time => " + date);

        SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy");
        String formattedDate = df.format(date);
        return formattedDate;
    }

    /**
     * The scroll is posted so it runs after layout has measured the new row; scrolling at once
     * would stop at the old bottom.
     */
    public void setAdapter(){
        adapter.notifyDataSetChanged();
        scrollView.post(new Runnable() {
            @Override public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });

        if(addedDefect.size()==0)
            listHeader.setVisibility(View.GONE);
        else
            listHeader.setVisibility(View.VISIBLE);
    }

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

    /**
     * position is the row's index in addedDefect and id is not used; after removing the last row,
     * setAdapter hides the header.
     */
    public AdapterCallback mAdapterCallback = new AdapterCallback() {
        @Override
        public void onMethodCallback(int position, int id) {
            Log.w("cross working", "----");
            addedDefect.remove(position);
            setAdapter();
        }
    };
}
