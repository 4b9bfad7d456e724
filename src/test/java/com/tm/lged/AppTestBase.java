/*
 * Shared base for Robolectric tests that drive the app's screens against a local HTTP server. Each
 * test gets a fresh server, permissions and Firebase setup in startHost. stopHost waits until the
 * AsyncTask pool and the main looper have nothing left before stopping the server, so late
 * callbacks never reach a stopped server or a later test. The helpers act as the user (login,
 * spinners, dialogs, date pickers), as other actors (another device posting to the server, a
 * camera app answering a capture) and as the device (storage, going offline). Most of them rely on
 * waitFor, which keeps running main-looper tasks until a condition holds.
 */
package com.tm.lged;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;

import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;
import com.tm.lged.server.StubServer;
import com.tm.lged.utils.CacheThis;

import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as its host does: the four runtime permissions granted, the Firebase provider started,
 * and the stand-in API server on a free local port, which the lged.server setting points the app at.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Started fresh for every test on a port the system picks; helpers reach it through baseUrl().
     */
    protected StubServer server;
    /**
     * The test's Application, whose shadowed package manager and connectivity service the helpers
     * change.
     */
    protected Application app;

    @Before
    public void startHost() throws Exception {
        // a device reports a spinner's selection after layout; Robolectric's default does it inside setSelection
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        // Port 0 asks the system for any free port, so the address is known only after start; that
        // is why the property is set on the next line.
        server = StubServer.start("127.0.0.1", 0);
        System.setProperty("lged.server", server.baseUrl());
        app = RuntimeEnvironment.getApplication();
        // Granted up front so the app's permission checks pass without showing request dialogs.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // Creates the Firebase init provider under this authority and runs its onCreate, as the
        // system would when the app's process starts.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.tm.lged.firebaseinitprovider");
    }

    @After
    public void stopHost() {
        // the app's requests still running call back in this test, not into the next one's screens
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // AsyncTask uses this pool by default. Work counts as done only when no thread runs a
        // task, none is queued and the main looper has run everything posted back. waitFor fails
        // the test after 15 s if that never happens.
        waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty()
                && shadowOf(Looper.getMainLooper()).isIdle());
        // Teardown undoes startHost: the server and the properties go, and FirebaseApp's instances
        // are cleared so the next test's provider starts from none.
        server.stop();
        System.clearProperty("lged.server");
        FirebaseApp.clearInstancesForTest();
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /** Lets the main looper run the callbacks of the app's background work until done holds. */
    protected static void waitFor(BooleanSupplier done) {
        // The deadline is 15000 ms from now. The condition is tested first, so one that already
        // holds returns without running the looper.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            // Runs the main-looper tasks due now, such as results that background threads have
            // posted.
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                // The 20 ms sleep gives background threads time between checks; an interrupt is
                // rethrown unchecked.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits for the activity to start its next screen and returns that intent. */
    protected static Intent nextStarted(Activity activity) {
        // A one-element array lets the lambda keep the intent it found. getNextStartedActivity
        // removes that intent from the queue, so each call yields the next started screen.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertNotNull(next[0]);
        return next[0];
    }

    /** Types the name and password on a freshly started login screen and taps Login. */
    protected static LoginActivity submitLogin(String name, String password, boolean remember) {
        // setup() creates, starts and resumes the screen. After the click this returns without
        // waiting for the login request.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((AutoCompleteTextView) login.findViewById(R.id.edtEmail)).setText(name);
        ((EditText) login.findViewById(R.id.edtPassword)).setText(password);
        ((CheckBox) login.findViewById(R.id.checkbox_login)).setChecked(remember);
        login.findViewById(R.id.tvLogin).performClick();
        return login;
    }

    /** Logs in through the login screen and returns the intent of the search screen it opens. */
    protected static Intent login(String name, String password) {
        // Remember-me is left unchecked.
        return nextStarted(submitLogin(name, password, false));
    }

    /** What another user's device sends the server: a form-urlencoded POST; returns the JSON reply. */
    protected JSONObject post(String path, String... keysAndValues) throws Exception {
        // Arguments alternate key and value; values are URL-encoded, keys are not. Example:
        // ("a","1","b","x y") gives a=1&b=x+y. An odd count throws when the loop reads past the
        // last key.
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(keysAndValues[i]).append('=')
                    .append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        // Writing a request body makes HttpURLConnection send a POST.
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        // getInputStream throws for an error status, so a failed request ends the test with an
        // IOException; the reply must be a JSON object.
        try (InputStream in = c.getInputStream()) {
            in.transferTo(reply);
        }
        return new JSONObject(reply.toString("UTF-8"));
    }

    /** The reports the server keeps for a scheme of project 11 ("000" with isRandom "1": random ones), newest first. */
    protected JSONArray storedReports(String schemeId, String isRandom) throws Exception {
        // All other filters are fixed: contact 0, start id 0, no date range, first page. Throws if
        // the reply has no result array.
        return post("/api/inspectiondatareport", "project_id", "11", "contact_id", "0", "scheme_id", schemeId,
                "is_random", isRandom, "from_id", "0", "from_date", "", "to_date", "", "offset", "0").getJSONArray("result");
    }

    /** Rahim submits an inspection of scheme 9001 from his device and sends its report to the user. */
    protected String deliverReportTo(String loginName) throws Exception {
        // Order matters: the save must be stored before the lookup, which takes the first (newest)
        // report of scheme 9001 as the one just saved.
        post("/api/ispectionsavedata", "user_id", "102", "scheme_id", "9001", "project_id", "11",
                "form_id1", "11", "raw_data1", "<p>Work is on schedule</p>");
        String id = storedReports("9001", "0").getJSONObject(0).getString("inspection_id");
        // The user list is JSON text with the login name as the only recipient and an empty email.
        post("/api/inspreportsend", "to_user_name", "Rahim", "inspection_id", id,
                "user_list", "{\"users\":[{\"email\":\"\",\"user_name\":\"" + loginName + "\"}]}");
        return id;
    }

    /** Bytes the server sends for a GET of this URL. */
    protected static byte[] fetch(String url) throws Exception {
        // Reads the whole body; an HTTP error status throws instead.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /** The page the server sends for a GET of this URL, as UTF-8 text. */
    protected static String fetchText(String url) throws Exception {
        return new String(fetch(url), StandardCharsets.UTF_8);
    }

    /** As on a device: storage mounted with its public folders (Pictures) inside it, no FileProvider roots
     *  kept from an earlier test's storage, and a camera app for each capture action. */
    protected void installCameraApp(String... captureActions) throws Exception {
        // Mounting the storage and resolving public folders inside its root let the app create its
        // picture file where answerAsCameraApp writes.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // FileProvider keeps resolved roots in this private static map. Clearing it by reflection
        // makes the provider resolve them again against this test's storage folder.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // One resolve entry per action, so the package manager finds an activity for each capture
        // intent the screen starts.
        for (String action : captureActions) {
            ResolveInfo camera = new ResolveInfo();
            camera.activityInfo = new ActivityInfo();
            camera.activityInfo.packageName = "com.android.camera";
            camera.activityInfo.name = "com.android.camera.Camera";
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(action), camera);
        }
    }

    /** Answers as the camera app: writes the data to the file the output URI names, delivers RESULT_OK. */
    protected static Uri answerAsCameraApp(Activity screen, Intent capture, byte[] data) throws Exception {
        // The screen must have put EXTRA_OUTPUT on the capture intent; without it, output is null
        // and the next line throws.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // the provider's external-path "external_files" is the external storage folder
        String path = output.getPath().substring("/external_files".length());
        // Strips the root's name from the URI path: /external_files/Pictures/a.jpg becomes
        // /Pictures/a.jpg under the storage folder.
        Files.write(new File(Environment.getExternalStorageDirectory(), path).toPath(), data);
        // Delivers RESULT_OK to the screen's onActivityResult with the request code it used for
        // this intent.
        shadowOf(screen).receiveResult(capture, Activity.RESULT_OK, null);
        return output;
    }

    /** A blank width x height picture as a JPEG, as a camera saves it. */
    protected static byte[] jpeg(int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG at quality 90 with the given pixel size, which the app's decoding reads back.
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** Chooses the spinner row with this text, as a tap in its drop-down does, and lets the screen react. */
    protected static Spinner selectSpinnerText(Activity screen, int spinnerId, String text) {
        Spinner spinner = screen.findViewById(spinnerId);
        // Every matching row is selected in turn, so with duplicates the last one wins; with no
        // match the selection is unchanged.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).equals(text)) {
                spinner.setSelection(i);
            }
        }
        // Advancing the clock by 100 ms lets the selection callback run, which with real spinner
        // selection comes after layout instead of inside setSelection.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return spinner;
    }

    /** Selects the spinner row at this position and runs what the main looper has due. */
    protected static Spinner selectSpinnerPosition(Spinner spinner, int position) {
        spinner.setSelection(position);
        // idle() runs only what is due now without moving the clock, unlike the 100 ms advance in
        // selectSpinnerText.
        shadowOf(Looper.getMainLooper()).idle();
        return spinner;
    }

    /**
     * Same, looking the spinner up by id.
     */
    protected static Spinner selectSpinnerPosition(Activity screen, int spinnerId, int position) {
        return selectSpinnerPosition((Spinner) screen.findViewById(spinnerId), position);
    }

    /** The message of the latest alert dialog; "" while none was shown. */
    protected static String latestAlertMessage() {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // Only the most recent alert is read; earlier ones are not checked.
        return alert == null ? "" : shadowOf(alert).getMessage().toString();
    }

    /** Taps a button of the latest alert dialog and runs what the main looper has due. */
    protected static void tapAlertButton(int button) {
        // button is a DialogInterface constant such as BUTTON_POSITIVE. Throws if no alert was
        // shown or the alert lacks that button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the latest dialog (the screen's progress dialog) is closed. */
    protected static void waitForLatestDialogToClose() {
        // A dialog must already have been shown, or the check throws on null. If a later dialog
        // opens, that one is waited for instead.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Taps the date field and sets this date in its picker, as the user would (month from 0). */
    protected static void pickDate(View field, int year, int month, int dayOfMonth) {
        // The click must open a DatePickerDialog, which then is the latest dialog; otherwise the
        // cast throws.
        field.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, dayOfMonth);
        // The positive button passes the date to the field's listener, and idle() runs what that
        // listener posts. Example: pickDate(field, y, 0, 15) chooses the 15th of January.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text the TextView with this id shows. */
    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The drawable resource a pin of the scheme menu shows. */
    protected static int pin(Activity screen, int id) {
        // Identifies the drawable by the resource id it was loaded from, which Robolectric's
        // shadow records.
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** The scheme menu as SchemeListActivity opens it for this scheme of contract 501. */
    protected static SchemeMenuActivity schemeMenu(String schemeId) {
        // The fixed extras describe one scheme in project 11 and contract 501, with its area ids;
        // only schemeId varies.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SchemeMenuActivity.class)
                .putExtra("schemeId", schemeId).putExtra("projectId", "11").putExtra("contractId", "501")
                .putExtra("schemetitle", "Savar-Dhamrai road km 0-4").putExtra("divisionId", "10")
                .putExtra("districtId", "26").putExtra("upazilaId", "261");
        return Robolectric.buildActivity(SchemeMenuActivity.class, intent).setup().get();
    }

    /** Logs in and returns the search screen once it has cached the area data other screens read. */
    protected static SearchContractActivity loggedInSearchScreen(String name, String password) {
        SearchContractActivity search = Robolectric.buildActivity(SearchContractActivity.class, login(name, password))
                .setup().get();
        // Polls CacheThis.fileExists for the "area" entry; the test fails after 15 s if it never
        // appears.
        waitFor(() -> CacheThis.fileExists(search, "area"));
        return search;
    }

    /** The device loses its network. */
    protected void goOffline() {
        // With no active network, NetInfo.isOnline returns false from now on.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }
}
