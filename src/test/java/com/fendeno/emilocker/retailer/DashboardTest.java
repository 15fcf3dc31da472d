/*
 * Checks the dashboard after a login: the welcome text, drawer header and four counters must come
 * from the session and the server. A refresh must rewrite a counter changed by hand, and error
 * answers must still release the loader and the refresh spinner. The card, arrow, toolbar and
 * drawer tests click each entry and read the next started intent, comparing its screen name and
 * its "type" extra. Logout, a stale login token and a shop awaiting approval each finish the
 * dashboard and open another screen, and each updates the stored session flags.
 */
package com.fendeno.emilocker.retailer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fendeno.emilocker.retailer.ui.activities.DashboardActivity;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;

import java.util.List;
import java.util.Map;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import preferences.PrefsHelper;

/** The dashboard's counters and navigation, logging out, 401 and 403. */
public class DashboardTest extends AppTest {

    @Test
    public void countersAndHeaderComeFromTheSessionAndTheServer() {
        DashboardActivity dashboard = logInToDashboard();
        assertEquals("Welcome Amit Sharma", text(dashboard, R.id.txtWelcome));
        NavigationView navigation = dashboard.findViewById(R.id.navigationView);
        assertEquals("Amit Sharma", ((TextView) navigation.getHeaderView(0).findViewById(R.id.navUserName)).getText().toString());
        assertEquals(MOBILE, ((TextView) navigation.getHeaderView(0).findViewById(R.id.navMobile)).getText().toString());
        assertEquals("2", text(dashboard, R.id.txtLockUsers));
        assertEquals("2", text(dashboard, R.id.txtUnlockUsers));
        assertEquals("5", text(dashboard, R.id.txtUsedKeys));
        assertEquals("5", text(dashboard, R.id.txtAvailableKeys));

        SwipeRefreshLayout refresh = dashboard.findViewById(R.id.refreshLayout);
        // Overwriting the lock counter with "0" shows whether refreshData really reloads it: only
        // a fresh server answer can put "2" back.
        type(dashboard, R.id.txtLockUsers, "0");
        // The spinner is switched on by hand so the wait below can tell when refreshData has
        // finished and turned it off.
        refresh.setRefreshing(true);
        dashboard.refreshData();
        await(() -> !refresh.isRefreshing());
        assertEquals("2", text(dashboard, R.id.txtLockUsers));
    }

    @Test
    public void anErrorOrAnUnknownCodeLetsGoOfTheLoaderAndTheSpinner() throws Exception {
        DashboardActivity dashboard = logInToDashboard();
        SwipeRefreshLayout refresh = dashboard.findViewById(R.id.refreshLayout);
        // Two answers in turn, an empty map and UNKNOWN_CODE; after each one the loader and the
        // spinner must both end, and the counter still reads "2" afterwards.
        for (Map<String, String> answer : List.of(Map.<String, String>of(), Map.of("", UNKNOWN_CODE))) {
            serve(answer);
            refresh.setRefreshing(true);
            dashboard.refreshData();
            await(() -> !loading() && !refresh.isRefreshing());
        }
        assertEquals("2", text(dashboard, R.id.txtLockUsers));
    }

    @Test
    public void cardsAndArrowsOpenTheirScreens() {
        DashboardActivity dashboard = logInToDashboard();
        // Each row holds the view to click, the expected screen and the expected "type" extra,
        // with null meaning no such extra. The three rows that open AllUsersActivity differ only
        // in that extra.
        Object[][] targets = {
                {R.id.cardAllUsers, "AllUsersActivity", "All"}, {R.id.lnrLockUsers, "AllUsersActivity", "Lock"},
                {R.id.lnrUnlockUser, "AllUsersActivity", "Unlock"}, {R.id.cardEnrollDevice, "EnrollDeviceActivity", null},
                {R.id.cardSoldDevices, "SoldDeviceActivity", null}, {R.id.cardLicenseHistory, "LicenseHistoryActivity", null},
                {R.id.lnrUsedKeys, "LicenseHistoryActivity", null},
        };
        for (Object[] target : targets) {
            click(dashboard, (Integer) target[0]);
            Intent intent = next(dashboard);
            assertEquals(target[1], screen(intent));
            assertEquals(target[2], intent.getStringExtra("type"));
        }
        // The EMI transaction card starts no screen and only shows a toast.
        click(dashboard, R.id.cardEMITransaction);
        assertEquals("Coming soon", ShadowToast.getTextOfLatestToast());
        click(dashboard, R.id.cardSupport);
        assertEquals("tel:5550123456", next(dashboard).getData().toString());

        Toolbar toolbar = dashboard.findViewById(R.id.toolbar);
        // performIdentifierAction fires the toolbar item as if it were tapped, and the
        // notification and profile items each start their screen.
        toolbar.getMenu().performIdentifierAction(R.id.notification_count, 0);
        assertEquals("NotificationActivity", nextClass(dashboard));
        toolbar.getMenu().performIdentifierAction(R.id.profile, 0);
        assertEquals("ProfileActivity", nextClass(dashboard));

        // A single back press only shows the back toast and keeps the dashboard open.
        dashboard.onBackPressed();
        assertEquals(dashboard.getString(R.string.back), ShadowToast.getTextOfLatestToast());
        assertFalse(dashboard.isFinishing());
    }

    @Test
    public void drawerItemsOpenTheirScreensAndLogOut() {
        DashboardActivity dashboard = logInToDashboard();
        NavigationView navigation = dashboard.findViewById(R.id.navigationView);
        Object[][] items = {{R.id.itemProfile, "ProfileActivity"}, {R.id.itemAboutUs, "AppInformationActivity"},
                {R.id.itemChangePassword, "ChangePasswordActivity"}};
        for (Object[] item : items) {
            // Drawer items are handled by calling onNavigationItemSelected directly with the menu
            // item, and each call must start the listed screen.
            dashboard.onNavigationItemSelected(navigation.getMenu().findItem((Integer) item[0]));
            assertEquals(item[1], nextClass(dashboard));
        }
        dashboard.onNavigationItemSelected(navigation.getMenu().findItem(R.id.itemSupport));
        assertEquals(Intent.ACTION_DIAL, next(dashboard).getAction());
        dashboard.onNavigationItemSelected(navigation.getMenu().findItem(R.id.itemChangeLanguage));
        // The language item opens a dialog whose Hindi option is shown.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.txtHindi).isShown());

        MenuItem logout = navigation.getMenu().findItem(R.id.itemLogout);
        // Logout finishes the dashboard, opens login, and leaves the logged-in flag false and the
        // token empty.
        dashboard.onNavigationItemSelected(logout);
        assertEquals("LoginActivity", nextClass(dashboard));
        assertTrue(dashboard.isFinishing());
        assertFalse(PrefsHelper.getBoolean(prefs(), PrefsHelper.KEY_LOGGED_IN));
        assertEquals("", PrefsHelper.getString(prefs(), PrefsHelper.KEY_TOKEN));
    }

    @Test
    public void expiredSessionEndsAtLogin() {
        logIn(MOBILE, PASSWORD);
        // Replacing the login token with "stale" must end the session on the next load. The
        // dashboard then shows session_expired, clears the logged-in flag and opens login with
        // FLAG_ACTIVITY_CLEAR_TASK.
        PrefsHelper.putString(prefs(), PrefsHelper.KEY_LOGIN_TOKEN, "stale");
        DashboardActivity dashboard = start(DashboardActivity.class);
        await(dashboard::isFinishing);
        assertEquals(dashboard.getString(R.string.session_expired), ShadowToast.getTextOfLatestToast());
        Intent login = next(dashboard);
        assertEquals("LoginActivity", screen(login));
        // The mask test passes whatever other flags the intent also carries.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertFalse(PrefsHelper.getBoolean(prefs(), PrefsHelper.KEY_LOGGED_IN));
    }

    @Test
    public void waitingShopIsSentToTheApprovalScreen() {
        // This is the account that ApprovalTest has to approve, so here the dashboard must forward
        // to the approval screen and set the pending flag.
        logIn("9123456780", "Wait@123");
        DashboardActivity dashboard = start(DashboardActivity.class);
        await(dashboard::isFinishing);
        assertEquals("ApprovalPendingActivity", nextClass(dashboard));
        assertTrue(PrefsHelper.getBoolean(prefs(), PrefsHelper.KEY_APPROVAL_PENDING));
    }
}
