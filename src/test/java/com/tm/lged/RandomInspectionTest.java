/*
 * Covers the random inspection, which starts from the search screen rather than from a scheme. The
 * user picks an area, a project and a component, enters a road code, attaches a photo and can mail
 * the details before submitting. Submitting opens the scheme menu in its random mode, where the
 * form, the current location and the upload are keyed by the component id and road code. The
 * menu's submit then turns everything into one report on the server. A second test walks the
 * screen's checks in order, with one missing choice at a time.
 */
package com.tm.lged;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.tm.lged.utils.CacheThis;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RandomInspectionTest extends AppTestBase {

    /** Logs in as admin and taps "Random report" on the search screen, once it has cached the area data. */
    private EventReportingActivity openRandomReport() {
        SearchContractActivity search = loggedInSearchScreen("admin", "admin123");
        search.findViewById(R.id.tvRandomReport).performClick();
        return Robolectric.buildActivity(EventReportingActivity.class, nextStarted(search)).setup().get();
    }

    private static String submitMessage(EventReportingActivity screen) {
        screen.findViewById(R.id.tvSubmit).performClick();
        // Returns the text of the newest alert, which is the validation message raised by the tap.
        return latestAlertMessage();
    }

    /** Taps the photo, picks "Take Photo" and, as the camera app, writes a 900 x 1000 JPEG to the offered file. */
    private Uri takePhoto(EventReportingActivity screen) throws Exception {
        installCameraApp(MediaStore.ACTION_IMAGE_CAPTURE);
        screen.findViewById(R.id.im_to_upload).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // The returned Uri is the file offered to the camera app. The test below ignores it and
        // checks the screen instead.
        return answerAsCameraApp(screen, nextStarted(screen), jpeg(900, 1000));
    }

    @Test
    public void randomInspectionOpensItsMenuWhoseFormsLocationAndUploadUseTheRoadCode() throws Exception {
        EventReportingActivity screen = openRandomReport();
        // The spinners are chosen in the order the screen validates them in the second test.
        selectSpinnerText(screen, R.id.spDivision, "Dhaka");
        selectSpinnerText(screen, R.id.spDistrict, "Dhaka");
        selectSpinnerText(screen, R.id.spUpazila, "Savar");
        selectSpinnerText(screen, R.id.spProject, "Rural Roads Improvement Project");
        // The arrow is tapped before a component is chosen, as the second test also does.
        screen.findViewById(R.id.arrowCompo).performClick();
        selectSpinnerText(screen, R.id.spCompo, "Bridge");
        ((EditText) screen.findViewById(R.id.edRoadCode)).setText("R-12");

        // The 900 x 1000 photo must be shown scaled by 0.68 on both sides, giving 612 x 680, so
        // its aspect ratio is kept. Exactly one compressed copy must land in MyFolder/Images.
        takePhoto(screen);
        Bitmap shown = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.im_to_upload)).getDrawable()).getBitmap();
        assertEquals(612, shown.getWidth());
        assertEquals(680, shown.getHeight());
        File[] compressed = new File(Environment.getExternalStorageDirectory(), "MyFolder/Images").listFiles();
        assertEquals(1, compressed.length);

        screen.findViewById(R.id.tvEmail).performClick();
        // The started intent is a chooser whose EXTRA_INTENT holds the actual mail. The mail text
        // must begin with the chosen area, component and project, one per line.
        Intent mail = nextStarted(screen).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("Division: Dhaka\nDistrict: Dhaka\nUpazila: Savar\n"
                + "Component: Bridge\nProject: Rural Roads Improvement Project"));
        Uri attached = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        // The attachment's path must name the compressed file under the external_files root.
        assertEquals("/external_files/MyFolder/Images/" + compressed[0].getName(), attached.getPath());

        // A complete screen must start the scheme menu, titled for random inspections.
        screen.findViewById(R.id.tvSubmit).performClick();
        SchemeMenuActivity menu = Robolectric.buildActivity(SchemeMenuActivity.class, nextStarted(screen)).setup().get();
        assertEquals("Random Menu", text(menu, R.id.titleText));

        // The location is simulated before the location screen opens, and these coordinates later
        // appear in the report as "23.85, 90.26".
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(23.85);
        here.setLongitude(90.26);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);

        InspectionsActivity forms = InspectionFormsTest.forms(menu);
        ListView list = forms.findViewById(R.id.listView);
        // rlNew on row 0 starts a new inspection with the first listed form.
        list.getAdapter().getView(0, null, list).findViewById(R.id.rlNew).performClick();
        DynamicFromActivity form = Robolectric.buildActivity(DynamicFromActivity.class, nextStarted(forms)).setup().get();
        // The page talks to the app through the "Android" JavaScript interface. Calling finalCode
        // hands over the page's HTML as the page itself would.
        WebView page = form.findViewById(R.id.webView);
        ((DynamicFromActivity.GetFullHtmlCode) shadowOf(page).getJavascriptInterface("Android"))
                .finalCode("<p>Deck joints open</p>");
        form.findViewById(R.id.tvSaveFinal).performClick();
        // The final form must be cached under a key that ends in the road code.
        assertTrue(CacheThis.fileExists(app, "final_inspection_web112R-12"));

        menu.findViewById(R.id.tvLocation).performClick();
        CurrentLocationActivity location =
                Robolectric.buildActivity(CurrentLocationActivity.class, nextStarted(menu)).setup().get();
        location.findViewById(R.id.btnSave).performClick();
        // The location key must end in "2R-12", the same component id and road code that the
        // upload intent carries.
        assertTrue(CacheThis.fileExists(app, "current_location2R-12"));

        menu.findViewById(R.id.tvUpload).performClick();
        Intent upload = nextStarted(menu);
        assertEquals("2R-12", upload.getStringExtra("componentID") + upload.getStringExtra("roadCode"));

        // The menu's submit must open the previous-report list and leave one stored report. That
        // report must hold the road-code title, the form HTML and the coordinates.
        menu.findViewById(R.id.tvSubmit).performClick();
        assertEquals(PreviousInspectionReportActivity.class.getName(), nextStarted(menu).getComponent().getClassName());
        JSONArray sent = storedReports("000", "1");
        assertEquals(1, sent.length());
        String report = fetchText(server.baseUrl() + "/api/inspectiondatareport/"
                + sent.getJSONObject(0).getString("inspection_id"));
        assertTrue(report.contains("Random inspection (road R-12)"));
        assertTrue(report.contains("<p>Deck joints open</p>"));
        assertTrue(report.contains("23.85, 90.26"));
    }

    @Test
    public void aMissingChoiceShowsTheScreensMessage() throws Exception {
        EventReportingActivity screen = openRandomReport();
        // Each tap must report only the first missing choice, so the messages come in field order:
        // division, district, upazila, component, then road code.
        assertEquals("Please select any division", submitMessage(screen));
        selectSpinnerText(screen, R.id.spDivision, "Chattogram");
        assertEquals("Please select any district", submitMessage(screen));
        selectSpinnerText(screen, R.id.spDistrict, "Chattogram");
        assertEquals("Please select any upazila", submitMessage(screen));
        selectSpinnerText(screen, R.id.spUpazila, "Patiya");
        assertEquals("Please select any component", submitMessage(screen));
        screen.findViewById(R.id.arrowCompo).performClick();
        selectSpinnerText(screen, R.id.spCompo, "Road");
        assertEquals("Please select any rode code/scheme name", submitMessage(screen));
        // Because every submit raised a message, no screen may have been started.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
