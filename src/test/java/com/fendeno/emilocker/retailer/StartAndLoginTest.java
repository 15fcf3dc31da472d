/*
 * Drives the splash, login and language screens under Robolectric through AppTest's helpers. It
 * moves the main looper's clock forward to fire delayed work, and it reads the next started
 * activity's intent rather than leaving the screen. Stored preferences decide where the splash
 * goes. Login requests go to the local API, and the assertions repeat its answers: the stored
 * retailer fields and the failure messages. Within a test, preferences are written before a screen
 * starts, and each field is corrected before the next login click so that the following check is
 * reached.
 */
package com.fendeno.emilocker.retailer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.fendeno.emilocker.retailer.ui.activities.LoginActivity;
import com.fendeno.emilocker.retailer.ui.activities.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import preferences.PrefsHelper;

/** The start, logging in and the language choice. */
public class StartAndLoginTest extends AppTest {

    @Test
    public void splashShowsVersionThenLoginWithoutSession() {
        SplashActivity splash = start(SplashActivity.class);
        assertEquals("Local Version 2.0.16", text(splash, R.id.txtVersion));
        // Idling 2900 ms and then 100 ms more brackets the splash delay. Nothing has started at
        // 2900 ms, and login has started at 3000 ms, so the delay lies between the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(next(splash));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("LoginActivity", nextClass(splash));
        // Handing over to login also finishes the splash.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashOpensDashboardInStoredLanguageWithStoredSession() {
        // Both preferences are written before the splash starts, so they are in place when it
        // chooses where to go. With a session it goes to the dashboard instead of login.
        PrefsHelper.putBoolean(prefs(), PrefsHelper.KEY_LOGGED_IN, true);
        PrefsHelper.putString(prefs(), PrefsHelper.KEY_LANGUAGE, "hi");
        SplashActivity splash = start(SplashActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("DashboardActivity", nextClass(splash));
        // A login screen started after the splash shows its button label in Hindi, so the stored
        // language applies to later screens too, not only the splash.
        assertEquals("लॉगिन", text(start(LoginActivity.class), R.id.btnLogin));
    }

    @Test
    public void languageSheetStoresHindiAndShowsTheScreenInIt() {
        // Built with a controller rather than start so that the same activity can be recreated
        // after the language changes.
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        click(controller.get(), R.id.imglanguage);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        sheet.findViewById(R.id.txtHindi).performClick();
        assertEquals("hi", PrefsHelper.getString(prefs(), PrefsHelper.KEY_LANGUAGE));
        // One tap on Hindi both stores the language and dismisses the sheet.
        assertFalse(sheet.isShowing());
        // Recreating inflates the screen again under the stored language, and the label is checked
        // only after that.
        controller.recreate();
        assertEquals("लॉगिन", text(controller.get(), R.id.btnLogin));
    }

    @Test
    public void loginChecksEachFieldInOrder() {
        LoginActivity login = start(LoginActivity.class);
        // With both fields empty, the first message lands on the mobile field. Each later step
        // fixes only the field just flagged, so every click exposes the next check.
        click(login, R.id.btnLogin);
        assertEquals(login.getString(R.string.empty_mobile_number_error), error(login, R.id.edtMobileNumber));
        // Nine digits count as filled but invalid, so this gives the valid-number error instead of
        // the empty one.
        type(login, R.id.edtMobileNumber, "987654321");
        click(login, R.id.btnLogin);
        assertEquals(login.getString(R.string.valid_mobile_number_error), error(login, R.id.edtMobileNumber));
        type(login, R.id.edtMobileNumber, MOBILE);
        // A password made only of spaces counts as empty.
        type(login, R.id.edtPassword, "   ");
        click(login, R.id.btnLogin);
        assertEquals(login.getString(R.string.empty_password_error), error(login, R.id.edtPassword));
        type(login, R.id.edtPassword, PASSWORD);
        // With both fields valid but the terms box unticked, the block comes as an alert rather
        // than a field error, and no screen is started.
        click(login, R.id.btnLogin);
        assertEquals(login.getString(R.string.condition_not_select_error), alertMessage());
        assertNull(next(login));
    }

    @Test
    public void loginStoresTheSessionAndOpensDashboard() {
        // The stored values mirror the seeded retailer that the local API returns for these
        // credentials: id 1, and that shop's name, mobile and affiliate id.
        Intent started = logIn(MOBILE, PASSWORD);
        assertEquals("DashboardActivity", screen(started));
        assertTrue(PrefsHelper.getBoolean(prefs(), PrefsHelper.KEY_LOGGED_IN));
        assertEquals(1, PrefsHelper.getInt(prefs(), PrefsHelper.KEY_RETAILER_ID));
        assertEquals("Amit Sharma", PrefsHelper.getString(prefs(), PrefsHelper.KEY_USER_NAME));
        assertEquals(MOBILE, PrefsHelper.getString(prefs(), PrefsHelper.KEY_MOBILE));
        assertEquals("AFF1001", prefs().getString("affilicantId", ""));
        // A new token is drawn at every login (24 random bytes, written as 48 hex characters in
        // ApiStubServer), so only its presence can be checked.
        assertFalse(PrefsHelper.getString(prefs(), PrefsHelper.RETAILER_TOKEN).isEmpty());
    }

    @Test
    public void wrongPasswordAndFailedRequestShowTheirMessages() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.edtMobileNumber, MOBILE);
        type(login, R.id.edtPassword, "Wrong@123");
        // Ticking the terms box first lets the click pass the screen's own checks and send the
        // request.
        click(login, R.id.cbTerms);
        click(login, R.id.btnLogin);
        // The answer is not back when the click returns, so the test waits for the alert instead
        // of asserting at once.
        await(() -> alertMessage().equals("Invalid mobile number or password"));
        assertFalse(PrefsHelper.getBoolean(prefs(), PrefsHelper.KEY_LOGGED_IN));

        // With the server stopped, the same fields give a connection failure message instead of a
        // server answer.
        stopStub();
        click(login, R.id.btnLogin);
        await(() -> alertMessage().contains("Failed to connect"));
        clickAgainstAFailingServer(login, R.id.btnLogin);
        // None of the failures started another screen.
        assertNull(next(login));
    }

    @Test
    public void termsDialogSupportAndRegisterLinks() {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.txtConditionInfo);
        Dialog terms = ShadowDialog.getLatestDialog();
        assertTrue(terms.isShowing());
        terms.findViewById(R.id.close_dialog_condotion).performClick();
        assertFalse(terms.isShowing());
        click(login, R.id.imgSupport);
        Intent dial = next(login);
        // ACTION_DIAL only opens the dialer with the number filled in; it places no call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:5550100123", dial.getData().toString());
        click(login, R.id.txtRegister);
        assertEquals("RegisterActivity", nextClass(login));
    }
}
