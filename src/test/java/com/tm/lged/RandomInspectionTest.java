package com.tm.lged;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.tm.lged.utils.CacheThis;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.util.Map;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RandomInspectionTest extends AppTestBase {

    /** Spinners tell their listener of a new selection at their next layout, as on a device. */
    @Before
    public void realSpinners() {
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void fakeSpinners() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /** Logs in as admin and taps "Random report" on the search screen, once it has cached the area data. */
    private EventReportingActivity openRandomReport() {
        SearchContractActivity search =
                Robolectric.buildActivity(SearchContractActivity.class, login("admin", "admin123")).setup().get();
        waitFor(() -> CacheThis.fileExists(search, "area"));
        search.findViewById(R.id.tvRandomReport).performClick();
        return Robolectric.buildActivity(EventReportingActivity.class, nextStarted(search)).setup().get();
    }

    private static void choose(Activity screen, int spinnerId, String item) {
        Spinner spinner = screen.findViewById(spinnerId);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).equals(item)) {
                spinner.setSelection(i);
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static String submitMessage(EventReportingActivity screen) {
        screen.findViewById(R.id.tvSubmit).performClick();
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Taps the photo, picks "Take Photo" and, as the camera app, writes a 900 x 1000 JPEG to the offered file. */
    private Uri takePhoto(EventReportingActivity screen) throws Exception {
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, filter);
        // as on a device: storage mounted, Pictures inside it, and FileProvider's roots read from this test's storage
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        screen.findViewById(R.id.im_to_upload).performClick();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent capture = nextStarted(screen);
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File photo = new File(Environment.getExternalStorageDirectory(), output.getPath().substring("/external_files".length()));
        try (OutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(900, 1000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(screen).receiveResult(capture, Activity.RESULT_OK, null);
        return output;
    }

    @Test
    public void randomInspectionOpensItsMenuWhoseFormsLocationAndUploadUseTheRoadCode() throws Exception {
        EventReportingActivity screen = openRandomReport();
        choose(screen, R.id.spDivision, "Dhaka");
        choose(screen, R.id.spDistrict, "Dhaka");
        choose(screen, R.id.spUpazila, "Savar");
        choose(screen, R.id.spProject, "Rural Roads Improvement Project");
        screen.findViewById(R.id.arrowCompo).performClick();
        choose(screen, R.id.spCompo, "Bridge");
        ((EditText) screen.findViewById(R.id.edRoadCode)).setText("R-12");

        Uri photo = takePhoto(screen);
        Bitmap shown = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.im_to_upload)).getDrawable()).getBitmap();
        assertEquals(612, shown.getWidth());
        assertEquals(680, shown.getHeight());
        File[] compressed = new File(Environment.getExternalStorageDirectory(), "MyFolder/Images").listFiles();
        assertEquals(1, compressed.length);

        screen.findViewById(R.id.tvEmail).performClick();
        Intent mail = nextStarted(screen).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("Division: Dhaka\nDistrict: Dhaka\nUpazila: Savar\n"
                + "Component: Bridge\nProject: Rural Roads Improvement Project"));
        Uri attached = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(photo, attached);

        screen.findViewById(R.id.tvSubmit).performClick();
        SchemeMenuActivity menu = Robolectric.buildActivity(SchemeMenuActivity.class, nextStarted(screen)).setup().get();
        assertEquals("Random Menu", ((TextView) menu.findViewById(R.id.titleText)).getText().toString());

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(23.85);
        here.setLongitude(90.26);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);

        menu.findViewById(R.id.tvViewInspection).performClick();
        InspectionsActivity forms = Robolectric.buildActivity(InspectionsActivity.class, nextStarted(menu)).setup().get();
        ListView list = forms.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter().getCount() == 3);
        list.getAdapter().getView(0, null, list).findViewById(R.id.rlNew).performClick();
        DynamicFromActivity form = Robolectric.buildActivity(DynamicFromActivity.class, nextStarted(forms)).setup().get();
        WebView page = form.findViewById(R.id.webView);
        ((DynamicFromActivity.GetFullHtmlCode) shadowOf(page).getJavascriptInterface("Android"))
                .finalCode("<p>Deck joints open</p>");
        form.findViewById(R.id.tvSaveFinal).performClick();
        assertTrue(CacheThis.fileExists(app, "final_inspection_web112R-12"));

        menu.findViewById(R.id.tvLocation).performClick();
        CurrentLocationActivity location =
                Robolectric.buildActivity(CurrentLocationActivity.class, nextStarted(menu)).setup().get();
        location.findViewById(R.id.btnSave).performClick();
        assertTrue(CacheThis.fileExists(app, "current_location2R-12"));

        menu.findViewById(R.id.tvUpload).performClick();
        Intent upload = nextStarted(menu);
        assertEquals("2R-12", upload.getStringExtra("componentID") + upload.getStringExtra("roadCode"));

        menu.findViewById(R.id.tvSubmit).performClick();
        assertEquals(PreviousInspectionReportActivity.class.getName(), nextStarted(menu).getComponent().getClassName());
        JSONArray sent = post("/api/inspectiondatareport", "project_id", "11", "contact_id", "000", "scheme_id", "000",
                "is_random", "1", "from_id", "", "from_date", "", "to_date", "", "offset", "0").getJSONArray("result");
        assertEquals(1, sent.length());
        String report = new Scanner(new URL(server.baseUrl() + "/api/inspectiondatareport/"
                + sent.getJSONObject(0).getString("inspection_id")).openStream(), "UTF-8").useDelimiter("\\A").next();
        assertTrue(report.contains("Random inspection (road R-12)"));
        assertTrue(report.contains("<p>Deck joints open</p>"));
        assertTrue(report.contains("23.85, 90.26"));
    }

    @Test
    public void aMissingChoiceShowsTheScreensMessage() throws Exception {
        EventReportingActivity screen = openRandomReport();
        assertEquals("Please select any division", submitMessage(screen));
        choose(screen, R.id.spDivision, "Chattogram");
        assertEquals("Please select any district", submitMessage(screen));
        choose(screen, R.id.spDistrict, "Chattogram");
        assertEquals("Please select any upazila", submitMessage(screen));
        choose(screen, R.id.spUpazila, "Patiya");
        assertEquals("Please select any component", submitMessage(screen));
        screen.findViewById(R.id.arrowCompo).performClick();
        choose(screen, R.id.spCompo, "Road");
        assertEquals("Please select any rode code/scheme name", submitMessage(screen));
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
