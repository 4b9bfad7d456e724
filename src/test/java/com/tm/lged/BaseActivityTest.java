/*
 * Checks the shared header and slide-out menu on SearchContractActivity. The notification badge
 * counts the user's inbox, and each menu row starts a particular screen. The opens helper taps a
 * view and returns the class name of the activity that the tap started, so each menu assertion
 * pairs one row with one screen. The test depends on its order: a report is delivered before login
 * so the badge has something to count, and logout runs last because it finishes the screen and
 * clears the stored user.
 */
package com.tm.lged;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.tm.lged.utils.PersistentUser;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class BaseActivityTest extends AppTestBase {

    /**
     * Clicks the view with this id and returns the component class of the activity that click
     * started, as a fully qualified name comparable with Class.getName().
     */
    private static String opens(SearchContractActivity screen, int item) {
        screen.findViewById(item).performClick();
        return nextStarted(screen).getComponent().getClassName();
    }

    @Test
    public void headerShowsTheInboxCountAndTheMenuOpensEachScreen() throws Exception {
        deliverReportTo("admin");
        Intent start = login("admin", "admin123");
        SearchContractActivity screen = Robolectric.buildActivity(SearchContractActivity.class, start).setup().get();
        TextView badge = screen.findViewById(R.id.tvNotification);
        // The badge is filled after the screen is set up, so the test polls until it reads "1",
        // the single report delivered above.
        waitFor(() -> "1".equals(badge.getText().toString()));
        assertEquals(InboxActivity.class.getName(), opens(screen, R.id.tvNotification));

        View menu = screen.findViewById(R.id.llInbox);
        // The menu stays hidden until btnMenu is tapped, and the user's display name shows in it
        // once it opens.
        assertFalse(menu.isShown());
        screen.findViewById(R.id.btnMenu).performClick();
        assertTrue(menu.isShown());
        assertEquals("Karim", text(screen, R.id.tvUserName));

        assertEquals(InboxActivity.class.getName(), opens(screen, R.id.llInbox));
        assertEquals(SentActivity.class.getName(), opens(screen, R.id.llSent));
        assertEquals(ReportOneActivity.class.getName(), opens(screen, R.id.llGreport));
        assertEquals(DashboardActivity.class.getName(), opens(screen, R.id.llDashboard));
        assertEquals(SearchContractActivity.class.getName(), opens(screen, R.id.llHome));
        assertEquals(SearchContractActivity.class.getName(), opens(screen, R.id.llUpdate));

        // Logout must come last: besides opening LoginActivity it finishes this screen and resets
        // both stored user fields to empty strings.
        assertEquals(LoginActivity.class.getName(), opens(screen, R.id.llLogout));
        assertTrue(screen.isFinishing());
        assertEquals("", PersistentUser.getUserName(screen));
        assertEquals("", PersistentUser.getUserID(screen));
    }
}
