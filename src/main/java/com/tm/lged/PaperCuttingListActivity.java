/*
 * Shows a paged list of paper cutting reports that it gets by POST from a server. The list can be
 * filtered by an optional from/to date range, and the first page is cached for offline use. initUI
 * wires the views, then either requests page zero or, when offline, parses the cached response.
 * Scrolling to the last row while itemCount is true asks for the next page, using the current list
 * size as the offset. Picking a date or pressing reset refetches from offset zero. Every response
 * goes through doWithResponse, which fills the static originalList that the adapter shows. Tapping
 * a row opens ViewPaperCuttingReportActivity with that row's ID.
 */
package com.tm.lged;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tm.lged.adapters.PaperCuttingReportListAdapter;
import com.tm.lged.models.PaperCuttingModel;
import com.tm.lged.utils.APIHandler;
import com.tm.lged.utils.AlertMessage;
import com.tm.lged.utils.BusyDialog;
import com.tm.lged.utils.CacheThis;
import com.tm.lged.utils.NetInfo;
import com.tm.lged.utils.PersistentUser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class PaperCuttingListActivity extends BaseActivity {
    /**
     * Static, so the rows outlive this activity instance. The adapter is built on this same
     * Vector, so adding to it or clearing it changes what the list shows once notifyDataSetChanged
     * runs.
     */
    public static Vector<PaperCuttingModel> originalList = new Vector<PaperCuttingModel>();
    BusyDialog mBusyDialog;
    private ListView listView;
    private Context mContext;
    private PaperCuttingReportListAdapter mPaperCuttingReportListAdapter;

    //adding for lazy loading
    private boolean itemCount = true;
    private TextView tvReset;
    public int day, month, year, hour, minute;
    private int mYear, mMonth, mDay, mHour, mMinute;
    /**
     * 1 means the from-date picker is open and 2 the to-date picker; onDateSet reads it to decide
     * which bound the chosen date sets.
     */
    public int datePicker = 0;
    /**
     * An empty string means no bound, and it is sent unchanged as the request parameter.
     */
    public String fromDate = "", toDate = "";
    private RelativeLayout rldateFrom, rldateTo;
    public TextView tvDateFrom, tvDateTo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout goes into frameLayout from BaseActivity, and the lookups in initUI depend on
        // it being inflated first.
        getLayoutInflater().inflate(R.layout.activity_previous_inspection_report, frameLayout);

        mContext = this;
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }
        // Must run before the item click listener below, because initUI is what assigns listView
        // and the adapter.
        initUI();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PaperCuttingModel reportItem = mPaperCuttingReportListAdapter.getPaperCuttingReportList(position);

                Intent intent = new Intent(PaperCuttingListActivity.this, ViewPaperCuttingReportActivity.class);
                // The numeric ID is passed as a string under the "inspectionId" key.
                intent.putExtra("inspectionId", "" + reportItem.getID());
                intent.putExtra("schemetitle", "Paper Cutting Report");
                startActivity(intent);
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            }
        });
    }

    private void initUI() {
        titleText.setText("Paper Cutting List");
        tvReset = (TextView) findViewById(R.id.tvReset);
        tvReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The old rows are removed and the list redrawn before the refetch, so stale rows
                // are not shown while the request runs.
                originalList.clear();
                mPaperCuttingReportListAdapter.notifyDataSetChanged();
                fromDate = "";
                toDate = "";
                tvDateFrom.setText("");
                tvDateTo.setText("");
                // With both dates now empty, this requests the unfiltered first page.
                getFilterData();
            }
        });

        rldateFrom = (RelativeLayout) findViewById(R.id.dateFrom);
        rldateTo = (RelativeLayout) findViewById(R.id.dateTo);
        rldateFrom.setOnClickListener(listener);
        rldateTo.setOnClickListener(listener);
        tvDateFrom = (TextView) findViewById(R.id.tvDateFrom);
        tvDateTo = (TextView) findViewById(R.id.tvDateTo);

        listView = (ListView) findViewById(R.id.listView);
        mPaperCuttingReportListAdapter = new PaperCuttingReportListAdapter(mContext, R.layout.row_inspectionlist, originalList);
        listView.setAdapter(mPaperCuttingReportListAdapter);

        // Online, the first page is requested; offline, the cached first page is parsed. Any
        // exception during the offline path is swallowed, leaving the list empty.
        if (NetInfo.isOnline(mContext)) {
            verifyData(false);
        } else {
            try {
                String cachedResponse = readCacheData();
                if (cachedResponse == "" || cachedResponse.equals(null)) {
                    AlertMessage.showMessage(mContext, "", "No network is connected ");
                } else {
                    doWithResponse(cachedResponse, false);
                }
                Log.w("response", cachedResponse);
            } catch (Exception e) {

            }
        }
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Fires when scrolling stops with the last data row visible. For example, with 10
                // rows and last visible index 9 (no headers or footers), 9 >= 9 requests the next
                // page with offset 10. After a failed response, itemCount is false and paging
                // stops until a later success sets it again.
                if (itemCount && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && listView.getLastVisiblePosition() - listView.getHeaderViewsCount() -
                        listView.getFooterViewsCount() >= (mPaperCuttingReportListAdapter.getCount() - 1)) {
                    verifyData(true);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Shared by both date rows; the view id picks which bound is being edited.
     */
    View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.dateFrom:
                    Log.w("dateFrom", "working");
                    datePicker = 1;
                    // The picker always opens on today's date, not on a date picked earlier.
                    takeCurrentDateAndTime();
                    showDialog();
                    break;
                case R.id.dateTo:
                    datePicker = 2;
                    takeCurrentDateAndTime();
                    showDialog();
                    break;
            }

        }
    };

    public void takeCurrentDateAndTime() {
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        // Hour and minute are stored but showDialog passes only year, month and day.
        mHour = c.get(Calendar.HOUR_OF_DAY);
        mMinute = c.get(Calendar.MINUTE);
    }

    public void showDialog() {
        new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay).show();
    }

    private DatePickerDialog.OnDateSetListener mDateSetListener =
            new DatePickerDialog.OnDateSetListener() {

                public void onDateSet(DatePicker view, int year,
                                      int monthOfYear, int dayOfMonth) {
                    System.out.print("click");
                    PaperCuttingListActivity.this.year = year;
                    // DatePicker months are zero-based, so 1 is added. For example, monthOfYear 2
                    // and dayOfMonth 5 format as "-03-05" after zero padding.
                    month = monthOfYear + 1;
                    day = dayOfMonth;

                    if (datePicker == 1) {
                        fromDate = (year) + "-" + String.format("%02d", month) + "-" + String.format("%02d", day);
                        tvDateFrom.setText(fromDate);
                        // Setting the from date triggers a fetch only when a to date already
                        // exists and from is not after to. If the order is wrong, the to date is
                        // cleared instead. With no to date set, nothing is fetched yet.
                        if (!toDate.equals("")) {
                            if (compareDate(fromDate, toDate)) {
                                getFilterData();
                            } else {
                                toDate = "";
                                tvDateTo.setText(toDate);
                            }
                        }
                    } else if (datePicker == 2) {
                        toDate = (year) + "-" + String.format("%02d", month) + "-" + String.format("%02d", day);
                        // Setting the to date fetches when there is no from date or the order
                        // holds; otherwise it is cleared and an alert is shown.
                        if (fromDate.equals("") || compareDate(fromDate, toDate)) {
                            getFilterData();
                            tvDateTo.setText(toDate);
                        } else {
                            toDate = "";
                            tvDateTo.setText(toDate);
                            AlertMessage.showMessage(mContext, "", "2nd date should bigger than 1st date");
                        }
                    }
                }
            };


    /**
     * Requests the paper cutting list from the server.
     */
    private void verifyData(final boolean isScrool) {
        // A new busy dialog is made on each call and dismissed when the request completes.
        mBusyDialog = new BusyDialog(mContext, false, "");
        mBusyDialog.show();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", PersistentUser.getUserID(mContext));
        params.put("from_date", "" + fromDate);
        params.put("to_date", "" + toDate);
        if (isScrool) {
            // Using the current row count as the offset makes the next page start right after the
            // last loaded row.
            params.put("offset", "" + originalList.size());
        } else {
            params.put("offset", "0");
        }

        try {
            APIHandler.Instance().POST("http://portal.example/api/papercutinglist", params, new APIHandler.RequestComplete() {
                @Override
                public void onRequestComplete(int responseCode, String response) {

                    // Dismissed before parsing so the dialog closes on the success, failure and
                    // exception paths alike.
                    mBusyDialog.dismis();
                    Log.w("response: --", response);
                    try {
                        final JSONObject mainObject = new JSONObject(response);
                        final boolean success = mainObject.getBoolean("success");
                        if (success) {
                            itemCount = true;
                            // Only page zero is cached, so offline mode shows the first page of
                            // whichever filter last succeeded.
                            if (!isScrool) cacheData(response);
                            doWithResponse(response, isScrool);
                        } else {
                            itemCount = false;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        String message = mainObject.getString("message");
                                        AlertMessage.showMessage(mContext, "", message);
                                        // A failed first-page request drops the old rows; a failed
                                        // page fetch keeps the rows already loaded.
                                        if (!isScrool) {
                                            mPaperCuttingReportListAdapter.clearAdapter();
                                            mPaperCuttingReportListAdapter.notifyDataSetChanged();
                                        }

                                    } catch (Exception e) {
                                    }
                                }
                            });
                        }
                    } catch (Exception e) {
                        // Reached when the response is not JSON or lacks "success"; this is
                        // reported as "Server not found".
                        Log.w("exception-verify data: ", e.getMessage());
                        AlertMessage.showMessage(mContext, "Error", "Server not found");
                        if (!isScrool) {
                            mPaperCuttingReportListAdapter.clearAdapter();
                            mPaperCuttingReportListAdapter.notifyDataSetChanged();
                        }
                    }
                }
            });
        } catch (Exception ex) {
            // Covers exceptions thrown while starting the POST itself, not while handling its
            // response.
            AlertMessage.showMessage(mContext, "Error", "Server not found");
        }
    }


    /**
     * Expects a JSON object with a "result" array. Each item gives ID, COMMENTS, TIME_AT and
     * nested District and Upazila objects with a NAME field.
     */
    public void doWithResponse(String response, final boolean isScroll) {
        try {
            // A fresh load replaces the list, while a scroll load appends to it.
            if (!isScroll) {
                if (originalList.size() != 0) {
                    originalList.clear();
                }
                mPaperCuttingReportListAdapter.clearAdapter();
            }


            JSONObject main = new JSONObject(response);
            JSONArray dataArray = main.getJSONArray("result");
            for (int i = 0; i < dataArray.length(); i++) {

                PaperCuttingModel model = new PaperCuttingModel();
                JSONObject childData = dataArray.getJSONObject(i);
                String districtString = "";
                String upazila = "";

                // The names stay empty unless this check passes, in which case the nested NAME is
                // read.
                if (childData.getString("District") != "null") {
                    districtString = childData.getJSONObject("District").getString("NAME");
                }
                if (childData.getString("Upazila") != "null") {
                    upazila = childData.getJSONObject("Upazila").getString("NAME");
                }

                model.setID(childData.getInt("ID"));
                // ROADCODE is reused to hold a location label such as "District: X Upazila: Y".
                model.setROADCODE("District: " + districtString+" Upazila: "+upazila);
                model.setCOMMENTS(childData.getString("COMMENTS"));
                model.setTIME_AT(childData.getString("TIME_AT"));
                originalList.add(model);
                // The redraw is posted to the UI thread once per parsed item.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mPaperCuttingReportListAdapter.notifyDataSetChanged();
                    }
                });
            }

        } catch (Exception exception) {
            // A malformed item stops parsing, but rows added before it stay in the list.
            Log.w("Exception in persing:", exception.toString());
        }
    }

    /**
     * Returns true when the first yyyy-MM-dd date is on or before the second, and false when
     * either string fails to parse.
     */
    public boolean compareDate(String sDate1, String sDate2) {
        boolean isDateGreater = false;

        String dateStart = sDate1;
        String dateStop = sDate2;

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

        Date d1 = null;
        Date d2 = null;

        try {
            d1 = format.parse(dateStart);
            d2 = format.parse(dateStop);

            // Equal dates count as ordered; for example, the same day for from and to gives
            // compareTo 0, which is true.
            if (d1.compareTo(d2) <= 0) {
                System.out.println("date2 is Greater than my date1");
                isDateGreater = true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return isDateGreater;
    }

    /**
     * Always reloads from offset zero with the current bounds, and only when the device is online.
     */
    public void getFilterData() {
        if (NetInfo.isOnline(mContext)) {
            verifyData(false);
        } else {
            AlertMessage.showMessage(mContext, "", "No network is connected ");
        }
    }

    public void cacheData(String response) {

        try {
            // Writes under the same "papercuttinglist" key that readCacheData reads back.
            CacheThis.writeObject(this, "papercuttinglist", response);
        } catch (Exception e) {
        }
    }

    public String readCacheData() {
        String response = "";
        try {
            response = (String) CacheThis.readObject(this, "papercuttinglist");
        } catch (Exception e) {
        }
        // Returns the empty string when reading the cache throws.
        return response;
    }
}
