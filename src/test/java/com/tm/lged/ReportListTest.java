package com.tm.lged;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.tm.lged.utils.CacheThis;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Report list (menu "Greport") and its filter: ReportOneActivity, ReportFilterActivity. */
public class ReportListTest extends AppTestBase {

    /** Spinners report a selection after layout, as on a device, not at once inside setSelection. */
    @Before
    public void realSpinnerSelection() {
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void defaultSpinnerSelection() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /** Logs in and waits until the home screen has cached the area data the report screens read. */
    private SearchContractActivity home(String name, String password) {
        SearchContractActivity home = Robolectric.buildActivity(SearchContractActivity.class, login(name, password))
                .setup().get();
        waitFor(() -> CacheThis.fileExists(home, "area"));
        return home;
    }

    private static void select(ReportFilterActivity filter, int spinner, int position) {
        ((Spinner) filter.findViewById(spinner)).setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps an arrow and waits until its spinner holds the rows it loaded. */
    private static void open(ReportFilterActivity filter, int arrow, int spinner, int rows) {
        filter.findViewById(arrow).performClick();
        Spinner sp = filter.findViewById(spinner);
        waitFor(() -> sp.getAdapter() != null && sp.getAdapter().getCount() == rows);
    }

    private static ListView rows(ReportOneActivity list, int count) {
        ListView view = list.findViewById(R.id.listView);
        waitFor(() -> view.getAdapter().getCount() == count);
        return view;
    }

    private static String text(ListAdapter adapter, int row, int id) {
        return ((TextView) adapter.getView(row, null, null).findViewById(id)).getText().toString();
    }

    private void storeInspections() throws Exception {
        post("/api/ispectionsavedata", "user_id", "102", "scheme_id", "9001", "project_id", "11",
                "form_id1", "11", "raw_data1", "<p>On schedule</p>");
        post("/api/ispectionsavedata", "user_id", "101", "scheme_id", "9003", "project_id", "11",
                "form_id1", "13", "raw_data1", "<p>Girders cast</p>");
    }

    @Test
    public void reportListFilteredByAreaContractSchemeOfficeDesignationAndUserOpensItsReport() throws Exception {
        storeInspections();
        SearchContractActivity home = home("admin", "admin123");
        home.findViewById(R.id.llGreport).performClick();
        ReportOneActivity all = Robolectric.buildActivity(ReportOneActivity.class, nextStarted(home)).setup().get();
        assertEquals("Dhaleshwari bridge (KER-BR-02)", text(rows(all, 2).getAdapter(), 0, R.id.schemeNameText));

        all.findViewById(R.id.filter).performClick();
        ReportFilterActivity filter = Robolectric.buildActivity(ReportFilterActivity.class, nextStarted(all))
                .setup().get();
        select(filter, R.id.spDivision, 1);  // Dhaka
        select(filter, R.id.spDistrict, 2);  // Dhaka (after the blank and ALL rows)
        select(filter, R.id.spUpazila, 2);   // Savar
        select(filter, R.id.spProject, 1);   // Rural Roads Improvement Project
        open(filter, R.id.arrowContract, R.id.spContract, 2);
        select(filter, R.id.spContract, 1);  // SAV-RD-01
        open(filter, R.id.arrowScheme, R.id.spScheme, 3);
        select(filter, R.id.spScheme, 1);    // Savar-Dhamrai road km 0-4
        open(filter, R.id.arrowOfficeType, R.id.spOfficeType, 4);
        select(filter, R.id.spOfficeType, 3); // Upazila Office
        open(filter, R.id.arrowDesignation, R.id.spDesignation, 5);
        select(filter, R.id.spDesignation, 3); // Upazila Engineer
        AutoCompleteTextView user = filter.findViewById(R.id.edtSearchUser);
        waitFor(() -> user.getAdapter() != null && user.getAdapter().getCount() == 1);
        View suggestion = user.getAdapter().getView(0, null, null);
        user.getOnItemClickListener().onItemClick(null, suggestion, 0, 0);  // picks "Rahim"

        filter.findViewById(R.id.tvSubmit).performClick();
        Intent chosen = nextStarted(filter);
        assertEquals("10 26 261 11 501 9001 3 3 rahim", String.join(" ", chosen.getStringExtra("divisionId"),
                chosen.getStringExtra("districtId"), chosen.getStringExtra("upazilaId"),
                chosen.getStringExtra("projectId"), chosen.getStringExtra("contractId"),
                chosen.getStringExtra("schemeId"), chosen.getStringExtra("officeId"),
                chosen.getStringExtra("desiId"), chosen.getStringExtra("userName")));
        ReportOneActivity found = Robolectric.buildActivity(ReportOneActivity.class, chosen).setup().get();
        ListView list = rows(found, 1);
        assertEquals("Rahim", text(list.getAdapter(), 0, R.id.surveyByText));

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent report = nextStarted(found);
        assertEquals(ViewReportActivity.class.getName(), report.getComponent().getClassName());
        assertEquals("1", report.getStringExtra("inspectionId"));
        assertEquals("Savar-Dhamrai road km 0-4 (SAV-RD-01)", report.getStringExtra("schemetitle"));
    }

    @Test
    public void designationRowsMatchTheirIdsAndUserSuggestionsFollowTheLastChoice() throws Exception {
        home("admin", "admin123");
        ReportFilterActivity filter = Robolectric.buildActivity(ReportFilterActivity.class,
                new Intent(app, ReportFilterActivity.class).putExtra("inspectionId", 33)).setup().get();
        AutoCompleteTextView user = filter.findViewById(R.id.edtSearchUser);
        open(filter, R.id.arrowOfficeType, R.id.spOfficeType, 4);
        select(filter, R.id.spOfficeType, 3);   // Upazila Office: Rahim
        waitFor(() -> user.getAdapter() != null && user.getAdapter().getCount() == 1);

        open(filter, R.id.arrowDesignation, R.id.spDesignation, 5);  // blank row + four designations
        select(filter, R.id.spDesignation, 2);  // Executive Engineer: nobody in an upazila office
        waitFor(() -> user.getAdapter().getCount() == 0);
        select(filter, R.id.spDesignation, 4);  // the last row
        filter.findViewById(R.id.tvSubmit).performClick();
        assertEquals("4", nextStarted(filter).getStringExtra("desiId"));
        select(filter, R.id.spDesignation, 1);
        filter.findViewById(R.id.tvSubmit).performClick();
        assertEquals("1", nextStarted(filter).getStringExtra("desiId"));
    }
}
