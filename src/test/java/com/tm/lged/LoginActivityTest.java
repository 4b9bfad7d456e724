package com.tm.lged;

import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.Spinner;

import com.tm.lged.utils.PersistentUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends AppTestBase {

    @Test
    public void seededUserLogsInAndSearchScreenLoadsTheAreaLists() {
        LoginActivity login = submitLogin("admin", "admin123", false);
        Intent next = nextStarted(login);
        assertEquals(SearchContractActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Karim", PersistentUser.getUserName(app));
        assertEquals("101", PersistentUser.getUserID(app));

        ActivityController<SearchContractActivity> search = Robolectric.buildActivity(SearchContractActivity.class, next).setup();
        Spinner division = search.get().findViewById(R.id.spDivision);
        Spinner project = search.get().findViewById(R.id.spProject);
        waitFor(() -> division.getAdapter() != null && division.getAdapter().getCount() > 1
                && project.getAdapter() != null && project.getAdapter().getCount() > 1);
        assertTrue(division.getAdapter().getCount() >= 3);
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndEmptyNameAToast() {
        LoginActivity login = submitLogin("admin", "wrong", false);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Invalid user name or password", latestAlertMessage());
        assertNull(shadowOf(login).getNextStartedActivity());

        submitLogin("", "admin123", false);
        assertEquals("Please enter your user name ", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rememberedUsersAreSuggestedAndTheChosenOneGetsItsOwnPassword() {
        nextStarted(submitLogin("admin", "admin123", true));
        nextStarted(submitLogin("rahim", "rahim123", true));

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        AutoCompleteTextView name = login.findViewById(R.id.edtEmail);
        name.setText("r");
        waitFor(() -> name.getAdapter().getCount() == 1);
        assertEquals("rahim", name.getAdapter().getItem(0));

        // The suggestion list as the drop-down shows it: its first row is the only match.
        ListView dropDown = new ListView(login);
        dropDown.setAdapter(name.getAdapter());
        name.getOnItemClickListener().onItemClick(dropDown, null, 0, 0);
        assertEquals("rahim123", text(login, R.id.edtPassword));
    }
}
