/*
 * Shows a read-only preview of an inspection by wrapping a cached HTML fragment in a styled page
 * and loading it into a WebView; no network request is made. The scheme, inspection, component and
 * road ids from the intent choose which cache entry is read, and the close and back buttons both
 * just finish the screen.
 */
package com.tm.lged;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.tm.lged.utils.CacheThis;

public class WebPreviewActivity extends BaseActivity {

    private WebView webView;
    private LinearLayout tvClose;
    private Context mContext;

    /**
     * A schemeId of "000" switches the cache key to use componentID and roadCode; any other scheme
     * uses schemeId itself.
     */
    private String schemeId="", inspectionId="", componentID="", roadCode="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activety_web_preview, frameLayout);
        mContext = this;

        schemeId =  getIntent().getStringExtra("schemeId");
        inspectionId =  getIntent().getStringExtra("inspectionId");
        componentID = getIntent().getStringExtra("componentID");
        roadCode =  getIntent().getStringExtra("roadCode");

        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }

        webView = (WebView) findViewById(R.id.webView);
        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(false);
        webView.getSettings().setSupportZoom(false);
        // The cache and history are cleared so the view shows only the page built in initUI.
        webView.clearCache(true);
        webView.clearHistory();

        // With a plain WebViewClient, links in the preview open inside this WebView instead of an
        // outside browser.
        webView.setWebViewClient(new WebViewClient());
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setJavaScriptEnabled(true);
        initUI();
    }

    private void initUI() {
        titleText.setText("Inspection Preview");

        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
            }
        });

        tvClose = (LinearLayout) findViewById(R.id.tvClose);
        tvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
            }
        });

        // Bootstrap and the form styles come from the app's assets, and the cached fragment goes
        // straight into the body. An empty cache gives a blank page with only the background
        // colour.
        String content = "<!DOCTYPE html><html lang=\"en\"><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" />" +
                "<link type=\"text/css\" rel=\"stylesheet\" href=\"file:///android_asset/bootstrap.min.css\">" +
                "<style>.ans {font-weight: normal;}" +
                "textarea {resize: none;}" +
                ".checkbox-group,.radio-group {padding-left: 30px;}" +
                "h3,.fb-text-label,.fb-textarea-label {font-size: 16px;font-weight: bold;color: #3c763d;}" +
                ".fb-radio-group-label {font-size: 14px;font-weight: bold;}" +
                ".fb-checkbox-group-label {font-weight: normal;font-size: 14px;}" +
                "</style>" +
                "<title>Report</title></head><body style=\"background: #fff3d6\">"+ readCacheData();

        String content_Body = "</body></html>";
        String final_content = content + content_Body;
        // The asset base URL lets relative references inside the fragment resolve against the
        // app's assets.
        webView.loadDataWithBaseURL("file:///android_asset/.", final_content, "text/html", "UTF-8", null);
    }

    public String readCacheData() {
        String resp = "";
        try {
            // If the schemeId extra was absent, schemeId is null, equals throws, and the catch
            // leaves resp empty. For scheme "000", inspection 45, component 2 and road R9, the key
            // is "final_inspection_web452R9".
            if(schemeId.equals("000")){
                resp = (String) CacheThis.readObject(this, "final_inspection_web" + inspectionId + componentID+roadCode);
            }else{
                resp = (String) CacheThis.readObject(this, "final_inspection_web" + inspectionId + schemeId);
            }

        } catch (Exception e) {
        }
        return resp;
    }

}
