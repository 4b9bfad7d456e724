/*
 * Checks the questionnaire screen, which draws one view group per form item and saves the answers
 * locally, either as a draft or as a final form that is also posted to the server. The "type"
 * extra sets the mode: 0 redraws the saved draft and 1 draws the form fresh. The result intent
 * reports which save ran, 0 for a draft and 1 for a final form. Tests fill inputs by position
 * inside each item's option_form layout and compare the stored Itemlist values with what the
 * server receives.
 */
package com.tm.lged;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.tm.lged.models.Itemlist;
import com.tm.lged.utils.CacheThis;
import com.tm.lged.utils.PersistentUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class QuestionnaireTest extends AppTestBase {

    private QuestionariesActivity open(int type) {
        // These ids make up the cache keys. For example, the draft key is "inspection_no_"
        // followed by 9001 and 11, giving "inspection_no_900111".
        Intent intent = new Intent(app, QuestionariesActivity.class).putExtra("schemeId", "9001")
                .putExtra("inspectionId", "11").putExtra("type", type);
        return Robolectric.buildActivity(QuestionariesActivity.class, intent).setup().get();
    }

    /** The input views drawn for one item of the form. */
    private static LinearLayout options(Activity form, int row) {
        // Each child of all_view is one item, and its option_form holds only that item's inputs,
        // so child i is the item's i-th option.
        LinearLayout all = form.findViewById(R.id.all_view);
        return all.getChildAt(row).findViewById(R.id.option_form);
    }

    private static View option(Activity form, int row, int i) {
        return options(form, row).getChildAt(i);
    }

    private static List<String> values(List<Itemlist> items) {
        List<String> values = new ArrayList<>();
        for (Itemlist item : items) {
            values.add(item.getYour_value());
        }
        return values;
    }

    /** The result the screen returns: its code and the "type" extra. */
    private static String result(Activity form) {
        // Joins the code and the type into one string, such as "-1 1" for RESULT_OK with type 1.
        return shadowOf(form).getResultCode() + " " + shadowOf(form).getResultIntent().getIntExtra("type", -1);
    }

    @SuppressWarnings("unchecked")
    @Test
    public void drawsTheFormAndKeepsDraftAndFinalAnswers() throws Exception {
        // No draft yet: type 0 says so and closes
        QuestionariesActivity none = open(0);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No data found", shadowOf(alert).getMessage().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work queued by the button click, so the finishing state
        // is set before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(none.isFinishing());

        QuestionariesActivity form = open(1);
        LinearLayout all = form.findViewById(R.id.all_view);
        // Items are drawn asynchronously, so the test waits for all six. Item 0 has no inputs at
        // all.
        waitFor(() -> all.getChildCount() == 6);
        assertEquals("Problems seen and advice given",
                ((TextView) all.getChildAt(5).findViewById(R.id.details_form)).getText().toString());
        assertEquals(0, options(form, 0).getChildCount());
        ((EditText) option(form, 1, 0)).setText("40");
        // Row 2 holds two radio buttons, and the stored answer is the index of the checked one:
        // "1" for the second.
        RadioGroup signboard = (RadioGroup) option(form, 2, 0);
        assertEquals(2, signboard.getChildCount());
        signboard.getChildAt(1).performClick();
        // Row 3 holds three check boxes that can all be ticked. The ticked labels are stored
        // joined by commas with no spaces, as in "Bricks,Sand".
        assertEquals(3, options(form, 3).getChildCount());
        option(form, 3, 0).performClick();
        option(form, 3, 1).performClick();
        option(form, 4, 0).performClick();
        ((EditText) option(form, 5, 0)).setText("Cracks in the slab");
        // A draft save stores the answers under the draft key, records that key in
        // "draft_file_9001" and returns type 0.
        form.findViewById(R.id.tvDraft).performClick();
        assertEquals(Activity.RESULT_OK + " 0", result(form));
        List<Itemlist> draft = (List<Itemlist>) CacheThis.readObject(form, "inspection_no_900111");
        assertEquals(Arrays.asList("", "40", "1", "Bricks,Sand", "Good", "Cracks in the slab"), values(draft));
        assertEquals(Arrays.asList("inspection_no_900111"), CacheThis.readObject(form, "draft_file_9001"));

        // Type 0 draws the draft again; unticking the first material leaves the other
        QuestionariesActivity again = open(0);
        assertEquals("40", ((EditText) option(again, 1, 0)).getText().toString());
        assertTrue(((RadioButton) ((RadioGroup) option(again, 2, 0)).getChildAt(1)).isChecked());
        assertEquals(Arrays.asList(true, true, false), Arrays.asList(((CheckBox) option(again, 3, 0)).isChecked(),
                ((CheckBox) option(again, 3, 1)).isChecked(), ((CheckBox) option(again, 3, 2)).isChecked()));
        // Unticking the first box drops its label from the answer, leaving "Sand".
        option(again, 3, 0).performClick();
        // The final save sends the stored user id, so the id is set before the tap; the server
        // must then see 102.
        PersistentUser.setUserID(app, "102");
        again.findViewById(R.id.tvSaveFinal).performClick();
        assertEquals(Activity.RESULT_OK + " 1", result(again));
        // Final forms for the scheme are kept as a list of answer lists, so one save gives one
        // entry.
        List<List<Itemlist>> finals = (List<List<Itemlist>>) CacheThis.readObject(again, "final_form9001");
        assertEquals(1, finals.size());
        List<String> answers = Arrays.asList("", "40", "1", "Sand", "Good", "Cracks in the slab");
        assertEquals(answers, values(finals.get(0)));

        // The final answers reach the server, and the screen closes once it has them
        waitFor(again::isFinishing);
        // Each sent item carries its own your_value, and these must match the locally stored
        // answers in the same order.
        Map<String, Object> saved = server.savedFormData().get(0);
        assertEquals("11 102", saved.get("inspection_id") + " " + saved.get("user_id"));
        List<String> sent = new ArrayList<>();
        for (JsonElement item : (JsonArray) saved.get("items")) {
            sent.add(item.getAsJsonObject().get("your_value").getAsString());
        }
        assertEquals(answers, sent);
    }

    @SuppressWarnings("unchecked")
    @Test
    public void aSelectKeepsOnlyTheLastChoice() throws Exception {
        QuestionariesActivity form = open(1);
        LinearLayout all = form.findViewById(R.id.all_view);
        waitFor(() -> all.getChildCount() == 6);
        // Row 4 is drawn as check boxes but acts as a single choice. Ticking the second box
        // unticks the first, and the draft keeps only that box's label, "Fair".
        option(form, 4, 0).performClick();
        option(form, 4, 1).performClick();
        assertEquals(Arrays.asList(false, true, false), Arrays.asList(((CheckBox) option(form, 4, 0)).isChecked(),
                ((CheckBox) option(form, 4, 1)).isChecked(), ((CheckBox) option(form, 4, 2)).isChecked()));
        form.findViewById(R.id.tvDraft).performClick();
        List<Itemlist> draft = (List<Itemlist>) CacheThis.readObject(form, "inspection_no_900111");
        assertEquals("Fair", draft.get(4).getYour_value());
    }
}
