/*
 * Drives the upload screen opened from a scheme menu under Robolectric, answering its camera
 * intents with generated bytes, then checks what it caches and how the menu reacts. Each shot's
 * result goes back to the upload screen, and each upload result goes back to the menu by hand, so
 * the order of calls mirrors what the system would do. The first test saves two photos and a video
 * with comments for scheme 9001, then submits the inspection and compares the server's report and
 * stored files with what was shot. The second checks the empty-save message and that a random-road
 * upload is cached under a key built from its extras and reloaded intact. Every expected position
 * comes from the fix placed before each test.
 */
package com.tm.lged;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.tm.lged.utils.CacheThis;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;

import static com.tm.lged.CurrentLocationActivityTest.placeDevice;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UploadActivityTest extends AppTestBase {

    /** A camera app for photos and videos, mounted storage, a GPS fix. */
    @Before
    public void installCamera() throws Exception {
        installCameraApp(MediaStore.ACTION_IMAGE_CAPTURE, MediaStore.ACTION_VIDEO_CAPTURE);
        // These coordinates reappear in every expected position, from the screen labels to the
        // cached JSON and the server report.
        placeDevice(23.7808, 90.3792);
    }

    /** Opens the upload screen from the menu, as the menu's Upload entry does. */
    private static UploadActivity openUpload(SchemeMenuActivity menu, IntentForResult[] start) {
        menu.findViewById(R.id.tvUpload).performClick();
        // Robolectric records a for-result start in both queues, so the plain queue is drained
        // too, leaving nextStarted free to see only later starts.
        start[0] = shadowOf(menu).getNextStartedActivityForResult();
        shadowOf(menu).getNextStartedActivity();
        // The request code the menu used; the later receiveResult answers this same recorded
        // intent.
        assertEquals(1002, start[0].requestCode);
        // setup() takes the activity through create, start and resume with the menu's intent, as a
        // real launch would.
        return Robolectric.buildActivity(UploadActivity.class, start[0].intent).setup().get();
    }

    /** Taps the button; the camera app writes data (null: the user cancels) to the file behind the URI it was given. */
    private byte[] shoot(UploadActivity upload, int button, String action, byte[] data) throws Exception {
        upload.findViewById(button).performClick();
        // As in openUpload, both start queues are drained so the next tap's intent is the one
        // read.
        IntentForResult shot = shadowOf(upload).getNextStartedActivityForResult();
        shadowOf(upload).getNextStartedActivity();
        assertEquals(action, shot.intent.getAction());
        if (data == null) {
            // A cancelled capture comes back with no data, which must add no row to the screen.
            shadowOf(upload).receiveResult(shot.intent, Activity.RESULT_CANCELED, null);
        } else {
            Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            // The camera is told to write into a content URI of the app's own provider authority,
            // not a plain file path.
            assertEquals("com.tm.lged.provider", output.getAuthority());
            answerAsCameraApp(upload, shot.intent, data);
        }
        // The bytes are handed back so the caller can compare them with what the server stores
        // later.
        return data;
    }

    /**
     * Encodes an 8x8 bitmap of a single colour as JPEG at quality 90, so red and blue give
     * different real image payloads that can be told apart on the server.
     */
    private static byte[] jpeg(int color) {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    @Test
    public void photosAndAVideoWithPositionAndCommentAreSavedThenSubmittedWithTheInspection() throws Exception {
        login("rahim", "rahim123");
        SchemeMenuActivity menu = schemeMenu("9001");
        // Scheme 9001 starts grey at pinTwo; the pin must turn green once the upload result
        // reaches the menu.
        assertEquals(R.drawable.grey_pin, pin(menu, R.id.pinTwo));
        IntentForResult[] start = new IntentForResult[1];
        UploadActivity upload = openUpload(menu, start);

        // Order matters: the server is expected to number the files 1, 2 and 3 as first photo,
        // second photo, video.
        byte[] first = shoot(upload, R.id.tvTakePhoto, MediaStore.ACTION_IMAGE_CAPTURE, jpeg(Color.RED));
        byte[] second = shoot(upload, R.id.tvTakePhoto, MediaStore.ACTION_IMAGE_CAPTURE, jpeg(Color.BLUE));
        byte[] video = shoot(upload, R.id.tvTakeVideo, MediaStore.ACTION_VIDEO_CAPTURE, "mp4 data".getBytes());
        LinearLayout rows = upload.findViewById(R.id.llPhotos);
        // Only the two photos make rows in llPhotos; the video is not listed there.
        assertEquals(2, rows.getChildCount());
        assertEquals("Latitude: 23.7808    Longitude: 90.3792",
                text(upload, R.id.tvPhotoLatLon));
        ((EditText) rows.getChildAt(0).findViewById(R.id.edtPhotoComment)).setText("Wing wall cracked");
        ((EditText) rows.getChildAt(1).findViewById(R.id.edtPhotoComment)).setText("Shoulder eroded ");
        ((EditText) upload.findViewById(R.id.edtVideoRemark)).setText("Traffic at km 2");
        upload.findViewById(R.id.tvSave).performClick();
        // A successful save closes the upload screen.
        assertTrue(upload.isFinishing());

        // The media is cached as a JSON string under "media_file" plus the scheme id; mainArray
        // holds one object per photo in shooting order.
        JSONObject media = new JSONObject((String) CacheThis.readObject(app, "media_file9001"));
        JSONArray photos = media.getJSONArray("mainArray");
        assertEquals(2, photos.length());
        // The second comment was typed with a trailing space, yet the saved comment is expected
        // without it.
        assertEquals("23.7808 90.3792 Shoulder eroded", photos.getJSONObject(1).getString("latitude") + " "
                + photos.getJSONObject(1).getString("longitude") + " " + photos.getJSONObject(1).getString("comment"));
        // Each photo entry points at a file on disk that must be non-empty.
        assertTrue(new File(photos.getJSONObject(0).getString("file")).length() > 0);
        assertTrue(media.getString("video").endsWith(".mp4"));
        assertEquals("23.7808 90.3792 Traffic at km 2", media.getString("videoLat") + " "
                + media.getString("videoLong") + " " + media.getString("video_remark"));
        // The upload's own result intent is passed to the menu by hand, because Robolectric does
        // not carry results between separately built activities.
        shadowOf(menu).receiveResult(start[0].intent, Activity.RESULT_OK, shadowOf(upload).getResultIntent());
        assertEquals(R.drawable.green_pin, pin(menu, R.id.pinTwo));

        menu.findViewById(R.id.tvSubmit).performClick();
        assertEquals(PreviousInspectionReportActivity.class.getName(), nextStarted(menu).getComponent().getClassName());
        // The report must show each caption followed by the position in parentheses.
        String report = fetchText(server.baseUrl() + "/api/inspectiondatareport/1");
        assertTrue(report, report.contains("Wing wall cracked (23.7808, 90.3792)"));
        assertTrue(report, report.contains("Shoulder eroded (23.7808, 90.3792)"));
        assertTrue(report, report.contains("Video</a><figcaption>Traffic at km 2 (23.7808, 90.3792)"));
        // Byte-for-byte equality proves each file reached the server unaltered and under the
        // expected number.
        assertArrayEquals(first, fetch(server.baseUrl() + "/files/1"));
        assertArrayEquals(second, fetch(server.baseUrl() + "/files/2"));
        assertArrayEquals(video, fetch(server.baseUrl() + "/files/3"));
    }

    @Test
    public void nothingToSaveShowsAMessageAndWhatWasSavedComesBackForTheRandomRoad() throws Exception {
        // A random-inspection menu with scheme 000; the cache key checked below, media_file2R-17,
        // joins component_id "2" and roadCode "R-17".
        Intent random = new Intent(app, SchemeMenuActivity.class).putExtra("schemeId", "000")
                .putExtra("contractId", "000").putExtra("projectId", "11").putExtra("schemetitle", "Random Inspection")
                .putExtra("divisionId", "10").putExtra("districtId", "26").putExtra("upazilaId", "261")
                .putExtra("component_id", "2").putExtra("roadCode", "R-17");
        SchemeMenuActivity menu = Robolectric.buildActivity(SchemeMenuActivity.class, random).setup().get();
        IntentForResult[] start = new IntentForResult[1];
        UploadActivity upload = openUpload(menu, start);

        shoot(upload, R.id.tvTakePhoto, MediaStore.ACTION_IMAGE_CAPTURE, null);
        // The cancelled shot left the photo list empty.
        assertEquals(0, ((LinearLayout) upload.findViewById(R.id.llPhotos)).getChildCount());
        upload.findViewById(R.id.tvSave).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Saving with no photo and no video only shows this alert: the screen stays open and
        // nothing is cached.
        assertEquals("Please add a photo or a video", shadowOf(dialog).getMessage());
        assertFalse(upload.isFinishing());
        assertFalse(CacheThis.fileExists(app, "media_file2R-17"));

        // A video alone is enough for the save to succeed.
        shoot(upload, R.id.tvTakeVideo, MediaStore.ACTION_VIDEO_CAPTURE, "mp4 data".getBytes());
        ((EditText) upload.findViewById(R.id.edtVideoRemark)).setText("Potholes");
        upload.findViewById(R.id.tvSave).performClick();
        String saved = (String) CacheThis.readObject(app, "media_file2R-17");
        // With no photos the cached JSON still has mainArray, just empty.
        assertEquals(0, new JSONObject(saved).getJSONArray("mainArray").length());
        // The result goes back with null data, and the pin still turns green.
        shadowOf(menu).receiveResult(start[0].intent, Activity.RESULT_OK, null);
        assertEquals(R.drawable.green_pin, pin(menu, R.id.pinTwo));

        // Reusing start overwrites start[0] with the new request.
        UploadActivity again = openUpload(menu, start);
        // The reopened screen restores the saved video's file name, ending in .mp4, and its stored
        // position into the label.
        assertTrue(text(again, R.id.tvVideo).endsWith(".mp4    Latitude: 23.7808    Longitude: 90.3792"));
        assertEquals("Potholes", text(again, R.id.edtVideoRemark));
        again.findViewById(R.id.tvSave).performClick();
        // Saving the reloaded screen without changes must write back exactly the same JSON string.
        assertEquals(saved, CacheThis.readObject(app, "media_file2R-17"));
    }
}
