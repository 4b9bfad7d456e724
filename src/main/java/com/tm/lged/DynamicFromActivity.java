/*
 * Shows an inspection form as HTML in a WebView and stores what the page sends back through
 * CacheThis. With type 1 the form comes from the cached inspection list JSON, and any other type
 * reloads a saved draft. When schemeId is "000", every cache key uses componentID plus roadCode
 * instead of schemeId. The save buttons call script functions in the page, and the page answers
 * through GetFullHtmlCode, registered as Android. That object caches the HTML and an indicator,
 * then finishes with a result whose type extra is 0 for a draft and 1 for a final save.
 */
package com.tm.lged;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.tm.lged.models.InspectionListModel;
import com.tm.lged.models.Itemlist;
import com.tm.lged.utils.AlertMessage;
import com.tm.lged.utils.CacheThis;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DynamicFromActivity extends BaseActivity {
    private Context mContext;
    /**
     * These values are joined into every cache key, so they must match those used when the list
     * and drafts were written.
     */
    private String schemeId="",inspectionId="", componentID="", roadCode="", formId="";
    private WebView webView;
    private LinearLayout all_view, tvSaveFinal,tvDraft;

    private ArrayList<Itemlist> arrayList = new ArrayList<>();
    private ArrayList<Itemlist> currentArrayList = new ArrayList<>();
    ArrayList<ArrayList<Itemlist>>totalArrayList = new ArrayList<ArrayList<Itemlist>>();
    private String response="";
    private int type;
    private int answerPosition;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activit_dynamic_from, frameLayout);
        mContext = this;
        schemeId = getIntent().getStringExtra("schemeId");
        inspectionId = getIntent().getStringExtra("inspectionId");
        formId = getIntent().getStringExtra("formId");

        componentID = getIntent().getStringExtra("componentID");
        roadCode = getIntent().getStringExtra("roadCode");

        // When no type extra is sent, the default of 1 selects the path that loads the form from
        // the cached list.
        type = getIntent().getIntExtra("type", 1);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }

        GetFullHtmlCode getFullHtmlCode = new GetFullHtmlCode();
        webView = (WebView) findViewById(R.id.webView);
        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(false);
        webView.getSettings().setSupportZoom(false);
        // Clearing the cache and history keeps an earlier form's page from being reused in this
        // screen.
        webView.clearCache(true);
        webView.clearHistory();
        webView.setWebViewClient(new WebViewClient());

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setJavaScriptEnabled(true);
        // Exposes the object to page script as the global Android; only its @JavascriptInterface
        // methods can be called from the page.
        webView.addJavascriptInterface(getFullHtmlCode, "Android");
        initUI();
    }

    private void initUI() {

        titleText.setText("Inspections");

        llBack.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
            }
        });

        all_view = (LinearLayout)findViewById(R.id.all_view);
        tvSaveFinal = (LinearLayout)findViewById(R.id.tvSaveFinal);
        tvDraft = (LinearLayout)findViewById(R.id.tvDraft);


        tvSaveFinal.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // finalCode marks the form final and closes the screen once the page has handed it over.
                webView.loadUrl("javascript:finalsave()");

            }
        });

        tvDraft.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // fullCode marks the draft and closes the screen once the page has handed it over.
                webView.loadUrl("javascript:draft()");

            }
        });



            // Type 1 reads the cached list JSON and hands it to doWithResponse; the catch keeps a
            // failed read from closing the screen.
            if(type == 1) {
                try {
                    String html = readCacheData();
                    if(html != null && !html.isEmpty())
                        doWithResponse(html);
                    else
                        AlertMessage.showMessage(mContext, "", "Data is empty");

                    Log.w("response", html);
                } catch (Exception e) {
                }
            }
            else {
                if(schemeId.equals("000")){
                    // The draft's existence is checked first, so a missing draft shows a message
                    // and finishes instead of loading an empty page.
                    if(CacheThis.fileExists(this,"draft_inspection_web"+ inspectionId+componentID+roadCode)){

                        String html = readCacheDraftData();
                        Log.w("Message: ", html);
                        // The asset base URL lets relative script and style references in the
                        // cached HTML resolve to bundled assets.
                        webView.loadDataWithBaseURL("file:///android_asset/.", html, "text/html", "UTF-8", null);

                    }else{
                        AlertMessage.showMessageWithFinish(mContext, this, "", "No data found");
                    }
                }else{

                        if(CacheThis.fileExists(this,"draft_inspection_web"+ inspectionId+schemeId)){

                            String html = readCacheDraftData();
                            Log.w("Message: ", html);
                            webView.loadDataWithBaseURL("file:///android_asset/.", html, "text/html", "UTF-8", null);

                        }else{
                            AlertMessage.showMessageWithFinish(mContext, this, "", "No data found");
                        }
                }
            }

    }

    /**
     * Expects an object whose result array holds entries with an integer inspection_id and an HTML
     * from_details. Each id is compared as a string, so inspectionId "12" matches inspection_id
     * 12. Every matching entry is loaded, so the last match is what shows. Parse errors are only
     * logged, and the page stays blank.
     */
    public void doWithResponse(String response) {

        try {
            JSONObject json = new JSONObject(response);
            // Getting JSON Array node
            JSONArray DataArray = json.getJSONArray("result");

                for (int index = 0; index < DataArray.length(); index++) {
                    InspectionListModel inspectionListModel = new InspectionListModel();
                    JSONObject inspectionObject = DataArray.getJSONObject(index);

                    if(inspectionId.equals(Integer.toString(inspectionObject.getInt("inspection_id")))) {

                        String formDetails = inspectionObject.getString("from_details");

                            webView.loadDataWithBaseURL("file:///android_asset/.", formDetails, "text/html", "UTF-8", null);

                    }


            }

        }catch(Exception e){
            Log.w("Exception in persing:", e.toString() );
        }

    }

    /**
     * Picks the list key the same way as the draft keys; a failed read returns the starting "".
     */
    public String readCacheData(){
        String html="";
        try {
            if(schemeId.equals("000")){
                html = (String) CacheThis.readObject(this, "inspection_list" + componentID+roadCode);
            }else{
                html = (String) CacheThis.readObject(this, "inspection_list" + schemeId);
            }
        } catch (Exception e) {
        }
        return html;
    }

    public String readCacheDraftData(){
        String html="";
        try {
            if(schemeId.equals("000")){
                html = (String) CacheThis.readObject(this, "draft_inspection_web"+ inspectionId+componentID+roadCode);
            }else{
                html = (String) CacheThis.readObject(this, "draft_inspection_web"+ inspectionId+ schemeId);
            }
        } catch (Exception e) {
        }
        return html;
    }

    /**
     * Writes the final flag and then deletes the draft, so a later draft lookup reports no data.
     * Unlike the web keys, the color keys carry no inspectionId.
     */
    public void cacheFinalIndicator(String indicator){
        try {
            if(schemeId.equals("000")) {
                CacheThis.writeObject(this, "final_inspection_color" + componentID+ roadCode, indicator);
                CacheThis.deleteCache(mContext, "draft_inspection_web"+ inspectionId + componentID+roadCode);
            }
            else {
                CacheThis.writeObject(this, "final_inspection_color" + schemeId, indicator);
                CacheThis.deleteCache(mContext, "draft_inspection_web"+ inspectionId + schemeId);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Saving a draft leaves any final flag already stored under the final key untouched.
     */
    public void cacheDraftIndicator(String indicator){
        try {
            if(schemeId.equals("000"))
                CacheThis.writeObject(this, "draft_inspection_color" + componentID+roadCode, indicator);

            else
                CacheThis.writeObject(this, "draft_inspection_color" + schemeId, indicator);
        } catch (Exception e) {
        }
    }

    /**
     * Saving again under the same ids overwrites the earlier final HTML.
     */
    public void cacheFinalDataWEB(String objToWrite){
        try {
            if(schemeId.equals("000")) {
                CacheThis.writeObject(this, "final_inspection_web"+ inspectionId + componentID+roadCode, objToWrite);
            }else{
                CacheThis.writeObject(this, "final_inspection_web"+ inspectionId + schemeId, objToWrite);
            }
        } catch (Exception e) {
        }
    }

    /**
     * The key built here is the one fileExists and readCacheDraftData look for when the screen
     * reopens with a type other than 1.
     */
    public void cacheDraftDataWEB(String objToWrite){
        try {
            if(schemeId.equals("000")) {
                CacheThis.writeObject(this, "draft_inspection_web"+ inspectionId + componentID+roadCode, objToWrite);
            }else{
                CacheThis.writeObject(this, "draft_inspection_web"+ inspectionId + schemeId, objToWrite);
            }
        } catch (Exception e) {
        }
    }


    /**
     * WebView calls these methods on its own bridge thread, so the cache writes happen there. The
     * indicator, result and finish() are posted to the UI thread.
     */
    class GetFullHtmlCode {
        @JavascriptInterface
        public void fullCode(String message) {
            cacheDraftDataWEB(message);
            Log.w("Message: ", message);
            runOnUiThread(new Runnable() {
                @Override public void run() {
                    cacheDraftIndicator("true");
                    Intent intent= new Intent();
                    // The type extra tells the calling screen whether a draft or a final save
                    // closed this one.
                    intent.putExtra("type", 0);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            });
        }

        @JavascriptInterface
        public void finalCode(String message) {

            cacheFinalDataWEB(message);
            Log.w("Message: ", message);
            runOnUiThread(new Runnable() {
                @Override public void run() {
                    cacheFinalIndicator("true");
                    Intent intent= new Intent();
                    intent.putExtra("type", 1);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            });
        }


        @JavascriptInterface
        public String getTeamList() {
            String json = null;
            try {
                // Reads the whole asset into one string for the page; on an IOException the page
                // gets "" instead of null.
                InputStream is = getAssets().open("file.txt");
                int size = is.available();
                byte[] buffer = new byte[size];
                is.read(buffer);
                is.close();
                json = new String(buffer);
            } catch (IOException ex) {
                ex.printStackTrace();
                return "";
            }
            return json;
        }

        @JavascriptInterface
        public String getMemberList() {
            String json = null;
            try {
                InputStream is = getAssets().open("file_list.txt");
                int size = is.available();
                byte[] buffer = new byte[size];
                is.read(buffer);
                is.close();
                json = new String(buffer);
            } catch (IOException ex) {
                ex.printStackTrace();
                return "";
            }
            return json;
        }

    }
}
