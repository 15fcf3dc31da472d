package com.fendeno.emilocker.retailer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.fendeno.emilocker.retailer.ui.activities.DashboardActivity;
import com.fendeno.emilocker.retailer.ui.activities.LoginActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import apistub.ApiStubServer;
import preferences.PrefsHelper;

/**
 * What the tests share: the API stub on the port AppConfig names, reset before each test, an
 * empty preferences file, and a wait for the answers that arrive on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    public static final String MOBILE = "9876543210";
    public static final String PASSWORD = "Shop@123";
    private static ApiStubServer stub;

    @Before
    public void startStub() throws Exception {
        if (stub == null) {
            stub = ApiStubServer.start(8089, "stubs/apistub/seed.json");
        }
        stub.reset();
        PrefsHelper.clearAll(RuntimeEnvironment.getApplication());
    }

    /** Runs the main looper until the condition holds, as answers arrive from the stub. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        return controller.setup().get();
    }

    public static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in through the login screen and returns the intent it started. */
    public static Intent logIn(String mobile, String password) {
        LoginActivity login = start(LoginActivity.class);
        ((TextView) login.findViewById(R.id.edtMobileNumber)).setText(mobile);
        ((TextView) login.findViewById(R.id.edtPassword)).setText(password);
        click(login, R.id.cbTerms);
        click(login, R.id.btnLogin);
        await(login::isFinishing);
        return shadowOf(login).getNextStartedActivity();
    }

    public static DashboardActivity logInToDashboard() {
        logIn(MOBILE, PASSWORD);
        DashboardActivity dashboard = start(DashboardActivity.class);
        await(() -> !text(dashboard, R.id.txtLockUsers).equals("0"));
        return dashboard;
    }
}
