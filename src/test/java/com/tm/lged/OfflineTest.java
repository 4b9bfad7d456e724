/*
 * Tests the offline mode started by the search screen's Offline button. Once a division's
 * contracts, schemes, scheme details and inspection forms are downloaded into CacheThis files, the
 * contract list, scheme list, details and inspection screens must work with no network. Screens
 * with nothing cached must report the missing connection instead. The cached helper checks for the
 * cache keys that the screens later read. searchScreen, select, contract and openContract come
 * from the other screen tests, so navigation here matches theirs.
 */
package com.tm.lged;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.tm.lged.models.InspectionListModel;
import com.tm.lged.utils.CacheThis;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static com.tm.lged.ContractSearchTest.contract;
import static com.tm.lged.ContractSearchTest.searchScreen;
import static com.tm.lged.ContractSearchTest.select;
import static com.tm.lged.SchemeListTest.openContract;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OfflineTest extends AppTestBase {

    /**
     * Returns true only if every named cache file exists; the first missing key ends the check,
     * and with no keys at all it returns true.
     */
    private boolean cached(String... keys) {
        for (String key : keys) {
            if (!CacheThis.fileExists(app, key)) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void aDownloadedSelectionIsBrowsedWithoutNetwork() {
        // Dhaka with ALL districts and ALL upazilas is the widest selection, so the download
        // covers every contract listed under that division.
        SearchContractActivity search = searchScreen(login("admin", "admin123"));
        select(search.findViewById(R.id.spDivision), "Dhaka");
        select(search.findViewById(R.id.spDistrict), "ALL");
        select(search.findViewById(R.id.spUpazila), "ALL");
        search.findViewById(R.id.tvOffline).performClick();
        // Each key joins a record kind with an id, for example schemelist501 for contract 501's
        // scheme list; the test waits for these files instead of watching the dialog.
        waitFor(() -> cached("schemelist501", "schemelist502", "schemelist503", "scheme_details9001",
                "scheme_details9004", "inspection_list9001", "inspection_list9004", "teaminspectionfrom9001"));

        // From here on every screen must be fed from the cache alone.
        goOffline();
        // A plain intent with no extras, so the search screen must restore the saved selection;
        // Find then sends ALL as district id 0.
        search = searchScreen(new Intent(app, SearchContractActivity.class));
        search.findViewById(R.id.tvFindContract).performClick();
        Intent find = nextStarted(search);
        assertEquals("0", find.getStringExtra("districtId"));
        ContractActivtiy contracts = Robolectric.buildActivity(ContractActivtiy.class, find).setup().get();
        ListView list = contracts.findViewById(R.id.listView);
        // Three contract rows, the same number as the cached scheme lists; row 2 is the last.
        waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals("KAL-MK-03", contract(list, 2));

        SchemeListActivity schemes = Robolectric.buildActivity(SchemeListActivity.class, openContract(contracts, 0)).setup().get();
        LinearLayout rows = schemes.findViewById(R.id.llToAddScheme);
        // The first contract shows two scheme rows, and tapping the first opens the scheme menu.
        waitFor(() -> rows.getChildCount() == 2);
        rows.getChildAt(0).performClick();
        SchemeMenuActivity menu = Robolectric.buildActivity(SchemeMenuActivity.class, nextStarted(schemes)).setup().get();

        menu.findViewById(R.id.tvViewSchemeDetails).performClick();
        SchemeDetailsActivity details = Robolectric.buildActivity(SchemeDetailsActivity.class, nextStarted(menu)).setup().get();
        LinearLayout infoRows = details.findViewById(R.id.llToAddDetails);
        // Eight detail rows are built from the cached details; the sixth holds the length together
        // with its unit.
        waitFor(() -> infoRows.getChildCount() == 8);
        assertEquals("4.0 km", text(infoRows.getChildAt(5), R.id.value));

        // The same menu activity is reused, so its second button can be tapped after the details
        // screen has been opened.
        menu.findViewById(R.id.tvViewInspection).performClick();
        InspectionsActivity forms = Robolectric.buildActivity(InspectionsActivity.class, nextStarted(menu)).setup().get();
        ListView formList = forms.findViewById(R.id.listView);
        waitFor(() -> formList.getAdapter().getCount() == 3);
        // The third form's title must come from the cached inspection list.
        assertEquals("Quality team inspection", ((InspectionListModel) formList.getAdapter().getItem(2)).getTITLE());
    }

    @Test
    public void withoutNetworkOrDownloadEachScreenSaysSo() {
        // The user is logged in so the screens have an account, then the network is cut before
        // anything is downloaded.
        login("admin", "admin123");
        goOffline();
        // Division 10 with zeros for the other ids is the shape the search screen sends for ALL;
        // nothing for it was downloaded in this test.
        Intent find = new Intent(app, ContractActivtiy.class).putExtra("divisionId", "10")
                .putExtra("districtId", "0").putExtra("upazilaId", "0").putExtra("projectId", "0");
        Robolectric.buildActivity(ContractActivtiy.class, find).setup();
        assertEquals("No network is connected ", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        Intent open = new Intent(app, SchemeListActivity.class).putExtra("contractId", "501");
        SchemeListActivity schemes = Robolectric.buildActivity(SchemeListActivity.class, open).setup().get();
        assertEquals("No network is connected ", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // Confirming the no-network alert on the scheme list closes that screen, as isFinishing
        // shows.
        tapAlertButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(schemes.isFinishing());
    }

    @Test
    public void theDownloadDialogClosesOnlyOnceEverythingIsDownloaded() throws Exception {
        SearchContractActivity search = searchScreen(login("admin", "admin123"));
        select(search.findViewById(R.id.spDivision), "Dhaka");
        select(search.findViewById(R.id.spDistrict), "ALL");
        select(search.findViewById(R.id.spUpazila), "ALL");
        search.findViewById(R.id.tvOffline).performClick();
        // Unlike the first test, this one watches the progress dialog, which must stay up until
        // every download has answered.
        Dialog busy = ShadowDialog.getLatestDialog();
        // A 15 second cap stops a dialog that never closes from hanging the test; the assertion
        // below then fails instead.
        long end = System.currentTimeMillis() + 15000;
        // Tasks run one at a time with a short sleep, so replies from other threads can reach the
        // main looper between steps.
        while (busy.isShowing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).runOneTask(); // the answers arrive one at a time
            Thread.sleep(5);
        }
        assertFalse(busy.isShowing());
        // Once the dialog is gone every scheme detail must already be cached, including 9002 and
        // 9003, which the first test does not check.
        assertTrue(cached("schemelist501", "schemelist502", "schemelist503", "scheme_details9001", "scheme_details9002",
                "scheme_details9003", "scheme_details9004", "inspection_list9001", "inspection_list9004"));
    }
}
