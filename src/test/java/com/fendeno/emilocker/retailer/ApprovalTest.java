/*
 * Drives the approval-pending screen, the about screen and a lost connection through Robolectric,
 * using AppTest's helpers to log in, approve an account and wait for asynchronous work. The
 * approval test depends on lifecycle order: the screen must stay open while paused, even after the
 * server approves the shop. It may leave for the dashboard only once resumed, and the pending flag
 * in the preferences must then be cleared. The network test removes the active network from the
 * shadowed ConnectivityManager and sends the connectivity broadcast, then reads the latest toast.
 */
package com.fendeno.emilocker.retailer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.fendeno.emilocker.retailer.ui.activities.AppInformationActivity;
import com.fendeno.emilocker.retailer.ui.activities.ApprovalPendingActivity;
import com.fendeno.emilocker.retailer.ui.activities.LoginActivity;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import preferences.PrefsHelper;

/** The approval screen, the about screen and a lost connection. */
public class ApprovalTest extends AppTest {

    /**
     * Hands await a condition that turns true only once 300 ms of wall-clock time have passed, so
     * timed work in the open screen gets a chance to run meanwhile.
     */
    private static void waitAWhile() {
        long end = System.currentTimeMillis() + 300;
        await(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void waitingShopReachesTheDashboardOnceApprovedWhileShown() throws Exception {
        logIn("9123456780", "Wait@123");
        // Marks the session as waiting so the screen starts in that state; the end of the test
        // checks that the flag is cleared again.
        PrefsHelper.putBoolean(prefs(), PrefsHelper.KEY_APPROVAL_PENDING, true);
        ActivityController<ApprovalPendingActivity> controller = Robolectric.buildActivity(ApprovalPendingActivity.class).setup();
        ApprovalPendingActivity approval = controller.get();
        assertEquals("Approval Pending", approval.getSupportActionBar().getTitle());
        // The shop is not yet approved, so after the wait the screen must still be open.
        waitAWhile();
        assertFalse(approval.isFinishing());
        // Pausing before approving shows that a screen in the background does not react: after the
        // approval and a further wait it is still open.
        controller.pause();
        approve("9123456780");
        waitAWhile();
        assertFalse(approval.isFinishing());
        // Only after resume does the screen notice the approval and move on to the dashboard.
        controller.resume();
        await(approval::isFinishing);
        assertEquals("DashboardActivity", nextClass(approval));
        assertFalse(PrefsHelper.getBoolean(prefs(), PrefsHelper.KEY_APPROVAL_PENDING));
    }

    @Test
    public void approvalScreenIconsAndLogout() {
        logIn("9123456780", "Wait@123");
        ApprovalPendingActivity approval = start(ApprovalPendingActivity.class);
        // The language icon must leave a bottom sheet dialog showing; the support icon starts a
        // dial intent for the number checked below.
        click(approval, R.id.imglanguage);
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof BottomSheetDialog && d.isShowing()));
        click(approval, R.id.imgSupport);
        assertEquals("tel:5550100123", next(approval).getData().toString());
        click(approval, R.id.btnLogout);
        assertEquals("LoginActivity", nextClass(approval));
        assertTrue(approval.isFinishing());
        // Logging out leaves the stored token as an empty string.
        assertEquals("", PrefsHelper.getString(prefs(), PrefsHelper.KEY_TOKEN));
    }

    @Test
    public void aboutScreenHasItsTitle() {
        AppInformationActivity about = start(AppInformationActivity.class);
        assertEquals(about.getString(R.string.about_us), about.getSupportActionBar().getTitle());
    }

    @Test
    public void losingTheNetworkIsToldOnAVisibleScreen() {
        start(LoginActivity.class);
        Context app = RuntimeEnvironment.getApplication();
        // A null active network followed by the CONNECTIVITY_ACTION broadcast mimics a lost
        // connection while the login screen is visible.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The condition is already true, so this call only gives await its usual step before the
        // toast is read.
        await(() -> true);
        assertEquals(app.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
    }
}
