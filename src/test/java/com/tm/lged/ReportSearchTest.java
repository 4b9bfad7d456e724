package com.tm.lged;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.tm.lged.utils.CacheThis;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Report search: GlobalSearchActivity, GlobalContractActivtiy, GlobalSchemeListActivity, ReportTypeActivity. */
public class ReportSearchTest extends AppTestBase {

    /** Spinners report a selection after layout, as on a device, not at once inside setSelection. */
    @Before
    public void realSpinnerSelection() {
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void defaultSpinnerSelection() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /** Logs in, lets the home screen cache the area data, and starts the report search by intent. */
    private GlobalSearchActivity search(String name, String password) {
        SearchContractActivity home = Robolectric.buildActivity(SearchContractActivity.class, login(name, password))
                .setup().get();
        waitFor(() -> CacheThis.fileExists(home, "area"));
        return Robolectric.buildActivity(GlobalSearchActivity.class, new Intent(app, GlobalSearchActivity.class))
                .setup().get();
    }

    private static Spinner select(GlobalSearchActivity search, int spinner, int position) {
        Spinner sp = search.findViewById(spinner);
        sp.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
        return sp;
    }

    private static Intent find(GlobalSearchActivity search) {
        search.findViewById(R.id.tvFindContract).performClick();
        return nextStarted(search);
    }

    private static String row(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void reportSearchByAreaContractSchemeAndFormListsItsReports() throws Exception {
        post("/api/ispectionsavedata", "user_id", "102", "scheme_id", "9001", "project_id", "11",
                "form_id1", "11", "raw_data1", "<p>Site clean</p>", "form_id2", "12", "raw_data2", "<p>Cracks</p>");
        GlobalSearchActivity search = search("admin", "admin123");
        select(search, R.id.spDivision, 1);  // Dhaka
        select(search, R.id.spDistrict, 2);  // Dhaka (after the blank and ALL rows)
        select(search, R.id.spUpazila, 2);   // Savar
        select(search, R.id.spProject, 1);   // Rural Roads Improvement Project
        GlobalContractActivtiy contracts = Robolectric.buildActivity(GlobalContractActivtiy.class, find(search))
                .setup().get();
        TextView count = contracts.findViewById(R.id.contractCound);
        waitFor(() -> count.getText().toString().equals("Contract List (1)"));
        ListView list = contracts.findViewById(R.id.listView);
        assertEquals("SAV-RD-01", row(list, 0, R.id.contact_name));

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        GlobalSchemeListActivity schemes = Robolectric.buildActivity(GlobalSchemeListActivity.class,
                nextStarted(contracts)).setup().get();
        LinearLayout rows = schemes.findViewById(R.id.llToAddScheme);
        waitFor(() -> rows.getChildCount() == 2);
        assertEquals("Scheme List (2)", ((TextView) schemes.findViewById(R.id.schemeCount)).getText().toString());

        rows.getChildAt(0).performClick();  // Savar-Dhamrai road km 0-4
        ReportTypeActivity types = Robolectric.buildActivity(ReportTypeActivity.class, nextStarted(schemes))
                .setup().get();
        ListView forms = types.findViewById(R.id.listView);
        waitFor(() -> forms.getAdapter() != null && forms.getAdapter().getCount() == 2);
        assertEquals("Road pavement check", row(forms, 1, R.id.tvReportType));

        forms.performItemClick(forms.getAdapter().getView(1, null, forms), 1, 1);
        Intent open = nextStarted(types);
        assertEquals("3", open.getStringExtra("fromId"));
        PreviousInspectionReportActivity reports = Robolectric.buildActivity(PreviousInspectionReportActivity.class,
                open).setup().get();
        ListView found = reports.findViewById(R.id.listView);
        waitFor(() -> found.getAdapter().getCount() == 1);
        assertEquals("Savar-Dhamrai road km 0-4",
                ((TextView) reports.findViewById(R.id.schemeName)).getText().toString());
    }

    @Test
    public void contractFailureShowsTheServerMessageAndASingleDistrictKeepsItsId() throws Exception {
        // Nobody logged in: the server knows no such user.
        Intent chosen = new Intent(app, GlobalContractActivtiy.class).putExtra("divisionId", "10")
                .putExtra("districtId", "0").putExtra("upazilaId", "0").putExtra("projectId", "0");
        GlobalContractActivtiy contracts = Robolectric.buildActivity(GlobalContractActivtiy.class, chosen)
                .setup().get();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("User not found", shadowOf(alert).getMessage().toString());
        assertEquals("Contract List (0)", ((TextView) contracts.findViewById(R.id.contractCound)).getText().toString());

        GlobalSearchActivity search = search("rahim", "rahim123");  // one district, one upazila
        select(search, R.id.spDivision, 1);
        assertEquals(2, select(search, R.id.spDistrict, 1).getCount());
        assertEquals(2, select(search, R.id.spUpazila, 1).getCount());
        Intent next = find(search);
        assertEquals("26", next.getStringExtra("districtId"));
        assertEquals("261", next.getStringExtra("upazilaId"));
    }
}
