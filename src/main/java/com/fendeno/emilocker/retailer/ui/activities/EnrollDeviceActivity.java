/*
 * Shows a QR code that carries Android managed-device provisioning extras for this shop, together
 * with the linked Google account email and the shop's available key count. When the activity is
 * created, initViews reads the shop id, token and email from preferences and starts the key-count
 * request. It then shows the cached Base64 PNG of the QR from preferences, or generates, shows and
 * caches one if none is stored. Tapping the email link starts Google Sign-In with request code
 * 100, and onActivityResult hands the result to handleSignInResult. That method sends the account
 * to the server, stores the id and email, and restarts the activity so the screen reloads. Two
 * broadcast receivers are registered in onStart and removed in onStop.
 */
package com.fendeno.emilocker.retailer.ui.activities;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import network.ConnectivityReceiver;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.fendeno.emilocker.retailer.R;
import com.fendeno.emilocker.retailer.data.models.AvailableKeyListModel;
import com.fendeno.emilocker.retailer.data.models.AvailableKeyModel;
import com.fendeno.emilocker.retailer.data.models.UpdateRetailerDataModel;

import api.ApiClient;
import utils.AccountBlockedHandler;
import utils.AppDialogs;
import utils.ToolbarHelper;
import receivers.OpenActivityReceiver;
import dialogs.LoadingDialog;
import preferences.PrefsHelper;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EnrollDeviceActivity extends AppCompatActivity {
    /**
     * Both this and sharedPrefs are assigned from PrefsHelper.getPrefs(this) in initViews; the
     * code reads through this field and writes through sharedPrefs.
     */
    private SharedPreferences prefs;
    SharedPreferences sharedPrefs;

    int shopId;
    ImageView qrImage;

    /**
     * Loaded by initViews from SHOP_AFFILIATION_ID, then overwritten by buildProvisioningJson with
     * the value stored under KEY_AFFILICANT_ID.
     */
    String affiliationId;
    TextView emailText, changeEmailText;
    Bitmap qrBitmap;
    LoadingDialog loadingDialog;
    String email, retailerToken;
    GoogleSignInAccount account;
    GoogleSignInClient signInClient;
    private GoogleApiClient apiClient;
    GoogleSignInOptions signInOptions;
    TextView availableKeysText;
    ImageView keyIcon;
    /**
     * Replaced wholesale by the server's list when the key request returns code 200.
     */
    List<AvailableKeyModel> availableKeys = new ArrayList<>();
    ConnectivityReceiver connectivityReceiver = new ConnectivityReceiver();
    OpenActivityReceiver openActivityReceiver = new OpenActivityReceiver();

    // Build JSON payload for device provisioning
    private String buildProvisioningJson() {
        // The shop id goes into the admin extras as a string, not a number.
        String shopIdStr = String.valueOf(shopId);
        // Re-reads the affiliation id from preferences each time the payload is built, so the QR
        // carries whatever is stored at generation time.
        affiliationId = prefs.getString(PrefsHelper.KEY_AFFILICANT_ID, "");
        JSONObject rootJson = new JSONObject();
        JSONObject adminExtrasBundle = new JSONObject();

        try {
            // On the provisioned device the platform delivers this nested bundle to the customer
            // app's admin receiver, so these keys must match what that receiver reads.
            adminExtrasBundle.put("shop_id", shopIdStr);
            adminExtrasBundle.put("affiliationId", "YOUR_AFFILIATION_ID");
            adminExtrasBundle.put("affiliationId_shop", affiliationId);

            // Root-level provisioning extras
            rootJson.put("android.app.extra.PROVISIONING_DEVICE_ADMIN_COMPONENT_NAME",
                    "com.fendeno.emilocker.customer/com.fendeno.emilocker.customer.activity.MyDeviceAdminReceiver");
            // The platform downloads the APK from the location below and refuses to install it
            // unless its signing certificate matches this checksum.
            rootJson.put("android.app.extra.PROVISIONING_DEVICE_ADMIN_SIGNATURE_CHECKSUM",
                    "BkBrD9VAZS2KvdVzkkcPZZUrQ-zp8BewQXkolfge4CY");
            rootJson.put("android.app.extra.PROVISIONING_DEVICE_ADMIN_PACKAGE_DOWNLOAD_LOCATION",
                    "https://apk-host.example/user.apk");
            // These booleans keep preinstalled apps enabled and skip encryption during setup; they
            // are written as JSON booleans, not strings.
            rootJson.put("android.app.extra.PROVISIONING_LEAVE_ALL_SYSTEM_APPS_ENABLED", true);
            rootJson.put("android.app.extra.ACTION_PROVISION_MANAGED_DEVICE", true);
            rootJson.put("android.app.extra.PROVISIONING_SKIP_ENCRYPTION", true);
            // Put as a JSONObject, so it serialises as nested JSON inside the QR text rather than
            // as an escaped string.
            rootJson.put("android.app.extra.PROVISIONING_ADMIN_EXTRAS_BUNDLE", adminExtrasBundle);

        } catch (JSONException e) {
            // If a put throws, the trace is printed and the keys added before it are still
            // returned.
            e.printStackTrace();
        }

        // This compact JSON string is the exact text encoded into the QR code.
        return rootJson.toString();
    }

    // Handle sign-in result and reload the screen
    private void handleSignInResult(GoogleSignInResult result) {
        // A failed or cancelled sign-in does nothing, and the screen stays as it was.
        if (result.isSuccess()) {
            // Sign-in successful
            GoogleSignInAccount googleAccount = result.getSignInAccount();

            // enqueue returns at once, so the preference writes and the restart below run before
            // the server answers. The callback then only hides the dialog and routes 401 or 403 to
            // their handlers.
            ApiClient.getInstance().getApiService().updateRetailerData("", "",   googleAccount.getId(), googleAccount.getEmail(), shopId, retailerToken)
                    .enqueue(new Callback<UpdateRetailerDataModel>() {
                        @Override
                        public void onResponse(Call<UpdateRetailerDataModel> call, Response<UpdateRetailerDataModel> response) {

                            // Any code other than 401 or 403 only hides the loading dialog.
                            if (response.body() != null) {
                                loadingDialog.hideLoading();
                                switch (response.body().getCode()) {
                                    case 401:
                                        AppDialogs.handleUnauthorized(EnrollDeviceActivity.this);
                                        break;
                                    case 403:
                                        AccountBlockedHandler.handle(EnrollDeviceActivity.this);
                                        break;
                                }
                            }


                                            }

                        @Override
                        public void onFailure(Call<UpdateRetailerDataModel> call, Throwable t) {
                            loadingDialog.hideLoading();
                        }
                    });


            // initViews reads these two values back after the restart: the email fills the email
            // text and the id becomes affiliationId.
            PrefsHelper.putString(sharedPrefs, PrefsHelper.SHOP_AFFILIATION_ID, googleAccount.getId());
            PrefsHelper.putString(sharedPrefs, PrefsHelper.SHOP_EMAIL, googleAccount.getEmail());

            // Relaunching with the same intent and finishing this instance re-runs onCreate, so
            // every view is rebuilt from the updated preferences.
            startActivity(getIntent());
            finish();
        }
    }

    /**
     * The order matters: prefs must be read before shopId and the token, and loadingDialog must
     * exist before fetchAvailableKeys and showQrCode, which both hide it. apiClient must also be
     * built before the click listener can use it.
     */
    private void initViews() {
        sharedPrefs = PrefsHelper.getPrefs(this);
        ToolbarHelper.setupToolbar(this, getResources().getString(R.string.enroll_new_customer));
        qrImage = findViewById(R.id.imgEnroll);
        changeEmailText = findViewById(R.id.txtChangeEmail);
        emailText = findViewById(R.id.txtEmailId);
        availableKeysText = findViewById(R.id.txtAvailableKeys);
        prefs = PrefsHelper.getPrefs(this);
        shopId = PrefsHelper.getInt(prefs, PrefsHelper.SHOP_ID);
        retailerToken = PrefsHelper.getString(prefs, PrefsHelper.RETAILER_TOKEN);
        affiliationId = PrefsHelper.getString(prefs, PrefsHelper.SHOP_AFFILIATION_ID);
        email = PrefsHelper.getString(prefs, PrefsHelper.SHOP_EMAIL);
        account = GoogleSignIn.getLastSignedInAccount(this);
        loadingDialog = AppDialogs.createLoadingDialog(this, getResources().getString(R.string.please_wait));
        // Hidden again by the key request's callback; the showQrCode path shows and hides it on
        // its own as well.
        loadingDialog.showLoading();
        configureSignInClient();
        // Google Sign In related
        signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail().build();
        // enableAutoManage ties connecting and disconnecting the client to this activity's
        // lifecycle; connection failures are only logged.
        apiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, connectionResult -> logConnectionFailure(connectionResult))
                .addApi(Auth.GOOGLE_SIGN_IN_API, signInOptions).build();
        // No stored email means no account is linked yet, so the email text keeps its layout
        // default and the link offers to add one.
        if (email.equalsIgnoreCase("")) {
            changeEmailText.setText("Add email address");
        } else {
            emailText.setText(email);
            changeEmailText.setText("Change email address");
        }
        changeEmailText.setOnClickListener(view -> startSignIn(view));
        fetchAvailableKeys();

        // The QR image is cached in preferences as a Base64 PNG string.
        String encodedBitmap = PrefsHelper.getString(prefs, PrefsHelper.QR_PROVISIONING_CODE);

        // The QR is generated only when nothing is cached. Once the preference holds a value, the
        // stored PNG is decoded and shown, and generateQrBitmap is not run again.
        if (encodedBitmap.isEmpty()) {
            showQrCode();
        } else {
            // decodeBase64Bitmap returns null for undecodable data, in which case setImageBitmap
            // clears the image.
            Bitmap decodedBitmap = decodeBase64Bitmap(encodedBitmap);
            qrImage.setImageBitmap(decodedBitmap);
        }
    }

    // Logs a failed Google API client connection
    private static void logConnectionFailure(ConnectionResult connectionResult) {
        Log.e("Firebase", "onConnectionFailed:" + connectionResult);
    }

    // Initiate Google Sign-In flow
    private void startSignIn(View view) {

        // account is captured once in initViews. If one exists, it is signed out first so the
        // sign-in intent lets the user pick a different account.
        if (account == null) {
            Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(apiClient);
            // Request code 100 must match the check in onActivityResult.
            startActivityForResult(signInIntent, 100);
        } else {
            Auth.GoogleSignInApi.signOut(apiClient).setResultCallback(new ResultCallback<Status>() {
                @Override
                public void onResult(Status status) {
                    Intent intent = Auth.GoogleSignInApi.getSignInIntent(apiClient);
                    startActivityForResult(intent, 100);

                }
            });
        }
    }

    // Configure Google Sign-In client
    private void configureSignInClient() {
        signInClient = GoogleSignIn.getClient(this,
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestIdToken(getString(R.string.default_notification_channel_id)).requestEmail().build());
    }

    // Generate QR bitmap containing provisioning JSON
    private Bitmap generateQrBitmap() throws WriterException {
        Bitmap bitmap = null;
        String qrString = buildProvisioningJson();

        // Reads the installed APK through a CRC32 checksum; the value is not used
        try {
            String path = this.getPackageCodePath();
            InputStream is = new FileInputStream(path);
            CheckedInputStream check = new CheckedInputStream(is, new CRC32());
            byte[] buf = new byte[80];
            while (check.read(buf) >= 0) ;
            check.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        BitMatrix matrix;

        try {
            // ZXing builds a matrix of at least the requested 500 by 500 modules' worth of pixels,
            // scaling the code to fit; the null hints use the library defaults.
            matrix = new MultiFormatWriter().encode(
                    qrString,
                    BarcodeFormat.QR_CODE,
                    500,
                    500,
                    null
            );
        } catch (IllegalArgumentException e) {
            // Unsupported format
            return null;
        }

        // The real size is taken from the matrix, not assumed to be 500.
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        // Pixels are stored row by row at index y*width+x; with width 500, the pixel at x=3, y=2
        // lands at index 1003.
        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        // ARGB_4444 uses two bytes per pixel instead of four, and pure black and white survive
        // exactly.
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * PNG is lossless, so the quality argument has no effect. Base64.DEFAULT inserts line breaks,
     * which decodeBase64Bitmap accepts because it decodes with the same flag.
     */
    public String encodeBitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        return Base64.encodeToString(byteArray, Base64.DEFAULT);
    }

    /**
     * Generates the QR from the current preferences, shows it and caches it, so later visits take
     * the decode path in initViews.
     */
    public void showQrCode() {
        loadingDialog.showLoading();
        try {
            qrBitmap = generateQrBitmap();
        } catch (WriterException e) {
            e.printStackTrace();
        }
        qrImage.setImageBitmap(qrBitmap);
        String encodedBitmap = encodeBitmapToBase64(qrBitmap);
        PrefsHelper.putString(sharedPrefs, PrefsHelper.QR_PROVISIONING_CODE, encodedBitmap);

        loadingDialog.hideLoading();
    }

    /**
     * Returns null if the string is not valid Base64 or the bytes are not a decodable image;
     * BitmapFactory itself returns null in the latter case.
     */
    public Bitmap decodeBase64Bitmap(String encodedBitmap) {
        try {
            byte[] byteArray = Base64.decode(encodedBitmap, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
        } catch (Exception e) {
            e.getMessage();
        }
        return null;
    }

    // Fetch available keys from server
    public void fetchAvailableKeys() {
        // On code 200 the first list entry's login_key is shown as the available key count. The
        // other codes hand off: 401 to handleUnauthorized, 403 to AccountBlockedHandler, and 406
        // shows the server's message.
        ApiClient.getInstance().getApiService().getAvailableKeys(shopId, retailerToken)
                .enqueue(new Callback<AvailableKeyListModel>() {
                    @Override
                    public void onResponse(Call<AvailableKeyListModel> call, Response<AvailableKeyListModel> response) {
                        if (response.body() != null) {
                            switch (response.body().getCode()) {
                                case 200:
                                    availableKeys = response.body().getAvailableKeyModelList();
                                    if (!availableKeys.isEmpty()) {
                                        // The comparison is on the string, so only exactly "0"
                                        // turns red; "00" or "5" is shown in blue.
                                        if (availableKeys.get(0).getLogin_key().equals("0")) {
                                            availableKeysText.setText(availableKeys.get(0).getLogin_key());
                                            availableKeysText.setTextColor(getResources().getColor(R.color.red));
                                            if (keyIcon != null) {
                                                keyIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_key_red));
                                            }
                                        } else {
                                            availableKeysText.setText(availableKeys.get(0).getLogin_key());
                                            availableKeysText.setTextColor(getResources().getColor(R.color.colorBlue_new));
                                        }
                                        loadingDialog.hideLoading();
                                    }
                                    loadingDialog.hideLoading();
                                    break;
                                case 401:
                                    AppDialogs.handleUnauthorized(EnrollDeviceActivity.this);
                                    break;
                                case 403:
                                    loadingDialog.hideLoading();
                                    AccountBlockedHandler.handle(EnrollDeviceActivity.this);
                                    break;
                                case 406:
                                    AppDialogs.showMessage(EnrollDeviceActivity.this, response.body().getMessage());
                                    loadingDialog.hideLoading();
                                    break;
                                default:
                                    loadingDialog.hideLoading();
                            }
                        } else {
                            loadingDialog.hideLoading();
                        }
                    }

                    @Override
                    public void onFailure(Call<AvailableKeyListModel> call, Throwable t) {
                        loadingDialog.hideLoading();
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for request code 100 from startSignIn are handled, and a missing result is
        // skipped.
        if (requestCode == 100) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result != null) {
                handleSignInResult(result);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_device);
        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_layout, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home acts as back. The profile item opens ProfileActivity and finishes this screen, then
        // falls through to the superclass call.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.profile:
                startActivity(new Intent(EnrollDeviceActivity.this, ProfileActivity.class));
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each receiver registered here is unregistered in onStop, so every start pairs with
        // exactly one stop.
        IntentFilter ift_connectivity = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectivityReceiver, ift_connectivity);
        IntentFilter ift_open_new_activity = new IntentFilter("OPEN_NEW_ACTIVITY");
        registerReceiver(openActivityReceiver, ift_open_new_activity);

    }

    @Override
    protected void onStop() {
        unregisterReceiver(connectivityReceiver);
        unregisterReceiver(openActivityReceiver);
        super.onStop();
    }

}
