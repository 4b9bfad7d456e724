/*
 * Drives the contract search screen: three cascading area spinners and a project spinner, the Find
 * and Offline buttons, and the contract list that Find opens. The helpers pick spinner rows by
 * their text, print a spinner's rows, and build a search screen once its division list has loaded.
 * Tests then follow the intent that Find starts into ContractActivtiy and read contract codes from
 * its ContactListAdapter. Other tests cover the refusal when no division is chosen, "ALL" being
 * sent as "0", working offline from the cached "area" data, and the camera-permission flow, whose
 * helper takes any screen and view.
 */
package com.tm.lged;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import androidx.test.platform.app.InstrumentationRegistry;

import com.tm.lged.adapters.ContactListAdapter;
import com.tm.lged.models.ContractList;
import com.tm.lged.utils.CacheThis;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Vector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ContractSearchTest extends AppTestBase {

    /** Picks the row with this text, as a tap in the drop-down does, and lets the screen react. */
    static void select(Spinner spinner, String text) {
        // The adapter is set only after the area data has loaded, so the loop waits for it before
        // it reads the rows.
        waitFor(() -> spinner.getAdapter() != null);
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (spinner.getAdapter().getItem(i).equals(text)) {
                spinner.setSelection(i);
                // Idling the main looper for 100 ms lets the selection listener run and fill the
                // dependent spinner before the caller reads it.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return;
            }
        }
        // The failure message lists every offered row, which shows whether the text is missing or
        // the list had not been filled yet.
        throw new AssertionError(text + " not in " + rows(spinner));
    }

    /**
     * Joins all rows with ", " and puts no separator before the first row, e.g. "Please Select
     * District, Dhaka".
     */
    static String rows(Spinner spinner) {
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            all.append(i == 0 ? "" : ", ").append(spinner.getAdapter().getItem(i));
        }
        return all.toString();
    }

    static SearchContractActivity searchScreen(Intent start) {
        // Builds the screen with the given intent, so the extras from login decide which areas it
        // offers.
        SearchContractActivity screen = Robolectric.buildActivity(SearchContractActivity.class, start).setup().get();
        Spinner division = screen.findViewById(R.id.spDivision);
        waitFor(() -> division.getAdapter() != null);
        // The extra 100 ms idle lets work that was posted after the division adapter arrived
        // finish before the test selects anything.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return screen;
    }

    static String contract(ListView list, int row) {
        // Casts to ContactListAdapter because the row's contact_name holds the contract code the
        // tests compare, e.g. "SAV-RD-01".
        return ((ContactListAdapter) list.getAdapter()).getContractList(row).getContact_name();
    }

    @Test
    public void findListsTheContractsOfTheUsersAreaAndTheSearchBoxFiltersThem() {
        SearchContractActivity search = searchScreen(login("rahim", "rahim123"));
        // rahim only sees his own area, so each spinner holds the prompt row plus a single Dhaka,
        // Dhaka or Savar entry.
        assertEquals("Please Select Division, Dhaka", rows(search.findViewById(R.id.spDivision)));
        select(search.findViewById(R.id.spDivision), "Dhaka");
        assertEquals("Please Select District, Dhaka", rows(search.findViewById(R.id.spDistrict)));
        select(search.findViewById(R.id.spDistrict), "Dhaka");
        assertEquals("Please Select Upazila, Savar", rows(search.findViewById(R.id.spUpazila)));
        select(search.findViewById(R.id.spProject), "Rural Roads Improvement Project");

        search.findViewById(R.id.tvFindContract).performClick();
        Intent next = nextStarted(search);
        assertEquals(ContractActivtiy.class.getName(), next.getComponent().getClassName());
        ContractActivtiy contracts = Robolectric.buildActivity(ContractActivtiy.class, next).setup().get();
        ListView list = contracts.findViewById(R.id.listView);
        // The contract list loads after setup, so the test waits for both contracts before it
        // checks their order.
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("SAV-RD-01", contract(list, 0));
        assertEquals("KER-BR-02", contract(list, 1));

        ((EditText) contracts.findViewById(R.id.edtSearch)).setText("ker");
        // The lowercase query "ker" is expected to match "KER-BR-02" only, and clearing the box
        // restores both rows.
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("KER-BR-02", contract(list, 0));
        ((EditText) contracts.findViewById(R.id.edtSearch)).setText("");
        waitFor(() -> list.getAdapter().getCount() == 2);
    }

    @Test
    public void emptySelectionIsRefusedAllBecomesZeroAndBackAsksBeforeExiting() {
        SearchContractActivity search = searchScreen(login("admin", "admin123"));
        search.findViewById(R.id.tvFindContract).performClick();
        // Find and Offline both refuse with the same alert while no division is chosen, and
        // neither starts an activity.
        assertEquals("Please select division!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        search.findViewById(R.id.tvOffline).performClick();
        assertEquals("Please select division!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertNull(shadowOf(search).getNextStartedActivity());

        select(search.findViewById(R.id.spDivision), "Dhaka");
        // Choosing "ALL" for district and upazila, and leaving the project unset, must each reach
        // the contract screen as "0", which gives admin all three contracts.
        select(search.findViewById(R.id.spDistrict), "ALL");
        select(search.findViewById(R.id.spUpazila), "ALL");
        search.findViewById(R.id.tvFindContract).performClick();
        Intent next = nextStarted(search);
        assertEquals("0", next.getStringExtra("districtId"));
        assertEquals("0", next.getStringExtra("upazilaId"));
        assertEquals("0", next.getStringExtra("projectId"));
        ListView list = Robolectric.buildActivity(ContractActivtiy.class, next).setup().get().findViewById(R.id.listView);
        waitFor(() -> list.getAdapter().getCount() == 3);

        search.onBackPressed();
        // Back does not close the screen at once: it asks first, and only the positive button
        // finishes it.
        assertEquals("Are you sure want to exit?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        tapAlertButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(search.isFinishing());
    }

    /** Area data with a division and a district whose server id is 1. */
    static final String AREA_WITH_ID_1 = "{\"division\":[{\"id\":1,\"eng_name\":\"Barishal\",\"ban_name\":\"\",\"bbscode\":\"1\"},"
            + "{\"id\":10,\"eng_name\":\"Dhaka\",\"ban_name\":\"\",\"bbscode\":\"10\"}],"
            + "\"district\":[{\"id\":1,\"eng_name\":\"Barguna\",\"ban_name\":\"\",\"bbscode\":\"1\"},"
            + "{\"id\":26,\"eng_name\":\"Dhaka\",\"ban_name\":\"\",\"bbscode\":\"10\"}],"
            + "\"upazila\":[{\"id\":5,\"eng_name\":\"Amtali\",\"ban_name\":\"\",\"bbscode\":\"1\"}],"
            + "\"project_list\":[{\"id\":11,\"project_title\":\"Rural Roads\",\"code_part1\":\"\",\"name\":\"\"}]}";

    @Test
    public void offlineTheScreenWorksFromTheCachedAreaAndKeepsADistrictWithId1() throws Exception {
        login("admin", "admin123");
        // After going offline with no cached area data, a screen built without extras shows the
        // no-network alert but still refuses Find and Offline without a division.
        goOffline();
        SearchContractActivity none = Robolectric.buildActivity(SearchContractActivity.class).setup().get();
        assertEquals("No network is connected ", latestAlertMessage());
        none.findViewById(R.id.tvFindContract).performClick();
        assertEquals("Please select division!", latestAlertMessage());
        none.findViewById(R.id.tvOffline).performClick();
        assertEquals("Please select division!", latestAlertMessage());

        // Writing the area JSON under the "area" key lets the next screen fill its spinners
        // without network.
        CacheThis.writeObject(app, "area", AREA_WITH_ID_1);
        SearchContractActivity search = searchScreen(new Intent(app, SearchContractActivity.class));
        select(search.findViewById(R.id.spDivision), "Barishal");
        select(search.findViewById(R.id.spDistrict), "Barguna");
        search.findViewById(R.id.tvFindContract).performClick();
        // The district whose id is 1 must come through as "1" in districtId.
        assertEquals("1", nextStarted(search).getStringExtra("districtId"));
    }

    @Test
    public void aContractAddedAfterAnEmptyFilterShowsOnce() {
        ContactListAdapter adapter = new ContactListAdapter(app, R.layout.row_contactlist, new Vector<>());
        boolean[] filtered = {false};
        // Filtering runs off the main thread and reports through this listener, so the flag lives
        // in an array the lambda can set and the test waits on it.
        adapter.getFilter().filter("", count -> filtered[0] = true);
        waitFor(() -> filtered[0]);
        adapter.addContract(new ContractList());
        // The count must be 1: the contract added after the filter has published shows up exactly
        // once.
        assertEquals(1, adapter.getCount());
    }

    /**
     * The screen asked for the camera, which is denied: it asks again only while the camera can still be asked for.
     * Granted later in Settings, the screen is set up when the user comes back to it.
     */
    static void cameraDeniedForGoodIsNotAskedAgain(Activity screen, int boundView) {
        String[] camera = {Manifest.permission.CAMERA};
        int[] denied = {PackageManager.PERMISSION_DENIED};
        // The screen must already have requested the camera; that request object is the baseline
        // compared below.
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        // With the rationale flag true the permission can still be asked for, so a denial must
        // produce a new request object.
        shadowOf(screen.getPackageManager()).setShouldShowRequestPermissionRationale(camera[0], true);
        screen.onRequestPermissionsResult(100, camera, denied);
        assertNotSame(asked, shadowOf(screen).getLastRequestedPermission());

        asked = shadowOf(screen).getLastRequestedPermission();
        // With the rationale flag false the denial is final: no new request is made, and a toast
        // points the user to Settings.
        shadowOf(screen.getPackageManager()).setShouldShowRequestPermissionRationale(camera[0], false);
        screen.onRequestPermissionsResult(100, camera, denied);
        assertSame(asked, shadowOf(screen).getLastRequestedPermission());
        assertEquals("Please allow the permissions in Settings", ShadowToast.getTextOfLatestToast());

        // Granting alone binds nothing; the click listener on boundView appears only once
        // onRestart runs.
        shadowOf(screen.getApplication()).grantPermissions(camera);
        assertFalse(screen.findViewById(boundView).hasOnClickListeners());
        InstrumentationRegistry.getInstrumentation().callActivityOnRestart(screen);
        assertTrue(screen.findViewById(boundView).hasOnClickListeners());
    }

    @Test
    public void aPermissionDeniedForGoodIsNotAskedForAgain() {
        // Denying the camera before the screen is built makes its setup request the permission,
        // which the helper then answers.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        cameraDeniedForGoodIsNotAskedAgain(Robolectric.buildActivity(SearchContractActivity.class).setup().get(), R.id.tvFindContract);
    }
}
