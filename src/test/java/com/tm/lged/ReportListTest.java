/*
 * Tests the general report list and its filter screen against two posted inspections. The list
 * opens from the search screen. The filter screen collects ids from cascading spinners and a user
 * search box and returns them as intent extras. A new list started with those extras must show
 * only the matching reports. Spinners behind an arrow load their rows when the arrow is tapped, so
 * the helpers wait for an expected row count before choosing a position.
 */
package com.tm.lged;

import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

/** Report list (menu "Greport") and its filter: ReportOneActivity, ReportFilterActivity. */
public class ReportListTest extends AppTestBase {

    /** Taps an arrow and waits until its spinner holds the rows it loaded. */
    private static void open(ReportFilterActivity filter, int arrow, int spinner, int rows) {
        // The rows argument includes the blank first row; for example, it is 2 for a contract
        // spinner holding one contract.
        filter.findViewById(arrow).performClick();
        Spinner sp = filter.findViewById(spinner);
        waitFor(() -> sp.getAdapter() != null && sp.getAdapter().getCount() == rows);
    }

    private static ListView rows(ReportOneActivity screen, int count) {
        ListView list = screen.findViewById(R.id.listView);
        // The list fills after the screen starts, so reads wait for the expected count.
        waitFor(() -> list.getAdapter().getCount() == count);
        return list;
    }

    private static String text(ListAdapter adapter, int row, int id) {
        // Rows are built with no parent, which is enough to read their text.
        return text(adapter.getView(row, null, null), id);
    }

    private void storeInspections() throws Exception {
        // Posts two reports by different users on different schemes, ids 1 and 2 in posting order.
        // The filter below must keep only the first.
        post("/api/ispectionsavedata", "user_id", "102", "scheme_id", "9001", "project_id", "11",
                "form_id1", "11", "raw_data1", "<p>On schedule</p>");
        post("/api/ispectionsavedata", "user_id", "101", "scheme_id", "9003", "project_id", "11",
                "form_id1", "13", "raw_data1", "<p>Girders cast</p>");
    }

    @Test
    public void reportListFilteredByAreaContractSchemeOfficeDesignationAndUserOpensItsReport() throws Exception {
        storeInspections();
        SearchContractActivity home = loggedInSearchScreen("admin", "admin123");
        home.findViewById(R.id.llGreport).performClick();
        ReportOneActivity all = Robolectric.buildActivity(ReportOneActivity.class, nextStarted(home)).setup().get();
        // With no filter both reports show. The second report's bridge scheme sits on row 0, with
        // its contract code in brackets.
        assertEquals("Dhaleshwari bridge (KER-BR-02)", text(rows(all, 2).getAdapter(), 0, R.id.schemeNameText));

        all.findViewById(R.id.filter).performClick();
        ReportFilterActivity filter = Robolectric.buildActivity(ReportFilterActivity.class, nextStarted(all))
                .setup().get();
        selectSpinnerPosition(filter, R.id.spDivision, 1);  // Dhaka
        selectSpinnerPosition(filter, R.id.spDistrict, 2);  // Dhaka (after the blank and ALL rows)
        selectSpinnerPosition(filter, R.id.spUpazila, 2);   // Savar
        selectSpinnerPosition(filter, R.id.spProject, 1);   // Rural Roads Improvement Project
        // Contract, scheme, office type and designation are loaded by tapping their arrows, after
        // the choices above them are set.
        open(filter, R.id.arrowContract, R.id.spContract, 2);
        selectSpinnerPosition(filter, R.id.spContract, 1);  // SAV-RD-01
        open(filter, R.id.arrowScheme, R.id.spScheme, 3);
        selectSpinnerPosition(filter, R.id.spScheme, 1);    // Savar-Dhamrai road km 0-4
        open(filter, R.id.arrowOfficeType, R.id.spOfficeType, 4);
        selectSpinnerPosition(filter, R.id.spOfficeType, 3); // Upazila Office
        open(filter, R.id.arrowDesignation, R.id.spDesignation, 5);
        selectSpinnerPosition(filter, R.id.spDesignation, 3); // Upazila Engineer
        AutoCompleteTextView user = filter.findViewById(R.id.edtSearchUser);
        // The user box must offer one match for the chosen office and designation. Calling its
        // item listener directly stands in for tapping the suggestion.
        waitFor(() -> user.getAdapter() != null && user.getAdapter().getCount() == 1);
        View suggestion = user.getAdapter().getView(0, null, null);
        user.getOnItemClickListener().onItemClick(null, suggestion, 0, 0);  // picks "Rahim"

        filter.findViewById(R.id.tvSubmit).performClick();
        Intent chosen = nextStarted(filter);
        // The extras come back in this order: division, district, upazila, project, contract,
        // scheme, office, designation and user name. The user is sent as a lower-case login name.
        assertEquals("10 26 261 11 501 9001 3 3 rahim", String.join(" ", chosen.getStringExtra("divisionId"),
                chosen.getStringExtra("districtId"), chosen.getStringExtra("upazilaId"),
                chosen.getStringExtra("projectId"), chosen.getStringExtra("contractId"),
                chosen.getStringExtra("schemeId"), chosen.getStringExtra("officeId"),
                chosen.getStringExtra("desiId"), chosen.getStringExtra("userName")));
        ReportOneActivity found = Robolectric.buildActivity(ReportOneActivity.class, chosen).setup().get();
        ListView list = rows(found, 1);
        // Only one report is left, the one by the chosen user.
        assertEquals("Rahim", text(list.getAdapter(), 0, R.id.surveyByText));

        // A real row view is passed to the click. The report it opens is id 1, with the scheme
        // title and contract code joined.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent report = nextStarted(found);
        assertEquals(ViewReportActivity.class.getName(), report.getComponent().getClassName());
        assertEquals("1", report.getStringExtra("inspectionId"));
        assertEquals("Savar-Dhamrai road km 0-4 (SAV-RD-01)", report.getStringExtra("schemetitle"));
    }

    @Test
    public void designationRowsMatchTheirIdsAndUserSuggestionsFollowTheLastChoice() throws Exception {
        loggedInSearchScreen("admin", "admin123");
        ReportFilterActivity filter = Robolectric.buildActivity(ReportFilterActivity.class,
                new Intent(app, ReportFilterActivity.class).putExtra("inspectionId", 33)).setup().get();
        AutoCompleteTextView user = filter.findViewById(R.id.edtSearchUser);
        open(filter, R.id.arrowOfficeType, R.id.spOfficeType, 4);
        selectSpinnerPosition(filter, R.id.spOfficeType, 3);   // Upazila Office: Rahim
        // Choosing an office type alone must already narrow the user suggestions to one.
        waitFor(() -> user.getAdapter() != null && user.getAdapter().getCount() == 1);

        open(filter, R.id.arrowDesignation, R.id.spDesignation, 5);  // blank row + four designations
        // A designation with no users in that office must empty the suggestions, which shows they
        // follow the latest choice.
        selectSpinnerPosition(filter, R.id.spDesignation, 2);  // Executive Engineer: nobody in an upazila office
        waitFor(() -> user.getAdapter().getCount() == 0);
        selectSpinnerPosition(filter, R.id.spDesignation, 4);  // the last row
        // Tapping the arrow again keeps the chosen designation on show
        filter.findViewById(R.id.arrowDesignation).performClick();
        // Tapping the arrow again must not reset the chosen position.
        assertEquals(4, ((Spinner) filter.findViewById(R.id.spDesignation)).getSelectedItemPosition());
        filter.findViewById(R.id.tvSubmit).performClick();
        // Designation ids must equal their row positions, 4 for the last row and 1 for the first,
        // so the id sent belongs to the chosen row and not a neighbouring one.
        assertEquals("4", nextStarted(filter).getStringExtra("desiId"));
        selectSpinnerPosition(filter, R.id.spDesignation, 1);
        filter.findViewById(R.id.tvSubmit).performClick();
        assertEquals("1", nextStarted(filter).getStringExtra("desiId"));
    }
}
