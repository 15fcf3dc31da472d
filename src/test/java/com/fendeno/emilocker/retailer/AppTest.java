/*
 * Base class for the Robolectric tests. Before each test it starts the HTTP stub once per sandbox
 * on the port the app's base URL uses, or relies on one already running, and resets it. serve
 * swaps the stub for a fixed-answer server that is stopped after the test. The helpers start
 * activities, type and click, and read dialogs, errors and started intents. await pumps the main
 * looper until a condition holds, because Retrofit callbacks are posted there from network
 * threads. logIn and logInToDashboard chain these into the common path into the app.
 */
package com.fendeno.emilocker.retailer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fendeno.emilocker.retailer.ui.activities.DashboardActivity;
import com.fendeno.emilocker.retailer.ui.activities.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import com.sun.net.httpserver.HttpServer;

import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Map;
import java.util.function.BooleanSupplier;

import apistub.ApiStubServer;
import dialogs.LoadingDialog;
import preferences.PrefsHelper;

/**
 * What the tests share: the API stub on the port AppConfig names, reset before each test, and a
 * wait for the answers that arrive on the main looper. Real drawing (for the QR code and the
 * screenshot) in every test keeps them all in one Robolectric sandbox, with one stub.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {
    /**
     * The credentials logInToDashboard submits through the login screen.
     */
    public static final String MOBILE = "9876543210";
    public static final String PASSWORD = "Shop@123";
    /** A list answer: a user whose added date comes in another form, then a user without a name. */
    public static final String ODD_USERS = "{\"code\":200,\"data\":[{\"name\":\"Asha Rao\",\"imei\":\"111\","
            + "\"model\":\"Nokia G21\",\"added_date\":\"10/01/2024\",\"updated_date\":\"10/01/2024\",\"is_lock\":\"0\","
            + "\"is_deleted\":\"0\"},{\"name\":\"\",\"imei\":\"222\",\"model\":\"Nokia C12\",\"added_date\":\"2024-01-10 10:00:00\","
            + "\"updated_date\":\"2024-01-10 10:00:00\",\"is_lock\":\"0\",\"is_deleted\":\"0\"}]}";
    /**
     * A normal HTTP 200 answer whose body code the app has no case for; clickAgainstAFailingServer
     * expects its message in the alert.
     */
    public static final String UNKNOWN_CODE = "{\"code\":500,\"message\":\"Try again later\"}";
    /**
     * Static, so one stub outlives each test and is only reset between tests; it is null when
     * stopped, or when another process holds the port.
     */
    private static ApiStubServer stub;
    /**
     * The fixed-answer server made by serve, stopped and cleared after every test.
     */
    private static HttpServer server;

    @Before
    public void startStub() throws Exception {
        // Starts the stub only on the first test, or after stopStub or serve has cleared it.
        if (stub == null) {
            try {
                stub = ApiStubServer.start(8089, "stubs/apistub/seed.json");
            } catch (BindException e) {
                return; // a stub started by hand answers, with its own state
            }
        }
        stub.reset();
    }

    /** Stops the stub, so that requests fail; the next test starts it again. */
    public static void stopStub() {
        // Requires a stub started by this class; stub is null when a hand-started one answers.
        stub.stop();
        stub = null;
    }

    /**
     * In place of the stub, a server that answers each path with its body (under "" the body for
     * any other path), or with HTTP 500 and no body.
     */
    public static void serve(Map<String, String> bodies) throws Exception {
        // The stub holds the port, so it must stop before the new server can bind it.
        if (stub != null) {
            stopStub();
        }
        // A second serve in one test replaces the first server; stop(0) returns without waiting
        // for open exchanges.
        if (server != null) {
            server.stop(0);
        }
        // Binds the same host and port as AppConfig.BASE_URL, so the app under test talks to this
        // server unchanged.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8089), 0);
        server.createContext("/", exchange -> {
            exchange.getRequestBody().readAllBytes();
            // Example: with {"": UNKNOWN_CODE}, a POST to /api/login misses the exact-path lookup
            // and gets the "" body; with Map.of() both lookups give null, so the answer is HTTP
            // 500.
            String body = bodies.getOrDefault(exchange.getRequestURI().getPath(), bodies.get(""));
            byte[] bytes = body == null ? new byte[0] : body.getBytes();
            // A length of -1 tells HttpServer that no body follows, which matches the empty array
            // written next; for a body, the exact byte count is sent.
            exchange.sendResponseHeaders(body == null ? 500 : 200, body == null ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        // Runs after each test so the next startStub can bind the port again.
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /**
     * Clicks the button against an HTTP error, then against an unknown code: each time the loader
     * goes and the user is told.
     */
    public static void clickAgainstAFailingServer(Activity activity, int button) throws Exception {
        // With no bodies every path answers HTTP 500, and the first await expects that status's
        // standard reason phrase in the alert.
        serve(Map.of());
        click(activity, button);
        // Waits until the loader is gone and the newest alert shows the text, because the answer
        // reaches the main looper only after the network thread.
        await(() -> !loading() && alertMessage().equals("Internal Server Error"));
        // Now every path answers HTTP 200 with body code 500, which the app treats as unknown,
        // showing the body's message.
        serve(Map.of("", UNKNOWN_CODE));
        click(activity, button);
        await(() -> !loading() && alertMessage().equals("Try again later"));
    }

    /** Whether a loading dialog shows. */
    public static boolean loading() {
        // Scans every dialog shown in this sandbox; a loader that was dismissed no longer counts,
        // because isShowing is false.
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof LoadingDialog && d.isShowing());
    }

    /** Sends a form to the stub, as the app or the back office does. */
    public static void post(String path, String form) throws Exception {
        // The path is appended to the host and port, not to BASE_URL, so callers give the /api/ or
        // /admin/ prefix themselves.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:8089" + path).openConnection();
        // setDoOutput turns the request into a POST carrying the form.
        connection.setDoOutput(true);
        connection.getOutputStream().write(form.getBytes());
        // Reading the input stream sends the request. An HTTP error status throws here, and
        // otherwise the assert fails unless the body reports code 200.
        assertTrue(new String(connection.getInputStream().readAllBytes()).contains("\"code\":200"));
    }

    /** What the back office does to approve a waiting shop. */
    public static void approve(String mobile) throws Exception {
        post("/admin/approve", "mobile=" + mobile);
    }

    public static SharedPreferences prefs() {
        // The same preferences file the app uses, reached through the test application.
        return PrefsHelper.getPrefs(RuntimeEnvironment.getApplication());
    }

    public static String alertMessage() {
        // Only the most recent AlertDialog counts; with none shown yet the message reads as empty,
        // which lets await keep polling.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? "" : shadowOf(dialog).getMessage().toString();
    }

    public static String error(Activity activity, int id) {
        // Null when the field shows no error, so a test can assert that no validation message
        // appeared.
        CharSequence error = ((TextView) activity.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    public static Intent next(Activity activity) {
        // Takes the next started intent from the shadow's queue, so each call returns a later
        // intent, or null when none is left.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The simple name of the screen an intent opens, or null for no intent. */
    public static String screen(Intent intent) {
        // Example: a component named .ui.activities.DashboardActivity becomes DashboardActivity;
        // getShortClassName gives the leading-dot form when the class sits in the app's package.
        return intent == null ? null : intent.getComponent().getShortClassName().replace(".ui.activities.", "");
    }

    public static String nextClass(Activity activity) {
        return screen(next(activity));
    }

    /** Runs the main looper until the condition holds, as answers arrive from the stub. */
    public static void await(BooleanSupplier condition) {
        // Gives up after ten seconds of wall time.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Runs every task already posted to the main looper, including the Retrofit callbacks
            // delivered so far.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // Checked only after the condition, so a condition that holds passes even past the
            // deadline.
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                // Sleeps briefly so the network threads can deliver the next answer before the
                // next poll.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        // setup runs create, start, postCreate, resume and visible, so views are laid out and
        // listeners set before the test acts.
        return controller.setup().get();
    }

    public static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Sets the text directly without key events; TextWatchers still fire, but focus does not move.
     */
    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        // Idles the looper so that work posted by the click runs before the test checks; network
        // answers still need await.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Creates and binds the row at that position, as the list does when it shows it. */
    @SuppressWarnings("unchecked")
    public static View row(RecyclerView list, int position) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        // View type 0 is always passed, so an adapter with several view types yields only that
        // type's holder.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder(holder, position);
        return holder.itemView;
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Logs in through the login screen and returns the intent it started. */
    public static Intent logIn(String mobile, String password) {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.edtMobileNumber, mobile);
        type(login, R.id.edtPassword, password);
        click(login, R.id.cbTerms);
        click(login, R.id.btnLogin);
        // The login screen finishing marks a completed login; the intent it started then shows
        // which screen it chose.
        await(login::isFinishing);
        return next(login);
    }

    public static DashboardActivity logInToDashboard() {
        logIn(MOBILE, PASSWORD);
        // Started directly rather than from the intent login returned, so the dashboard opens
        // whatever screen login chose.
        DashboardActivity dashboard = start(DashboardActivity.class);
        // Waits until the locked count leaves "0", which shows the dashboard's answer has arrived;
        // an answer with no locked devices makes this time out.
        await(() -> !text(dashboard, R.id.txtLockUsers).equals("0"));
        return dashboard;
    }
}
