/*
 * Covers the enrolment screen, with three checks. The QR image is read back from its bitmap with
 * ZXing and parsed as the provisioning JSON. The available-keys text is checked for its value and
 * colour. The Google sign-in flow is driven by hand through onActivityResult. open starts the
 * screen and waits for loading to end, and the QR test reopens it to show that the stored code is
 * reused rather than rebuilt, even after the affiliation id in the preferences changes.
 */
package com.fendeno.emilocker.retailer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendeno.emilocker.retailer.ui.activities.EnrollDeviceActivity;
import com.fendeno.emilocker.retailer.ui.activities.ProfileActivity;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.Map;

import preferences.PrefsHelper;

/** Enrolling a device by QR code, the available keys and the shop's Google email. */
public class EnrollTest extends AppTest {

    /**
     * Every test opens the screen through here, so assertions run only after its loader has ended.
     */
    private static EnrollDeviceActivity open() {
        EnrollDeviceActivity enroll = start(EnrollDeviceActivity.class);
        await(() -> !loading());
        return enroll;
    }

    /**
     * The ARGB pixels of imgEnroll's bitmap are copied row by row (stride equals width), then
     * turned into a luminance source, binarized and decoded, and the text is parsed as JSON. A
     * drawable that is not a BitmapDrawable throws ClassCastException, and an image that cannot be
     * read throws from decode.
     */
    private static JSONObject qrCode(Activity enroll) throws Exception {
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) enroll.findViewById(R.id.imgEnroll)).getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        return new JSONObject(new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText());
    }

    @Test
    public void qrCodeHoldsTheProvisioningJsonAndIsReused() throws Exception {
        logIn(MOBILE, PASSWORD);
        EnrollDeviceActivity enroll = open();
        JSONObject json = qrCode(enroll);
        JSONObject extras = json.getJSONObject("android.app.extra.PROVISIONING_ADMIN_EXTRAS_BUNDLE");
        assertEquals("1", extras.getString("shop_id"));
        assertEquals("AFF1001", extras.getString("affiliationId_shop"));
        assertEquals("https://apk-host.example/user.apk", json.getString("android.app.extra.PROVISIONING_DEVICE_ADMIN_PACKAGE_DOWNLOAD_LOCATION"));
        String stored = PrefsHelper.getString(prefs(), PrefsHelper.QR_PROVISIONING_CODE);
        assertFalse(stored.isEmpty());

        // If the code were rebuilt, the changed affiliation id would change the JSON. Equal JSON
        // and an unchanged stored string show that the stored code is reused.
        PrefsHelper.putString(prefs(), PrefsHelper.KEY_AFFILICANT_ID, "AFF2002");
        EnrollDeviceActivity again = open();
        assertEquals(json.toString(), qrCode(again).toString());
        assertEquals(stored, PrefsHelper.getString(prefs(), PrefsHelper.QR_PROVISIONING_CODE));
        // Under an empty answer and under UNKNOWN_CODE the test only needs open to return, that
        // is, the loader must end in both cases.
        serve(Map.of());
        open();
        serve(Map.of("", UNKNOWN_CODE));
        open();
    }

    @Test
    public void availableKeysAreBlueAndRedAtZero() throws Exception {
        logIn(MOBILE, PASSWORD);
        TextView keys = open().findViewById(R.id.txtAvailableKeys);
        assertEquals("5", keys.getText().toString());
        assertEquals(keys.getContext().getColor(R.color.colorBlue_new), keys.getCurrentTextColor());

        // A freshly registered and approved shop has no keys, which gives the zero case: the text
        // "0" turns red instead of blue.
        post("/api/register", "first_name=Anil&last_name=Rao&email=anil@example.com&mobile=9000000001&password=New@1234");
        approve("9000000001");
        logIn("9000000001", "New@1234");
        TextView none = open().findViewById(R.id.txtAvailableKeys);
        assertEquals("0", none.getText().toString());
        assertEquals(none.getContext().getColor(R.color.red), none.getCurrentTextColor());
    }

    @Test
    public void googleSignInSendsAndStoresTheEmail() throws Exception {
        logIn(MOBILE, PASSWORD);
        EnrollDeviceActivity enroll = open();
        assertEquals("amit.sharma@example.in", text(enroll, R.id.txtEmailId));
        // Tapping change email must start the Google sign-in screen for a result with request code
        // 100, the code the result below is delivered with.
        click(enroll, R.id.txtChangeEmail);
        ShadowActivity.IntentForResult signIn = shadowOf(enroll).getNextStartedActivityForResult();
        assertEquals(100, signIn.requestCode);
        assertEquals("com.google.android.gms.auth.api.signin.internal.SignInHubActivity", signIn.intent.getComponent().getClassName());

        // An account with id g-4711 and a new email is built from JSON and returned as RESULT_OK
        // for request 100, under the extra key googleSignInAccount.
        GoogleSignInAccount account = GoogleSignInAccount.zaa("{\"id\":\"g-4711\",\"email\":\"shop@example.com\","
                + "\"expirationTime\":9999999999,\"obfuscatedIdentifier\":\"x\",\"grantedScopes\":[]}");
        enroll.onActivityResult(100, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
        // The screen must then relaunch itself and store the account id as SHOP_AFFILIATION_ID.
        // Starting the relaunch intent must show the new email and the "Change email address"
        // label.
        Intent reopen = next(enroll);
        assertEquals(EnrollDeviceActivity.class.getName(), reopen.getComponent().getClassName());
        assertEquals("g-4711", PrefsHelper.getString(prefs(), PrefsHelper.SHOP_AFFILIATION_ID));
        EnrollDeviceActivity reopened = start(EnrollDeviceActivity.class, reopen);
        assertEquals("shop@example.com", text(reopened, R.id.txtEmailId));
        assertEquals("Change email address", text(reopened, R.id.txtChangeEmail));

        // The profile screen must also come to show the new email, so the change is seen beyond
        // the enrolment screen.
        ProfileActivity profile = start(ProfileActivity.class);
        await(() -> text(profile, R.id.edtEmailId).equals("shop@example.com"));
    }
}
