/*
 * Drives a filter screen for inspection dashboard results. It fills the division, district,
 * upazila, project, office type and designation spinners from a JSON string cached under "area",
 * and picks a from/to date range through date dialogs. Choosing a division rebuilds the district
 * spinner and choosing a district rebuilds the upazila spinner, keeping children whose bbscode
 * equals the parent's id; saved default ids are restored once on load. Choosing an office type or
 * designation posts the current ids to load users for the autocomplete box, and submit posts every
 * filter and renders the returned rows. Ids live in string fields shared by all listeners, with ""
 * meaning unset.
 */
package com.tm.lged.tabs;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.tm.lged.R;
import com.tm.lged.models.DashboardModel;
import com.tm.lged.models.SpinnerDesiList;
import com.tm.lged.models.SpinnerList;
import com.tm.lged.models.SpinnerOfficeList;
import com.tm.lged.models.SpinnerProjectList;
import com.tm.lged.models.UserList;
import com.tm.lged.utils.APIHandler;
import com.tm.lged.utils.AlertMessage;
import com.tm.lged.utils.BusyDialog;
import com.tm.lged.utils.CacheThis;
import com.tm.lged.utils.LocationAccess;
import com.tm.lged.utils.PersistentUser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the shared selection listener for the division, district, upazila and project spinners,
 * switching on the spinner id; office type and designation use their own anonymous listeners.
 */
public class AllInspecttionFragment extends Fragment implements AdapterView.OnItemSelectedListener {

	private Context mContext;
	private ImageView arrowDesignation, arrowOfficeType;

	private AutoCompleteTextView edtSearchUser;
	private TextView selectedUserName;
	private Spinner spDivision, spDistrict, spUpazila, spProject, spDesignation, spOfficeType;
	private RelativeLayout rldateFrom, rldateTo;
	/**
	 * Selected ids as strings, "" when unset; districtId and upazilaId also briefly carry saved
	 * defaults that the cascading selection handler consumes once and then resets to "".
	 */
	private String divisionId = "", districtId = "", upazilaId = "", projectId = "", officeId = "", userName = "";
	private LinearLayout llToAddView;
	public TextView tvDateFrom;
	public TextView tvDateTo;
	private TextView tvSubmit;
	/**
	 * Dates in yyyy-MM-dd form as built by the date listener, "" until picked.
	 */
	public String fromDate = "", toDate = "";
	/**
	 * Tells the single date callback which field to fill: 1 for the from date, 2 for the to date.
	 */
	public int datePicker = 0;
	private boolean saved = false;
	TextView tvDesignation;
	TextView tvOfficeType;
	private String desiId = "";
	BusyDialog mBusyDialog;
	private ArrayList<DashboardModel> dashBoardList = new ArrayList<>();
	/**
	 * Model lists pair with the string label lists below by index; div and divisionList both start
	 * with the placeholder so indexes match directly, while office and desi start with an extra ""
	 * entry so label i maps to model i-1.
	 */
	private ArrayList<SpinnerList> divisionList = new ArrayList<>();
	private ArrayList<SpinnerOfficeList> officeList = new ArrayList<>();
	private ArrayList<SpinnerList> districtList = new ArrayList<>();
	private ArrayList<SpinnerList> upazilaList = new ArrayList<>();
	/**
	 * Filtered district models kept aligned with the labels in dis, so a district spinner position
	 * indexes this list directly; upazilaTempList plays the same role for upa.
	 */
	private ArrayList<SpinnerList> tempList = new ArrayList<>();
	private ArrayList<SpinnerList> upazilaTempList = new ArrayList<>();
	private ArrayList<SpinnerProjectList> projectList = new ArrayList<>();
	private ArrayList<SpinnerDesiList> desiList = new ArrayList<>();
	private ArrayList<String> office = new ArrayList<>();
	private ArrayList<String> users = new ArrayList<>();
	private ArrayList<UserList> originalList = new ArrayList<>();
	private ArrayList<String> div = new ArrayList<>();
	private ArrayList<String> dis = new ArrayList<>();
	private ArrayList<String> upa = new ArrayList<>();
	private ArrayList<String> desi = new ArrayList<>();
	private ArrayList<String> projects = new ArrayList<>();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_all_inspection, container, false);
		// mContext is set before initUI because initUI reads the cache and builds adapters with
		// it.
		mContext = getActivity();
		initUI(rootView);
		return rootView;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);
	}

	public void initUI(View v) {
		llToAddView = (LinearLayout) v.findViewById(R.id.llToAddView);
		edtSearchUser = (AutoCompleteTextView) v.findViewById(R.id.edtSearchUser);
		selectedUserName = (TextView) v.findViewById(R.id.userName);
		spDivision = (Spinner) v.findViewById(R.id.spDivision);
		spDistrict = (Spinner) v.findViewById(R.id.spDistrict);
		spUpazila = (Spinner) v.findViewById(R.id.spUpazila);
		spProject = (Spinner) v.findViewById(R.id.spProject);
		spDesignation = (Spinner) v.findViewById(R.id.spDesignation);
		spOfficeType = (Spinner) v.findViewById(R.id.spOfficeType);
        // Initialize TextView for Designation and Office Type
		tvDesignation = (TextView) v.findViewById(R.id.tvDesignation);
		tvOfficeType = (TextView) v.findViewById(R.id.tvOfficeType);
		arrowDesignation = (ImageView) v.findViewById(R.id.arrowDesignation);
		arrowOfficeType = (ImageView) v.findViewById(R.id.arrowOfficeType);
		rldateFrom = (RelativeLayout) v.findViewById(R.id.dateFrom);
		rldateTo = (RelativeLayout) v.findViewById(R.id.dateTo);
		rldateFrom.setOnClickListener(listener);
		rldateTo.setOnClickListener(listener);
		tvDateFrom = (TextView) v.findViewById(R.id.tvDateFrom);
		tvDateTo = (TextView) v.findViewById(R.id.tvDateTo);
		tvSubmit = (TextView) v.findViewById(R.id.tvSubmit);
		tvSubmit.setOnClickListener(listener);

		arrowDesignation.setOnClickListener(listener);
		arrowOfficeType.setOnClickListener(listener);

		// A non-empty cached string is parsed into the spinners; otherwise the user is told no
		// network is connected. Anything thrown in this block is swallowed so the listeners below
		// are still attached.
		try
		{
			String data = readCacheData();
			if (data != "" && !data.equals(null)) {
				doWithAllData(data);
			}else {
				AlertMessage.showMessage(mContext,"","No network is connected ");
			}
			Log.w("response",data);
		}catch (Exception e)
		{

		}

		edtSearchUser.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The tapped suggestion's text is looked up in users, which is filled in step with
				// originalList, so the same index gives the user model; with two users of the same
				// display name indexOf returns the first, so that user's login name is used.
				String itemname = ((TextView)view).getText().toString();
				int selectedIndex = users.indexOf(itemname);
				UserList item = originalList.get(selectedIndex);
				userName = item.getUserName();
				hideKeyboard(getActivity());
				selectedUserName.setText("Name: "+userName);
				Log.w("auto position",""+userName);

			}
		});

		spOfficeType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the blank label added before the office names, so it is ignored;
				// position 2, for example, reads officeList.get(1). A real choice hides the hint
				// text and reloads the user list for the new filters.
				if (position !=0)
				{
					officeId = officeList.get(position-1).getId();
					//Hide the Holding Text of Office type
					tvOfficeType.setVisibility(View.GONE);
					verifyDataforUser();
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});

		spDesignation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (position !=0)
				{
					// Same offset as office type: position p reads desiList.get(p-1), then the
					// user list is reloaded.
					desiId = desiList.get(position-1).getId();
					//Hide the Holding Text of Designation
					tvDesignation.setVisibility(View.GONE);
					verifyDataforUser();
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});


		// Renders whatever dashBoardList holds: nothing on first creation, but rows from an
		// earlier response are redrawn when the view is recreated for the same fragment.
		addResult();
	}

	public void hideKeyboard(Activity activity) {
		// The soft keyboard is hidden using the focused view's window token; when nothing has
		// focus a new View is made so the call still has a view to ask.
		InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

		// check if no view has focus:
		View currentFocusedView = activity.getCurrentFocus();
		if (currentFocusedView == null) {
			currentFocusedView = new View(activity);
		}
		inputManager.hideSoftInputFromWindow(currentFocusedView.getWindowToken(), 0);

	}

	/**
	 * One click listener serves both date layouts, the submit button and the two dropdown arrows,
	 * dispatching on view id.
	 */
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.dateFrom:
				Log.w("dateFrom","working");
				// datePicker must be set before the dialog opens, since the shared date callback
				// reads it to decide which date it is filling.
				datePicker = 1;
				// Refreshes mYear, mMonth and mDay so the dialog opens on today's date.
				takeCurrentDateAndTime();
				showDialog();
				break;

			case R.id.dateTo:
				datePicker = 2;
				takeCurrentDateAndTime();
				showDialog();
				break;

			case R.id.tvSubmit:
				verifyData();
				break;

			case R.id.arrowOfficeType:
				saved = false;
				// The arrow rebuilds the spinner's adapter and opens its dropdown
				// programmatically.
				setSpOfficeTypeClick();
				break;

			case R.id.arrowDesignation:
				saved = false;
				setSpDesiClick();
				break;

			}

		}
	};

	public void setSpOfficeTypeClick() {
		// A fresh adapter over office is set on every arrow tap; unlike setSpDesiClick, the
		// current position is not read back and reapplied around setAdapter.
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, office);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	
		spOfficeType.setAdapter(dataAdapter);
		spOfficeType.performClick();
		
	}
	
	public void setSpDesiClick() {
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, desi);
		
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		// The position is read before setAdapter and reapplied after it, with animation off, so
		// reopening the list keeps the earlier designation.
		int currentposition = spDesignation.getSelectedItemPosition();
		spDesignation.setAdapter(dataAdapter);
		spDesignation.setSelection(currentposition, false);
		spDesignation.performClick();
	}
	/**
	 * Builds the labels for a child spinner and, for type 1 (districts) or type 2 (upazilas),
	 * appends the matching models to tempList or upazilaTempList in the same order. Each call
	 * appends a district placeholder to tempList and an upazila placeholder to upazilaTempList
	 * whatever the type, so callers clear the list they rebuild first.
	 */
	public ArrayList<String> getRelatedList(ArrayList<SpinnerList> rlist, String id, int type)
	{
		ArrayList<String> list = new ArrayList<>();
		SpinnerList districtPlaceholder = new SpinnerList();
		districtPlaceholder.setEngName("Please Select District");
		districtPlaceholder.setBbsCode("0");
		districtPlaceholder.setId("0");
		
		tempList.add(districtPlaceholder);
	
		SpinnerList upazilaPlaceholder = new SpinnerList();
		upazilaPlaceholder.setEngName("Please Select Upazila");
		upazilaPlaceholder.setBbsCode("0");
		upazilaPlaceholder.setId("0");
		upazilaTempList.add(upazilaPlaceholder);
	
		SpinnerList all = new SpinnerList();
		// The "ALL" model gets its name and id "1" only when the division spinner is not showing
		// its placeholder text.
		if(spDivision.getSelectedItem().toString() != "Please Select Division")
		{
			all.setEngName("ALL");
			all.setBbsCode("1");
			all.setId("1");
		
		}
		
		if(type == 1)
		{
		
			// The check uses the size of the whole rlist, not the number of children that match
			// the parent.
			if(rlist.size() >1)
				tempList.add(all);
			
		
		}
		else if (type == 2)
		{
			
			if(rlist.size() >1)
				upazilaTempList.add(all);
		
		}
		
		
		if(type ==1)
			list.add("Please Select District");
		if(type ==2)
			list.add("Please Select Upazila");
		// Placeholder label first, then optionally "ALL", mirroring the order of models pushed
		// into the temp list above so positions line up.
		if(rlist.size() >1)
		{
			if(spDivision.getSelectedItem().toString() != "Please Select Division")
				list.add("ALL");
		}
		for(int i =0;i<rlist.size();i++)
		{
			SpinnerList child = rlist.get(i);
			// A child belongs to the parent when its bbscode equals the parent's id; division id
			// "3", for example, keeps districts whose bbscode is "3". Label and model are appended
			// together so both lists keep the same index.
			if(child.getBbsCode().equals(id))
			{
				list.add(child.getEngName());
				if(type ==1)
				tempList.add(child);
				else if(type ==2)
					upazilaTempList.add(child);
			}	
		}
		
		return list;
	}
	
	private int mYear, mMonth, mDay, mHour, mMinute;

	public void takeCurrentDateAndTime() {
		// Calendar months are 0-based, which is the form DatePickerDialog expects for its initial
		// month.
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		mHour = c.get(Calendar.HOUR_OF_DAY);
		mMinute = c.get(Calendar.MINUTE);
	}

	/**
	 * Replaces dashBoardList with the "result" rows of a dashboard response. It runs from the
	 * network callback, so the view rebuild is posted to the UI thread; a parse error logs and
	 * skips the redraw, leaving any rows already added in the list.
	 */
	public void setData(String response)
	{
		dashBoardList.clear();
		
		try
		{
			JSONObject jsonObject = new JSONObject(response);
			
			JSONArray resultArray = jsonObject.getJSONArray("result");
			
			for(int i =0;i<resultArray.length();i++)
			{
				DashboardModel dashObj = new DashboardModel();
				JSONObject row = resultArray.getJSONObject(i);
				
				dashObj.setName(row.getString("scheme_name"));
				dashObj.setDate(row.getString("date_visit"));
				dashObj.setNumber(row.getString("visit"));
				dashBoardList.add(dashObj);
			}
			
			getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					addResult();
					
				}
			});
		}
		catch (Exception ex)
		{
			Log.w("Exception in persing:", ex.toString());
		}
		
		
	}
	
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			AllInspecttionFragment.this.year = year;
			// DatePicker reports months 0-based, so 1 is added; month and day are zero-padded, so
			// month index 0 becomes "01" and day 5 becomes "05".
			month = monthOfYear + 1;
			day = dayOfMonth;
			
			if (datePicker == 1) {
				fromDate = year + "-" + String.format("%02d", month) + "-" + String.format("%02d", day);
				tvDateFrom.setText(fromDate);
				// A new from date that falls after an already chosen to date clears the to date
				// instead of keeping an inverted range.
				if(!toDate.equals(""))
				{
						if(!compareDate(fromDate,toDate))
						{
							toDate = "";
							tvDateTo.setText("");
							
						}
				}
				
			} else if (datePicker == 2) {
				toDate = year + "-" + String.format("%02d", month) + "-" + String.format("%02d", day);
				// The to date is kept only when it is on or after the from date. If no from date
				// is set, parsing "" fails, compareDate returns false, and the to date is cleared
				// with a message.
				boolean result = compareDate(fromDate,toDate);
				if(result)
					tvDateTo.setText(toDate);
				else
				{
					toDate = "";
					tvDateTo.setText(toDate);
					AlertMessage.showMessage(mContext, "", "2nd date should bigger than 1st date");
				}
			}
			
		}
	};
	
	public int year, month, day,hour,minute;

	public void showDialog() {
		DatePickerDialog dialog = new DatePickerDialog(getActivity(), mDateSetListener, mYear, mMonth, mDay);

		dialog.show();
	
	}
	
	/**
	 * Returns true when date1 is on or before date2, so equal dates pass; unparseable input logs
	 * the stack trace and returns false.
	 */
	public boolean compareDate(String date1, String date2)
	{
		boolean result = false;
		  SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
		  try
		  {
			  Date date1Obj = sdf.parse(date1);
			  Date date2Obj = sdf.parse(date2);
			
		     if( date1Obj.compareTo(date2Obj)<=0)
		     {
		         System.out.println("date2 is Greater than my date1");
		     result = true;
		     }
		    
		  }catch (ParseException e) {
		        e.printStackTrace();
		    } 
		return result;
	}
	
	public String readCacheData()
	{
		String resData = "";
		try {

			 // Whatever object is stored under "area" is cast to String; any exception while
			 // reading leaves the "" default.
			 resData = (String) CacheThis.readObject(mContext, "area");
			
		
		}catch (Exception e) {
		}
		
		return resData;
	}

	/**
	 * Parses the cached location data into every model and label list. A missing key or wrong type
	 * aborts the whole parse at that point and only logs it, so the spinners are left unpopulated.
	 */
	public void doWithAllData(String response) {
		try
		{
			
			
		JSONObject jsonObject = new JSONObject(response);
		JSONArray divis = jsonObject.getJSONArray("division");
		JSONArray distr = jsonObject.getJSONArray("district");
		JSONArray upaz = jsonObject.getJSONArray("upazila");
		JSONArray projectArray = jsonObject.getJSONArray("project_list");
		JSONArray officeListArray = jsonObject.getJSONArray("office_type_list");
		JSONArray desiListArray = jsonObject.getJSONArray("designation_list");
		// The lists outlive the fragment's view, so a recreated view fills them again from empty.
		divisionList.clear(); div.clear(); districtList.clear(); dis.clear(); upazilaList.clear(); upa.clear();
		projectList.clear(); projects.clear(); officeList.clear(); office.clear(); desiList.clear(); desi.clear();
		SpinnerProjectList allProject = new SpinnerProjectList();	
		allProject.setId("0");
		allProject.setProject_title("ALL");
		allProject.setCode_part1("ALL");
		allProject.setName("ALL");
		// "ALL" with id "0" is put first only when there is more than one project; with a single
		// project that project sits at index 0.
		if(projectArray.length()>1)
		{
			projectList.add(allProject);
			projects.add("ALL");

		}
		
		//add division
		SpinnerList dobj = new SpinnerList();
		// The division placeholder sits at index 0 with id "0", matching div's first label so
		// spinner positions index divisionList directly.
		dobj.setEngName("Please Select Division");
		dobj.setBanName("");
		dobj.setBbsCode("0");
		dobj.setId("0");
		divisionList.add(dobj);
		div.add("Please Select Division");
		
		for (int i = 0; i < divis.length(); i++) {
			JSONObject row = divis.getJSONObject(i);
			SpinnerList obj = new SpinnerList();
			obj.setId("" + row.getInt("id"));
			obj.setEngName(row.getString("eng_name"));
			obj.setBanName(row.getString("ban_name"));
			obj.setBbsCode(row.getString("bbscode"));
			// Users with full access see every division; others see only divisions whose id passes
			// the per-id access check. Districts and upazilas below are filtered the same way.
			if(LocationAccess.hasAccessAll(mContext))
			{
				divisionList.add(obj);
				div.add(row.getString("eng_name"));
			}
			else
			{
				boolean divisionAccess = LocationAccess.isDivisionAccessed(mContext, ""+row.getInt("id"));
				if(divisionAccess)
				{	
					divisionList.add(obj);
					div.add(row.getString("eng_name"));
				}
			}
		}

		for (int i = 0; i < distr.length(); i++) {
			JSONObject row = distr.getJSONObject(i);
			SpinnerList obj = new SpinnerList();
			obj.setId("" + row.getInt("id"));
			obj.setEngName(row.getString("eng_name"));
			obj.setBanName(row.getString("ban_name"));
			obj.setBbsCode(row.getString("bbscode"));
			if(LocationAccess.hasAccessAll(mContext))
			{
				districtList.add(obj);
				dis.add(row.getString("eng_name"));
			}
			else
			{
				boolean districtAccess = LocationAccess.isDistrictAccessed(mContext,""+row.getInt("id"));
				if(districtAccess)
				{
					districtList.add(obj);
					dis.add(row.getString("eng_name"));
				}
			}
		}

		for (int i = 0; i < upaz.length(); i++) {
			JSONObject row = upaz.getJSONObject(i);
			SpinnerList obj = new SpinnerList();
			obj.setId("" + row.getInt("id"));
			obj.setEngName(row.getString("eng_name"));
			obj.setBanName(row.getString("ban_name"));
			obj.setBbsCode(row.getString("bbscode"));
			if(LocationAccess.hasAccessAll(mContext))
			{
				upazilaList.add(obj);
				upa.add(row.getString("eng_name"));
			}
			else
			{
				boolean upazilaAccess = LocationAccess.isUpazilaAccessed(mContext,""+row.getInt("id"));
				if(upazilaAccess)
				{
					Log.w("upazila mached","done");
					upazilaList.add(obj);
					upa.add(row.getString("eng_name"));
				}
			}
			
		
		}

		for (int i = 0; i < projectArray.length(); i++) {
			JSONObject row = projectArray.getJSONObject(i);
			SpinnerProjectList obj = new SpinnerProjectList();
			obj.setId("" + row.getInt("id"));
			obj.setProject_title(row.getString("project_title"));
			obj.setCode_part1(row.getString("code_part1"));
			obj.setName(row.getString("name"));
			projectList.add(obj);
			projects.add(row.getString("project_title"));

		}
		//add office list
		office.add("");
		for(int i=0;i<officeListArray.length();i++)
		{
			JSONObject row = officeListArray.getJSONObject(i);
			SpinnerOfficeList obj = new SpinnerOfficeList();
			obj.setId("" + row.getInt("id"));
			obj.setName(row.getString("name"));
			officeList.add(obj);
			office.add(row.getString("name"));
	
		}
		
		//add designation
		desi.add("");
		for(int i=0;i<desiListArray.length();i++)
		{
			JSONObject row = desiListArray.getJSONObject(i);
			SpinnerDesiList obj = new SpinnerDesiList();
			obj.setId("" + row.getInt("id"));
			obj.setName(row.getString("name"));
			desiList.add(obj);
			desi.add(row.getString("name"));
			
		}
		
		// Spinner adapters must be set on the UI thread, so filling them is posted there once all
		// lists are built.
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				loadDivisionProject();
			}
		});
		}catch (Exception ex)
		{
			Log.w("exception-verify data: ", ex.getMessage());
		}
	
	}

	/**
	 * Restores the saved default search values. Setting the division selection later fires
	 * onItemSelected, which uses the still-pending districtId to select the district, whose own
	 * callback then uses upazilaId, so those two must stay set here while divisionId and projectId
	 * are cleared after use.
	 */
	public void loadDivisionProject()
	{
		divisionId = PersistentUser.getDefaultSearchValue(mContext, "divId");
		districtId = PersistentUser.getDefaultSearchValue(mContext, "disId");
		upazilaId = PersistentUser.getDefaultSearchValue(mContext, "upaId");
		projectId = PersistentUser.getDefaultSearchValue(mContext, "proId");

		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, div);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spDivision.setAdapter(dataAdapter);
		spDivision.setOnItemSelectedListener(this);

		if(!divisionId.equals(""))
		{
			int selected = getLocationPosition(divisionList,divisionId);
			spDivision.setSelection(selected);
			divisionId = "";
		}

		ArrayAdapter<String> dataAdapter2 = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, projects);

		dataAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spProject.setAdapter(dataAdapter2);
		spProject.setOnItemSelectedListener(this);
		if(!projectId.equals(""))
		{
			int selected = getProjectPosition(projectList,projectId);
			spProject.setSelection(selected);
			projectId = "";
		}
	}

	/**
	 * Returns the last index whose id equals the given id, or 0 (the placeholder) when none does;
	 * searching for "5" in a list where only index 3 has id "5" returns 3.
	 */
	public int getLocationPosition(ArrayList<SpinnerList> lst,String id)
	{
		int index = 0;
		for(int i =0;i<lst.size();i++)
		{
			SpinnerList y = lst.get(i);
			if(y.getId().equals(id))
				index = i;
		}
		return index;
	}
	
	/**
	 * Same search over projects; an unmatched id falls back to index 0, which is "ALL" when more
	 * than one project exists.
	 */
	public int getProjectPosition(ArrayList<SpinnerProjectList> lst,String proId)
	{
		int index = 0;
		for(int i =0;i<lst.size();i++)
		{
			SpinnerProjectList y = lst.get(i);
			if(y.getId().equals(proId))
				index = i;
		}
		return index;
	}
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		switch(parent.getId())
		{
		case R.id.spDivision:
			
			// While the placeholder is shown its text is drawn gray; failures in finding the child
			// view are only logged.
			if(spDivision.getSelectedItem().toString() == "Please Select Division")
			{
				
				try
				{
					TextView v = (TextView) parent.getChildAt(0);
					v.setTextColor(Color.GRAY);
				}catch(Exception ex)
				{
					Log.w("Exception:",ex.toString());
				}
			}
			
			// Both child lists are cleared because getRelatedList appends to them and the district
			// and upazila spinners are about to be rebuilt from scratch.
			tempList.clear();
			dis.clear();
			upazilaTempList.clear();
			upa.clear();
			
			// div and divisionList share the placeholder at index 0, so the spinner position reads
			// the model directly.
			divisionId = divisionList.get(position).getId();		
			dis = getRelatedList(districtList,divisionId,1);
			ArrayAdapter<String> dataAdapter1 = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, dis);

			dataAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			spDistrict.setAdapter(dataAdapter1);
			spDistrict.setOnItemSelectedListener(this);
			// A pending saved district id is applied once and then dropped; otherwise district and
			// upazila ids are reset so a new division does not carry over children of the old one.
			if(!districtId.equals(""))
			{
				int selected = getLocationPosition(tempList,districtId);
				spDistrict.setSelection(selected);
				districtId = "";
			}
			else
			{
				districtId = "";
				upazilaId = "";
			}
			break;

		case R.id.spDistrict:
			
			if(spDistrict.getSelectedItem().toString() == "Please Select District")
			{
				
				try
				{
					TextView v = (TextView) parent.getChildAt(0);
					v.setTextColor(Color.GRAY);
				}catch(Exception ex)
				{
					Log.w("Exception:",ex.toString());
				}
			}
			
			
			upazilaTempList.clear();
			upa.clear();
			
			// tempList is kept aligned with the labels in dis, so the position picks the matching
			// district model, including the placeholder id "0" at position 0.
			districtId = tempList.get(position).getId();
			
			upa = getRelatedList(upazilaList, districtId,2);
		
			
			ArrayAdapter<String> dataAdapter2 = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, upa);

			dataAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			spUpazila.setAdapter(dataAdapter2);
			spUpazila.setOnItemSelectedListener(this);
			// A pending saved upazila id is applied once and then cleared, as for districts.
			if(!upazilaId.equals(""))
			{
				int selected = getLocationPosition(upazilaTempList,upazilaId);
				spUpazila.setSelection(selected);
				upazilaId = "";
			}
			else
				upazilaId = "";
			break;
		case R.id.spUpazila:
			
			if(spUpazila.getSelectedItem().toString() == "Please Select Upazila")
			{
				
				try
				{
					TextView v = (TextView) parent.getChildAt(0);
					v.setTextColor(Color.GRAY);
				}catch(Exception ex)
				{
					Log.w("Exception:",ex.toString());
				}
			}
			
			upazilaId = upazilaTempList.get(position).getId();
			break;
		case R.id.spProject:
			projectId = "";
			// projects and projectList were filled in the same order, so the position maps
			// straight to the model.
			projectId = projectList.get(position).getId();
			break;
		}


	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {

	}

	public void verifyData() {

		// Shows a busy dialog that the request callback dismisses.
		mBusyDialog = new BusyDialog(mContext, false,"");
		mBusyDialog.show();

		HashMap<String, String> map = new HashMap<String, String>();
		// Unset filters are sent as "0" rather than empty strings.
		if(divisionId.equals(""))
			map.put("div", "0");
		else
			map.put("div", "" + divisionId);

		if(districtId.equals(""))
			map.put("dis", "0");
		else
			map.put("dis", "" + districtId);


		if(upazilaId.equals(""))
			map.put("upz", "0");
		else
			map.put("upz", "" + upazilaId);
		
		if(officeId.equals(""))
			map.put("office", "0");
		else
			map.put("office", "" + officeId);
		
		if(desiId.equals(""))
			map.put("des", "0");
		else
			map.put("des", "" + desiId);

		if(projectId.equals(""))
			map.put("pro", "0");
		else
			map.put("pro", "" + projectId);

		if(userName.equals(""))
			map.put("user_name", "0");
		else
			map.put("user_name", "" + userName);
		// Dates are sent as they stand, so an unpicked date goes out as "".
		map.put("start_date", ""+fromDate);
		map.put("end_date", ""+toDate);
		
		for(Map.Entry<String, String> entry : map.entrySet()) {
		    String key = entry.getKey();
		    String value = entry.getValue();
		    System.out.println(key + ":" + value.toString());
		}
		Log.w("data  ",divisionId+" "+districtId+" "+upazilaId+" "+userName);
		try {

			// The callback's UI work is posted to the UI thread, here through runOnUiThread and
			// inside setData, so it can run off that thread.
			APIHandler.Instance().POST("http://inspection.example/api/dashboard", map, new APIHandler.RequestComplete() {

				@Override
				public void onRequestComplete(int requestCode, String result) {

					mBusyDialog.dismis();

					Log.w("response: ----",result);

					System.out.println("==="+result);
					try
					{
						JSONObject jsonObject = new JSONObject(result);

						// A true "success" flag hands the body to setData; otherwise the text
						// under "message" is shown on the UI thread.
						if (jsonObject.getBoolean("success")) {
							setData(result);

						} else {
							final String msg = jsonObject.getString("message");

							getActivity().runOnUiThread(new Runnable() {

								@Override
								public void run() {
									AlertMessage.showMessage(mContext, "", msg);
								}
							});

						}

					}catch (Exception e)
					{
						Log.w("exception-verify data: ",e.getMessage());
					}
					



				}
			});

		} catch (Exception e) {
			// Only an exception thrown while starting the request reaches here.
			AlertMessage.showMessage(mContext, "Error", "Server not found");
		}

	}

	public void addResult() {

		// Earlier rows are removed so each call shows exactly the current dashBoardList.
		if (llToAddView.getChildCount() != 0)
			llToAddView.removeAllViews();

		for (int i = 0; i < dashBoardList.size(); i++) {

			View view = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.row_dashboard_all_inspection, null);

			TextView tvName = (TextView) view.findViewById(R.id.name);
			TextView tvNumber = (TextView) view.findViewById(R.id.number);
			TextView tvDate= (TextView) view.findViewById(R.id.date);
		
			DashboardModel obj = dashBoardList.get(i);
			tvName.setText(obj.getName());
			tvNumber.setText(obj.getNumber());
			tvDate.setText(obj.getDate());
			LinearLayout llRowBack = (LinearLayout) view.findViewById(R.id.ll_row_back);
			// Rows alternate background: even indexes tran_green, odd indexes white.
			if (i % 2 == 0) {
				llRowBack.setBackgroundColor(getResources().getColor(R.color.tran_green));
			} else {
				llRowBack.setBackgroundColor(getResources().getColor(R.color.white));
			}

			llToAddView.addView(view);
		}
	}
	
	
	/**
	 * Posts the location, office and designation ids to load users for the autocomplete box.
	 * Unlike verifyData, unset ids are sent as "" rather than "0".
	 */
	public void verifyDataforUser() {

		mBusyDialog = new BusyDialog(mContext, false,"");
		mBusyDialog.show();

		HashMap<String, String> map = new HashMap<String, String>();
		
		map.put("div_id", "" + divisionId);
		map.put("dis_id", "" + districtId);
		
		map.put("upz_id", "" + upazilaId);
		
		map.put("office_id", "" + officeId);
		
		map.put("designation_id", desiId);
		try {

			APIHandler.Instance().POST("http://inspection.example/api/officelist", map, new APIHandler.RequestComplete() {

				@Override
				public void onRequestComplete(int requestCode, String result) {

					mBusyDialog.dismis();

					Log.w("response: --",result);

					try
					{
						JSONObject jsonObject = new JSONObject(result);

						if (jsonObject.getBoolean("success")) {
							doWithResponseForUser(result);

						} else {
							// The error text on this endpoint is read from the "mgs" key.
							final String msg = jsonObject.getString("mgs");

							getActivity().runOnUiThread(new Runnable() {

								@Override
								public void run() {
									AlertMessage.showMessage(mContext, "", msg);
								}
							});

						}

					}catch (Exception e)
					{
						Log.w("exception-verify data: ",e.getMessage());
					}




				}
			});

		} catch (Exception e) {
			AlertMessage.showMessage(mContext, "Error", "Server not found");
		}

	}
	
	public void doWithResponseForUser(String response)
	{
		try{

			JSONObject jObject = new JSONObject(response);
			JSONArray uList = jObject.getJSONArray("user_list");
			// Both lists are cleared and refilled together so a name's index in users always finds
			// its model in originalList.
			originalList.clear();
			users.clear();

			for(int i = 0; i < uList.length(); i++)
			{ 
				UserList usObj = new UserList();
				JSONObject uObj = uList.getJSONObject(i);

				usObj.setUserName(uObj.getString("user_name"));
				usObj.setFullName(uObj.getString("name"));
				usObj.setEmail(uObj.getString("email"));
				usObj.setOfficeName(uObj.getString("office_name"));
				usObj.setDesignation(uObj.getString("designation"));
				originalList.add(usObj);
				users.add(uObj.getString("name"));
			}

			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					
					// A threshold of 1 starts suggesting after one typed character.
					edtSearchUser.setThreshold(1);
					edtSearchUser.setAdapter(new ArrayAdapter<String>(mContext,android.R.layout.simple_dropdown_item_1line, users));
				
				}
			});

		}catch (Exception ex)
		{
			Log.w("Exception in persing:", ex.toString());
		}


	}
}
