/*
 * Tests SearchContractOLDActivity, the search screen that fills each area spinner when its arrow
 * is tapped, in the order division, district, upazila and project; Find then starts
 * ContractActivtiy with the chosen ids. The helpers read spinner rows as strings and pick a row by
 * its text. They also idle the main looper so selection listeners run, and read the latest alert's
 * text. Finally they collect a started intent's class and its four id extras in a fixed order, so
 * that one list comparison checks them all. The tests rely on the area list cached under the key
 * area and on the selection that PersistentUser saves.
 */
package com.tm.lged;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.Spinner;

import com.tm.lged.utils.CacheThis;
import com.tm.lged.utils.PersistentUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OlderContractSearchTest extends AppTestBase {

    private static List<String> items(Spinner spinner) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            // String.valueOf turns a null row into the text null instead of failing.
            items.add(String.valueOf(spinner.getAdapter().getItem(i)));
        }
        return items;
    }

    private static void pick(Spinner spinner, String item) {
        // A text that is not in the list gives index -1, so callers must pass a row that exists.
        spinner.setSelection(items(spinner).indexOf(item));
        // Idling the main looper delivers the selection callback, and with it any refilling of
        // dependent lists, before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String alert() {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // Returns an empty string rather than null when no alert has been shown, so callers can
        // compare plain text.
        return alert == null ? "" : shadowOf(alert).getMessage().toString();
    }

    private static List<String> extras(Intent contracts) {
        // The order is activity class, division, district, upazila, project, and the expected
        // lists in the tests follow it.
        return Arrays.asList(contracts.getComponent().getClassName(), contracts.getStringExtra("divisionId"),
                contracts.getStringExtra("districtId"), contracts.getStringExtra("upazilaId"),
                contracts.getStringExtra("projectId"));
    }

    @Test
    public void arrowsOpenTheAreaListsAndFindOpensTheContracts() {
        login("admin", "admin123");
        SearchContractOLDActivity old = Robolectric.buildActivity(SearchContractOLDActivity.class).setup().get();
        // The old screen loads the area list itself; the test waits until that list is saved under
        // the cache key area.
        waitFor(() -> CacheThis.fileExists(old, "area"));
        old.findViewById(R.id.arrowDistrict).performClick();
        // Opening districts before a division is chosen must be refused with an alert.
        assertEquals("Please select any division", alert());

        old.findViewById(R.id.arrowDivision).performClick();
        Spinner division = old.findViewById(R.id.spDivision);
        assertEquals(Arrays.asList("Dhaka", "Chattogram"), items(division));
        pick(division, "Chattogram");
        old.findViewById(R.id.arrowDistrict).performClick();
        Spinner district = old.findViewById(R.id.spDistrict);
        // District and upazila lists start with a NONE row ahead of the real entries, while the
        // division list has no such row.
        assertEquals(Arrays.asList("NONE", "Chattogram"), items(district));
        pick(district, "Chattogram");
        old.findViewById(R.id.arrowUpazila).performClick();
        Spinner upazila = old.findViewById(R.id.spUpazila);
        assertEquals(Arrays.asList("NONE", "Patiya"), items(upazila));
        pick(upazila, "Patiya");
        old.findViewById(R.id.arrowProject).performClick();
        pick(old.findViewById(R.id.spProject), "Rural Roads Improvement Project");

        old.findViewById(R.id.tvFindContract).performClick();
        // The chosen names arrive as the id strings 20, 15, 151 and 11, in the order that extras
        // builds.
        assertEquals(Arrays.asList(ContractActivtiy.class.getName(), "20", "15", "151", "11"), extras(nextStarted(old)));

        // Back asks for confirmation, and only the positive button, once the looper is idled,
        // finishes the screen.
        old.onBackPressed();
        assertEquals("Are you sure want to exit?", alert());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(old.isFinishing());
    }

    @Test
    public void showsTheSelectionSavedByTheSearchScreenFromTheCache() {
        SearchContractActivity search = Robolectric.buildActivity(SearchContractActivity.class,
                login("admin", "admin123")).setup().get();
        waitFor(() -> CacheThis.fileExists(search, "area"));
        // The selection the search screen's Find saves
        PersistentUser.setDefaultSearchValue(search, "10", "33", "331", "12");

        // The same restore is checked twice, online and then offline, so the cached area list must
        // be enough without the server.
        for (boolean online : new boolean[]{true, false}) {
            // online the server answers "cashData" (the search screen fetched this version), offline no call is made
            ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (!online) {
                // With no active network the second pass runs as offline.
                shadowOf(cm).setActiveNetworkInfo(null);
            }
            SearchContractOLDActivity old = Robolectric.buildActivity(SearchContractOLDActivity.class).setup().get();
            // Waiting for the project adapter and then idling lets the restored selections be
            // applied before they are read.
            waitFor(() -> ((Spinner) old.findViewById(R.id.spProject)).getAdapter() != null);
            shadowOf(Looper.getMainLooper()).idle();
            // The saved ids 10, 33, 331 and 12 must show as these names from the cached area list.
            assertEquals(Arrays.asList("Dhaka", "Gazipur", "Kaliakair", "Growth Centre Markets Project"), Arrays.asList(
                    shown(old, R.id.spDivision), shown(old, R.id.spDistrict), shown(old, R.id.spUpazila),
                    shown(old, R.id.spProject)));
            old.findViewById(R.id.tvFindContract).performClick();
            // Find must send the restored ids unchanged.
            assertEquals(Arrays.asList(ContractActivtiy.class.getName(), "10", "33", "331", "12"), extras(nextStarted(old)));
        }
    }

    private static String shown(SearchContractOLDActivity old, int id) {
        // Gives the row the spinner currently shows, as text.
        return String.valueOf(((Spinner) old.findViewById(id)).getSelectedItem());
    }

    @Test
    public void aDivisionListsOnlyItsOwnDistricts() throws Exception {
        login("admin", "admin123");
        // Replaces the cached area list with the one from ContractSearchTest, then goes offline so
        // that only this list is used.
        CacheThis.writeObject(app, "area", ContractSearchTest.AREA_WITH_ID_1);
        goOffline();
        SearchContractOLDActivity old = Robolectric.buildActivity(SearchContractOLDActivity.class).setup().get();
        old.findViewById(R.id.arrowDivision).performClick();
        pick(old.findViewById(R.id.spDivision), "Barishal");
        old.findViewById(R.id.arrowDistrict).performClick();
        // Only Barguna appears under Barishal, so districts belonging to other divisions in that
        // list must be left out.
        assertEquals(Arrays.asList("NONE", "Barguna"), items(old.findViewById(R.id.spDistrict)));
    }

    @Test
    public void changingTheRestoredDivisionGivesTheDistrictsOfTheNewOne() {
        SearchContractActivity search = Robolectric.buildActivity(SearchContractActivity.class,
                login("admin", "admin123")).setup().get();
        waitFor(() -> CacheThis.fileExists(search, "area"));
        PersistentUser.setDefaultSearchValue(search, "10", "33", "331", "12");
        SearchContractOLDActivity old = Robolectric.buildActivity(SearchContractOLDActivity.class).setup().get();
        waitFor(() -> ((Spinner) old.findViewById(R.id.spProject)).getAdapter() != null);
        shadowOf(Looper.getMainLooper()).idle();

        // Changing the restored division must reload the districts, so picking Chattogram district
        // gives id 15 instead of the restored 33.
        pick(old.findViewById(R.id.spDivision), "Chattogram");
        old.findViewById(R.id.arrowDistrict).performClick();
        pick(old.findViewById(R.id.spDistrict), "Chattogram");
        old.findViewById(R.id.tvFindContract).performClick();
        assertEquals("15", nextStarted(old).getStringExtra("districtId"));
    }
}
