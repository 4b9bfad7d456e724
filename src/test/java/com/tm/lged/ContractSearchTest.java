package com.tm.lged;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.tm.lged.adapters.ContactListAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ContractSearchTest extends AppTestBase {

    /** Picks the row with this text, as a tap in the drop-down does, and lets the screen react. */
    static void select(Spinner spinner, String text) {
        waitFor(() -> spinner.getAdapter() != null);
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (spinner.getAdapter().getItem(i).equals(text)) {
                spinner.setSelection(i);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return;
            }
        }
        throw new AssertionError(text + " not in " + rows(spinner));
    }

    static String rows(Spinner spinner) {
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            all.append(i == 0 ? "" : ", ").append(spinner.getAdapter().getItem(i));
        }
        return all.toString();
    }

    static SearchContractActivity searchScreen(Intent start) {
        SearchContractActivity screen = Robolectric.buildActivity(SearchContractActivity.class, start).setup().get();
        Spinner division = screen.findViewById(R.id.spDivision);
        waitFor(() -> division.getAdapter() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return screen;
    }

    static String contract(ListView list, int row) {
        return ((ContactListAdapter) list.getAdapter()).getContractList(row).getContact_name();
    }

    @Test
    public void findListsTheContractsOfTheUsersAreaAndTheSearchBoxFiltersThem() {
        SearchContractActivity search = searchScreen(login("rahim", "rahim123"));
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
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("SAV-RD-01", contract(list, 0));
        assertEquals("KER-BR-02", contract(list, 1));

        ((EditText) contracts.findViewById(R.id.edtSearch)).setText("ker");
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("KER-BR-02", contract(list, 0));
        ((EditText) contracts.findViewById(R.id.edtSearch)).setText("");
        waitFor(() -> list.getAdapter().getCount() == 2);
    }

    @Test
    public void emptySelectionIsRefusedAllBecomesZeroAndBackAsksBeforeExiting() {
        SearchContractActivity search = searchScreen(login("admin", "admin123"));
        search.findViewById(R.id.tvFindContract).performClick();
        assertEquals("Please select division!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        search.findViewById(R.id.tvOffline).performClick();
        assertEquals("Please select division!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertNull(shadowOf(search).getNextStartedActivity());

        select(search.findViewById(R.id.spDivision), "Dhaka");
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
        assertEquals("Are you sure want to exit?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        tapAlertButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(search.isFinishing());
    }
}
