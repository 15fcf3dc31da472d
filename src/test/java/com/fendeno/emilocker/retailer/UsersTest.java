/*
 * Logs in against the local API and opens AllUsersActivity with a type extra. It then reads the
 * list back row by row to check titles, filtering, search and empty states, and follows a row into
 * UserDetailsActivity. open waits until a load has ended, either with an adapter or with the
 * no-users text. names turns the rows into one semicolon-terminated string that the assertions
 * compare whole. Some tests swap the server's answers with serve and call fetchUsers again on the
 * same screen, to see how each answer replaces what was shown.
 */
package com.fendeno.emilocker.retailer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fendeno.emilocker.retailer.data.models.AllUserModel;
import com.fendeno.emilocker.retailer.ui.activities.AllUsersActivity;
import com.fendeno.emilocker.retailer.ui.activities.UserDetailsActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.time.Duration;
import java.util.List;
import java.util.Map;

/** The users lists, their search and rows, and a user's details. */
public class UsersTest extends AppTest {

    private static AllUsersActivity open(String type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AllUsersActivity.class).putExtra("type", type);
        AllUsersActivity users = start(AllUsersActivity.class, intent);
        RecyclerView list = users.findViewById(R.id.recycleAllActivity);
        // A load ends either with an adapter set on the list or with the no-users text shown, so
        // the wait accepts both. Waiting only for the adapter would never be satisfied for an
        // empty list.
        await(() -> list.getAdapter() != null || users.findViewById(R.id.txtNoUser).getVisibility() == View.VISIBLE);
        return users;
    }

    /**
     * Every name is followed by ';', so two users give "A;B;" and no users give an empty string.
     * Splitting on ';' then counts the rows.
     */
    private static String names(AllUsersActivity users) {
        RecyclerView list = users.findViewById(R.id.recycleAllActivity);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.append(text(row(list, i), R.id.txtUserName)).append(';');
        }
        return names.toString();
    }

    @Test
    public void eachTypeListsItsUsers() {
        logIn(MOBILE, PASSWORD);
        AllUsersActivity all = open("All");
        assertEquals("All Users", all.getSupportActionBar().getTitle());
        // Lock and Unlock each keep a subset of the All list in its order. The fifth user is in
        // neither, and is the row that shows the blocked button in the next test.
        assertEquals("Ravi Kumar;Priya Verma;Suresh Yadav;Neha Gupta;Manoj Singh;", names(all));
        AllUsersActivity lock = open("Lock");
        assertEquals("Lock Users", lock.getSupportActionBar().getTitle());
        assertEquals("Ravi Kumar;Suresh Yadav;", names(lock));
        assertEquals("Priya Verma;Neha Gupta;", names(open("Unlock")));
    }

    @Test
    public void rowsShowTheUserAndOneStateButton() {
        logIn(MOBILE, PASSWORD);
        RecyclerView list = open("All").findViewById(R.id.recycleAllActivity);
        View locked = row(list, 0);
        // Each field comes with its label in front, and the date is written as day, full month
        // name and year.
        assertEquals("Mobile Number: 9812345670", text(locked, R.id.txtMobileNumber));
        assertEquals("IMEI 1: 356938035643809", text(locked, R.id.txtImeiNumber));
        assertEquals("Model: Samsung Galaxy A14", text(locked, R.id.txtModel));
        assertEquals("Added Date: 10 January 2024", text(locked, R.id.txtAddedDate));
        // Each pair is a row index and the one button that row must show: row 0 locked, row 1
        // enabled, row 4 blocked. The other two buttons must be GONE, not just INVISIBLE.
        int[][] shown = {{0, R.id.btnLocked}, {1, R.id.btnEnabled}, {4, R.id.btnBlocked}};
        for (int[] expected : shown) {
            View item = row(list, expected[0]);
            for (int button : new int[]{R.id.btnLocked, R.id.btnEnabled, R.id.btnBlocked}) {
                assertEquals(button == expected[1] ? View.VISIBLE : View.GONE, item.findViewById(button).getVisibility());
            }
        }
    }

    @Test
    public void searchMatchesImeiWhenItHoldsADigitElseTheName() {
        logIn(MOBILE, PASSWORD);
        AllUsersActivity all = open("All");
        TextView search = all.findViewById(R.id.etdSearchBar);
        // Upper-case "RAVI" still finds Ravi Kumar, so name matching ignores case. Each check
        // waits, because the list does not narrow within setText.
        search.setText("RAVI");
        await(() -> names(all).equals("Ravi Kumar;"));
        // "3539" holds digits, so it is matched against IMEIs. It begins Suresh Yadav's
        // 353918102938475, and the list narrows to him alone.
        search.setText("3539");
        await(() -> names(all).equals("Suresh Yadav;"));
        // "a1" holds a digit, so it is matched only against IMEIs, which hold no letters. Names
        // containing an "a" are not matched, and the list ends up empty.
        search.setText("a1");
        await(() -> names(all).isEmpty());
        // Clearing the query brings back all five rows.
        search.setText("");
        await(() -> names(all).split(";").length == 5);
    }

    @Test
    public void emptyListShowsTheServerMessage() throws Exception {
        // approve makes this shop active, since /api/users answers 403 for a shop that is not. Its
        // Lock list is empty, so the server replies with its 406 message, and the screen shows
        // that message in place of the list.
        approve("9123456780");
        logIn("9123456780", "Wait@123");
        AllUsersActivity lock = open("Lock");
        assertEquals("No users found", text(lock, R.id.txtNoUser));
        assertEquals(View.GONE, lock.findViewById(R.id.recycleAllActivity).getVisibility());
        // Typing a search with no list loaded has nothing to filter; the test only needs this not
        // to throw.
        type(lock, R.id.etdSearchBar, "a");
    }

    @Test
    public void aListAfterAMessageAnswerOrNoneShowsWhatCame() throws Exception {
        logIn(MOBILE, PASSWORD);
        // The first load gets the 406 no-users answer, so the screen starts in its empty state.
        serve(Map.of("", "{\"code\":406,\"message\":\"No users found\"}"));
        AllUsersActivity all = open("All");
        RecyclerView list = all.findViewById(R.id.recycleAllActivity);
        // Changing the answer and fetching again on the same screen must swap the message back out
        // for the list.
        serve(Map.of("", ODD_USERS));
        all.fetchUsers();
        await(() -> list.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, all.findViewById(R.id.txtNoUser).getVisibility());
        // This answer's first row shows its added date as 10/01/2024, not the long form the seeded
        // list gets.
        assertEquals("Added Date: 10/01/2024", text(row(list, 0), R.id.txtAddedDate));
        Map<String, String> noList = Map.of("", "{\"code\":200}");
        // The loop serves two answers of code 200 with no data array, then an empty answer map.
        // After each one the test waits only for loading to end. At the end the list holds no
        // rows, rather than keeping the earlier ones.
        for (Map<String, String> answer : List.of(noList, noList, Map.<String, String>of())) {
            serve(answer);
            all.fetchUsers();
            await(() -> !loading());
        }
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void tappingAUserOpensTheirDetails() {
        logIn(MOBILE, PASSWORD);
        AllUsersActivity lock = open("Lock");
        RecyclerView list = lock.findViewById(R.id.recycleAllActivity);
        // Idling 100 ms lets the RecyclerView lay out its children, since getChildAt reads
        // laid-out views, not the adapter.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Child 1 of the Lock list is Suresh Yadav, the second name there.
        list.getChildAt(1).findViewById(R.id.rltUser).performClick();
        Intent intent = next(lock);
        // The id travels as a string extra and the whole row model as a Serializable extra, and
        // the details screen is started with that same intent.
        assertEquals("103", intent.getStringExtra("userId"));
        assertEquals("Suresh Yadav", ((AllUserModel) intent.getSerializableExtra("userData")).getName());

        UserDetailsActivity details = start(UserDetailsActivity.class, intent);
        assertEquals("Suresh Yadav", details.getSupportActionBar().getTitle());
        assertEquals("353918102938475", text(details, R.id.txtImeiNumber));
        assertEquals("Vivo Y22", text(details, R.id.txtModel));
        assertEquals(details.getString(R.string.state_locked), text(details, R.id.txtState));
        // A home item selected from the action bar finishes the details screen.
        details.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(details.isFinishing());
    }
}
