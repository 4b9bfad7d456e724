/*
 * Opens the quality-inspection screen from the scheme menu and checks how it lists and edits the
 * logged-in user's inspection team. A user with a team sees its members listed, can remove one and
 * reload, and then sends the team on to the defect screen, where a found defect is added as a list
 * row. A user without a team, shown as "---", adds members by hand. Rows are read by building each
 * adapter view and taking the text of one column id.
 */
package com.tm.lged;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class QualityInspectionTest extends AppTestBase {

    /** The scheme menu's Quality entry, with the menu opened as SchemeListActivity opens it. */
    private QualityInspectionActivity openQuality(String team) {
        // The intent carries the same extras the scheme list puts on it, so the menu opens as it
        // does in the app.
        Intent scheme = new Intent(app, SchemeMenuActivity.class).putExtra("schemeId", "9001")
                .putExtra("projectId", "11").putExtra("contractId", "501").putExtra("schemetitle", "Savar road");
        SchemeMenuActivity menu = Robolectric.buildActivity(SchemeMenuActivity.class, scheme).setup().get();
        menu.findViewById(R.id.tvQuality).performClick();
        QualityInspectionActivity screen =
                Robolectric.buildActivity(QualityInspectionActivity.class, nextStarted(menu)).setup().get();
        TextView teamName = screen.findViewById(R.id.TvTeamName);
        // The team name appears only once loading is done. Waiting for the exact expected text
        // gives callers a loaded screen and also shows which team was found.
        waitFor(() -> team.equals(teamName.getText().toString()));
        return screen;
    }

    /** The rows' first and second columns (name, designation/design), read through the adapter. */
    private static List<String> rows(ListView list, int column) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The column argument is a view id inside the row, such as R.id.item for the name or
            // R.id.design for the designation.
            texts.add(text(list.getAdapter().getView(i, null, list), column));
        }
        return texts;
    }

    @Test
    public void theUsersTeamIsEditedAndSendOpensTheDefectList() {
        login("rahim", "rahim123");
        QualityInspectionActivity screen = openQuality("Quality Team Dhaka");
        ListView list = screen.findViewById(R.id.listView);
        assertEquals(Arrays.asList("Rahim", "Nasrin"), rows(list, R.id.item));

        // Removing the first member must last only until reload, which must bring the full team
        // back.
        list.getAdapter().getView(0, null, list).findViewById(R.id.imgCross).performClick();
        assertEquals(Arrays.asList("Nasrin"), rows(list, R.id.item));
        screen.findViewById(R.id.tvReload).performClick();
        assertEquals(Arrays.asList("Rahim", "Nasrin"), rows(list, R.id.item));

        screen.findViewById(R.id.tvSend).performClick();
        DamarageYesActivity defects =
                Robolectric.buildActivity(DamarageYesActivity.class, nextStarted(screen)).setup().get();
        // Choosing the first-time option must reveal the defect question group. After the
        // has-defect answer, btnAdd turns the three inputs into one row.
        defects.findViewById(R.id.rbFistTime).performClick();
        assertEquals(View.VISIBLE, defects.findViewById(R.id.rgDefect).getVisibility());
        defects.findViewById(R.id.rbHasDefect).performClick();
        ((EditText) defects.findViewById(R.id.inpItem)).setText("Culvert");
        ((EditText) defects.findViewById(R.id.inpDesign)).setText("RCC 1:2:4");
        ((EditText) defects.findViewById(R.id.inpFind)).setText("Cracks at the wing wall");
        defects.findViewById(R.id.btnAdd).performClick();
        ListView defectList = defects.findViewById(R.id.listView);
        View row = defectList.getAdapter().getView(0, null, defectList);
        assertEquals(1, defectList.getAdapter().getCount());
        assertEquals("Culvert", text(row, R.id.item));
        assertEquals("RCC 1:2:4", text(row, R.id.design));
        assertEquals("Cracks at the wing wall", text(row, R.id.find));

        // opening the screen again lists the team once, not once per visit
        ListView again = openQuality("Quality Team Dhaka").findViewById(R.id.listView);
        assertEquals(Arrays.asList("Rahim", "Nasrin"), rows(again, R.id.item));
    }

    @Test
    public void withoutATeamMembersAreAddedByHand() {
        login("admin", "admin123");
        // "---" stands for no team, and in that case the add button must be visible.
        QualityInspectionActivity screen = openQuality("---");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btnAdd).getVisibility());
        ((EditText) screen.findViewById(R.id.edtRemark)).setText(" Karim ");
        screen.findViewById(R.id.btnAdd).performClick();
        ListView list = screen.findViewById(R.id.listView);
        assertEquals(Arrays.asList("Karim"), rows(list, R.id.item));
        assertEquals(Arrays.asList("N/A"), rows(list, R.id.design));
    }
}
