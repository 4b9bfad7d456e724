/*
 * Tests the inbox and sent lists. A report delivered to selina appears once in her inbox with
 * sender Rahim, and once in rahim's sent list with recipient Selina. Tapping the row opens
 * ViewReportActivity with the same inspection id. The second test checks that both adapters keep
 * each item added after an empty filter has run.
 */
package com.tm.lged;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.tm.lged.adapters.InboxAdapter;
import com.tm.lged.adapters.SentAdapter;
import com.tm.lged.models.Inbox;
import com.tm.lged.models.Sent;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Vector;

import static org.junit.Assert.assertEquals;

public class InboxSentTest extends AppTestBase {

    /** Opens the screen as the menu does, waits for its one row and taps it; returns the report intent. */
    private Intent openFirstRow(Class<? extends Activity> screenClass, int label, String title, String name) {
        // Built with a plain intent, so the content depends on who is logged in; login must come
        // before this call.
        Activity screen = Robolectric.buildActivity(screenClass, new Intent(app, screenClass)).setup().get();
        ListView list = screen.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals(title, text(screen, label));
        // getView with no view to reuse builds a fresh row, whose texts and click are used as a
        // tap on the list would use them.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("General site inspection", text(row, R.id.inspTitleText));
        assertEquals(name, text(row, R.id.formNameText));
        list.performItemClick(row, 0, 0);
        Intent report = nextStarted(screen);
        assertEquals(ViewReportActivity.class.getName(), report.getComponent().getClassName());
        assertEquals("General site inspection", report.getStringExtra("schemetitle"));
        return report;
    }

    @Test
    public void inboxListsWhatWasSentToTheUserAndSentWhatTheUserSent() throws Exception {
        String id = deliverReportTo("selina");

        // Logging in again switches the user between the two screens, so each list shows that
        // user's side of the same report.
        login("selina", "selina123");
        assertEquals(id, openFirstRow(InboxActivity.class, R.id.inboxlistLable, "Inbox (1)", "Rahim")
                .getStringExtra("inspectionId"));

        login("rahim", "rahim123");
        assertEquals(id, openFirstRow(SentActivity.class, R.id.sentlistLable, "Sent (1)", "Selina")
                .getStringExtra("inspectionId"));
    }

    /** Filters with an empty text, as a cleared search field does, and waits for the rows to be published. */
    static void filterWithEmptyText(ArrayAdapter<?> adapter) {
        // Filtering runs off the main thread; the array lets the listener flag completion, and
        // waitFor holds until the filtered rows are published.
        boolean[] done = new boolean[1];
        adapter.getFilter().filter("", count -> done[0] = true);
        waitFor(() -> done[0]);
    }

    @Test
    public void anItemAddedAfterAnEmptyFilterIsShownOnce() {
        InboxAdapter inbox = new InboxAdapter(app, R.layout.row_inbox, new Vector<Inbox>());
        inbox.addInbox(new Inbox());
        filterWithEmptyText(inbox);
        inbox.addInbox(new Inbox());
        // One item goes in before the filter and one after; a count of 2 shows the second item is
        // kept once, neither lost nor doubled.
        assertEquals(2, inbox.getCount());

        SentAdapter sent = new SentAdapter(app, R.layout.row_sent, new Vector<Sent>());
        sent.addSent(new Sent());
        filterWithEmptyText(sent);
        sent.addSent(new Sent());
        assertEquals(2, sent.getCount());
    }
}
