/*
 * Tests the dashboard's two tabs, the "all" inspection view by user and the "scheme" inspection
 * view, each a fragment found by its tag. Tests seed inspections by posting to the inspection-save
 * API, open the dashboard from the search screen's menu after logging in, and then work the
 * spinners, the user autocomplete and the two date pickers. Result rows are read from llToAddView
 * as "scheme | visits | date". The tests check that area choices follow the user's rights, that
 * date ranges are validated, that switching tabs hides a tab rather than rebuilding it, and that a
 * re-created fragment view lists each spinner row only once.
 */
package com.tm.lged;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Adapter;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DashboardTest extends AppTestBase {

    /**
     * Taken once per test so that picked dates and expected row dates agree; posted inspections
     * are expected to carry today's date.
     */
    private final LocalDate today = LocalDate.now();

    /** Logs in, lets the search screen cache the area data, and opens the dashboard from the menu. */
    private DashboardActivity openDashboard(String name, String password) {
        SearchContractActivity search = loggedInSearchScreen(name, password);
        search.findViewById(R.id.llDashboard).performClick();
        // The dashboard is built from the intent the menu row started, so it receives whatever
        // that menu passes on.
        return Robolectric.buildActivity(DashboardActivity.class, nextStarted(search)).setup().get();
    }

    /** The user's device submits an inspection of the scheme. */
    private void inspect(String userId, String schemeId) throws Exception {
        // Each call records one visit, so posting the same user and scheme twice counts as 2 in
        // the results.
        post("/api/ispectionsavedata", "user_id", userId, "scheme_id", schemeId, "form_id1", "11", "raw_data1", "<p>ok</p>");
    }

    private static List<String> items(Adapter adapter) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // String.valueOf turns each item into its toString text and a null item into "null",
            // so lists of any item type compare as strings.
            items.add(String.valueOf(adapter.getItem(i)));
        }
        return items;
    }

    /** Taps the date field and sets the date in the picker, as the user would. */
    private static void date(View tab, int field, LocalDate day) {
        // LocalDate months run 1 to 12, while picker months are zero-based, so March (3) is passed
        // as 2.
        pickDate(tab.findViewById(field), day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
    }

    /** Each result row as "scheme | visits | date". */
    private static List<String> rows(View tab) {
        LinearLayout rows = tab.findViewById(R.id.llToAddView);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            out.add(text(row, R.id.name) + " | " + text(row, R.id.number) + " | " + text(row, R.id.date));
        }
        return out;
    }

    @Test
    public void allInspectionsListsVisitsOfTheChosenUser() throws Exception {
        // User 102 visits 9001 twice and 9003 once; the visit by 101 must not appear in 102's
        // results.
        inspect("102", "9001");
        inspect("102", "9001");
        inspect("102", "9003");
        inspect("101", "9002");
        DashboardActivity dashboard = openDashboard("admin", "admin123");
        View tab = dashboard.getSupportFragmentManager().findFragmentByTag("all").getView();
        Spinner division = tab.findViewById(R.id.spDivision);
        assertEquals(Arrays.asList("Please Select Division", "Dhaka", "Chattogram"), items(division.getAdapter()));
        selectSpinnerPosition(division, 1);
        Spinner district = tab.findViewById(R.id.spDistrict);
        // The district list puts "ALL" right after the prompt, so position 2 is Dhaka, not
        // position 1.
        assertEquals(Arrays.asList("Please Select District", "ALL", "Dhaka", "Gazipur"), items(district.getAdapter()));
        selectSpinnerPosition(district, 2);

        // The office type spinner is used only after its arrow is tapped; picking an office fills
        // the user suggestions, which the designation pick then replaces.
        tab.findViewById(R.id.arrowOfficeType).performClick();
        Spinner office = tab.findViewById(R.id.spOfficeType);
        selectSpinnerPosition(office, 3);
        AutoCompleteTextView user = tab.findViewById(R.id.edtSearchUser);
        waitFor(() -> user.getAdapter() != null);
        Adapter byOffice = user.getAdapter();
        tab.findViewById(R.id.arrowDesignation).performClick();
        Spinner designation = tab.findViewById(R.id.spDesignation);
        selectSpinnerPosition(designation, 3);
        // The wait compares adapter identity, because the narrower designation filter installs a
        // new adapter instead of changing the old one.
        waitFor(() -> user.getAdapter() != byOffice);
        // Only the users of the last filters are offered, each once
        assertEquals(Arrays.asList("Rahim"), items(user.getAdapter()));
        // Tapping the arrow again keeps the chosen designation on show
        tab.findViewById(R.id.arrowDesignation).performClick();
        assertEquals(3, designation.getSelectedItemPosition());

        View suggestion = user.getAdapter().getView(0, null, new FrameLayout(dashboard));
        // Building a suggestion view and passing it to the click listener stands in for tapping
        // the drop-down, which Robolectric does not pop up.
        user.getOnItemClickListener().onItemClick(null, suggestion, 0, 0);
        assertEquals("Name: rahim", text(tab, R.id.userName));
        // Yesterday to tomorrow encloses today's inspections, so both of Rahim's schemes fall in
        // the range.
        date(tab, R.id.dateFrom, today.minusDays(1));
        date(tab, R.id.dateTo, today.plusDays(1));
        tab.findViewById(R.id.tvSubmit).performClick();
        waitFor(() -> rows(tab).size() == 2);
        // 9001 is expected first with 2 visits, then 9003 with 1.
        assertEquals(Arrays.asList("Savar-Dhamrai road km 0-4 | 2 | " + today, "Dhaleshwari bridge | 1 | " + today),
                rows(tab));
    }

    @Test
    public void schemeInspectionsListsVisitsOfTheChosenScheme() throws Exception {
        inspect("102", "9001");
        inspect("102", "9001");
        inspect("102", "9002");
        DashboardActivity dashboard = openDashboard("rahim", "rahim123");
        dashboard.findViewById(R.id.tvSchemeInspection).performClick();
        // The tab switch is a fragment transaction, so the looper must idle before the scheme
        // tab's view exists and is shown.
        shadowOf(Looper.getMainLooper()).idle();
        View tab = dashboard.getSupportFragmentManager().findFragmentByTag("scheme").getView();
        assertTrue(tab.isShown());
        // Rahim sees only his own area
        Spinner division = tab.findViewById(R.id.spDivision);
        assertEquals(Arrays.asList("Please Select Division", "Dhaka"), items(division.getAdapter()));
        selectSpinnerPosition(division, 1);
        Spinner district = tab.findViewById(R.id.spDistrict);
        assertEquals(Arrays.asList("Please Select District", "Dhaka"), items(district.getAdapter()));
        selectSpinnerPosition(district, 1);
        selectSpinnerPosition((Spinner) tab.findViewById(R.id.spUpazila), 1);
        selectSpinnerPosition((Spinner) tab.findViewById(R.id.spProject), 1);

        // No contract chosen yet: the schemes of no contract
        tab.findViewById(R.id.arrowScheme).performClick();
        // With no contract chosen, opening the scheme list ends in the "No credential found" alert
        // instead of a spinner.
        waitFor(() -> latestAlertMessage().equals("No credential found"));

        tab.findViewById(R.id.arrowContract).performClick();
        Spinner contract = tab.findViewById(R.id.spContract);
        waitFor(() -> contract.getAdapter() != null);
        // The contract and scheme spinners start with an empty first row, so position 1 is the
        // first real entry.
        assertEquals(Arrays.asList("", "SAV-RD-01"), items(contract.getAdapter()));
        selectSpinnerPosition(contract, 1);
        tab.findViewById(R.id.arrowScheme).performClick();
        Spinner scheme = tab.findViewById(R.id.spScheme);
        waitFor(() -> scheme.getAdapter() != null);
        assertEquals(Arrays.asList("", "Savar-Dhamrai road km 0-4", "Savar-Dhamrai road km 4-7"), items(scheme.getAdapter()));
        selectSpinnerPosition(scheme, 1);
        assertEquals("Scheme Name: Savar-Dhamrai road km 0-4", text(tab, R.id.schemeName));
        // A one-day range with From equal to To is accepted; only scheme 9001's two visits match,
        // since 9002 was not selected.
        date(tab, R.id.dateFrom, today);
        date(tab, R.id.dateTo, today);
        tab.findViewById(R.id.tvSubmit).performClick();
        waitFor(() -> rows(tab).size() == 1);
        assertEquals("Savar-Dhamrai road km 0-4 | 2 | " + today, rows(tab).get(0));
    }

    @Test
    public void datesNeedFromFirstAndToNotEarlierAndTabsKeepTheirState() throws Exception {
        DashboardActivity dashboard = openDashboard("admin", "admin123");
        View tab = dashboard.getSupportFragmentManager().findFragmentByTag("all").getView();
        // On opening the shown tab, All inspection, is the one marked current
        assertEquals(dashboard.getResources().getColor(R.color.colorPrimary),
                ((ColorDrawable) dashboard.findViewById(R.id.tvAllInspection).getBackground()).getColor());
        // A To date with no From date is refused with an alert, and the To field stays empty.
        date(tab, R.id.dateTo, today);
        assertEquals("2nd date should bigger than 1st date", latestAlertMessage());
        assertEquals("", text(tab, R.id.tvDateTo));
        date(tab, R.id.dateFrom, today);
        // A To date earlier than From is dropped, while an equal one is kept; moving From past an
        // existing To clears To.
        date(tab, R.id.dateTo, today.minusDays(1));
        assertEquals("", text(tab, R.id.tvDateTo));
        date(tab, R.id.dateTo, today);
        assertEquals(today.toString(), text(tab, R.id.tvDateTo));
        date(tab, R.id.dateFrom, today.plusDays(1));
        assertEquals("", text(tab, R.id.tvDateTo));

        // Switching tabs shows one and hides the other; neither is rebuilt
        dashboard.findViewById(R.id.tvSchemeInspection).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(tab.isShown());
        dashboard.findViewById(R.id.tvAllInspection).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tab.isShown());
        // The same view object comes back, so the later From date and the three division rows
        // (prompt plus two) survive the switch.
        assertEquals(tab, dashboard.getSupportFragmentManager().findFragmentByTag("all").getView());
        assertEquals(today.plusDays(1).toString(), text(tab, R.id.tvDateFrom));
        assertEquals(3, ((Spinner) tab.findViewById(R.id.spDivision)).getCount());

        // The header's Back closes the dashboard
        dashboard.findViewById(R.id.layout_back).performClick();
        assertTrue(dashboard.isFinishing());
    }

    @Test
    public void aRecreatedAllInspectionViewListsEachDivisionAndOfficeOnce() {
        DashboardActivity dashboard = openDashboard("admin", "admin123");
        FragmentManager fm = dashboard.getSupportFragmentManager();
        Fragment all = fm.findFragmentByTag("all");
        all.getView().findViewById(R.id.arrowOfficeType).performClick();
        // The office rows are captured from the first view so they can be compared after the view
        // is re-created.
        List<String> offices = items(((Spinner) all.getView().findViewById(R.id.spOfficeType)).getAdapter());
        // The view is destroyed and made again while the fragment lives on
        fm.beginTransaction().detach(all).commitNow();
        fm.beginTransaction().attach(all).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        View tab = all.getView();
        assertEquals(Arrays.asList("Please Select Division", "Dhaka", "Chattogram"),
                items(((Spinner) tab.findViewById(R.id.spDivision)).getAdapter()));
        tab.findViewById(R.id.arrowOfficeType).performClick();
        Spinner office = tab.findViewById(R.id.spOfficeType);
        // The new view must offer the same rows as before, with no entries added a second time.
        assertEquals(offices, items(office.getAdapter()));
    }
}
