/*
 * Checks the scheme menu's three status pins (forms, media and location), its Submit flow and
 * Clear all data. A form is saved through the inspections screen. Location and media entries are
 * saved by writing the cache key the opened screen would write and then returning a result, so the
 * menu refreshes its pins. Submit sends the cached entries to the test server; on success it
 * deletes the keys and opens the report list. On a rejection or an unreachable server it keeps the
 * keys so they can be sent again.
 */
package com.tm.lged;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.tm.lged.utils.CacheThis;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SchemeMenuTest extends AppTestBase {

    /**
     * Pins are compared by drawable resource id, in the order forms, media, location.
     */
    private static void assertPins(Activity menu, int forms, int media, int location) {
        assertEquals(forms, pin(menu, R.id.pinOne));
        assertEquals(media, pin(menu, R.id.pinTwo));
        assertEquals(location, pin(menu, R.id.pinThree));
    }

    /** Opens the scheme's first form from the menu, saves it by Save draft or Save final as the page's
     *  script answers, and hands the results back to the menu. */
    private static void saveForm(SchemeMenuActivity menu, int area, int button, String page) {
        // Results go back in the order the screens were started: the form's result to the
        // inspections screen first, then that screen's result to the menu.
        InspectionsActivity forms = InspectionFormsTest.forms(menu);
        DynamicFromActivity form = InspectionFormsTest.open(forms, 0, area, DynamicFromActivity.class);
        form.findViewById(button).performClick();
        // A draft save is answered through fullCode and a final save through finalCode, so the
        // page is completed with the HTML the chosen button expects.
        if (button == R.id.tvDraft) {
            InspectionFormsTest.page(form).fullCode(page);
        } else {
            InspectionFormsTest.page(form).finalCode(page);
        }
        shadowOf(forms).receiveResult(form.getIntent(), Activity.RESULT_OK, shadowOf(form).getResultIntent());
        shadowOf(menu).receiveResult(forms.getIntent(), Activity.RESULT_OK, shadowOf(forms).getResultIntent());
    }

    /** Taps a menu row and, as the screen it opens does, saves its entry; then that screen returns. */
    private static void saveFrom(SchemeMenuActivity menu, int row, String key, String json) throws Exception {
        menu.findViewById(row).performClick();
        Intent started = nextStarted(menu);
        // The key is written after the tap and before the result arrives, the same order as a
        // screen that saves and then returns; the menu's pins change only after that result.
        CacheThis.writeObject(menu, key, json);
        shadowOf(menu).receiveResult(started, Activity.RESULT_OK, null);
    }

    @Test
    public void pinsFollowWhatIsSavedAndSubmitSendsTheInspectionWithItsFiles() throws Exception {
        login("rahim", "rahim123");
        SchemeMenuActivity menu = schemeMenu("9001");
        // A scheme with nothing cached shows all three pins grey.
        assertPins(menu, R.drawable.grey_pin, R.drawable.grey_pin, R.drawable.grey_pin);

        saveForm(menu, R.id.rlNew, R.id.tvDraft, "<!DOCTYPE html><html><body>draft</body></html>");
        saveFrom(menu, R.id.tvLocation, "current_location9001",
                "{\"lat\":\"23.85\",\"lon\":\"90.26\",\"location\":\"Savar, Dhaka\"}");
        // A draft form gives a yellow forms pin and a saved location gives a green one, while
        // media stays grey.
        assertPins(menu, R.drawable.yello_pin, R.drawable.grey_pin, R.drawable.green_pin);
        menu.findViewById(R.id.tvSubmit).performClick();
        // With only a draft saved, Submit asks for confirmation first; the negative answer leaves
        // everything in place for the steps that follow.
        assertEquals("Report save as Draft ! Still Want to Complete the Report?", latestAlertMessage());
        tapAlertButton(AlertDialog.BUTTON_NEGATIVE);

        saveForm(menu, R.id.rlDraft, R.id.tvSaveFinal, "<p>Physical progress: 40</p>");
        File photo = new File(app.getFilesDir(), "site.jpg");
        // A real small JPEG is written so that the uploaded photo can be compared byte for byte
        // with what the server serves back.
        Files.write(photo.toPath(), jpeg(8, 8));
        // The media entry is a mainArray of files, each with its path, coordinates and comment,
        // plus an empty video field.
        saveFrom(menu, R.id.tvUpload, "media_file9001", new JSONObject().put("mainArray", new JSONArray().put(
                new JSONObject().put("file", photo.getPath()).put("latitude", "23.85").put("longitude", "90.26")
                        .put("comment", "Drain outlet"))).put("video", "").toString());
        assertPins(menu, R.drawable.green_pin, R.drawable.green_pin, R.drawable.green_pin);

        menu.findViewById(R.id.tvSubmit).performClick();
        Intent next = nextStarted(menu);
        assertEquals(PreviousInspectionReportActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("9001", next.getStringExtra("schemeId"));
        waitFor(menu::isFinishing); // the upload calls back on its own thread: finish() follows startActivity
        // After a successful upload the form, media and location keys for scheme 9001 must all be
        // gone.
        for (String key : new String[]{"final_inspection_web119001", "media_file9001", "current_location9001"}) {
            assertFalse(key, CacheThis.fileExists(app, key));
        }

        JSONArray reports = storedReports("9001", "0");
        assertEquals(1, reports.length());
        // The stored report is fetched by its inspection id and must contain the final form HTML,
        // the location name, and the photo comment followed by its coordinates.
        String report = fetchText(server.baseUrl() + "/api/inspectiondatareport/"
                + reports.getJSONObject(0).getString("inspection_id"));
        assertTrue(report.contains("<p>Physical progress: 40</p>"));
        assertTrue(report.contains("Savar, Dhaka"));
        assertTrue(report.contains("Drain outlet (23.85, 90.26)"));
        // (?s) lets .* run across line breaks, and the greedy prefix selects the src of the last
        // img tag; that URL must return the exact photo bytes.
        String photoUrl = report.replaceAll("(?s).*<img src=\"([^\"]+)\".*", "$1");
        assertArrayEquals(Files.readAllBytes(photo.toPath()), fetch(photoUrl));
    }

    @Test
    public void nothingSavedIsNotSentARejectedSubmitKeepsTheDataAndClearAllDataAsksFirst() throws Exception {
        SchemeMenuActivity menu = schemeMenu("9001");
        menu.findViewById(R.id.tvSubmit).performClick();
        // With nothing cached, Submit only shows this message.
        assertEquals("No data found", latestAlertMessage());

        saveFrom(menu, R.id.tvLocation, "current_location9001", "{\"lat\":\"23.85\",\"lon\":\"90.26\",\"location\":\"Savar\"}");
        assertEquals(R.drawable.green_pin, pin(menu, R.id.pinThree));
        // nobody is logged in here: the server does not know the user and rejects the inspection
        menu.findViewById(R.id.tvSubmit).performClick();
        // A rejected submit keeps the menu open and leaves the location key in place for another
        // try.
        waitFor(() -> "Data not inserted. Try again ".equals(latestAlertMessage()));
        assertFalse(menu.isFinishing());
        assertTrue(CacheThis.fileExists(app, "current_location9001"));

        menu.findViewById(R.id.tvClearAllData).performClick();
        assertEquals("Do you want to clear all data?", latestAlertMessage());
        // Confirming the prompt deletes the cached location and turns its pin grey again.
        tapAlertButton(AlertDialog.BUTTON_POSITIVE);
        assertFalse(CacheThis.fileExists(app, "current_location9001"));
        assertEquals(R.drawable.grey_pin, pin(menu, R.id.pinThree));
    }

    @Test
    public void aPermissionDeniedForGoodIsNotAskedForAgain() {
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        // Runs the shared camera check against the menu, using its Submit row.
        ContractSearchTest.cameraDeniedForGoodIsNotAskedAgain(schemeMenu("9001"), R.id.tvSubmit);
    }

    @Test
    public void anUploadThatCannotReachTheServerSaysSo() throws Exception {
        login("rahim", "rahim123");
        SchemeMenuActivity menu = schemeMenu("9001");
        saveFrom(menu, R.id.tvLocation, "current_location9001", "{\"lat\":\"23.85\",\"lon\":\"90.26\",\"location\":\"Savar\"}");
        // The property is set after the login and menu setup, so the unreachable address affects
        // only the submit. The failure shows the same message as a rejection and keeps the cached
        // location.
        System.setProperty("lged.server", "http://127.0.0.1:1"); // nothing listens there
        menu.findViewById(R.id.tvSubmit).performClick();
        waitFor(() -> "Data not inserted. Try again ".equals(latestAlertMessage()));
        assertTrue(CacheThis.fileExists(app, "current_location9001"));
    }
}
