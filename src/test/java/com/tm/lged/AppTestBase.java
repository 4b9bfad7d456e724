package com.tm.lged;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;
import com.tm.lged.server.StubServer;

import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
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

    protected StubServer server;
    protected Application app;

    @Before
    public void startHost() throws Exception {
        server = StubServer.start("127.0.0.1", 0);
        System.setProperty("lged.server", server.baseUrl());
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.tm.lged.firebaseinitprovider");
    }

    @After
    public void stopHost() {
        server.stop();
        System.clearProperty("lged.server");
        FirebaseApp.clearInstancesForTest();
    }

    /** Lets the main looper run the callbacks of the app's background work until done holds. */
    protected static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits for the activity to start its next screen and returns that intent. */
    protected static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertNotNull(next[0]);
        return next[0];
    }

    /** Types the name and password on a freshly started login screen and taps Login. */
    protected static LoginActivity submitLogin(String name, String password, boolean remember) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((AutoCompleteTextView) login.findViewById(R.id.edtEmail)).setText(name);
        ((EditText) login.findViewById(R.id.edtPassword)).setText(password);
        ((CheckBox) login.findViewById(R.id.checkbox_login)).setChecked(remember);
        login.findViewById(R.id.tvLogin).performClick();
        return login;
    }

    /** Logs in through the login screen and returns the intent of the search screen it opens. */
    protected static Intent login(String name, String password) {
        return nextStarted(submitLogin(name, password, false));
    }

    /** What another user's device sends the server: a form-urlencoded POST; returns the JSON reply. */
    protected JSONObject post(String path, String... keysAndValues) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(keysAndValues[i]).append('=')
                    .append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            in.transferTo(reply);
        }
        return new JSONObject(reply.toString("UTF-8"));
    }

    /** Rahim submits an inspection of scheme 9001 from his device and sends its report to the user. */
    protected String deliverReportTo(String loginName) throws Exception {
        post("/api/ispectionsavedata", "user_id", "102", "scheme_id", "9001", "project_id", "11",
                "form_id1", "11", "raw_data1", "<p>Work is on schedule</p>");
        String id = post("/api/inspectiondatareport", "project_id", "11", "contact_id", "0", "scheme_id", "9001",
                "is_random", "0", "from_id", "0", "from_date", "", "to_date", "", "offset", "0")
                .getJSONArray("result").getJSONObject(0).getString("inspection_id");
        post("/api/inspreportsend", "to_user_name", "Rahim", "inspection_id", id,
                "user_list", "{\"users\":[{\"email\":\"\",\"user_name\":\"" + loginName + "\"}]}");
        return id;
    }
}
