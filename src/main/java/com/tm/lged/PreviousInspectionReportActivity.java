/*
 * Shows a paged list of completed inspection reports for one scheme, fetched by POST and
 * optionally narrowed by a from/to date range. onCreate reads the project, scheme, contract and
 * origin ids from the launching Intent. initUI then wires the views and either requests the first
 * page when online or replays the cached raw response when offline. verifyData sends the filter
 * with an offset, and doWithResponse parses the result array into the static originalList that the
 * adapter is given; a first page replaces the rows and a scroll page appends them. The date
 * pickers and Reset rewrite fromDate and toDate and request page one again through getFilterData.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tm.lged.adapters.PreviousInspReportListAdapter;
import com.tm.lged.models.PreviosInspectionReport;
import com.tm.lged.utils.APIHandler;
import com.tm.lged.utils.AlertMessage;
import com.tm.lged.utils.BusyDialog;
import com.tm.lged.utils.CacheThis;
import com.tm.lged.utils.NetInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class PreviousInspectionReportActivity extends BaseActivity {
	private Context mContext;
	BusyDialog mBusyDialog;
	private TextView SchemeName;
	/**
	 * Static, so its rows outlive one instance of this screen until a first-page load or Reset
	 * clears them; it is the list handed to the adapter below.
	 */
	public static Vector<PreviosInspectionReport> originalList = new Vector<PreviosInspectionReport>();
	private ListView listView;
	private PreviousInspReportListAdapter mPreviousInspReportListAdapter;
	private LinearLayout llToAddReport;

	private RelativeLayout rldateFrom, rldateTo;
	private TextView tvReset;
	public int year;
	public int month;
	public int day;
	public int minute;
	public int hour;

	public TextView tvDateFrom;
	public TextView tvDateTo;

	/**
	 * Each is either empty or a yyyy-MM-dd string built in onDateSet, and is sent unchanged as
	 * from_date or to_date.
	 */
	public String fromDate = "";
	public String toDate = "";
	/**
	 * Set to 1 while the from date is being picked and 2 for the to date; onDateSet reads it to
	 * decide which field the chosen date fills.
	 */
	public int datePicker = 0;
	private int mYear;
	private int mMonth;
	private int mDay;
	private int mHour;
	private int mMinute;

	private String schemetitle = "";
	private String projectId = "";
	private String contactId = "";
	private String schemeId = "";
	private String fromId = "";
	private String is_random = "";
	/**
	 * Gates load-more on scroll: a success=false answer sets it false so scrolling stops
	 * requesting pages, and any successful answer sets it true again.
	 */
	private boolean itemCount = true;
	private String componentID = "";
	private String roadCode = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getLayoutInflater().inflate(R.layout.activity_previous_inspection_report, frameLayout);
		mContext = this;

		if (Build.VERSION.SDK_INT >= 21) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
		}

		schemetitle = getIntent().getStringExtra("schemetitle");
		projectId = getIntent().getStringExtra("projectId");
		contactId = getIntent().getStringExtra("contractId");
		schemeId = getIntent().getStringExtra("schemeId");
		componentID = getIntent().getStringExtra("componentID");
		roadCode = getIntent().getStringExtra("roadCode");

		// The fromId extra must be present; an empty value is sent to the server as "0".
		if(getIntent().getStringExtra("fromId").isEmpty()){
			fromId = "0";
		}else {
			fromId = getIntent().getStringExtra("fromId");
		}

		// Scheme id "000" sends is_random=1 and switches the cache key to componentID plus
		// roadCode (see cacheData); any other id sends 0.
		if(schemeId.equals("000")){
			is_random = "1";
		}else {
			is_random = "0";
		}

		initUI();

		// Opens the tapped row's report by its inspection id and passes the scheme title along.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
				PreviosInspectionReport mlist = mPreviousInspReportListAdapter.getPreviousInspReportList(position);

				Intent intent = new Intent(PreviousInspectionReportActivity.this, ViewReportActivity.class);
				intent.putExtra("inspectionId", mlist.getInspId());
				intent.putExtra("schemetitle", schemetitle);
				startActivity(intent);
				overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
			}
		});
	}

	private void initUI() {
		titleText.setText("Completed Report");

		SchemeName=(TextView)findViewById(R.id.schemeName);
		tvReset=(TextView)findViewById(R.id.tvReset);

		// Clears both dates and the shown rows at once, then asks for page one with no date
		// filter; offline, the list stays empty and only a message is shown.
		tvReset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				originalList.clear();
				mPreviousInspReportListAdapter.notifyDataSetChanged();
				fromDate = "";
				toDate = "";
				tvDateFrom.setText("");
				tvDateTo.setText("");
				getFilterData();
			}
		});

		SchemeName.setText(""+schemetitle);
		llBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
			}
		});

		llToAddReport=(LinearLayout)findViewById(R.id.llToAddDetails);

		rldateFrom = (RelativeLayout) findViewById(R.id.dateFrom);
		rldateTo = (RelativeLayout) findViewById(R.id.dateTo);
		rldateFrom.setOnClickListener(listener);
		rldateTo.setOnClickListener(listener);
		tvDateFrom = (TextView) findViewById(R.id.tvDateFrom);
		tvDateTo = (TextView) findViewById(R.id.tvDateTo);

		listView = (ListView) findViewById(R.id.listView);

		mPreviousInspReportListAdapter = new PreviousInspReportListAdapter(mContext, R.layout.row_inspectionlist , originalList);
		listView.setAdapter(mPreviousInspReportListAdapter);

		// Online, page one is fetched with offset 0. Offline, the last cached first-page response
		// under the same key is parsed instead; with nothing cached a message is shown and the
		// list keeps whatever rows it held.
		if(NetInfo.isOnline(mContext)) {
			verifyData(false);
		} else {
			try {
				String strData = readCacheData();
				if (strData != "" && !strData.equals(null)) {
					doWithResponse(strData, false);
				} else {
					AlertMessage.showMessage(mContext, "", "No network is connected ");
				}


				Log.w("response", strData);
			} catch (Exception e) {

			}
		}

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				if(itemCount) {
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {

						// Load-more fires when scrolling settles with the last row visible: the
						// last visible position minus header and footer counts must reach count-1.
						// Example: 20 rows and no headers, last visible position 19 gives 19 >=
						// 19, so verifyData(true) sends offset 20.
						if (listView.getLastVisiblePosition() - listView.getHeaderViewsCount()
								- listView.getFooterViewsCount() >= (mPreviousInspReportListAdapter
								.getCount() - 1 )) {

							// Load more elements
							verifyData(true);

						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {

			}
		});
	}

	/**
	 * Requests the first page again with the current date filter; offline it only warns and leaves
	 * the list as it is.
	 */
	public void getFilterData(){
		if(NetInfo.isOnline(mContext)){
			verifyData(false);
		}else{
			AlertMessage.showMessage(mContext, "", "No network is connected ");
		}

	}

	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {

			switch (view.getId()) {
				case R.id.dateFrom:
					Log.w("dateFrom", "working");
					datePicker = 1;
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

	/**
	 * monthOfYear is 0-based, so 1 is added before formatting, and month and day are zero-padded
	 * so the text parses as yyyy-MM-dd. Example: monthOfYear 0 and dayOfMonth 5 end the string
	 * with "-01-05".
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener =
			new DatePickerDialog.OnDateSetListener() {

				@Override
				public void onDateSet(DatePicker view, int year,
									  int monthOfYear, int dayOfMonth) {

					System.out.print("click");
					PreviousInspectionReportActivity.this.year = year;
					month = monthOfYear + 1;
					day = dayOfMonth;

					// A from date reloads only when a to date already exists and is not before it;
					// a from date after the to date drops the to date, and nothing is requested
					// until a new one is picked.
					if (datePicker == 1) {

						fromDate = year + "-"
								+ String.format("%02d", month) + "-"
								+ String.format("%02d", day);
						tvDateFrom.setText(fromDate);

						if(!toDate.equals("")) {
							if(compareDate(fromDate ,toDate )){
								getFilterData();
							}else{
								toDate = "";
								tvDateTo.setText("");
							}
						}

					} else if (datePicker == 2) {
						// The to date is displayed only after its request is sent; a to date
						// earlier than the from date is cleared and a message is shown instead.
						toDate = year + "-"
								+ String.format("%02d", month) + "-"
								+ String.format("%02d", day);

						// With no from date set, the to date alone is taken; compareDate would fail
						// to parse "".
						if(fromDate.equals("") || compareDate(fromDate ,toDate )){
							getFilterData();
							tvDateTo.setText(toDate);
						}else {
							toDate = "";
							tvDateTo.setText(toDate);
							AlertMessage.showMessage(mContext, "", "2nd date should bigger than 1st date");
						}
					}

				}
			};

	public void showDialog() {
		// Opens on the date last captured by takeCurrentDateAndTime, so that must run first.
		DatePickerDialog datePickerDialog = new DatePickerDialog(this, mDateSetListener,mYear, mMonth,mDay);
		datePickerDialog.show();
	}



	/**
	 * Returns true when from_date is on or before to_date, so equal dates pass; a from date after
	 * the to date, or any string that fails to parse, gives false.
	 */
	public boolean compareDate(String from_date, String to_date) {
		boolean compareDate = false;
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		try {

			if ((formatter.parse(from_date)).compareTo(formatter.parse(to_date)) <= 0) {
				System.out.println("date2 is Greater than my date1");
				compareDate = true;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return compareDate;
	}

	/**
	 * Captures today as the picker's starting position; Calendar.MONTH is 0-based, which is the
	 * form DatePickerDialog takes.
	 */
	public void takeCurrentDateAndTime() {

		// Process to get Current Date
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		mHour = c.get(Calendar.HOUR_OF_DAY);
		mMinute = c.get(Calendar.MINUTE);

	}

	/**
	 * contact_id is always sent as "0", while contactId is used only in the cache key. Offset is 0
	 * for a first page, or the number of rows already held for load-more.
	 */
	private void verifyData(final boolean isScrool) {
		mBusyDialog = new BusyDialog(mContext, false, "");
		mBusyDialog.show();

		String URL = "https://inspection-portal.example/api/inspectiondatareport";
		HashMap<String, String> hmap = new HashMap<String, String>();
		hmap.put("project_id", projectId);
		hmap.put("contact_id", "0");
		hmap.put("scheme_id", schemeId);
		hmap.put("is_random", is_random);
		hmap.put("from_id", fromId);
		hmap.put("from_date", ""+fromDate);
		hmap.put("to_date", ""+toDate);
		if(isScrool){
			hmap.put("offset", ""+originalList.size());
		}else{
			hmap.put("offset", "0");
		}

		Log.w("fromDate + to date", fromDate+" "+toDate);
		try {
			APIHandler.Instance().POST(URL, hmap, new APIHandler.RequestComplete() {
				@Override
				public void onRequestComplete(int result, String response) {
					// A busy dialog is shown for each request and dismissed as soon as any
					// response arrives, before parsing.
					mBusyDialog.dismis();
					Log.w("response: --", response);

					try {
						final JSONObject mainObject = new JSONObject(response);
						// Caching happens before parsing, so the cache holds the raw response.
						// Every first page overwrites it, filtered results included.
						if (mainObject.getBoolean("success")) {
							itemCount = true;
							if (!isScrool) cacheData(response);
							doWithResponse(response, isScrool);

						} else {
							// success=false stops load-more and shows the server's message; on a
							// first page it also empties the list, while a failed scroll page
							// keeps the rows already shown.
							itemCount = false;
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									try {
										String message = mainObject.getString("message");
										AlertMessage.showMessage(mContext,"",message+"");
										if(!isScrool){
											mPreviousInspReportListAdapter.clearAdapter();
											mPreviousInspReportListAdapter.notifyDataSetChanged();
										}
									} catch (Exception e) {
									}
								}
							});
						}
					} catch(Exception e) {
						// A response that is not JSON or lacks "success" lands here; as above,
						// only a first page clears the list.
						Log.w("exception-verify data: ", e.getMessage());
						AlertMessage.showMessage(mContext, "Error", "Server not found");
						if(!isScrool){
							mPreviousInspReportListAdapter.clearAdapter();
							mPreviousInspReportListAdapter.notifyDataSetChanged();
						}
					}
				}
			});
		}catch (Exception e){
			AlertMessage.showMessage(mContext, "Error", "Server not found");
		}
	}


	/**
	 * A first page empties the list before parsing, so a response that fails to parse leaves it
	 * empty; a scroll page appends. Each row needs an integer inspection_id plus date and
	 * inspecs_title, and a missing key stops parsing with earlier rows kept. The adapter refresh
	 * is posted to the UI thread after each row.
	 */
	public void doWithResponse(String strData, boolean isScroll){
		try{

			if(!isScroll) {
				if (originalList.size()!=0){
					originalList.clear();
				}
				mPreviousInspReportListAdapter.clearAdapter();
			}
			JSONObject mainObject = new JSONObject(strData);
			JSONArray array = mainObject.getJSONArray("result");
			int count = array.length();

			/** Process each JSON Node */
			for(int i=0; i<count; i++){

				PreviosInspectionReport mSubList = new PreviosInspectionReport();
				JSONObject jsonNode = array.getJSONObject(i);
				mSubList.setInspId(jsonNode.getInt("inspection_id")+"");
				mSubList.setInspDate(jsonNode.getString("date"));
				mSubList.setInspTitle(jsonNode.getString("inspecs_title"));
				Log.w("daa", "jkajj");
				originalList.add(mSubList);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {

						mPreviousInspReportListAdapter.notifyDataSetChanged();
					}
				});

			}


		} catch (Exception e) {
			Log.w("Exception in persing:", e.toString());

		}
	}

	/**
	 * The key is "prevInspReport" followed by projectId and contactId, then componentID and
	 * roadCode for scheme "000" or schemeId otherwise; readCacheData builds the same key, so the
	 * two must change together. Write failures are ignored.
	 */
	public void cacheData(String data){
		try{
			if(schemeId.equals("000")) {
				CacheThis.writeObject(PreviousInspectionReportActivity.this, "prevInspReport" + projectId + contactId + componentID+roadCode, data);
			}else {
				CacheThis.writeObject(PreviousInspectionReportActivity.this, "prevInspReport" + projectId + contactId + schemeId, data);
			}
		}catch (Exception e){

		}
	}

	/**
	 * Returns "" when reading throws; a successful read is cast to String, matching what cacheData
	 * writes.
	 */
	public String readCacheData(){
		String strData = "";
		try{
			if(schemeId.equals("000")) {
				strData = (String) CacheThis.readObject(PreviousInspectionReportActivity.this, "prevInspReport" + projectId + contactId+componentID+roadCode);
			}else {
				strData = (String) CacheThis.readObject(PreviousInspectionReportActivity.this, "prevInspReport" + projectId + contactId + schemeId);
			}
		}catch (Exception e){

		}
		return strData;
	}
}
