/*
 * Follows a contract into its scheme list, and one scheme through its menu into its details
 * screen. The test checks the intents each screen starts and the rows each screen builds. It also
 * checks the collapsible details pane and the search box that filters scheme rows as text is
 * typed. The scheme list stays usable after later screens are built over it, which the last step
 * relies on.
 */
package com.tm.lged;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

public class SchemeListTest extends AppTestBase {

    /** Taps a row of the contract list and returns the intent of the scheme list it opens. */
    static Intent openContract(ContractActivtiy contracts, int row) {
        // The click gets an inflated row view for that position, and the intent the contract
        // screen then starts is returned for the caller to check and build on.
        ListView list = contracts.findViewById(R.id.listView);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        return nextStarted(contracts);
    }

    @Test
    public void aContractShowsItsDetailsAndSchemesAndASchemeItsDetails() {
        login("rahim", "rahim123");
        // The contract screen takes the division, district, upazila and project ids as string
        // extras, the same keys the report search passes on.
        Intent find = new Intent(app, ContractActivtiy.class).putExtra("divisionId", "10")
                .putExtra("districtId", "26").putExtra("upazilaId", "261").putExtra("projectId", "11");
        ContractActivtiy contracts = Robolectric.buildActivity(ContractActivtiy.class, find).setup().get();
        ListView list = contracts.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter().getCount() == 1);

        Intent open = openContract(contracts, 0);
        assertEquals("501", open.getStringExtra("contractId"));
        SchemeListActivity schemes = Robolectric.buildActivity(SchemeListActivity.class, open).setup().get();
        LinearLayout rows = schemes.findViewById(R.id.llToAddScheme);
        waitFor(() -> rows.getChildCount() == 2);
        assertEquals("SAV-RD-01", text(schemes, R.id.contractName));
        assertEquals("Scheme List (2)", text(schemes, R.id.schemeCount));
        assertEquals("Road", text(rows.getChildAt(1), R.id.component));

        LinearLayout details = schemes.findViewById(R.id.llToAddDetails);
        // The details pane starts hidden and is shown only after rlExpand is tapped.
        assertEquals(View.GONE, details.getVisibility());
        schemes.findViewById(R.id.rlExpand).performClick();
        assertEquals(View.VISIBLE, details.getVisibility());
        assertEquals("Title", text(details.getChildAt(1), R.id.name));
        assertEquals("Upgrading of Savar-Dhamrai road", text(details.getChildAt(1), R.id.value));

        ((EditText) schemes.findViewById(R.id.edtSearch)).setText("KM 4");
        assertEquals(1, rows.getChildCount());
        assertEquals("Savar-Dhamrai road km 4-7", text(rows.getChildAt(0), R.id.schemeName));
        // The filtered scheme is now at row 0, yet the menu intent carries its own scheme id 9002
        // together with the contract and project ids.
        rows.getChildAt(0).performClick();
        Intent menu = nextStarted(schemes);
        assertEquals(SchemeMenuActivity.class.getName(), menu.getComponent().getClassName());
        assertEquals("9002", menu.getStringExtra("schemeId"));
        assertEquals("501", menu.getStringExtra("contractId"));
        assertEquals("11", menu.getStringExtra("projectId"));

        SchemeMenuActivity schemeMenu = Robolectric.buildActivity(SchemeMenuActivity.class, menu).setup().get();
        schemeMenu.findViewById(R.id.tvViewSchemeDetails).performClick();
        Intent info = nextStarted(schemeMenu);
        SchemeDetailsActivity scheme = Robolectric.buildActivity(SchemeDetailsActivity.class, info).setup().get();
        LinearLayout infoRows = scheme.findViewById(R.id.llToAddDetails);
        // The details screen fills its eight rows in the background; row 5 must read "3.0 km", a
        // number with one decimal followed by its unit.
        waitFor(() -> infoRows.getChildCount() == 8);
        assertEquals("Savar-Dhamrai road km 4-7", text(infoRows.getChildAt(0), R.id.value));
        assertEquals("3.0 km", text(infoRows.getChildAt(5), R.id.value));

        ((EditText) schemes.findViewById(R.id.edtSearch)).setText("");
        assertEquals(2, rows.getChildCount());
    }
}
