/*
 * Drives a scheme's previous-report list end to end against the test server. Reports are posted as
 * a field device would post them, the list screen is opened from the scheme menu, and assertions
 * read rows straight from the list adapter. The tests cover the date-range filter and its reset,
 * paging on scroll, the offline fallback to the cached first page, and the title filter. Each test
 * ends by tapping a row and checking the extras of the report screen it starts. The server numbers
 * inspections in posting order, so the expected ids follow from the order of the submit calls.
 */
package com.tm.lged;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.TextView;

import com.tm.lged.models.PreviosInspectionReport;
import com.tm.lged.utils.CacheThis;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class PreviousInspectionReportTest extends AppTestBase {

    /** Rahim's device submits an inspection of the scheme with the general form filled. */
    private void submit(String schemeId) throws Exception {
        // Every call posts form 11 for user 102 and changes only the scheme id, so two calls
        // differ only in the id the server assigns.
        post("/api/ispectionsavedata", "user_id", "102", "scheme_id", schemeId, "form_id1", "11",
                "raw_data1", "<p>Visit</p>");
    }

    /** The scheme list opens the menu of scheme 9001; its "Previous report" opens the list. */
    private Intent previousReportIntent() {
        SchemeMenuActivity scheme = schemeMenu("9001");
        scheme.findViewById(R.id.tvPreviiousReport).performClick();
        // The list screen is not launched here. Callers build it from the returned intent, which
        // lets the offline test start two screens from one intent.
        return nextStarted(scheme);
    }

    private static String row(ListView list, int i) {
        // Builds a fresh row view from the adapter instead of reading the ListView's children, so
        // rows the layout has not drawn can still be checked.
        View v = list.getAdapter().getView(i, null, list);
        return ((TextView) v.findViewById(R.id.insp_date)).getText() + " "
                + ((TextView) v.findViewById(R.id.insp_title)).getText();
    }

    @Test
    public void listsTheSchemesReportsFiltersByDateResetsAndOpensOne() throws Exception {
        // Ids 1 and 3 go to scheme 9001 and id 2 to scheme 9002, so the list must hold two rows
        // with id 3 on top.
        submit("9001");
        submit("9002");
        submit("9001");
        PreviousInspectionReportActivity screen = Robolectric.buildActivity(PreviousInspectionReportActivity.class,
                previousReportIntent()).setup().get();
        waitForLatestDialogToClose();
        ListView list = screen.findViewById(R.id.listView);
        assertEquals("Savar-Dhamrai road km 0-4", text(screen, R.id.schemeName));
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(LocalDate.now() + " General site inspection", row(list, 0));

        // Months are zero-based as in the platform date picker: 0 is January and 11 is December,
        // which the "2020-12-31" label below confirms. Every report is dated today, so a range
        // inside 2020 leaves no rows.
        pickDate(screen.findViewById(R.id.dateFrom), 2020, 0, 1);
        pickDate(screen.findViewById(R.id.dateTo), 2020, 11, 31);
        waitForLatestDialogToClose();
        assertEquals(0, list.getAdapter().getCount());

        TextView from = screen.findViewById(R.id.tvDateFrom);
        TextView to = screen.findViewById(R.id.tvDateTo);
        assertEquals("2020-12-31", to.getText().toString());
        // Reset must clear both date labels and bring back the two unfiltered rows.
        screen.findViewById(R.id.tvReset).performClick();
        waitForLatestDialogToClose();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("", from.getText().toString() + to.getText());

        // Row 0 is the newest report, id 3, and its extras carry the scheme title shown in the
        // header.
        list.performItemClick(null, 0, 0);
        Intent report = nextStarted(screen);
        assertEquals(ViewReportActivity.class.getName(), report.getComponent().getClassName());
        assertEquals("3", report.getStringExtra("inspectionId"));
        assertEquals("Savar-Dhamrai road km 0-4", report.getStringExtra("schemetitle"));
    }

    @Test
    public void loadsTheNextPageOnScrollAndOfflineShowsTheCachedFirstPage() throws Exception {
        // Posting 21 reports for one scheme gives one more than a first page of 20, so exactly one
        // row arrives with the next page.
        for (int i = 0; i < 21; i++) {
            submit("9001");
        }
        Intent start = previousReportIntent();
        PreviousInspectionReportActivity screen = Robolectric.buildActivity(PreviousInspectionReportActivity.class,
                start).setup().get();
        waitForLatestDialogToClose();
        ListView list = screen.findViewById(R.id.listView);
        assertEquals(20, list.getAdapter().getCount());

        // Selecting row 19 makes the last row visible. AbsListView has no public getter for its
        // scroll listener, so the test reads the private mOnScrollListener field and tells the
        // listener directly that scrolling went idle.
        list.setSelection(19);
        waitFor(() -> list.getLastVisiblePosition() == 19);
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitForLatestDialogToClose();
        assertEquals(21, list.getAdapter().getCount());
        // Rows run newest first, so the second page holds the oldest report, id 1.
        assertEquals("1", ((PreviosInspectionReport) list.getAdapter().getItem(20)).getInspId());

        // The cache is kept per project, contract and scheme, and holds the list from its top.
        assertNotNull(CacheThis.readObject(app, "prevInspReport115019001"));
        // With the network off, the same start intent must show only the 20 cached rows, not the
        // 21 loaded after scrolling. Its top row is still the newest report, id 21.
        goOffline();
        PreviousInspectionReportActivity offline = Robolectric.buildActivity(PreviousInspectionReportActivity.class,
                start).setup().get();
        ListView cached = offline.findViewById(R.id.listView);
        assertEquals(20, cached.getAdapter().getCount());
        cached.performItemClick(null, 0, 0);
        assertEquals("21", nextStarted(offline).getStringExtra("inspectionId"));
    }

    /** Runs the list's title filter as a search box would, and waits until its rows are shown. */
    static void filter(ListView list, String text) {
        // A one-element array is a flag the lambda can set. The filter listener runs only after
        // the adapter has published its results, so waiting on the flag keeps the count from being
        // read mid-filter.
        boolean[] shown = {false};
        ((Filterable) list.getAdapter()).getFilter().filter(text, count -> shown[0] = true);
        waitFor(() -> shown[0]);
    }

    @Test
    public void aTitleFilterShowsTheMatchingReportsAndOpensTheRightOne() throws Exception {
        // Report 1 uses form 11 and report 2 uses form 12, which gives the list two different
        // titles to filter on.
        submit("9001");
        post("/api/ispectionsavedata", "user_id", "102", "scheme_id", "9001", "form_id1", "12", "raw_data1", "<p>ok</p>");
        PreviousInspectionReportActivity screen = Robolectric.buildActivity(PreviousInspectionReportActivity.class,
                previousReportIntent()).setup().get();
        waitForLatestDialogToClose();
        ListView list = screen.findViewById(R.id.listView);
        // An empty query must leave both rows.
        filter(list, "");
        assertEquals(2, list.getAdapter().getCount());
        // The upper-case query still matches "Road pavement check", so the match ignores case. The
        // filtered position 0 must then map to report 2.
        filter(list, "PAVEMENT");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(LocalDate.now() + " Road pavement check", row(list, 0));
        list.performItemClick(null, 0, 0);
        assertEquals("2", nextStarted(screen).getStringExtra("inspectionId"));
    }
}
