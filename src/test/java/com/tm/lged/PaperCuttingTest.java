/*
 * Walks through the paper cutting entry screen, starting from the search screen. The test picks an
 * area and a component, takes photos through a simulated camera app, and saves or deletes them in
 * the photo viewer; it then reads the submitted cutting back from the server. The helpers rely on
 * the grid's last cell being the add cell. A tap there shows a chooser instead of starting an
 * activity, while any other cell opens ImageViewerActivity, whose result is passed back with
 * receiveResult.
 */
package com.tm.lged;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.tm.lged.utils.PersistentUser;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PaperCuttingTest extends AppTestBase {

    /** Chooses the spinner row with this text and checks that the spinner shows it. */
    private static void choose(Activity screen, int spinner, String text) {
        // selectSpinnerText returns the spinner, and checking its selected item catches a text
        // that is not in the list.
        assertEquals(text, selectSpinnerText(screen, spinner, text).getSelectedItem().toString());
    }

    private static ListAdapter grid(PaperCuttingActivity screen) {
        return ((GridView) screen.findViewById(R.id.gridview)).getAdapter();
    }

    private static Intent tapCell(PaperCuttingActivity screen, int position) {
        grid(screen).getView(position, null, null).findViewById(R.id.image).performClick();
        // Only cells before the last start an activity, so for the add cell this returns null and
        // its dialog is used instead.
        return position < grid(screen).getCount() - 1 ? nextStarted(screen) : null;
    }

    /** Taps the add cell and Take Photo, then answers as the camera app: a width x height JPEG. */
    private void takePhoto(PaperCuttingActivity screen, int width, int height) throws Exception {
        tapCell(screen, grid(screen).getCount() - 1);
        // Item 0 of the chooser is the camera option.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        answerAsCameraApp(screen, nextStarted(screen), jpeg(width, height));
    }

    /** Opens the photo in ImageViewerActivity, taps Save (with a comment) or Delete, and returns. */
    private static Intent viewPhoto(PaperCuttingActivity screen, int position, String comment) {
        Intent open = tapCell(screen, position);
        ImageViewerActivity viewer = Robolectric.buildActivity(ImageViewerActivity.class, open).setup().get();
        // A null comment means delete; any other value, even an empty one, is typed in and saved.
        if (comment == null) {
            viewer.findViewById(R.id.tvDelete).performClick();
        } else {
            ((EditText) viewer.findViewById(R.id.edtComment)).setText(comment);
            viewer.findViewById(R.id.tvSave).performClick();
        }
        assertTrue(viewer.isFinishing());
        // Hands the viewer's result code and data back to the paper cutting screen as if the
        // viewer had returned to it.
        shadowOf(screen).receiveResult(open, shadowOf(viewer).getResultCode(), shadowOf(viewer).getResultIntent());
        return open;
    }

    /** Logs in, with a camera app installed, and opens Paper cutting from the search screen. */
    private PaperCuttingActivity open() throws Exception {
        // An app that handles the capture action must be installed, or the camera intent has
        // nowhere to go.
        installCameraApp(MediaStore.ACTION_IMAGE_CAPTURE);
        SearchContractActivity search = Robolectric.buildActivity(SearchContractActivity.class,
                login("rahim", "rahim123")).setup().get();
        // The test waits until the search screen has saved a version before tapping Paper cutting.
        waitFor(() -> !PersistentUser.getVersion(search).isEmpty());
        search.findViewById(R.id.tvPaperCutting).performClick();
        return Robolectric.buildActivity(PaperCuttingActivity.class, nextStarted(search)).setup().get();
    }

    @Test
    public void submitsAPaperCuttingWithPhotosAndTheirComments() throws Exception {
        PaperCuttingActivity screen = open();

        // Submitting with no photos is refused first, before any field is filled in.
        screen.findViewById(R.id.tvSubmit).performClick();
        assertEquals("Please add image ", latestAlertMessage());

        choose(screen, R.id.spDivision, "Dhaka");
        choose(screen, R.id.spDistrict, "Dhaka");
        choose(screen, R.id.spUpazila, "Savar");
        choose(screen, R.id.spProject, "Rural Roads Improvement Project");
        // The component list is filled only once its arrow is tapped.
        screen.findViewById(R.id.arrowCompo).performClick();
        choose(screen, R.id.spCompo, "Bridge");
        ((EditText) screen.findViewById(R.id.coments)).setText("Report on broken culvert");
        ((EditText) screen.findViewById(R.id.edRoadCode)).setText("R-261-07");

        takePhoto(screen, 900, 1000);
        takePhoto(screen, 300, 400);
        // Two photos plus the add cell make three cells; deleting one photo leaves two.
        assertEquals(3, grid(screen).getCount());
        // Photo 0 gets a comment and its path is kept for the size check, then photo 1 is deleted.
        String photo = viewPhoto(screen, 0, "Torn edge").getStringExtra("imagePath");
        viewPhoto(screen, 1, null);
        assertEquals(2, grid(screen).getCount());
        // A 900 x 1000 photo fits 612 x 816 as 612 x 680; each photo is compressed once.
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photo, size);
        assertEquals("612x680", size.outWidth + "x" + size.outHeight);
        assertEquals(2, new File(photo).getParentFile().list().length);

        // A successful submit opens the list screen and closes this one.
        screen.findViewById(R.id.tvSubmit).performClick();
        assertEquals(PaperCuttingListActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
        assertTrue(screen.isFinishing());

        // An offset of 0 with empty dates asks for the first page, whose row 0 is the cutting just
        // sent.
        JSONObject row = post("/api/papercutinglist", "user_id", "102", "from_date", "", "to_date", "", "offset", "0")
                .getJSONArray("result").getJSONObject(0);
        assertEquals("Report on broken culvert", row.getString("COMMENTS"));
        assertEquals("Savar", row.getJSONObject("Upazila").getString("NAME"));
        String page = fetchText(server.baseUrl() + "/api/papercutinglist/" + row.getInt("ID"));
        for (String shown : new String[]{"Bridge", "Rural Roads Improvement Project", "R-261-07", "Torn edge"}) {
            assertTrue(shown, page.contains(shown));
        }
        // Splitting on the img tag gives one more piece than there are images, so 2 means exactly
        // the one photo that was kept.
        assertEquals(2, page.split("<img ").length);
    }

    @Test
    public void aSubmitThatFailsOnTheNetworkSaysSo() throws Exception {
        PaperCuttingActivity screen = open();
        takePhoto(screen, 300, 400);
        // Pointing the server setting at port 1 on the loopback address makes the upload fail on
        // the network.
        System.setProperty("lged.server", "http://127.0.0.1:1");
        screen.findViewById(R.id.tvSubmit).performClick();
        waitFor(() -> "Data not inserted. Try again ".equals(latestAlertMessage()));
        // After the failure the screen stays open, so the user can try again.
        assertFalse(screen.isFinishing());
    }
}
