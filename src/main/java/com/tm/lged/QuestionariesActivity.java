/*
 * Shows an inspection questionnaire as a form, lets the user answer it, and stores the answers as
 * a local draft, as a local final copy, or sends them to a server. The form comes either from the
 * server (verifyData, then doWithResponse, then showDataView) or from a cached draft read in
 * initUI. Every answer lives in the your_value string of one Itemlist in arrayList. Each row view
 * and its input widgets carry that list index as a string tag, so the listeners know which entry
 * to update. getJsonData turns the same list back into JSON for upload, and the CacheThis keys
 * built from schemeId and inspectionId link drafts, the draft index and final copies.
 */
package com.tm.lged;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.tm.lged.models.Itemlist;
import com.tm.lged.models.Optionslist;
import com.tm.lged.utils.APIHandler;
import com.tm.lged.utils.AlertMessage;
import com.tm.lged.utils.BusyDialog;
import com.tm.lged.utils.CacheThis;
import com.tm.lged.utils.PersistentUser;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuestionariesActivity extends BaseActivity {

    /**
     * Index of the row the user last clicked or typed in, taken from the clicked view's tag. In
     * this class it is read only for logging and inside the text watchers, which set it again
     * before they use it.
     */
    private int answerPosition;
    private Context mContext;
    /**
     * all_view holds one inflated row per question in arrayList order. tvSaveFinal and tvDraft are
     * the two save buttons wired in initUI.
     */
    private LinearLayout all_view, tvSaveFinal, tvDraft;
    BusyDialog mBusyDialog;
    /**
     * Used together in every cache key, so a draft saved under one scheme is never found under
     * another scheme with the same inspection id.
     */
    private String schemeId = "", inspectionId = "";
    /**
     * The form model. Entry i matches child i of all_view, and every listener finds its entry
     * through the tag string it parses.
     */
    private ArrayList<Itemlist> arrayList = new ArrayList<>();
    private ArrayList<Itemlist> currentArrayList = new ArrayList<>();
    /**
     * Holds the forms written to the "final_form" cache. saveFinalForm puts the current form
     * first, then the forms read back from the cache.
     */
    ArrayList<ArrayList<Itemlist>> totalArrayList = new ArrayList<ArrayList<Itemlist>>();
    /**
     * 1 means load the form from the server. Any other value means load a cached draft.
     */
    private int type;
    private String response = "";

    /**
     * Used for "select" questions. These are drawn as check boxes but hold only one answer, the
     * name of the ticked option.
     */
    CompoundButton.OnCheckedChangeListener changeSingleListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton btn, boolean isChecked) {

            // The tag is the row index that showDataView set as a string. A view without a string
            // tag would fail at the cast or the parse.
            int pos = Integer.parseInt((String) btn.getTag());
            if (isChecked) {

                // The earlier answer is read before it is overwritten, so the loop below can find
                // and untick its box. For example, with "Yes" stored and "No" ticked, the value
                // becomes "No" and the "Yes" box is unticked.
                String existingValue = arrayList.get(pos).getYour_value();
                arrayList.get(pos).setYour_value(btn.getText().toString());
                // The box of the earlier answer is unticked; its callback keeps the new answer.
                ViewGroup boxes = (ViewGroup) btn.getParent();
                for (int i = 0; i < boxes.getChildCount(); i++) {
                    CompoundButton box = (CompoundButton) boxes.getChildAt(i);
                    if (box != btn && box.getText().toString().equals(existingValue)) {
                        box.setChecked(false);
                    }
                }

            } else if (arrayList.get(pos).getYour_value().equals(btn.getText().toString())) {
                arrayList.get(pos).setYour_value("");
                Log.w("answer inserted", "");

            }

        }
    };
    /**
     * Used for "checkbox" questions. The answer is the names of the ticked options joined with
     * commas, in the order they were ticked.
     */
    CompoundButton.OnCheckedChangeListener changeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton btn, boolean isChecked) {

            int pos = Integer.parseInt((String) btn.getTag());
            if (isChecked) {

                String existingValue = arrayList.get(pos).getYour_value();
                // An empty answer takes the name as it is, so the stored list never starts with a
                // comma.
                if (existingValue.equals("")) {
                    arrayList.get(pos).setYour_value(btn.getText().toString());
                } else {
                    arrayList.get(pos).setYour_value(existingValue + "," + btn.getText().toString());
                }

            } else {

                // A comma is put in front so that the first name can also be matched as ",name".
                // Then the leading comma is dropped. For example, unticking "B" from "A,B,C" gives
                // ",A,B,C", then ",A,C", then "A,C". Unticking "A" gives ",B,C", then "B,C".
                String finalAnswer = ("," + arrayList.get(pos).getYour_value()).replace("," + btn.getText().toString(), "").replaceFirst(",", "");
                arrayList.get(pos).setYour_value(finalAnswer);
                Log.w("answer inserted", finalAnswer);

            }
        }
    };
    /**
     * Used for "radio" questions. The answer is stored as the position of the checked button in
     * its group, not as the option's name, and showDataView reads it back the same way.
     */
    RadioGroup.OnCheckedChangeListener radioListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            int childPos = Integer.parseInt((String) group.getTag());
            View radioButton = group.findViewById(checkedId);
            // The button's position inside the group is used, not the view id from the callback.
            // Ids are assigned when buttons are created, and only the position matches the options
            // list.
            int checkedIndex = group.indexOfChild(radioButton);
            RadioButton checkedButton = (RadioButton) findViewById(checkedId);

            arrayList.get(childPos).setYour_value(checkedIndex + "");

        }
    };
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            view.getId();
        }
    };

    /**
     * Loads the screen into the frame of the base layout, reads the scheme, inspection and load
     * mode from the launching intent, and then builds the form.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_questionaries, frameLayout);
        mContext = this;

        Intent intent = getIntent();
        this.schemeId = intent.getStringExtra("schemeId");
        this.inspectionId = intent.getStringExtra("inspectionId");
        // When no "type" extra is passed, the default of 1 sends the screen to the server fetch.
        this.type = intent.getIntExtra("type", 1);

        // The status bar colour can only be set from API 21 on. Drawing the system bar background
        // requires clearing the translucent status flag first.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }

        initUI();
    }

    /**
     * Wires the back button and the two save buttons, then fills arrayList either from the server
     * or from the draft cache. Both paths end in showDataView.
     */
    private void initUI() {
        titleText.setText("Inspections");

        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                finish();
                overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
            }
        });

        all_view = (LinearLayout) findViewById(R.id.all_view);
        tvSaveFinal = (LinearLayout) findViewById(R.id.tvSaveFinal);
        tvDraft = (LinearLayout) findViewById(R.id.tvDraft);

        // The answers are first written to the local final cache and the result is set to type 1.
        // Then the upload starts, and the screen closes only after the server reports success. On
        // failure the user stays on the form with the copy already cached.
        tvSaveFinal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveFinalForm();
                Intent intent = new Intent();
                intent.putExtra("type", 1);
                setResult(RESULT_OK, intent);
                uploadAnswer();
            }
        });
        // The draft is written under the same key that initUI reads for a draft, and the key is
        // recorded in the scheme's draft index. The screen then closes with result type 0.
        tvDraft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cacheData(arrayList, inspectionId);
                saveDraftFileName();
                Intent intent = new Intent();
                intent.putExtra("type", 0);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        // For server mode, verifyData's callback fills arrayList and builds the views. In draft
        // mode the list is replaced from the cache before showDataView runs.
        if (type == 1) {
            verifyData();
        } else {

            // This key must match the one cacheData writes: "inspection_no_", then schemeId, then
            // inspectionId. If no file exists, an alert is shown instead of a form.
            if (CacheThis.fileExists(QuestionariesActivity.this, "inspection_no_" + this.schemeId + this.inspectionId)) {
                arrayList.clear();
                arrayList.addAll(readCacheData(inspectionId));
                showDataView();
            } else {
                AlertMessage.showMessageWithFinish(mContext, QuestionariesActivity.this, "", "No data found");
            }
        }
    }

    /**
     * Builds one row per arrayList entry: a title, an optional description and an answer area
     * chosen by the item's type. Each row is pre-filled from your_value. Types other than
     * textarea, text, radio, checkbox and select get a row with no input.
     */
    private void showDataView() {

        // Clearing first makes each row's position in all_view equal its position in arrayList,
        // which the tags depend on.
        all_view.removeAllViews();

        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        for (int parentpos = 0; parentpos < arrayList.size(); parentpos++) {

            Itemlist mItemlist = arrayList.get(parentpos);
            View rowView = inflater.inflate(R.layout.row_form, null, false);
            TextView title_form = (TextView) rowView.findViewById(R.id.title_form);
            TextView details_form = (TextView) rowView.findViewById(R.id.details_form);
            LinearLayout option_form = (LinearLayout) rowView.findViewById(R.id.option_form);
            title_form.setText(mItemlist.getLable());
            String your_value = mItemlist.getYour_value();

            if (!mItemlist.getLable().isEmpty()) {
                title_form.setVisibility(View.VISIBLE);
                title_form.setText(mItemlist.getLable());
            } else {
                title_form.setVisibility(View.GONE);
            }

            // The size string is parsed as a whole number and passed to setTextSize, which treats
            // it as scaled pixels. An empty string keeps the layout's size.
            if (!mItemlist.getLable_text_size().isEmpty()) {

                title_form.setTextSize(Integer.parseInt(mItemlist.getLable_text_size()));
            }

            // Only the exact values "bold" and "normal" change the typeface. Anything else keeps
            // the typeface from the layout.
            if (!mItemlist.getLable_text_width().isEmpty()) {
                if (mItemlist.getLable_text_width().equals("bold")) {
                    title_form.setTypeface(title_form.getTypeface(), Typeface.BOLD);
                } else if (mItemlist.getLable_text_width().equals("normal")) {
                    title_form.setTypeface(title_form.getTypeface(), Typeface.NORMAL);
                }
            }

            if (mItemlist.getDescription().equals("")) {
                details_form.setVisibility(View.GONE);
            } else {
                details_form.setVisibility(View.VISIBLE);
                details_form.setText(mItemlist.getDescription());
            }
            option_form.removeAllViews();
            String type = mItemlist.getType();

            all_view.addView(rowView);
            // Because all_view was cleared and rows are added in order, this index equals
            // parentpos. It is stored as a string tag, and the listeners parse it back.
            int index = all_view.indexOfChild(rowView);
            rowView.setTag(Integer.toString(index));
            option_form.setTag(Integer.toString(index));

            option_form.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.w("position inner", "" + Integer.parseInt((String) v.getTag()));
                }
            });
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    answerPosition = Integer.parseInt((String) v.getTag());
                    Log.w("position", "" + answerPosition);
                }
            });

            // Multi-line text answer. The whole current text is stored on every change.
            if (type.equalsIgnoreCase("textarea")) {

                View rowView2 = inflater.inflate(R.layout.row_form_inputmultybox, null, false);
                EditText inputbox_edititext = (EditText) rowView2.findViewById(R.id.inputbox_edititext);

                // The saved text is put in before the watcher is attached, so restoring a value
                // does not fire onTextChanged.
                if (!your_value.equals("")) {
                    inputbox_edititext.setText(your_value + "");
                }
                option_form.addView(rowView2);
                final ArrayList<Optionslist> options = mItemlist.getAllOptionslists();

                inputbox_edititext.setTag(Integer.toString(index));

                inputbox_edititext.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        answerPosition = Integer.parseInt((String) v.getTag());
                    }
                });
                inputbox_edititext.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(final CharSequence text, int start,
                                              int before, int count) {

                        // The index is read from this field's own tag, not from answerPosition, so
                        // typing always updates the row that owns the field.
                        answerPosition = Integer.parseInt((String) inputbox_edititext.getTag());
                        arrayList.get(answerPosition).setYour_value(text + "");
                        Log.w("edt child", "" + answerPosition + text);
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });

            } else if (type.equalsIgnoreCase("text")) {

                // Single-line text answer, handled the same way as the multi-line box above.
                View rowView2 = inflater.inflate(R.layout.row_form_inputbox, null, false);
                EditText inputbox_edititext = (EditText) rowView2.findViewById(R.id.inputbox_edititext);

                if (!your_value.equals("")) {
                    inputbox_edititext.setText(your_value + "");
                }
                option_form.addView(rowView2);
                final ArrayList<Optionslist> options = mItemlist.getAllOptionslists();

                inputbox_edititext.setTag(Integer.toString(index));

                inputbox_edititext.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        answerPosition = Integer.parseInt((String) v.getTag());
                    }
                });
                inputbox_edititext.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(final CharSequence text, int start,
                                              int before, int count) {

                        answerPosition = Integer.parseInt((String) inputbox_edititext.getTag());
                        arrayList.get(answerPosition).setYour_value(text + "");
                        Log.w("edt child", "" + answerPosition + text);
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });
            } else if (type.equalsIgnoreCase("radio")) {

                // All buttons go into one RadioGroup, so checking one unchecks the others. The
                // group's tag carries the row index for radioListener.
                final ArrayList<Optionslist> options = mItemlist.getAllOptionslists();
                RadioGroup rg = new RadioGroup(this);
                rg.setTag(Integer.toString(index));

                for (int i = 0; i < options.size(); i++) {

                    Optionslist mOptionslist = options.get(i);

                    RadioButton rb = new RadioButton(this);
                    RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(mContext, null);
                    params.setMargins(0, 10, 0, 10);
                    rb.setLayoutParams(params);
                    rb.setPadding(10, 0, 0, 0);
                    rb.setText(mOptionslist.getOption_name());
                    rg.addView(rb);
                    // A stored value must be an option position. For example, "2" checks the third
                    // button. An empty value leaves every button unchecked.
                    if (!your_value.equals("")) {

                        if (i == Integer.parseInt(your_value)) {
                            rb.setChecked(true);
                        }
                    }
                    // The listener is attached inside the loop. Restoring a button after the first
                    // one can therefore fire it, but it writes back the same position that was
                    // restored.
                    rg.setOnCheckedChangeListener(radioListener);
                    rb.setTag(Integer.toString(index));
                    rb.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            answerPosition = Integer.parseInt((String) v.getTag());
                            Log.w("position inner", "" + Integer.parseInt((String) v.getTag()));
                        }
                    });
                }
                option_form.addView(rg);

            } else if (type.equalsIgnoreCase("checkbox")) {

                // Multi-answer question with one check box per option, joined into a comma list by
                // changeListener.
                final ArrayList<Optionslist> options = mItemlist.getAllOptionslists();
                for (int i = 0; i < options.size(); i++) {

                    Optionslist mOptionslist = options.get(i);
                    CheckBox rb = new CheckBox(this);
                    RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(mContext, null);
                    params.setMargins(0, 10, 0, 10);
                    rb.setLayoutParams(params);
                    rb.setPadding(10, 0, 0, 0);
                    rb.setText(mOptionslist.getOption_name());
                    // Restoration checks whether the option name occurs anywhere in the stored
                    // comma list. For example, "Yes,No" ticks both the "Yes" box and the "No" box.
                    if (your_value.contains(mOptionslist.getOption_name())) {
                        rb.setChecked(true);
                    }

                    // The listener is attached after the box is pre-checked, so restoring an
                    // answer does not add its name to the list a second time.
                    rb.setOnCheckedChangeListener(changeListener);
                    rb.setTag(Integer.toString(index));
                    rb.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            answerPosition = Integer.parseInt((String) v.getTag());
                            Log.w("position inner", "" + Integer.parseInt((String) v.getTag()));
                        }
                    });
                    option_form.addView(rb);
                }
            } else if (type.equalsIgnoreCase("select")) {

                // Single-answer question drawn as check boxes. changeSingleListener unticks the
                // sibling boxes, so it relies on all of them sharing option_form as their parent.
                final ArrayList<Optionslist> options = mItemlist.getAllOptionslists();
                for (int i = 0; i < options.size(); i++) {

                    Optionslist mOptionslist = options.get(i);
                    CheckBox rb = new CheckBox(this);
                    RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(mContext, null);
                    params.setMargins(0, 10, 0, 10);
                    rb.setLayoutParams(params);
                    rb.setPadding(10, 0, 0, 0);
                    rb.setText(mOptionslist.getOption_name());
                    if (your_value.contains(mOptionslist.getOption_name())) {
                        rb.setChecked(true);
                    }

                    // As for the checkbox type, pre-checking happens before the listener is
                    // attached, so the stored answer is not rewritten while the form is built.
                    rb.setOnCheckedChangeListener(changeSingleListener);
                    rb.setTag(Integer.toString(index));
                    rb.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            answerPosition = Integer.parseInt((String) v.getTag());
                            Log.w("position inner", "" + Integer.parseInt((String) v.getTag()));
                        }
                    });
                    option_form.addView(rb);
                }
            }
        }
    }

    /**
     * Fetches the form for inspectionId with a busy dialog showing. On success it hands the
     * response to doWithResponse. On a false "success" flag it shows the server's "mgs" text, and
     * on any exception it shows "Server not found".
     */
    public void verifyData() {

        mBusyDialog = new BusyDialog(mContext, false, "");
        mBusyDialog.show();

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("inspection_id", inspectionId);
        String url = "http://inspections.example/api/inspection/" + inspectionId;
        try {

            // The request URL carries the inspection id in its path. The params map built above is
            // not passed to this GET.
            APIHandler.Instance().GET(url, new APIHandler.RequestComplete() {
                @Override
                public void onRequestComplete(int responseCode, final String response) {
                    mBusyDialog.dismis();
                    Log.w("response: --", response);
                    try {

                        JSONObject object = new JSONObject(response);

                        // Building the views must happen on the UI thread, so doWithResponse is
                        // posted through runOnUiThread and not called directly from the callback.
                        if (object.getBoolean("success")) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    doWithResponse(response);
                                }
                            });

                        } else {
                            String message = object.getString("mgs");

                            Log.w("false", "false");
                            AlertMessage.showMessage(mContext, "Error", message);
                        }
                    } catch (Exception e) {
                        // Parse errors, including a missing "success" or "mgs" key, end here. So
                        // does anything thrown while checking the flag.
                        Log.w("exception-verify data: ", e.getMessage());
                        AlertMessage.showMessage(mContext, "Error", "Server not found");
                    }

                }
            });
        } catch (Exception e) {
            AlertMessage.showMessage(mContext, "Error", "Server not found");
        }
    }

    /**
     * Posts the current answers together with the inspection id and the stored user id. A success
     * response finishes the activity, and the result set by the save button is delivered then.
     */
    public void uploadAnswer() {

        mBusyDialog = new BusyDialog(mContext, false, "");
        mBusyDialog.show();

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("inspection_id", inspectionId);
        params.put("user_id", PersistentUser.getUserID(mContext));
        // The whole form is sent as the string form of getJsonData, with the options and layout
        // fields as well as the answers.
        params.put("data", getJsonData() + "");

        Log.w("json", getJsonData() + "");
        String url = "http://203.0.113.14/app_api/public/api/from-data-save";

        try {

            APIHandler.Instance().POST(url, params, new APIHandler.RequestComplete() {
                @Override
                public void onRequestComplete(int responseCode, final String response) {
                    mBusyDialog.dismis();
                    Log.w("response: --", response);
                    try {

                        JSONObject object = new JSONObject(response);

                        // The screen closes only on success. It does so on the UI thread, just as
                        // the form is built there.
                        if (object.getBoolean("success")) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    finish();
                                }
                            });

                        } else {
                            String message = object.getString("mgs");

                            Log.w("false", "false");
                            AlertMessage.showMessage(mContext, "Error", message);
                        }
                    } catch (Exception e) {
                        Log.w("exception-verify data: ", e.getMessage());
                        AlertMessage.showMessage(mContext, "Error", "Server not found");
                    }

                }
            });
        } catch (Exception e) {
            AlertMessage.showMessage(mContext, "Error", "Server not found");
        }
    }

    /**
     * Parses result.items into Itemlist objects, tagging each with inspectionId, and appends them
     * to arrayList before drawing the form. The list is not cleared first, so a second call would
     * add the items again.
     */
    public void doWithResponse(String response) {
        Log.w("list size", "" + arrayList.size());
        try {
            JSONObject jsonObject = new JSONObject(response);
            // The expected shape is
            // {"result":{"items":[{...,"options":[{"option_name","option_value"}]}]}}. Every field
            // is read with getString or getJSONArray, so each key must be present.
            JSONArray mArrItems = jsonObject.getJSONObject("result").getJSONArray("items");

            for (int i = 0; i < mArrItems.length(); i++) {

                Itemlist mItemlist = new Itemlist();
                JSONObject object = mArrItems.getJSONObject(i);
                mItemlist.setInsId(inspectionId + "");
                mItemlist.setColumn_name(object.getString("column_name"));
                mItemlist.setLable(object.getString("lable"));
                mItemlist.setLable_color(object.getString("lable_color"));
                mItemlist.setLable_text_size(object.getString("lable_text_size"));
                mItemlist.setLable_text_width(object.getString("lable_text_width"));
                mItemlist.setDescription(object.getString("description"));
                mItemlist.setType(object.getString("type"));
                mItemlist.setType_option(object.getString("type_option"));
                mItemlist.setType_length(object.getString("type_length"));
                mItemlist.setYour_value(object.getString("your_value"));
                JSONArray mArrOptions = object.getJSONArray("options");
                ArrayList<Optionslist> allOptions = new ArrayList<>();
                for (int j = 0; j < mArrOptions.length(); j++) {
                    JSONObject objectOption = mArrOptions.getJSONObject(j);

                    Optionslist mOptionslist = new Optionslist();
                    mOptionslist.setOption_name(objectOption.getString("option_name"));
                    mOptionslist.setOption_value(objectOption.getString("option_value"));
                    allOptions.add(mOptionslist);
                }

                mItemlist.setAllOptionslists(allOptions);

                // An item is added only after all of its fields and options have parsed. If a
                // later item fails, the earlier items stay in arrayList.
                arrayList.add(mItemlist);

            }
            // If any item throws, this line is skipped and nothing is drawn. Only the log line
            // below records the failure.
            showDataView();
        } catch (Exception e) {
            Log.w("Exception in persing:", e.toString());
        }
    }

    /**
     * Serializes arrayList as {"items":[...]} with the same item and option keys that
     * doWithResponse reads, but without the "result" wrapper or the inspection id. If a put
     * throws, the object comes back partly filled or empty.
     */
    public JSONObject getJsonData() {

        JSONObject mainObj = new JSONObject();
        try {
            JSONArray jsonArray = new JSONArray();

            for (int i = 0; i < arrayList.size(); i++) {

                Itemlist mItemlist = arrayList.get(i);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("column_name", mItemlist.getColumn_name());
                jsonObject.put("lable", mItemlist.getLable());
                jsonObject.put("lable_color", mItemlist.getLable_color());
                jsonObject.put("lable_text_size", mItemlist.getLable_text_size());
                jsonObject.put("lable_text_width", mItemlist.getLable_text_width());
                jsonObject.put("description", mItemlist.getDescription());
                jsonObject.put("type", mItemlist.getType());
                jsonObject.put("type_option", mItemlist.getType_option());
                jsonObject.put("type_length", mItemlist.getType_length());
                jsonObject.put("your_value", mItemlist.getYour_value());

                JSONArray mJsonArrayOption = new JSONArray();
                for (int j = 0; j < mItemlist.getAllOptionslists().size(); j++) {
                    Optionslist mOptionslist = mItemlist.getAllOptionslists().get(j);
                    JSONObject mOptioObject = new JSONObject();

                    mOptioObject.put("option_name", mOptionslist.getOption_name());
                    mOptioObject.put("option_value", mOptionslist.getOption_value());
                    mJsonArrayOption.put(mOptioObject);
                }
                jsonObject.put("options", mJsonArrayOption);
                jsonArray.put(jsonObject);
            }

            mainObj.put("items", jsonArray);

        } catch (Exception e) {
            Log.w("exception:", e.toString());
        }

        return mainObj;
    }

    /**
     * Writes the list under "inspection_no_" + schemeId + fileName. Write errors are swallowed, so
     * a failed draft save is silent and the screen still closes.
     */
    public void cacheData(ArrayList<Itemlist> mList, String fileName) {

        try {

            CacheThis.writeObject(QuestionariesActivity.this, "inspection_no_" + schemeId + fileName, mList);
        } catch (Exception e) {

        }
    }

    /**
     * Reads back the list that cacheData wrote, using the same key scheme. On any exception,
     * including a failed cast, it returns an empty list. In draft mode that draws an empty form.
     */
    public ArrayList<Itemlist> readCacheData(String fileName) {

        ArrayList<Itemlist> cached = new ArrayList<Itemlist>();

        try {

            cached = (ArrayList<Itemlist>) CacheThis.readObject(QuestionariesActivity.this, "inspection_no_" + schemeId + fileName);
        } catch (Exception e) {

        }
        return cached;
    }

    /**
     * Keeps a per-scheme index of draft cache keys under "draft_file_" + schemeId. The current key
     * is appended to the existing index, or a one-entry index is started. A key already in the
     * index is appended again.
     */
    public void saveDraftFileName() {
        ArrayList<String> list = new ArrayList<String>();
        if (CacheThis.fileExists(QuestionariesActivity.this, "draft_file_" + schemeId)) {

            list.addAll(readCacheDraftFileName());
            list.add("inspection_no_" + schemeId + inspectionId);
            cacheDraftFileName(list);

        } else {

            list.add("inspection_no_" + schemeId + inspectionId);
            cacheDraftFileName(list);
        }

    }

    /**
     * Replaces the whole draft index for this scheme with the given list. Errors are swallowed.
     */
    public void cacheDraftFileName(ArrayList<String> mList) {

        try {

            CacheThis.writeObject(QuestionariesActivity.this, "draft_file_" + schemeId, mList);
        } catch (Exception e) {

        }
    }

    /**
     * Returns the draft index for this scheme, or an empty list if it cannot be read.
     */
    public ArrayList<String> readCacheDraftFileName() {

        ArrayList<String> cached = new ArrayList<String>();

        try {

            cached = (ArrayList<String>) CacheThis.readObject(QuestionariesActivity.this, "draft_file_" + schemeId);
        } catch (Exception e) {

        }
        return cached;
    }

    /**
     * Parses the same result.items shape as doWithResponse into arrayList, but sets no inspection
     * id and draws no views. On an error it keeps the items parsed so far.
     */
    public void saveFinalResponse(String response) {
        Log.w("list size", "" + arrayList.size());
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray mArrItems = jsonObject.getJSONObject("result").getJSONArray("items");

            for (int i = 0; i < mArrItems.length(); i++) {

                Itemlist mItemlist = new Itemlist();
                JSONObject object = mArrItems.getJSONObject(i);
                mItemlist.setColumn_name(object.getString("column_name"));
                mItemlist.setLable(object.getString("lable"));
                mItemlist.setLable_color(object.getString("lable_color"));
                mItemlist.setLable_text_size(object.getString("lable_text_size"));
                mItemlist.setLable_text_width(object.getString("lable_text_width"));
                mItemlist.setDescription(object.getString("description"));
                mItemlist.setType(object.getString("type"));
                mItemlist.setType_option(object.getString("type_option"));
                mItemlist.setType_length(object.getString("type_length"));
                mItemlist.setYour_value(object.getString("your_value"));
                JSONArray mArrOptions = object.getJSONArray("options");
                ArrayList<Optionslist> allOptions = new ArrayList<>();
                for (int j = 0; j < mArrOptions.length(); j++) {
                    JSONObject objectOption = mArrOptions.getJSONObject(j);

                    Optionslist mOptionslist = new Optionslist();
                    mOptionslist.setOption_name(objectOption.getString("option_name"));
                    mOptionslist.setOption_value(objectOption.getString("option_value"));
                    allOptions.add(mOptionslist);
                }

                mItemlist.setAllOptionslists(allOptions);

                arrayList.add(mItemlist);

            }
        } catch (Exception e) {
            Log.w("Exception in persing:", e.toString());
        }
    }

    /**
     * Prepends the current form to the forms already cached under "final_form" + schemeId and
     * writes the whole set back. For example, with two forms cached, the file then holds three,
     * the current one at index 0.
     */
    public void saveFinalForm() {
        if (CacheThis.fileExists(QuestionariesActivity.this, "final_form" + schemeId)) {
            Log.w("file==", "exist");
            totalArrayList.add(arrayList);
            totalArrayList.addAll(readCachefinalData());
            cacheSaveFinalData(totalArrayList);

        } else {
            Log.w("file not", "exist");
            totalArrayList.add(arrayList);
            cacheSaveFinalData(totalArrayList);
        }
    }

    /**
     * Replaces the final-form file for this scheme with the given list of forms. Errors are
     * swallowed.
     */
    public void cacheSaveFinalData(ArrayList<ArrayList<Itemlist>> mList) {

        try {

            CacheThis.writeObject(QuestionariesActivity.this, "final_form" + schemeId, mList);
        } catch (Exception e) {

        }
    }

    /**
     * Returns the cached final forms for this scheme, or an empty list if the file cannot be read
     * or cast.
     */
    public ArrayList<ArrayList<Itemlist>> readCachefinalData() {

        ArrayList<ArrayList<Itemlist>> cached = new ArrayList<ArrayList<Itemlist>>();

        try {

            cached = (ArrayList<ArrayList<Itemlist>>) CacheThis.readObject(QuestionariesActivity.this, "final_form" + schemeId);
        } catch (Exception e) {

        }
        return cached;
    }
}
