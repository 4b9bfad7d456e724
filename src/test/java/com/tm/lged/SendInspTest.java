/*
 * Covers sending a finished report to other users in three ways: picking an address from the
 * downloaded user file, typing an address, and finding a user by area through SearchUserActivity
 * and UserListActivity. Each result is handed back by hand, from the user list to the search
 * screen and from the search screen to SendInspActivity. Other tests check that districts are
 * filtered by an exact division id, check the user list's result and adapter, and read a user file
 * whose entries lack a login name. The last test covers the downloader's failure path and its UTC
 * time parsing. Delivery is checked through the counts in the server's inbox and sent lists.
 */
package com.tm.lged;

import android.app.Activity;
import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.tm.lged.adapters.UserListAdapter;
import com.tm.lged.models.UserList;
import com.tm.lged.utils.CacheThis;
import com.tm.lged.utils.DownloadTextFile;
import com.tm.lged.utils.PersistentUser;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class SendInspTest extends AppTestBase {

    /** Taps the arrow that fills the spinner, then picks the row at position as the drop-down would. */
    private static void choose(SearchUserActivity screen, int arrow, int spinner, int position) {
        // The arrow fills the spinner, so selecting before the tap would find no rows.
        screen.findViewById(arrow).performClick();
        selectSpinnerPosition(screen, spinner, position);
    }

    private int inbox(String path, String name) throws Exception {
        // Reads the count from the first page (offset 0) of a user's inbox or sent list on the
        // server.
        return post(path, "user_name", name, "offset", "0").getInt("count");
    }

    @Test
    public void sendsTheReportToAListedUserATypedAddressAndAUserFoundByArea() throws Exception {
        // Seeds a stored inspection on the server so the report screen has something to send.
        post("/api/ispectionsavedata", "user_id", "102", "scheme_id", "9001", "form_id1", "11", "raw_data1", "<p>ok</p>");
        // Setting up the contract search after login stores the user file's address; the wait
        // holds until it is non-empty, because the send screen downloads from it.
        Robolectric.buildActivity(SearchContractActivity.class, login("rahim", "rahim123")).setup();
        waitFor(() -> !PersistentUser.getUserFileUrl(app).isEmpty());
        Intent report = new Intent(app, ViewReportActivity.class).putExtra("inspectionId", "1")
                .putExtra("schemetitle", "Savar-Dhamrai road km 0-4");
        ViewReportActivity view = Robolectric.buildActivity(ViewReportActivity.class, report).setup().get();
        view.findViewById(R.id.tvSaveFinal).performClick();
        SendInspActivity send = Robolectric.buildActivity(SendInspActivity.class, nextStarted(view)).setup().get();
        assertEquals("Savar-Dhamrai road km 0-4", text(send, R.id.schemeName));

        // The user file's e-mails are offered; picking Karim's adds him.
        AutoCompleteTextView field = send.findViewById(R.id.edtSearchUser);
        // The three e-mails come from the downloaded user file. A pick is made by calling the item
        // listener directly with a TextView that holds the address, at position 0, so the listener
        // goes by the view's text.
        waitFor(() -> field.getAdapter().getCount() == 3);
        TextView picked = new TextView(send);
        picked.setText("karim@lged.example");
        field.getOnItemClickListener().onItemClick(null, picked, 0, 0);

        // An address with nothing after the @ is refused with a toast; the complete address is
        // then added.
        field.setText("guest@");
        send.findViewById(R.id.unknownUser).performClick();
        assertEquals("Invalid Email ", ShadowToast.getTextOfLatestToast());
        field.setText("guest@mail.example");
        send.findViewById(R.id.unknownUser).performClick();

        // Search: division Chattogram, district Chattogram, District Office finds Selina.
        send.findViewById(R.id.AddUser).performClick();
        Intent searchIntent = nextStarted(send);
        SearchUserActivity search = Robolectric.buildActivity(SearchUserActivity.class, searchIntent).setup().get();
        // Position 1 picks the division, 0 the first district listed for it, and 1 the office
        // type.
        choose(search, R.id.arrowDivision, R.id.spDivision, 1);
        choose(search, R.id.arrowDistrict, R.id.spDistrict, 0);
        choose(search, R.id.arrowOfficeType, R.id.spOfficeType, 1);
        search.findViewById(R.id.tvFindContract).performClick();
        Intent listIntent = nextStarted(search);
        UserListActivity users = Robolectric.buildActivity(UserListActivity.class, listIntent).setup().get();
        ListView rows = users.findViewById(R.id.listView);
        waitFor(() -> rows.getAdapter().getCount() == 1);
        assertEquals("User List (1)", text(users, R.id.cuserlistLable));
        // Clicking the row view sets the user list's result. The test then relays results by hand,
        // from the list to the search screen and from the search screen to the send screen,
        // because each screen is built on its own.
        rows.getAdapter().getView(0, null, rows).performClick();
        shadowOf(search).receiveResult(listIntent, Activity.RESULT_OK, shadowOf(users).getResultIntent());
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        shadowOf(send).receiveResult(searchIntent, Activity.RESULT_OK, shadowOf(search).getResultIntent());

        ListView added = send.findViewById(R.id.listView);
        // Three users are added, the listed one, the typed one and the found one, with the found
        // user last.
        assertEquals(3, added.getAdapter().getCount());
        assertEquals("Selina", text(added.getAdapter().getView(2, null, added), R.id.userNameText));
        // Save final sends the report and returns to the contract search. Each named recipient
        // then has one inbox entry, and the sender has three sent entries, one per recipient.
        send.findViewById(R.id.tvSaveFinal).performClick();
        assertEquals(SearchContractActivity.class.getName(), nextStarted(send).getComponent().getClassName());
        assertEquals(1, inbox("/api/inbox", "Karim"));
        assertEquals(1, inbox("/api/inbox", "Selina"));
        assertEquals(3, inbox("/api/sent", "Rahim"));
    }

    @Test
    public void searchListsOnlyTheChosenDivisionsDistricts() throws Exception {
        // An area list where division 2's id is the start of division 20's.
        JSONObject area = post("/api/area", "userName", "rahim", "ver", "");
        // A division with id 2 is appended so its id is a prefix of 20. Picking position 2 must
        // show no districts while position 1 shows one, which a prefix match on the division id
        // would break.
        area.getJSONArray("division").put(new JSONObject("{\"id\":2,\"eng_name\":\"Two\",\"ban_name\":\"\",\"bbscode\":\"2\"}"));
        CacheThis.writeObject(app, "area", area.toString());
        SearchUserActivity search = Robolectric.buildActivity(SearchUserActivity.class,
                new Intent(app, SearchUserActivity.class)).setup().get();
        Spinner district = search.findViewById(R.id.spDistrict);

        choose(search, R.id.arrowDivision, R.id.spDivision, 2);
        search.findViewById(R.id.arrowDistrict).performClick();
        assertEquals(0, district.getAdapter().getCount());
        choose(search, R.id.arrowDivision, R.id.spDivision, 1);
        search.findViewById(R.id.arrowDistrict).performClick();
        assertEquals(1, district.getAdapter().getCount());
    }

    @Test
    public void aUserPickedInTheListGoesBackToTheSearchAndOneAddedAfterAnEmptyFilterShowsOnce() {
        // All ids are string extras; with empty upazila and designation the list still loads one
        // user.
        Intent area = new Intent(app, UserListActivity.class).putExtra("divisionId", "20").putExtra("districtId", "15")
                .putExtra("upazilaId", "").putExtra("officeId", "2").putExtra("desiId", "");
        UserListActivity users = Robolectric.buildActivity(UserListActivity.class, area).setup().get();
        ListView rows = users.findViewById(R.id.listView);
        waitFor(() -> rows.getAdapter().getCount() == 1);
        // Tapping a row sets RESULT_OK and puts the chosen UserList in the "user" extra.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(users).getResultCode());
        assertEquals("Selina", ((UserList) shadowOf(users).getResultIntent().getSerializableExtra("user")).getFullName());

        UserListAdapter adapter = (UserListAdapter) rows.getAdapter();
        // After filtering with empty text, one added user must raise the count from 1 to 2, so the
        // user is counted once, not also through the filtered copy.
        InboxSentTest.filterWithEmptyText(adapter);
        adapter.addUser(new UserList());
        assertEquals(2, adapter.getCount());
    }

    @Test
    public void aUserFileEntryWithoutALoginNameKeepsTheAddressesInLineWithTheUsers() throws Exception {
        Robolectric.buildActivity(SearchContractActivity.class, login("rahim", "rahim123")).setup();
        waitFor(() -> !PersistentUser.getUserFileUrl(app).isEmpty());
        SendInspActivity send = Robolectric.buildActivity(SendInspActivity.class,
                new Intent(app, SendInspActivity.class).putExtra("inspectionId", "1")).setup().get();
        AutoCompleteTextView field = send.findViewById(R.id.edtSearchUser);
        waitFor(() -> field.getAdapter().getCount() == 3);

        // A later file: the guest's entry has no LoginName.
        File file = new File(app.getFilesDir(), "users.txt");
        // The first entry has no LoginName. Assigning downloadedFile and calling getAllData
        // reloads the offered addresses from this file.
        Files.writeString(file.toPath(), "[{\"Email\":\"guest@mail.example\",\"Name\":\"Guest\"},"
                + "{\"Email\":\"tanvir@lged.example\",\"LoginName\":\"tanvir\",\"Name\":\"Tanvir\","
                + "\"OfficeTypeId\":\"2\",\"DesignationId\":\"2\"}]");
        send.downloadedFile = file;
        send.getAllData();
        // Both addresses are picked in turn, and the added list must show the names in that order,
        // so the entry with no login name did not shift addresses against names.
        for (String address : new String[]{"guest@mail.example", "tanvir@lged.example"}) {
            TextView picked = new TextView(send);
            picked.setText(address);
            field.getOnItemClickListener().onItemClick(null, picked, 0, 0);
        }
        ListView added = send.findViewById(R.id.listView);
        assertEquals("Guest", text(added.getAdapter().getView(0, null, added), R.id.userNameText));
        assertEquals("Tanvir", text(added.getAdapter().getView(1, null, added), R.id.userNameText));
    }

    /** Downloads with the user-file downloader and returns the path its callback reports. */
    private static String downloadUserFile(String url) {
        // The one-element array lets the lambda store the callback's path: null means the callback
        // has not run yet, and a failed download reports "".
        String[] path = {null};
        DownloadTextFile.Instance().Downloadfilefromserver(url, "user_list.txt", (code, p) -> path[0] = p);
        waitFor(() -> path[0] != null);
        return path[0];
    }

    @Test
    public void aFailedUserFileDownloadReportsNoFileAndServerTimesAreReadAsUtc() {
        // Before the login has stored the user file's address, the screen downloads from ""
        Intent report = new Intent(app, SendInspActivity.class).putExtra("inspectionId", "1").putExtra("schemetitle", "S");
        // With no login the screen downloads from an empty address; the test waits for its dialog
        // to close before running the direct download.
        Robolectric.buildActivity(SendInspActivity.class, report).setup();
        waitForLatestDialogToClose();
        assertEquals("", downloadUserFile(server.baseUrl() + "/files/no-such-list.txt"));

        TimeZone zone = TimeZone.getDefault();
        // The default zone is moved off UTC, so reading the Z time as local time would be off by
        // the zone's offset; it is restored in finally for later tests.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Dhaka"));
        try {
            ZonedDateTime threeHoursAgo = ZonedDateTime.now(ZoneOffset.UTC).minusHours(3);
            // H:m:s writes single-digit fields without a leading zero, such as 9:5:3, so the
            // parser must accept them; the result must be exactly three hours ago.
            String utc = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'H:m:s'Z'").format(threeHoursAgo);
            assertEquals("3 hours ago", DownloadTextFile.getTimeAgo(utc));
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
