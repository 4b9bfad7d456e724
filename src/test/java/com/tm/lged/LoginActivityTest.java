/*
 * Robolectric tests of the login screen. A valid login must start SearchContractActivity and save
 * the user's name and id. A wrong password must show the server's text in an alert, and an empty
 * name must raise a toast. Remembered accounts must be offered as suggestions that fill in their
 * own password. Denied runtime permissions must be asked for again only while the platform still
 * allows the prompt. Each test builds fresh LoginActivity instances, so anything that carries
 * between steps lives in PersistentUser's saved values or in Robolectric's shadow records of
 * started activities, dialogs, toasts and permission requests.
 */
package com.tm.lged;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.Spinner;
import androidx.test.platform.app.InstrumentationRegistry;

import com.tm.lged.utils.PersistentUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends AppTestBase {

    @Test
    public void seededUserLogsInAndSearchScreenLoadsTheAreaLists() {
        // The third argument is true only in the remembered-users test, where it makes an account
        // come back later as a suggestion.
        LoginActivity login = submitLogin("admin", "admin123", false);
        // The login counts as successful only if it started an activity, and the class name shows
        // it was the contract search screen.
        Intent next = nextStarted(login);
        assertEquals(SearchContractActivity.class.getName(), next.getComponent().getClassName());
        // The typed name is admin, but the saved name differs from it, so these checks show that
        // the login answer itself was read and stored.
        assertEquals("Karim", PersistentUser.getUserName(app));
        assertEquals("101", PersistentUser.getUserID(app));

        // The started intent is handed to a real SearchContractActivity so that its creation runs
        // with whatever extras the login put in it.
        ActivityController<SearchContractActivity> search = Robolectric.buildActivity(SearchContractActivity.class, next).setup();
        Spinner division = search.get().findViewById(R.id.spDivision);
        Spinner project = search.get().findViewById(R.id.spProject);
        // Both adapters are set and filled after creation, so the test waits until each list holds
        // more than one row before it counts them.
        waitFor(() -> division.getAdapter() != null && division.getAdapter().getCount() > 1
                && project.getAdapter() != null && project.getAdapter().getCount() > 1);
        assertTrue(division.getAdapter().getCount() >= 3);
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndEmptyNameAToast() {
        // With a wrong password the server's error text is shown as the alert message, and no next
        // activity may be started.
        LoginActivity login = submitLogin("admin", "wrong", false);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Invalid user name or password", latestAlertMessage());
        assertNull(shadowOf(login).getNextStartedActivity());

        // The toast is checked straight away, with no waitFor, so it must be raised at once on the
        // click; the trailing space is part of the message.
        submitLogin("", "admin123", false);
        assertEquals("Please enter your user name ", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rememberedUsersAreSuggestedAndTheChosenOneGetsItsOwnPassword() {
        // Both logins pass true, so two accounts are remembered; only the second starts with r,
        // which makes the one-letter prefix below match exactly one.
        nextStarted(submitLogin("admin", "admin123", true));
        nextStarted(submitLogin("rahim", "rahim123", true));

        // A fresh login screen is built so that it reads the remembered accounts during its own
        // setup.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        AutoCompleteTextView name = login.findViewById(R.id.edtEmail);
        name.setText("r");
        // Filtering the suggestions finishes after setText returns, so the test waits for the
        // count to settle at one.
        waitFor(() -> name.getAdapter().getCount() == 1);
        assertEquals("rahim", name.getAdapter().getItem(0));

        // The suggestion list as the drop-down shows it: its first row is the only match.
        ListView dropDown = new ListView(login);
        dropDown.setAdapter(name.getAdapter());
        // Calling the field's listener with that list and position 0 acts as choosing the only
        // suggestion; the password field must then hold that account's password.
        name.getOnItemClickListener().onItemClick(dropDown, null, 0, 0);
        assertEquals("rahim123", text(login, R.id.edtPassword));
    }

    @Test
    public void deniedPermissionsAreAskedAgainOnlyWhileTheyCanStillBeAsked() {
        // The four permissions the screen requests, with a result array that denies each of them
        // in the same order.
        String[] asked = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION};
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED,
                PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        // They are denied before the activity starts, so its setup asks for all four in one
        // request.
        shadowOf(app).denyPermissions(asked);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ShadowActivity.PermissionsRequest first = shadowOf(login).getLastRequestedPermission();
        assertEquals(4, first.requestedPermissions.length);

        // While the camera may still show a rationale, a denied result must lead to a fresh
        // request.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        login.onRequestPermissionsResult(first.requestCode, first.requestedPermissions, denied);
        ShadowActivity.PermissionsRequest again = shadowOf(login).getLastRequestedPermission();
        // assertNotSame compares identity, so it passes only if a new PermissionsRequest was
        // recorded.
        assertNotSame(first, again);

        // "Don't ask again" on the camera too: only Settings can grant them now.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false);
        login.onRequestPermissionsResult(again.requestCode, again.requestedPermissions, denied);
        // assertSame shows that no further request was made once no permission may show a
        // rationale; the toast points to Settings instead.
        assertSame(again, shadowOf(login).getLastRequestedPermission());
        assertEquals("Please allow the permissions in Settings", ShadowToast.getTextOfLatestToast());

        // Granted in Settings: back on the screen, the login is set up.
        shadowOf(app).grantPermissions(asked);
        // Until the permissions are granted the login button has no click listener, so the restart
        // after coming back from Settings is what sets it up.
        assertFalse(login.findViewById(R.id.tvLogin).hasOnClickListeners());
        InstrumentationRegistry.getInstrumentation().callActivityOnRestart(login);
        assertTrue(login.findViewById(R.id.tvLogin).hasOnClickListeners());
    }
}
