/*
 * Checks the licence history, sold devices and notification screens, each of which fills a
 * RecyclerView once its data arrives. loaded waits until the adapter is set, and the rows are then
 * read through the shared row and text helpers. Pull-to-refresh is mimicked by switching the
 * spinner on, calling the screen's reload method and waiting for the spinner to go off. Several
 * kinds of served answer, ODD_USERS among them, must still let every screen end its loader. Reused
 * rows must show an oddly formed date unchanged and keep no stale text for a user without a name.
 */
package com.fendeno.emilocker.retailer;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fendeno.emilocker.retailer.ui.activities.LicenseHistoryActivity;
import com.fendeno.emilocker.retailer.ui.activities.NotificationActivity;
import com.fendeno.emilocker.retailer.ui.activities.SoldDeviceActivity;

import org.junit.Test;

import java.util.List;
import java.util.Map;

/** The lists of licence history, sold devices and notifications. */
public class ListsTest extends AppTest {

    /**
     * A non-null adapter marks the list as ready; until data arrives the adapter is not set.
     */
    private static RecyclerView loaded(android.app.Activity activity, int id) {
        RecyclerView list = activity.findViewById(id);
        await(() -> list.getAdapter() != null);
        return list;
    }

    @Test
    public void licenceHistoryListsUsersWithUsedAndAvailableKeys() {
        logIn(MOBILE, PASSWORD);
        LicenseHistoryActivity history = start(LicenseHistoryActivity.class);
        RecyclerView list = loaded(history, R.id.recLicenseHistory);
        // The counters are filled apart from the list, so the test waits for the available count
        // before reading the used one.
        await(() -> text(history, R.id.txtAvailableKeys).equals("5"));
        assertEquals("5", text(history, R.id.txtUsedKeys));
        View first = row(list, 0);
        assertEquals("User Name: Ravi Kumar", text(first, R.id.txtUserName));
        assertEquals("Samsung Galaxy A14", text(first, R.id.txtDeviceName));
        assertEquals("Added Date: 10 January 2024, Wednesday,11:20 AM", text(first, R.id.txtAddedDate));
    }

    @Test
    public void soldDevicesShowEachDevice() {
        logIn(MOBILE, PASSWORD);
        SoldDeviceActivity sold = start(SoldDeviceActivity.class);
        RecyclerView list = loaded(sold, R.id.recSoldDevices);
        SwipeRefreshLayout refresh = sold.findViewById(R.id.swipeRefreshLayout);
        // Switching the spinner on and calling loadDevices mimics a swipe; the wait ends once the
        // reload turns the spinner off.
        refresh.setRefreshing(true);
        sold.loadDevices();
        await(() -> !refresh.isRefreshing());
        // Five devices must remain after the reload, so reloading does not add rows twice.
        assertEquals(5, list.getAdapter().getItemCount());
        View first = row(list, 0);
        assertEquals("Samsung Galaxy A14", text(first, R.id.txtModel));
        assertEquals("356938035643809", text(first, R.id.txtImeiNumber1));
        assertEquals("12 Months", text(first, R.id.txtEmiDuration));
        assertEquals("10 January 2024", text(first, R.id.txtAddedDate));
        assertEquals("02 March 2024", text(first, R.id.txtLastConnectedDate));
        // The buttons follow each device's state: row 0 shows locked, row 4 shows blocked with
        // locked hidden, and row 1 shows enabled.
        assertEquals(View.VISIBLE, first.findViewById(R.id.btnLocked).getVisibility());
        View deleted = row(list, 4);
        assertEquals(View.VISIBLE, deleted.findViewById(R.id.btnBlocked).getVisibility());
        assertEquals(View.GONE, deleted.findViewById(R.id.btnLocked).getVisibility());
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.btnEnabled).getVisibility());
    }

    @Test
    public void notificationsListTheShopsUsers() {
        logIn(MOBILE, PASSWORD);
        NotificationActivity notifications = start(NotificationActivity.class);
        RecyclerView list = loaded(notifications, R.id.recNotification);
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals("User Name: Priya Verma", text(row(list, 1), R.id.txtUserName));
        SwipeRefreshLayout refresh = notifications.findViewById(R.id.swipeRefreshLayout);
        // The same spinner-then-reload step as for sold devices, through updateView.
        refresh.setRefreshing(true);
        notifications.updateView();
        await(() -> !refresh.isRefreshing());
    }

    @Test
    public void listsLetGoOfTheLoaderOnAnErrorOrAnUnknownCode() throws Exception {
        logIn(MOBILE, PASSWORD);
        // Five answers in turn: an empty map, UNKNOWN_CODE, a users reply holding only code 200,
        // ODD_USERS, and ODD_USERS together with UNKNOWN_CODE. Under each one every screen is
        // started and must end its loader.
        List<Map<String, String>> answers = List.of(Map.of(), Map.of("", UNKNOWN_CODE), Map.of("/api/users", "{\"code\":200}"),
                Map.of("/api/users", ODD_USERS), Map.of("/api/users", ODD_USERS, "", UNKNOWN_CODE));
        for (Map<String, String> answer : answers) {
            serve(answer);
            for (Class<? extends Activity> screen : List.of(LicenseHistoryActivity.class, NotificationActivity.class,
                    SoldDeviceActivity.class)) {
                start(screen);
                await(() -> !loading());
            }
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void rowsShowADateInAnotherFormAsItCameAndNothingStaleForAUserWithoutName() throws Exception {
        logIn(MOBILE, PASSWORD);
        serve(Map.of("", ODD_USERS));
        RecyclerView notifications = loaded(start(NotificationActivity.class), R.id.recNotification);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = notifications.getAdapter();
        // The holder is created and bound by hand so that one view can be bound to two positions
        // in turn, which shows whether values from row 0 linger once row 1 is bound.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(notifications, 0);
        adapter.onBindViewHolder(holder, 0);
        // With ODD_USERS the date does not come in the usual form, so the row prints it as
        // received after the label instead of the long form seen in the licence test.
        assertEquals("Added Date: 10/01/2024", text(holder.itemView, R.id.txtAddedDate));
        adapter.onBindViewHolder(holder, 1);
        // Joining the two texts makes one check that both name and device are empty after
        // rebinding to the user without a name.
        assertEquals("", text(holder.itemView, R.id.txtUserName) + text(holder.itemView, R.id.txtDeviceName));
        RecyclerView history = loaded(start(LicenseHistoryActivity.class), R.id.recLicenseHistory);
        assertEquals("Added Date: 10/01/2024", text(row(history, 0), R.id.txtAddedDate));
        RecyclerView sold = loaded(start(SoldDeviceActivity.class), R.id.recSoldDevices);
        assertEquals("10/01/2024", text(row(sold, 0), R.id.txtLastConnectedDate));
    }
}
