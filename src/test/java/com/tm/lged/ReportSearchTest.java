/*
 * Drives the report search from start to finish under Robolectric. A test posts an inspection to
 * the test server, logs in, and picks a division, district, upazila and project on
 * GlobalSearchActivity. It then builds each following screen from the intent the previous one
 * started: the contract list, the scheme list, the form list and finally the stored reports. The
 * steps must run in this order, and each one waits for its list to load before reading rows. Other
 * tests cover a server rejection, a user with a single district, and area data the screen cannot
 * read.
 */
package com.tm.lged;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.tm.lged.utils.CacheThis;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;

/** Report search: GlobalSearchActivity, GlobalContractActivtiy, GlobalSchemeListActivity, ReportTypeActivity. */
public class ReportSearchTest extends AppTestBase {

    /** Logs in, lets the home screen cache the area data, and starts the report search by intent. */
    private GlobalSearchActivity search(String name, String password) {
        // The login comes first because the search screen fills its spinners from the area data
        // the home screen caches; without that data there are no rows to select.
        loggedInSearchScreen(name, password);
        return Robolectric.buildActivity(GlobalSearchActivity.class, new Intent(app, GlobalSearchActivity.class))
                .setup().get();
    }

    /**
     * The intent is built from the current spinner selections, so the spinners must be set before
     * Find is tapped.
     */
    private static Intent find(GlobalSearchActivity search) {
        search.findViewById(R.id.tvFindContract).performClick();
        return nextStarted(search);
    }

    /**
     * Inflates the row at that position with no recycled view and reads the TextView with the
     * given id, so rows can be checked without laying out the list.
     */
    private static String row(ListView list, int position, int id) {
        return text(list.getAdapter().getView(position, null, list), id);
    }

    @Test
    public void reportSearchByAreaContractSchemeAndFormListsItsReports() throws Exception {
        // Seeds scheme 9001 with one inspection of two forms, so the report list at the end of the
        // flow has exactly one entry to find.
        post("/api/ispectionsavedata", "user_id", "102", "scheme_id", "9001", "project_id", "11",
                "form_id1", "11", "raw_data1", "<p>Site clean</p>", "form_id2", "12", "raw_data2", "<p>Cracks</p>");
        GlobalSearchActivity search = search("admin", "admin123");
        selectSpinnerPosition(search, R.id.spDivision, 1);  // Dhaka
        selectSpinnerPosition(search, R.id.spDistrict, 2);  // Dhaka (after the blank and ALL rows)
        selectSpinnerPosition(search, R.id.spUpazila, 2);   // Savar
        selectSpinnerPosition(search, R.id.spProject, 1);   // Rural Roads Improvement Project
        // The contract screen loads in the background, so the header count is polled until it
        // shows the one contract rather than read at once.
        GlobalContractActivtiy contracts = Robolectric.buildActivity(GlobalContractActivtiy.class, find(search))
                .setup().get();
        TextView count = contracts.findViewById(R.id.contractCound);
        waitFor(() -> count.getText().toString().equals("Contract List (1)"));
        ListView list = contracts.findViewById(R.id.listView);
        assertEquals("SAV-RD-01", row(list, 0, R.id.contact_name));

        // Opening the report search again shows the area it searched
        GlobalSearchActivity again = Robolectric.buildActivity(GlobalSearchActivity.class,
                new Intent(app, GlobalSearchActivity.class)).setup().get();
        assertEquals("Dhaka", ((Spinner) again.findViewById(R.id.spDivision)).getSelectedItem());

        // The click is given a freshly inflated row view; the intent it starts is then used to
        // build the scheme list.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        GlobalSchemeListActivity schemes = Robolectric.buildActivity(GlobalSchemeListActivity.class,
                nextStarted(contracts)).setup().get();
        LinearLayout rows = schemes.findViewById(R.id.llToAddScheme);
        // Scheme rows are added to a LinearLayout rather than an adapter, so the test waits on the
        // child count and then checks the header.
        waitFor(() -> rows.getChildCount() == 2);
        assertEquals("Scheme List (2)", text(schemes, R.id.schemeCount));

        rows.getChildAt(0).performClick();  // Savar-Dhamrai road km 0-4
        ReportTypeActivity types = Robolectric.buildActivity(ReportTypeActivity.class, nextStarted(schemes))
                .setup().get();
        ListView forms = types.findViewById(R.id.listView);
        waitFor(() -> forms.getAdapter() != null && forms.getAdapter().getCount() == 2);
        assertEquals("Road pavement check", row(forms, 1, R.id.tvReportType));

        // The second form row is tapped at position 1, but the report list must receive "3" as
        // fromId, so the extra carries the form's own id, not the tapped position.
        forms.performItemClick(forms.getAdapter().getView(1, null, forms), 1, 1);
        Intent open = nextStarted(types);
        assertEquals("3", open.getStringExtra("fromId"));
        PreviousInspectionReportActivity reports = Robolectric.buildActivity(PreviousInspectionReportActivity.class,
                open).setup().get();
        ListView found = reports.findViewById(R.id.listView);
        waitFor(() -> found.getAdapter().getCount() == 1);
        assertEquals("Savar-Dhamrai road km 0-4",
                text(reports, R.id.schemeName));
    }

    @Test
    public void contractFailureShowsTheServerMessageAndASingleDistrictKeepsItsId() throws Exception {
        // Nobody logged in: the server knows no such user.
        Intent chosen = new Intent(app, GlobalContractActivtiy.class).putExtra("divisionId", "10")
                .putExtra("districtId", "0").putExtra("upazilaId", "0").putExtra("projectId", "0");
        // No one is logged in, so the contract request fails; the alert shows the server's message
        // and the header reads zero instead of an earlier count.
        GlobalContractActivtiy contracts = Robolectric.buildActivity(GlobalContractActivtiy.class, chosen)
                .setup().get();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("User not found", latestAlertMessage());
        assertEquals("Contract List (0)", text(contracts, R.id.contractCound));

        GlobalSearchActivity search = search("rahim", "rahim123");  // one district, one upazila
        selectSpinnerPosition(search, R.id.spDivision, 1);
        // For this user the district and upazila spinners hold only two rows each, and position 1
        // is the real entry; the Find intent must still carry its ids, 26 and 261.
        assertEquals(2, selectSpinnerPosition(search, R.id.spDistrict, 1).getCount());
        assertEquals(2, selectSpinnerPosition(search, R.id.spUpazila, 1).getCount());
        Intent next = find(search);
        assertEquals("26", next.getStringExtra("districtId"));
        assertEquals("261", next.getStringExtra("upazilaId"));
    }

    @Test
    public void unreadableAreaDataIsReportedAndFindAsksForADivision() throws Exception {
        // An area cache with an empty division array makes setup show the network message; Find
        // then stops at the division check because nothing is selected.
        CacheThis.writeObject(app, "area", "{\"division\":[]}");
        GlobalSearchActivity search = Robolectric.buildActivity(GlobalSearchActivity.class,
                new Intent(app, GlobalSearchActivity.class)).setup().get();
        assertEquals("No network is connected ", latestAlertMessage());
        search.findViewById(R.id.tvFindContract).performClick();
        assertEquals("Please select division!", latestAlertMessage());
    }
}
