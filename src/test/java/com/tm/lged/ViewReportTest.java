/*
 * Opens the report viewer for an inspection id as the report list would, then checks that its
 * WebView loads the server's report page with the API key header. Download must fetch the report
 * as a PDF and then offer to open it with a view intent, or, for an id that fails, show no offer
 * at all.
 */
package com.tm.lged;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ViewReportTest extends AppTestBase {

    /** Opens a report as a row of the previous-report list does, and waits for its PDF conversion. */
    private ViewReportActivity open(String inspectionId) {
        Intent intent = new Intent(app, ViewReportActivity.class)
                .putExtra("inspectionId", inspectionId).putExtra("schemetitle", "Savar-Dhamrai road km 0-4");
        ViewReportActivity screen = Robolectric.buildActivity(ViewReportActivity.class, intent).setup().get();
        waitForLatestDialogToClose();
        return screen;
    }

    private static void download(ViewReportActivity screen) {
        screen.findViewById(R.id.tvDownload).performClick();
        // Waits until the progress dialog is hidden or an alert exists, so both the success path
        // and the failure path end the wait.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing() || ShadowAlertDialog.getLatestAlertDialog() != null);
    }

    @Test
    public void showsTheStoredReportPageAndDownloadsAndOpensItsPdf() throws Exception {
        // Posts one inspection whose data and location name must appear in the report opened as id
        // 1.
        post("/api/ispectionsavedata", "user_id", "102", "scheme_id", "9001", "loc_name", "Savar bazar",
                "loc_lat", "23.85", "loc_long", "90.26", "form_id1", "11", "raw_data1", "<p>Work is on schedule</p>");
        ViewReportActivity screen = open("1");

        WebView web = screen.findViewById(R.id.webView);
        String page = shadowOf(web).getLastLoadedUrl();
        assertEquals(server.baseUrl() + "/api/inspectiondatareport/1", page);
        assertEquals("YOUR_API_KEY", shadowOf(web).getLastAdditionalHttpHeaders().get("API_KEY"));
        String html = fetchText(page);
        assertTrue(html.contains("<p>Work is on schedule</p>") && html.contains("Savar bazar"));

        download(screen);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Want to open the PDF?", latestAlertMessage());
        // Here the negative button is the one that must open the file, as the view intent checked
        // next shows.
        offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Intent view = nextStarted(screen);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // The saved file name carries the inspection id and then a run of digits.
        assertTrue(view.getData().getPath().matches(".*/inspection_1_\\d+\\.pdf"));
        byte[] pdf = Files.readAllBytes(Paths.get(view.getData().getPath()));
        // A real PDF starts with the bytes %PDF.
        assertEquals("%PDF", new String(pdf, 0, 4, StandardCharsets.US_ASCII));
    }

    @Test
    public void aFailedDownloadOffersNothingToOpen() {
        ViewReportActivity screen = open("99");
        download(screen);
        // No alert at all may appear when the download for id 99 fails.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
