/*
 * Gives every screen the same SharedPreferences file, with thin typed getters and setters over it.
 * Each setter writes one key with apply, so the change is visible in memory at once and reaches
 * disk in the background. Many constants are aliases of one key, so writing through one name
 * changes what all its aliases read, and clearAll wipes them all together.
 */
package preferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one preferences file. The keys that hold one value under several names share it.
 */
public class PrefsHelper {
    /**
     * The file's name on disk; renaming it would leave every value stored under the old name
     * unread.
     */
    public static final String PREFS_NAME = "tokenStatus";

    public static final String KEY_LOGGED_IN = "isLoggedIn";
    public static final String KEY_LANGUAGE = "language";
    public static final String KEY_NAME = "userName";
    /**
     * Display name and user name are one entry.
     */
    public static final String KEY_USER_NAME = KEY_NAME;
    public static final String KEY_MOBILE = "mobile";
    public static final String KEY_LOGIN_KEY = "loginKey";
    public static final String KEY_USER_ID = "userId";
    /**
     * Retailer id and shop id are the same entry as userId, so storing one overwrites the others.
     */
    public static final String KEY_RETAILER_ID = KEY_USER_ID;
    public static final String SHOP_ID = KEY_USER_ID;
    public static final String KEY_AFFILICANT_ID = "affilicantId";
    public static final String SHOP_AFFILIATION_ID = KEY_AFFILICANT_ID;
    public static final String KEY_BYPASS_MAIL = "bypassMail";
    public static final String KEY_EMAIL = "email";
    public static final String RETAILER_EMAIL = KEY_EMAIL;
    public static final String SHOP_EMAIL = KEY_EMAIL;
    public static final String KEY_LOGIN_TOKEN = "loginToken";
    /**
     * KEY_LOGIN_TOKEN and its four aliases all read and write the one loginToken entry, so the
     * session token, retailer code and session key are never stored apart.
     */
    public static final String KEY_TOKEN = KEY_LOGIN_TOKEN;
    public static final String RETAILER_TOKEN = KEY_LOGIN_TOKEN;
    public static final String KEY_RETAILER_CODE = KEY_LOGIN_TOKEN;
    public static final String KEY_SESSION_KEY = KEY_LOGIN_TOKEN;
    public static final String KEY_DEVICE_TOKEN = "deviceToken";
    public static final String KEY_APPROVAL_PENDING = "approvalPending";
    public static final String IS_APPROVAL_PENDING = KEY_APPROVAL_PENDING;
    public static final String QR_PROVISIONING_CODE = "qrProvisioningCode";

    public static SharedPreferences getPrefs(Context context) {
        // Going through the application context means no activity is held, and every caller gets
        // the same cached SharedPreferences instance for this name.
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(SharedPreferences prefs, String key) {
        // A missing key reads as the empty string, never null, so callers can test isEmpty without
        // a null check.
        return prefs.getString(key, "");
    }

    public static void putString(SharedPreferences prefs, String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public static int getInt(SharedPreferences prefs, String key) {
        // A missing int reads as 0 and, below, a missing boolean as false, so an unset flag looks
        // the same as one stored as false.
        return prefs.getInt(key, 0);
    }

    public static void putInt(SharedPreferences prefs, String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public static boolean getBoolean(SharedPreferences prefs, String key) {
        return prefs.getBoolean(key, false);
    }

    public static void putBoolean(SharedPreferences prefs, String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    /**
     * Clears the whole file: the session and every other stored value.
     */
    public static void clearAll(Context context) {
        getPrefs(context).edit().clear().apply();
    }
}
