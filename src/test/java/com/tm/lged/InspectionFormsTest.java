/*
 * Tests a scheme's inspection forms: the form list, the WebView form whose page talks to the app
 * through a JavaScript bridge named "Android", and the web preview. The first test takes one form
 * from new to a saved draft, reopens the draft, saves it as final, previews it and clears it,
 * checking the cached draft and final files and the result type at each step. The offline test
 * relies on forms cached during an earlier online visit, and checks the alerts shown when a draft,
 * a final or a scheme's form list is missing.
 */
package com.tm.lged;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.tm.lged.utils.CacheThis;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class InspectionFormsTest extends AppTestBase {

    /** Opens the scheme's forms from the menu and waits for the list. */
    static InspectionsActivity forms(SchemeMenuActivity menu) {
        // The list is filled after setup, so the helper waits for all three forms before
        // returning.
        menu.findViewById(R.id.tvViewInspection).performClick();
        InspectionsActivity forms = Robolectric.buildActivity(InspectionsActivity.class, nextStarted(menu)).setup().get();
        ListView list = forms.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter().getCount() == 3);
        return forms;
    }

    static View row(InspectionsActivity forms, int position) {
        ListView list = forms.findViewById(R.id.listView);
        // Passing no view to reuse builds a fresh row each time, so each call returns a new view
        // with its own click listeners.
        return list.getAdapter().getView(position, null, list);
    }

    /** Taps one of the row's areas and starts the screen it opens. */
    static <T extends Activity> T open(InspectionsActivity forms, int position, int area, Class<T> screen) {
        row(forms, position).findViewById(area).performClick();
        return Robolectric.buildActivity(screen, nextStarted(forms)).setup().get();
    }

    static DynamicFromActivity.GetFullHtmlCode page(DynamicFromActivity form) {
        // Fetches the object the screen registered on the WebView under "Android"; calling its
        // methods plays the page's callbacks into the activity.
        return (DynamicFromActivity.GetFullHtmlCode) shadowOf((WebView) form.findViewById(R.id.webView))
                .getJavascriptInterface("Android");
    }

    static String loaded(Activity screen) {
        // Returns the HTML the screen last passed to loadDataWithBaseURL.
        return shadowOf((WebView) screen.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void newFormIsSavedAsDraftReopenedSavedFinalPreviewedAndCleared() throws Exception {
        SchemeMenuActivity menu = schemeMenu("9001");
        InspectionsActivity forms = forms(menu);
        assertEquals("General site inspection", text(row(forms, 0), R.id.title));

        DynamicFromActivity form = open(forms, 0, R.id.rlNew, DynamicFromActivity.class);
        assertTrue(loaded(form).contains("Physical progress (%)"));
        assertEquals("Quality Team Dhaka", new JSONObject(page(form).getTeamList()).getJSONArray("team_list")
                .getJSONObject(0).getString("TEAM_NAME"));
        assertEquals(4, new JSONObject(page(form).getMemberList()).getJSONArray("team_member_list").length());
        // Draft only asks the page to run draft(); the screen stays open until the page hands its
        // HTML back through fullCode.
        form.findViewById(R.id.tvDraft).performClick();
        assertEquals("javascript:draft()", shadowOf((WebView) form.findViewById(R.id.webView)).getLastLoadedUrl());
        assertFalse(form.isFinishing());
        String draft = "<!DOCTYPE html><html><body><input name=\"progress\" value=\"40\"></body></html>";
        // Handing back the HTML saves the draft, sets result type 0 and finishes the form.
        page(form).fullCode(draft);
        assertEquals(0, shadowOf(form).getResultIntent().getIntExtra("type", -1));
        assertTrue(form.isFinishing());

        forms = forms(menu);
        // After a draft is saved, the row shows imgright when the list is reopened.
        assertEquals(View.VISIBLE, row(forms, 0).findViewById(R.id.imgright).getVisibility());
        form = open(forms, 0, R.id.rlDraft, DynamicFromActivity.class);
        assertEquals(draft, loaded(form));
        // Final save likewise only calls finalsave(); the draft file remains until finalCode
        // arrives, and is deleted after that.
        form.findViewById(R.id.tvSaveFinal).performClick();
        assertEquals("javascript:finalsave()", shadowOf((WebView) form.findViewById(R.id.webView)).getLastLoadedUrl());
        assertFalse(form.isFinishing());
        assertTrue(CacheThis.fileExists(app, "draft_inspection_web119001"));
        page(form).finalCode("<div class=\"form-group\">Physical progress: 40</div>");
        assertEquals(1, shadowOf(form).getResultIntent().getIntExtra("type", -1));
        assertTrue(form.isFinishing());
        assertFalse(CacheThis.fileExists(app, "draft_inspection_web119001"));

        forms = forms(menu);
        WebPreviewActivity preview = open(forms, 0, R.id.rlPreview, WebPreviewActivity.class);
        // The preview wraps the saved final HTML in a page that links the bundled bootstrap
        // stylesheet, and the asset check confirms that stylesheet has the .form-group rule the
        // HTML uses.
        assertTrue(loaded(preview).contains("href=\"file:///android_asset/bootstrap.min.css\""));
        assertTrue(loaded(preview).contains("<div class=\"form-group\">Physical progress: 40</div></body>"));
        try (InputStream css = app.getAssets().open("bootstrap.min.css")) {
            assertTrue(new String(css.readAllBytes(), StandardCharsets.UTF_8).contains(".form-group{"));
        }

        // Clearing asks first; confirming deletes the final file, returns type 4 and finishes the
        // list.
        row(forms, 0).findViewById(R.id.rlDraftClear).performClick();
        assertEquals("Do you want to clear data?", latestAlertMessage());
        tapAlertButton(AlertDialog.BUTTON_POSITIVE);
        assertFalse(CacheThis.fileExists(app, "final_inspection_web119001"));
        assertEquals(4, shadowOf(forms).getResultIntent().getIntExtra("type", -1));
        assertTrue(forms.isFinishing());
    }

    @Test
    public void offlineTheCachedFormsAreListedAndMissingDraftsAndFinalsAreReported() {
        SchemeMenuActivity menu = schemeMenu("9001");
        // This first, online visit caches the form list, so the offline visit below still shows
        // three rows.
        forms(menu);
        goOffline();
        InspectionsActivity forms = forms(menu);
        // Preview with no saved final reports "Data not available!"; opening a missing draft
        // reports "No data found", and confirming that alert closes the form.
        row(forms, 0).findViewById(R.id.rlPreview).performClick();
        assertEquals("Data not available!", latestAlertMessage());
        DynamicFromActivity form = open(forms, 0, R.id.rlDraft, DynamicFromActivity.class);
        assertEquals("No data found", latestAlertMessage());
        tapAlertButton(AlertDialog.BUTTON_POSITIVE);
        assertTrue(form.isFinishing());

        // Scheme 9002's forms were not loaded while online, so offline its list shows only the
        // no-network alert.
        SchemeMenuActivity other = schemeMenu("9002");
        other.findViewById(R.id.tvViewInspection).performClick();
        Robolectric.buildActivity(InspectionsActivity.class, nextStarted(other)).setup();
        assertEquals("No network is connected ", latestAlertMessage());
    }
}
