/*
 * Static helpers that screens call around requests: a LoadingDialog to show while a request runs,
 * an AlertDialog with the message and an OK button for failures, and for a 401 a toast followed by
 * the logout in AccountBlockedHandler.
 */
package utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

import com.fendeno.emilocker.retailer.R;

import dialogs.LoadingDialog;

/**
 * The dialogs the screens share: loading, a message with OK, and the end of an expired session.
 */
public class AppDialogs {

    public static LoadingDialog createLoadingDialog(Context context, String message) {
        return new LoadingDialog(context, message);
    }

    public static void showMessage(Activity activity, String message) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> dialog.dismiss())
                .show();
    }

    /**
     * For an answer 401: tells the user the session expired, clears it and opens Login.
     */
    public static void handleUnauthorized(Activity activity) {
        // The toast is shown first, and a toast stays up after the activity finishes, so the user
        // still sees it on Login.
        Toast.makeText(activity, R.string.session_expired, Toast.LENGTH_LONG).show();
        AccountBlockedHandler.logout(activity);
    }
}
