/*
 * Checks the profile screen and changing the password against the test server. The profile fills
 * its fields from the server and forwards a shop awaiting approval to the approval screen. fill
 * types the three password fields and taps the button. The validation test calls it again and
 * again, each time making the first failing check move one field further. A correct change must
 * finish the screen and clear the logged-in flag, after which the new password logs in to the
 * dashboard.
 */
package com.fendeno.emilocker.retailer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.widget.TextView;

import com.fendeno.emilocker.retailer.ui.activities.ChangePasswordActivity;
import com.fendeno.emilocker.retailer.ui.activities.ProfileActivity;

import org.junit.Test;

import java.util.List;
import java.util.Map;
import org.robolectric.shadows.ShadowToast;

import preferences.PrefsHelper;

/** The profile and changing the password. */
public class ProfileAndPasswordTest extends AppTest {

    /**
     * Only the text is overwritten, so an error left on a field by an earlier call stays there
     * until it is cleared, as is done before the strength check below.
     */
    private static void fill(ChangePasswordActivity screen, String current, String fresh, String confirm) {
        type(screen, R.id.edtCurrentPassword, current);
        type(screen, R.id.edtNewPassword, fresh);
        type(screen, R.id.edtConfirmPassword, confirm);
        click(screen, R.id.txtChangePassword);
    }

    @Test
    public void profileShowsTheShopAndLinksToChangePassword() {
        logIn(MOBILE, PASSWORD);
        ProfileActivity profile = start(ProfileActivity.class);
        // The shop name is empty until the server reply is shown, so a non-empty value marks the
        // profile as loaded.
        await(() -> !text(profile, R.id.edtShopName).isEmpty());
        assertEquals("Amit Sharma", text(profile, R.id.edtRetailerName));
        assertEquals("amit.sharma@example.in", text(profile, R.id.edtEmailId));
        assertEquals(MOBILE, text(profile, R.id.edtMobileNumber));
        assertFalse(text(profile, R.id.edtAddress).isEmpty());
        assertEquals(profile.getString(R.string.personal_details), profile.getSupportActionBar().getTitle());
        click(profile, R.id.txtChangePassword);
        assertEquals("ChangePasswordActivity", nextClass(profile));
    }

    @Test
    public void profileOfAWaitingShopLeadsToTheApprovalScreen() {
        logIn("9123456780", "Wait@123");
        ProfileActivity profile = start(ProfileActivity.class);
        await(profile::isFinishing);
        assertEquals("ApprovalPendingActivity", nextClass(profile));
        assertEquals(true, PrefsHelper.getBoolean(prefs(), PrefsHelper.KEY_APPROVAL_PENDING));
    }

    @Test
    public void anErrorOrAnUnknownCodeLetsGoOfTheLoader() throws Exception {
        logIn(MOBILE, PASSWORD);
        ChangePasswordActivity screen = start(ChangePasswordActivity.class);
        // The profile is started under an empty answer and under UNKNOWN_CODE, only to see its
        // loader end each time.
        for (Map<String, String> answer : List.of(Map.<String, String>of(), Map.of("", UNKNOWN_CODE))) {
            serve(answer);
            start(ProfileActivity.class);
            await(() -> !loading());
        }
        // Under an empty answer, a valid change must end in an "Internal Server Error" alert, with
        // the screen left open.
        serve(Map.of());
        fill(screen, PASSWORD, "New@1234", "New@1234");
        await(() -> !loading() && alertMessage().equals("Internal Server Error"));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void changePasswordChecksInOrder() {
        logIn(MOBILE, PASSWORD);
        ChangePasswordActivity screen = start(ChangePasswordActivity.class);
        // All empty fails first on the current password; each later call fixes one more field, so
        // the error moves to the next field.
        fill(screen, "", "", "");
        assertEquals(screen.getString(R.string.old_password_not_match_error), error(screen, R.id.edtCurrentPassword));
        fill(screen, PASSWORD, "", "");
        assertEquals(screen.getString(R.string.empty_password_error), error(screen, R.id.edtNewPassword));
        fill(screen, PASSWORD, "New@1234", "");
        assertEquals(screen.getString(R.string.confirm_password_empty_error), error(screen, R.id.edtConfirmPassword));
        fill(screen, PASSWORD, "New@1234", "New@4321");
        assertEquals(screen.getString(R.string.password_confirm_not_match_error), error(screen, R.id.edtConfirmPassword));
        ((TextView) screen.findViewById(R.id.edtNewPassword)).setError(null);
        // A lowercase-only password passes the length and match checks but fails the strength
        // rule, so no step here gets as far as starting a screen.
        fill(screen, PASSWORD, "new@1234", "new@1234");
        assertEquals("A minimum 8 characters password contains a combination of uppercase and lowercase letter and number.",
                error(screen, R.id.edtNewPassword));
        assertNull(next(screen));
    }

    @Test
    public void wrongCurrentPasswordIsRefusedAndAGoodChangeLogsOut() {
        logIn(MOBILE, PASSWORD);
        ChangePasswordActivity screen = start(ChangePasswordActivity.class);
        // A wrong current password is refused with an alert and the screen stays open for the
        // second try.
        fill(screen, "Wrong@123", "New@1234", "New@1234");
        await(() -> alertMessage().equals("Current password is wrong"));
        fill(screen, PASSWORD, "New@1234", "New@1234");
        await(screen::isFinishing);
        assertEquals("Login with new password!", ShadowToast.getTextOfLatestToast());
        assertEquals("LoginActivity", nextClass(screen));
        assertFalse(PrefsHelper.getBoolean(prefs(), PrefsHelper.KEY_LOGGED_IN));
        // Logging in with the new password reaches the dashboard, which shows the server took the
        // change.
        assertEquals("DashboardActivity", screen(logIn(MOBILE, "New@1234")));
    }
}
