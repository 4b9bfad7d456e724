/*
 * Logs in as admin, opens the WebView test screen from the contract search, and checks it loads
 * the bundled html_test_file.html with JavaScript enabled. Robolectric runs no JavaScript, so
 * after Save Final is checked to call sendCode() the test calls the registered "Android" bridge's
 * getCode itself, as the page would, and expects the HTML to be logged.
 */
package com.tm.lged;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WebViewTestPageTest extends AppTestBase {

    @Test
    public void saveFinalHandsTheBundledPageToTheAndroidBridge() throws Exception {
        SearchContractActivity search = Robolectric.buildActivity(SearchContractActivity.class,
                login("admin", "admin123")).setup().get();
        search.findViewById(R.id.tvWebViewTest).performClick();
        WebViewTestActivity test = Robolectric.buildActivity(WebViewTestActivity.class, nextStarted(search)).setup().get();
        ShadowWebView web = shadowOf((WebView) test.findViewById(R.id.webView));
        assertEquals("file:///android_asset/html_test_file.html", web.getLastLoadedUrl());
        assertTrue(((WebView) test.findViewById(R.id.webView)).getSettings().getJavaScriptEnabled());
        String page;
        try (InputStream in = test.getAssets().open("html_test_file.html")) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Reading the asset confirms the page both defines sendCode and calls Android.getCode,
        // since the page's script never runs here.
        assertTrue(page.contains("function sendCode()") && page.contains("Android.getCode("));

        test.findViewById(R.id.tvSaveFinal).performClick();
        assertEquals("javascript:sendCode()", web.getLastLoadedUrl());
        // What sendCode() does in the page: hand its HTML to the "Android" object
        Object android = web.getJavascriptInterface("Android");
        // Without the JavascriptInterface annotation a WebView would not expose getCode to the
        // page.
        assertNotNull(android.getClass().getMethod("getCode", String.class).getAnnotation(JavascriptInterface.class));
        ((WebViewTestActivity.GetFullHtmlCode) android).getCode("<html><body>Web view test</body></html>");
        // The HTML must be the first log entry under the tag "Message: ".
        assertEquals("<html><body>Web view test</body></html>", ShadowLog.getLogsForTag("Message: ").get(0).msg);
    }
}
