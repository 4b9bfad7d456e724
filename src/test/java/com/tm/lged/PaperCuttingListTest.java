/*
 * Tests the paper cutting list, the report page it opens and the PDF download. sendCutting posts
 * cuttings straight to the test server as multipart forms, so the list has known data without
 * going through the entry screen. The tests then check paging of 20 rows, the offline copy of the
 * first page, and filtering by date and by title. They also check the report URL built from a
 * row's id and the PDF offered after a download.
 */
package com.tm.lged;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PaperCuttingListTest extends AppTestBase {

    /** A paper cutting Rahim sent earlier from the paper cutting screen: its multipart parts, one photo. */
    private void sendCutting(String comment) throws Exception {
        // The boundary must not occur inside any part, and it is repeated in the Content-Type
        // header below so the server can split the body.
        String b = "paper-cutting-part";
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        String[] parts = {"user_id", "102", "div", "10", "dis", "26", "upz", "261", "project_id", "11",
                "component_id", "1", "comments", comment, "roadCode", "R-1", "comment1", "Front page"};
        // parts holds name and value pairs, so the loop steps by two, and each pair becomes one
        // form-data section ending in CRLF.
        for (int i = 0; i < parts.length; i += 2) {
            body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"" + parts[i] + "\"\r\n\r\n"
                    + parts[i + 1] + "\r\n").getBytes("UTF-8"));
        }
        // The only file part is an 8 x 8 JPEG named 1.jpg.
        body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"file1\"; filename=\"1.jpg\"\r\n"
                + "Content-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
        body.write(jpeg(8, 8));
        // The closing boundary ends with two extra dashes to mark the end of the body.
        body.write(("\r\n--" + b + "--\r\n").getBytes("UTF-8"));
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/api/papercutingsavedata").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + b);
        c.getOutputStream().write(body.toByteArray());
        // An error status makes getInputStream throw, and any other reply fails the equality
        // check.
        try (InputStream in = c.getInputStream()) {
            assertEquals("{\"success\":true}", new String(in.readAllBytes(), "UTF-8"));
        }
    }

    @Test
    public void listPagesFiltersAndOpensTheReportPageAndPdf() throws Exception {
        login("rahim", "rahim123");
        // Twenty-one cuttings is one more than the first page holds, so the second page has
        // exactly one row.
        for (int i = 1; i <= 21; i++) {
            sendCutting("Cutting " + i);
        }
        PaperCuttingListActivity list = Robolectric.buildActivity(PaperCuttingListActivity.class).setup().get();
        ListView rows = list.findViewById(R.id.listView);
        waitFor(() -> rows.getAdapter().getCount() == 20);
        // Scrolling to the last loaded row and letting two seconds of looper time pass is what
        // loads the next page.
        rows.smoothScrollToPosition(19);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> rows.getAdapter().getCount() == 21);

        // Only the first page is cached: offline, the list shows it from its top
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so that it can be put back after the offline check.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        goOffline();
        ListView cached = Robolectric.buildActivity(PaperCuttingListActivity.class).setup().get().findViewById(R.id.listView);
        // The count is read right after setup, with no waiting, so the cached page must be shown
        // at once.
        assertEquals(20, cached.getAdapter().getCount());
        shadowOf(connectivity).setActiveNetworkInfo(online);

        // Months are zero-based, so 0 is January and 11 is December; a January 2020 range matches
        // none of the cuttings just sent.
        pickDate(list.findViewById(R.id.dateFrom), 2020, 0, 1);
        pickDate(list.findViewById(R.id.dateTo), 2020, 0, 31);
        waitFor(() -> rows.getAdapter().getCount() == 0);
        // An end date earlier than the start date is refused with an alert, and the To field is
        // left empty.
        pickDate(list.findViewById(R.id.dateTo), 2019, 11, 31);
        assertEquals("2nd date should bigger than 1st date", latestAlertMessage());
        assertEquals("", text(list, R.id.tvDateTo));
        // Reset clears the dates and reloads the unfiltered first page of 20 rows.
        list.findViewById(R.id.tvReset).performClick();
        waitFor(() -> rows.getAdapter().getCount() == 20);
        assertEquals("", text(list, R.id.tvDateFrom));

        // Row 0 is the newest cutting, id 21, as the URL check below shows.
        rows.performItemClick(null, 0, 0);
        ViewPaperCuttingReportActivity report = Robolectric.buildActivity(ViewPaperCuttingReportActivity.class,
                nextStarted(list)).setup().get();
        String url = shadowOf((WebView) report.findViewById(R.id.webView)).getLastLoadedUrl();
        assertEquals(server.baseUrl() + "/api/papercutinglist/21", url);
        // The page must show the latest cutting's comment, an area name and the photo comment sent
        // with it.
        String page = fetchText(url);
        assertTrue(page.contains("Cutting 21") && page.contains("Savar") && page.contains("Front page"));
        // The page's loading dialog must close before Download is tapped.
        waitForLatestDialogToClose();
        report.findViewById(R.id.tvDownload).performClick();
        waitFor(() -> "Want to open the PDF?".equals(latestAlertMessage()));
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        // Here the negative button is the one that opens the file, as the started view intent
        // shows.
        offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Intent open = nextStarted(report);
        assertEquals(Intent.ACTION_VIEW + " application/pdf", open.getAction() + " " + open.getType());
        // The file is read back from the intent's path and must begin with the PDF signature.
        byte[] pdf = Files.readAllBytes(new File(open.getData().getPath()).toPath());
        assertEquals("%PDF", new String(pdf, 0, 4, "US-ASCII"));
    }

    @Test
    public void noPdfIsOfferedWhenNoneCouldBeDownloaded() {
        login("rahim", "rahim123");
        // No cutting with id 7 was sent in this test, so there is nothing to download.
        Intent missing = new Intent(app, ViewPaperCuttingReportActivity.class).putExtra("inspectionId", "7")
                .putExtra("schemetitle", "Paper Cutting Report");
        ViewPaperCuttingReportActivity report = Robolectric.buildActivity(ViewPaperCuttingReportActivity.class,
                missing).setup().get();
        waitForLatestDialogToClose();
        report.findViewById(R.id.tvDownload).performClick();
        Dialog downloading = ShadowDialog.getLatestDialog();
        waitFor(() -> !downloading.isShowing());
        // After the download dialog closes, no alert offering to open a PDF may have appeared.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void aTitleFilterShowsTheMatchingCuttingsAndOpensTheRightOne() throws Exception {
        login("rahim", "rahim123");
        sendCutting("Cutting 1");
        sendCutting("Cutting 2");
        PaperCuttingListActivity list = Robolectric.buildActivity(PaperCuttingListActivity.class).setup().get();
        ListView rows = list.findViewById(R.id.listView);
        waitFor(() -> rows.getAdapter().getCount() == 2);
        // filter comes from PreviousInspectionReportTest; an empty filter keeps every row, and
        // SAVAR still finds both, so matching ignores case.
        PreviousInspectionReportTest.filter(rows, "");
        assertEquals(2, rows.getAdapter().getCount());
        PreviousInspectionReportTest.filter(rows, "SAVAR");
        assertEquals(2, rows.getAdapter().getCount());
        // Rows run newest first, so row 1 is the older cutting and its id is 1.
        rows.performItemClick(null, 1, 0);
        assertEquals("1", nextStarted(list).getStringExtra("inspectionId"));
    }
}
