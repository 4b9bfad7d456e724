/*
 * Tests TeamInspectionActivity, the team inspection form opened from scheme 9001's forms list. The
 * helpers tap a view and then run the main looper, so posted UI work and popups are finished
 * before the next step. Popups are filled from pairs of view id and text. The tests save a
 * first-time inspection with edited members and defects, restore a follow-up draft, and escape
 * typed markup. They also check each validation message, reading saved HTML from the cache key the
 * final save writes.
 */
package com.tm.lged;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.tm.lged.utils.CacheThis;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TeamInspectionTest extends AppTestBase {

    /** Opens the team form (form id "2", the third row of scheme 9001's forms) by its New or Draft area. */
    private static TeamInspectionActivity team(int area) {
        // Each call builds a new menu and forms screen, so a reopened form reads only what was
        // saved, not what is still on screen.
        InspectionsActivity forms = InspectionFormsTest.forms(schemeMenu("9001"));
        TeamInspectionActivity team = InspectionFormsTest.open(forms, 2, area, TeamInspectionActivity.class);
        idle();
        return team;
    }

    private static void idle() {
        // Runs every task queued on the main looper; taps and popups post their work there.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tap(View view, int id) {
        view.findViewById(id).performClick();
        idle();
    }

    private static void tap(TeamInspectionActivity team, int id) {
        tap(team.getWindow().getDecorView(), id);
    }

    /** Fills the open member or defect popup, field by field, then taps its button. */
    private static void fill(int button, Object... idsAndTexts) {
        Dialog popup = ShadowDialog.getLatestDialog();
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            ((TextView) popup.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
        }
        tap(popup.getWindow().getDecorView(), button);
    }

    private static String text(LinearLayout rows, int row, int id) {
        return text(rows.getChildAt(row), id);
    }

    /**
     * readObject returns an Object, which is cast to the saved HTML string.
     */
    private String saved(String key) throws Exception {
        return (String) CacheThis.readObject(app, key);
    }

    @Test
    public void firstTimeInspectionWithMembersAndDefectsIsSavedFinal() throws Exception {
        TeamInspectionActivity team = team(R.id.rlNew);
        // Choosing team 1 loads its two members. The second member is removed after confirmation,
        // and a new member added with type position 1 takes its place as row 1.
        selectSpinnerPosition(team, R.id.spTeamList, 1);
        LinearLayout members = team.findViewById(R.id.llToAddMembers);
        assertEquals(2, members.getChildCount());
        assertEquals("Type: Convenor", text(members, 0, R.id.memberType));
        members.getChildAt(1).performClick();
        tapAlertButton(AlertDialog.BUTTON_POSITIVE);
        tap(team, R.id.tvAddMember);
        selectSpinnerPosition((Spinner) ShadowDialog.getLatestDialog().findViewById(R.id.spMemberType), 1);
        fill(R.id.tvadd, R.id.etName, "Karim", R.id.etDesignation, "Executive Engineer", R.id.etOffice, "LGED HQ");
        assertEquals("Name: Karim", text(members, 1, R.id.memberName));

        // First-time inspection with defects identified. Two defects are added, the first one's
        // field value is edited to 0.45 m, and the second is deleted after confirmation, leaving
        // one row.
        tap(team, R.id.firstTimeIns);
        tap(team, R.id.defectIdentified);
        LinearLayout defects = team.findViewById(R.id.llToAddDefect);
        tap(team, R.id.tvAddDefect);
        fill(R.id.tvadddefect, R.id.etDefectItem, "Side drain", R.id.etDefectDesign, "0.6 m", R.id.etDefectField, "0.5 m");
        tap(team, R.id.tvAddDefect);
        fill(R.id.tvadddefect, R.id.etDefectItem, "Kerb", R.id.etDefectDesign, "150 mm", R.id.etDefectField, "120 mm");
        tap(defects.getChildAt(0), R.id.edit);
        fill(R.id.tvupdatedefect, R.id.etDefectField, "0.45 m");
        tap(defects.getChildAt(1), R.id.delete);
        tapAlertButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, defects.getChildCount());
        assertEquals("Fiend/obs.: 0.45 m", text(defects, 0, R.id.tvField));
        ((TextView) team.findViewById(R.id.editReco)).setText("Widen the drain");

        tap(team, R.id.tvSaveFinal);
        // Save final hands type 1 to the caller, while a draft hands 0; the HTML must leave out
        // the removed member and the deleted defect.
        assertEquals(1, shadowOf(team).getResultIntent().getIntExtra("type", -1));
        String html = saved("final_inspection_web149001");
        assertTrue(html.contains("<p><b>Team:</b> Quality Team Dhaka</p>"));
        assertTrue(html.contains("<td>Convenor</td><td>Rahim</td>"));
        assertTrue(html.contains("<td>Member</td><td>Karim</td><td>Executive Engineer</td><td>LGED HQ</td>"));
        assertFalse(html.contains("Nasrin"));
        assertTrue(html.contains("<tr><td>Side drain</td><td>0.6 m</td><td>0.45 m</td></tr>"));
        assertFalse(html.contains("Kerb"));
        assertTrue(html.contains("<span id='inspection_type'>first_time_inspection</span><span id='defect_type'>defect_identify</span>"));
        assertTrue(html.contains("<span id='recommendation'>Widen the drain</span>"));
    }

    @Test
    public void followUpDraftWithRectifiedTicksIsRestoredAndSavedFinal() throws Exception {
        TeamInspectionActivity team = team(R.id.rlNew);
        selectSpinnerPosition(team, R.id.spTeamList, 1);
        // Follow-up loads the team's earlier defects as two rows, one not rectified and one
        // rectified.
        tap(team, R.id.followUp);
        LinearLayout rows = team.findViewById(R.id.llToAddDefect);
        assertEquals(2, rows.getChildCount());
        assertEquals("Rectified: No", text(rows, 0, R.id.tvRectified));
        assertEquals("Rectified: Yes", text(rows, 1, R.id.tvRectified));
        // the server's STATUS "1" is a tick in the edit popup, and stays one after Update
        tap(rows.getChildAt(1), R.id.edit);
        assertTrue(((CheckBox) ShadowDialog.getLatestDialog().findViewById(R.id.cbRectified)).isChecked());
        fill(R.id.tvupdatedefect, R.id.etRecommendation, "Keep as built");
        assertEquals("Rectified: Yes", text(rows, 1, R.id.tvRectified));
        assertEquals("Recommendation: Keep as built", text(rows, 1, R.id.tvRecommendation));
        tap(rows.getChildAt(0), R.id.edit);
        // Clicking the box on the first row ticks it, so that row is saved as rectified.
        ShadowDialog.getLatestDialog().findViewById(R.id.cbRectified).performClick();
        fill(R.id.tvupdatedefect, R.id.etRecommendation, "Relaid to 40 mm");
        ((TextView) team.findViewById(R.id.editRema)).setText("Both defects checked");
        // The draft save returns type 0. Reopening from the Draft area must then restore the
        // choice, the defect rows, the remarks and the members.
        tap(team, R.id.tvDraft);
        assertEquals(0, shadowOf(team).getResultIntent().getIntExtra("type", -1));

        team = team(R.id.rlDraft);
        assertTrue(((RadioButton) team.findViewById(R.id.followUp)).isChecked());
        rows = team.findViewById(R.id.llToAddDefect);
        assertEquals("Rectified: Yes", text(rows, 0, R.id.tvRectified));
        assertEquals("Recommendation: Relaid to 40 mm", text(rows, 0, R.id.tvRecommendation));
        assertEquals("Both defects checked", text(team, R.id.editRema));
        assertEquals(2, ((LinearLayout) team.findViewById(R.id.llToAddMembers)).getChildCount());
        // Saving final from the restored draft writes the follow-up row with Yes and its
        // recommendation, adds the quality inspection id, and deletes the draft key.
        tap(team, R.id.tvSaveFinal);
        String html = saved("final_inspection_web149001");
        assertTrue(html.contains("<span id='inspection_type'>follow_up</span>"));
        assertTrue(html.contains("<td>Bituminous carpeting</td><td>40 mm</td><td>32 mm</td><td>Yes</td><td>Relaid to 40 mm</td>"));
        assertTrue(html.contains("<span id='quality_inspection_id'>71</span>"));
        assertFalse(CacheThis.fileExists(app, "draft_team_indication149001"));
    }

    @Test
    public void typedTextWithMarkupCharactersIsSavedAsText() throws Exception {
        TeamInspectionActivity team = team(R.id.rlNew);
        selectSpinnerPosition(team, R.id.spTeamList, 1);
        tap(team, R.id.firstTimeIns);
        tap(team, R.id.noDefect);
        ((TextView) team.findViewById(R.id.editReco)).setText("Cover < 40 mm & kerb > 150 mm");
        tap(team, R.id.tvSaveFinal);
        String html = saved("final_inspection_web149001");
        // The characters <, & and > must appear as entities in both the visible paragraph and the
        // recommendation span, so typed text cannot change the saved markup.
        assertTrue(html.contains("<p><b>Recommendation:</b> Cover &lt; 40 mm &amp; kerb &gt; 150 mm</p>"));
        assertTrue(html.contains("<span id='recommendation'>Cover &lt; 40 mm &amp; kerb &gt; 150 mm</span>"));
    }

    /** Taps Save final, then Save draft, and checks that each shows the message and saves nothing. */
    private void bothShow(TeamInspectionActivity team, String message) {
        for (int button : new int[]{R.id.tvSaveFinal, R.id.tvDraft}) {
            // The alert from before the tap is kept so that assertNotSame proves a new alert
            // appeared, and not a leftover one with the same message.
            AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
            tap(team, button);
            assertNotSame(before, ShadowAlertDialog.getLatestAlertDialog());
            assertEquals(message, latestAlertMessage());
        }
        assertFalse(team.isFinishing());
    }

    @Test
    public void missingChoicesShowTheFormsOwnMessages() {
        TeamInspectionActivity team = team(R.id.rlNew);
        bothShow(team, "Please select team!");
        // Team position 2 is chosen; each missing choice is then supplied in turn, and each step
        // must show the next message.
        selectSpinnerPosition(team, R.id.spTeamList, 2);
        bothShow(team, "Please select  first time inspection or follow-up!");
        tap(team, R.id.firstTimeIns);
        bothShow(team, "Please select  defect identified or no defect!");
        tap(team, R.id.defectIdentified);
        bothShow(team, "Please add defect");
        tap(team, R.id.followUp);
        LinearLayout rows = team.findViewById(R.id.llToAddDefect);
        // Deleting row 0 again and again, with confirmation, empties the list, because each
        // deletion moves the remaining rows up.
        while (rows.getChildCount() > 0) {
            tap(rows.getChildAt(0), R.id.delete);
            tapAlertButton(AlertDialog.BUTTON_POSITIVE);
        }
        bothShow(team, "Please add follow-up");
        // None of the refused saves wrote a draft key or a final key.
        assertFalse(CacheThis.fileExists(app, "draft_team_indication149001"));
        assertFalse(CacheThis.fileExists(app, "final_inspection_web149001"));
    }
}
