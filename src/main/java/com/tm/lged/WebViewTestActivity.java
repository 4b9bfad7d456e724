/*
 * Shows a bundled HTML asset in a WebView under a "Report" title and lets the page hand HTML text
 * back to Java. onCreate inflates the layout, styles the status bar, configures and loads the
 * WebView, and registers a GetFullHtmlCode bridge as the script object Android, then initUI wires
 * the header buttons. Tapping tvSaveFinal runs the page's sendCode() function, and any string the
 * page then passes to Android.getCode is written to the log.
 */
package com.tm.lged;

import android.content.Context;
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

public class WebViewTestActivity extends BaseActivity {
    private WebView webView;

    private LinearLayout tvDownload, tvSaveFinal;

    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Content goes into the inherited frameLayout container, so the findViewById calls below
        // can only find views after this inflate.
        getLayoutInflater().inflate(R.layout.activity_web_test_view, frameLayout);
        mContext = this;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // On API 21 and above the status bar colour only takes effect when the window draws
            // system bar backgrounds and is not translucent, so both flag changes come before
            // setStatusBarColor.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(this.getResources().getColor(R.color.colorPrimaryDark));
        }

        GetFullHtmlCode fullHtmlCode = new GetFullHtmlCode();

        webView = (WebView) findViewById(R.id.webView);
        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(false);
        webView.getSettings().setSupportZoom(false);
        // Passing true also drops cached disk files, so the asset is read fresh each time the
        // screen opens.
        webView.clearCache(true);
        webView.clearHistory();

        webView.setWebViewClient(new WebViewClient());

        WebSettings webSettings = webView.getSettings();

        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webView.loadUrl("file:///android_asset/html_test_file.html");
        webSettings.setJavaScriptEnabled(true);
        // Exposes getCode() to the page's script as "Android"
        webView.addJavascriptInterface(fullHtmlCode, "Android");

        initUI();
    }

    private void initUI() {
        titleText.setText("Report");
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // overridePendingTransition must follow finish() to replace the default exit
                // animation with the slide-out pair.
                finish();
                overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
            }
        });

        tvSaveFinal = (LinearLayout) findViewById(R.id.tvSaveFinal);
        tvSaveFinal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The javascript: URL runs sendCode() inside the current page, so it has an effect
                // only once the asset has loaded and defines that function.
                webView.loadUrl("javascript:sendCode()");
            }
        });

        tvDownload = (LinearLayout) findViewById(R.id.tvDownload);
        tvDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    class GetFullHtmlCode {
        @SuppressWarnings("unused")
        @JavascriptInterface
        public void getCode(String html) {
            Log.w("Message: ", html);
        }

    }

}
