/*
 * Provides two exits from the current screen. handle marks approval as pending in the shared
 * preferences and moves to the approval screen, while logout wipes the whole preferences file and
 * restarts at Login. Both finish the calling activity after starting the next one.
 */
package utils;

import android.app.Activity;
import android.content.Intent;

import com.fendeno.emilocker.retailer.ui.activities.ApprovalPendingActivity;
import com.fendeno.emilocker.retailer.ui.activities.LoginActivity;

import preferences.PrefsHelper;

/**
 * Where a blocked or logged-out retailer goes.
 */
public class AccountBlockedHandler {

    /**
     * For an answer 403: the shop waits for approval, so the approval screen replaces this one.
     */
    public static void handle(Activity activity) {
        PrefsHelper.putBoolean(PrefsHelper.getPrefs(activity), PrefsHelper.KEY_APPROVAL_PENDING, true);
        activity.startActivity(new Intent(activity, ApprovalPendingActivity.class));
        activity.finish();
    }

    /**
     * Clears the session and opens Login with the back stack cleared.
     */
    public static void logout(Activity activity) {
        PrefsHelper.clearAll(activity);
        Intent intent = new Intent(activity, LoginActivity.class);
        // CLEAR_TASK together with NEW_TASK drops every activity below Login, so the back button
        // cannot return to a logged-in screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }
}
