/*
 * Shows one contract's details and its schemes. On create it reads the contract, project and area
 * ids from the launching intent, then loads the contract's JSON from the server when online, or
 * from a per-contract cache when not. doWithResponse passes that JSON on the UI thread to
 * addDetails, which fills a collapsible name/value panel, and to addSchemelist, which builds the
 * models held in schemelist and filterResult. setSchemeList draws rows from whichever list it is
 * given, and the search box redraws through getFilteredItem. Tapping a row opens
 * SchemeMenuActivity with that scheme's id and title plus the ids this screen received.
 */
package com.tm.lged;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tm.lged.adapters.ContactDetailsAdapter;
import com.tm.lged.adapters.ContactListAdapter;
import com.tm.lged.models.ContractList;
import com.tm.lged.models.SchemeListModel;
import com.tm.lged.utils.APIHandler;
import com.tm.lged.utils.AlertMessage;
import com.tm.lged.utils.BusyDialog;
import com.tm.lged.utils.CacheThis;
import com.tm.lged.utils.NetInfo;

import java.util.ArrayList;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class SchemeListActivity extends BaseActivity {

	private Context mContext;

	private TextView tvAddContract;

	BusyDialog mBusyDialog;
	private Vector<ContractList> originalList = new Vector<ContractList>();

	private ListView listView;
	private EditText edtSearch;
	private ContactListAdapter mContactListAdapter;

	private String contractId = "", projectId = "",contractName="";;

	private TextView tv_contractName, schemeCount;
	/**
	 * Every scheme parsed from responses, in arrival order; the search filter only reads this list
	 * and takes its matches from it.
	 */
	private ArrayList<SchemeListModel> schemelist = new ArrayList<SchemeListModel>();
	private RelativeLayout btnAddScheme;
	private RelativeLayout rlExpand;
	private ListView detailslistView;
	ContactDetailsAdapter detailsAdapter;

	private TextView tvPusMinus;
	/**
	 * Schemes matching the current search text; addSchemelist adds to it alongside schemelist, and
	 * getFilteredItem clears and refills it on each keystroke.
	 */
	private ArrayList<SchemeListModel> filterResult = new ArrayList<SchemeListModel>();

	private LinearLayout llToAddDetails;
	private LinearLayout llToAddScheme;
	private LinearLayout llHeaderDetails;
	/**
	 * Area ids are not used here except to be handed on unchanged to SchemeMenuActivity.
	 */
	private String divisionId = "", districtId = "",upazilaId="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The screen's layout is inflated into frameLayout inherited from BaseActivity, which is
		// where titleText and llBack also come from.
		getLayoutInflater().inflate(R.layout.activity_scheme_list, frameLayout);
		mContext = this;

		// setStatusBarColor exists only from API 21; the bar-background flag must be set and the
		// translucent flag cleared for the colour to show.
		if (Build.VERSION.SDK_INT >= 21) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
		}
		// contractId both builds the request URL and keys the cache, so it must be set before
		// initUI runs.
		contractId = getIntent().getStringExtra("contractId");
        contractName =getIntent().getStringExtra("contractName");
		projectId = getIntent().getStringExtra("projectId");
		
		
		divisionId=getIntent().getStringExtra("divisionId");
		districtId=getIntent().getStringExtra("districtId");
		upazilaId=getIntent().getStringExtra("upazilaId");

		Log.w("ContractId  ", contractId);

		initUI();

	}

	private void initUI() {
		titleText.setText("Scheme List");

		tv_contractName = (TextView) findViewById(R.id.contractName);
		tv_contractName.setText(contractName);
		schemeCount = (TextView) findViewById(R.id.schemeCount);

		edtSearch = (EditText) findViewById(R.id.edtSearch);
      llToAddDetails=(LinearLayout)findViewById(R.id.llToAddDetails);
		llToAddScheme = (LinearLayout) findViewById(R.id.llToAddScheme);
		btnAddScheme=(RelativeLayout)findViewById(R.id.btnAddScheme);
		llHeaderDetails=(LinearLayout)findViewById(R.id.headerDetails);
		tvPusMinus=(TextView)findViewById(R.id.tvPusMinus);
		
		//popup
		btnAddScheme.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showPopUP();
			}
		});
		
		rlExpand = (RelativeLayout) findViewById(R.id.rlExpand);
		// The details panel starts collapsed, matching the "+" shown in tvPusMinus.
		llHeaderDetails.setVisibility(View.GONE);
		llToAddDetails.setVisibility(View.GONE);

		llBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.pull_in_left,
						R.anim.push_out_right);
			}
		});
		rlExpand.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
			
				// The visibility of llToAddDetails alone holds the open/closed state; the header
				// follows it and the sign reads "-" when open, "+" when closed.
				if (llToAddDetails.getVisibility() == View.GONE) {
					llHeaderDetails.setVisibility(View.VISIBLE);
					llToAddDetails.setVisibility(View.VISIBLE);
					tvPusMinus.setText("-");
				} else {
					
					llHeaderDetails.setVisibility(View.GONE);
					llToAddDetails.setVisibility(View.GONE);
					
					tvPusMinus.setText("+");
				}

			}
		});

		edtSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				try {
					// The text is lower-cased so the match in getFilteredItem, which lower-cases
					// names too, ignores case: typing "Road" finds "Rural road".
					getFilteredItem(s.toString().toLowerCase());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		detailslistView = (ListView) findViewById(R.id.listView);

		// Online, the server is asked and the reply cached; offline, the last cached reply for
		// this contract is shown instead.
		if (NetInfo.isOnline(mContext)) {
			verifyData(contractId);
		} else {
			try {
				String response = readCacheData();

				// A cached reply is rendered exactly as a fresh one would be; otherwise an alert
				// says no network is connected.
				if (response != "" && !response.equals(null)) {
					doWithResponse(response);
				} else {
					AlertMessage.showMessageWithFinish(mContext, this, "",
							"No network is connected ");
				}

				Log.w("response", response);
			} catch (Exception e) {
			}
		}

	}
	
	public void showPopUP(){
		// A full-screen translucent dialog with no title; both the create text and the cross only
		// dismiss it.
		final Dialog dialog = new Dialog(this,android.R.style.Theme_Translucent);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		dialog.setContentView(R.layout.popup_add_scheme);
		dialog.setCancelable(true);
		ImageView btnCross=(ImageView)dialog.findViewById(R.id.btnCross);
		TextView tvCreateScheme=(TextView)dialog.findViewById(R.id.tvCreateScheme);
		
		tvCreateScheme.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				
			}
		});
		
		
		btnCross.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				dialog.dismiss();
			}
		});
		
		dialog.show();
	}

	// Get Data from server
	public void verifyData(String contractId) {

		// The busy dialog stays up until the callback dismisses it as its first step.
		mBusyDialog = new BusyDialog(mContext, false, "");
		mBusyDialog.show();

		// The contract id is appended to the path as is, so the reply covers only that contract.
		String url = "http://service.example/api/contact/" + contractId;

		try {
			APIHandler.Instance().GET(url, new APIHandler.RequestComplete() {

				@Override
				public void onRequestComplete(int statusCode, String response) {

					mBusyDialog.dismis();
					Log.w("response: --", response);
					try {

						// Only a reply whose "success" flag is true is cached, so the cache holds
						// the last successful reply for this contract.
						JSONObject jsonObj = new JSONObject(response);
						boolean success = jsonObj.getBoolean("success");
						if (success) {
							cacheData(response);
							doWithResponse(response);
						} else {
							AlertMessage.showMessage(mContext, "",
									"No credential found");
						}
						return;

					} catch (Exception e) {
						// Reached when the reply is not valid JSON or lacks "success"; the cached
						// reply, if any, still fills the screen.
						Log.w("exception-verify data: ", e.getMessage());
						AlertMessage.showMessage(mContext, "Error", "Server not found");
						// this contract's cached list is shown, as offline
						String cached = readCacheData();
						if (cached != null && !cached.equals("")) {
							doWithResponse(cached);
						}
					}
				}

			});
		} catch (Exception e) {
			AlertMessage.showMessage(mContext, "Error", "Server not found");
		}
	}

	public void doWithResponse(final String responseValue) {

		// The request callback may run off the UI thread, and views may only be changed on it, so
		// both renderers are posted there.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				addDetails(responseValue);
				addSchemelist(responseValue);
			}
		});

	}

	public void addDetails(String response) {
	
		
		try {
			JSONObject jsonObj = new JSONObject(response);
			JSONArray detailsArray = jsonObj.getJSONArray("result");
			// Emptying the panel first makes a later response replace the rows instead of stacking
			// below them.
			llToAddDetails.removeAllViews();
			for (int i = 0; i < detailsArray.length(); i++) {
				LayoutInflater inflater = (LayoutInflater) this.getApplicationContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View view = inflater.inflate(
						R.layout.row_scheme_details, null);
				TextView name =(TextView) view.findViewById(R.id.name);
				TextView value =(TextView) view.findViewById(R.id.value);
	              			// Each element needs "name" and "value"; a missing key throws, is
	              			// logged below, and leaves the rows added so far.
	              			JSONObject o=detailsArray.getJSONObject(i);
	              			name.setText(o.getString("name").toString());
	      				value.setText(o.getString("value").toString());
	  			llToAddDetails.addView(view);
			}
		} catch (Exception e) {
			Log.w("Exception:", e.toString());
		}

		
	}
public void addSchemelist(String response){
		
		
		try {
			JSONObject jsonObj = new JSONObject(response);
			// The count shown is the server's "scheme_count", not the length of the array: a value
			// of 3 gives "Scheme List (3)".
			schemeCount.setText("Scheme List ("+jsonObj.getString("scheme_count") +")");
			JSONArray schemeArray = jsonObj.getJSONArray("scheme");
			for (int i = 0; i < schemeArray.length(); i++) {
				JSONObject o=schemeArray.getJSONObject(i);
				
				SchemeListModel schemeListModel = new SchemeListModel();
				
				schemeListModel.setID(o.getString("id").toString());
				schemeListModel.setSCHEME_NAME(o.getString("scheme_name").toString());
				// The key scheme_tite feeds CONTACT_TITLE, which each row shows in its contract
				// field.
				schemeListModel.setCONTACT_TITLE(o.getString("scheme_tite").toString());
				schemeListModel.setCOMPONENT_NAME(o.getString("component_name").toString());

				// Each model goes into both lists, so before any search the filtered list equals
				// the full one.
				schemelist.add(schemeListModel);
				filterResult.add(schemeListModel);
			
			}
			// Rows are drawn from the full list; the search box later redraws from filterResult.
			setSchemeList(schemelist);
		} catch (Exception e) {
			Log.w("Exception:", e.toString());
		}

		
	}


public void setSchemeList(final ArrayList<SchemeListModel> schemelist){

	// Emptying the container first keeps each call a full redraw of the given list.
	llToAddScheme.removeAllViews();
	Log.w("set value ", schemelist.size()+"");
	for (int i = 0; i < schemelist.size(); i++) {
		 final SchemeListModel mdl=schemelist.get(i);
		LayoutInflater inflater = (LayoutInflater) this.getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.row_scheme_list, null);
		TextView schemeName =(TextView) view.findViewById(R.id.schemeName);
		TextView contract =(TextView) view.findViewById(R.id.contract);
		TextView component =(TextView) view.findViewById(R.id.component);
		
		schemeName.setText(mdl.getSCHEME_NAME());
		contract.setText(mdl.getCONTACT_TITLE());
		component.setText(mdl.getCOMPONENT_NAME());
		
		llToAddScheme.addView(view);
		
		// Because the container was emptied, the child index equals i; the third row is tagged
		// "2".
		view.setTag(Integer.toString(llToAddScheme.indexOfChild(view)));
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// The tag is the row's index in the list currently shown
				String position = (String) v.getTag();
				Log.w("position", position);
				
				// The tag indexes the list passed to this call, so while a search is active it
				// reads the filtered list, not the full one.
				String  schemeId=schemelist.get(Integer.parseInt(position)).getID();
				String  schemeTitle=schemelist.get(Integer.parseInt(position)).getSCHEME_NAME();
									
				// The ids received from the previous screen are passed on with the chosen scheme's
				// id and title.
				Intent intent = new Intent(SchemeListActivity.this,SchemeMenuActivity.class);

				intent.putExtra("schemeId",schemeId);
				intent.putExtra("projectId",projectId);
				intent.putExtra("contractId",contractId);
				intent.putExtra("schemetitle",schemeTitle);
				intent.putExtra("divisionId",divisionId);
				intent.putExtra("districtId",districtId);
				intent.putExtra("upazilaId",upazilaId);

				startActivity(intent);
				overridePendingTransition(R.anim.pull_in_right,
						R.anim.push_out_left);
				
			}
		});
		
	}
}

	// This method will search on key press
	public void getFilteredItem(String value) {

		Log.w("value", value);
		// The matches are rebuilt from scratch on every change of the search text.
		filterResult.clear();

		// Non-empty text keeps schemes whose name contains it anywhere: "ka" matches "Pakaghat".
		if (value != null && value.toString().length() > 0) {

			for (int i = 0; i < schemelist.size(); i++) {
				SchemeListModel listModel = schemelist.get(i);

				if (listModel.getSCHEME_NAME().toString().toLowerCase()
						.contains(value))
					filterResult.add(listModel);

				Log.w("not null", filterResult.size() + "");
				setSchemeList(filterResult);
			}
		} else {
			// Empty text restores every scheme in its original order.
			filterResult.addAll(schemelist);
			Log.w("not null", filterResult.size() + "");
			setSchemeList(filterResult);
		}
	}

	/**
	 * Cached under "schemelist" plus the contract id, so contract "42" uses "schemelist42"; write
	 * failures are ignored.
	 */
	public void cacheData(String results) {
		try {
			CacheThis.writeObject(SchemeListActivity.this, "schemelist"
					+ contractId, results);
		} catch (Exception e) {
		}
	}

	/**
	 * Returns "" when nothing can be read, so callers check for an empty response.
	 */
	public String readCacheData() {
		String response = "";
		try {

			response = (String) CacheThis.readObject(SchemeListActivity.this,
					"schemelist" + contractId);

		} catch (Exception e) {
		}

		return response;
	}

}
