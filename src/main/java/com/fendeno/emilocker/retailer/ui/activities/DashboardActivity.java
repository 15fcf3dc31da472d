/*
 * Runs the retailer dashboard screen. It shows key and user counters, a grid of cards and a
 * navigation drawer, and routes taps on them to other screens. onCreate calls initViews once,
 * which reads the stored retailer id, code, token, name and mobile, wires the listeners and builds
 * the drawer toggle. Each onResume and each pull-to-refresh calls refreshData, which posts the
 * stored values to the API: a 200 reply fills the counters, while 401 and 403 go to shared
 * handlers. Two broadcast receivers are registered in onStart and unregistered in onStop, so they
 * listen only while the screen is visible.
 */
package com.fendeno.emilocker.retailer.ui.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import api.ApiClient;

import network.ConnectivityReceiver;

import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.FirebaseMessaging;
import com.fendeno.emilocker.retailer.R;
import com.fendeno.emilocker.retailer.data.models.ProfileDataModel;
import com.fendeno.emilocker.retailer.data.models.UpdateRetailerDataModel;

import utils.AccountBlockedHandler;
import utils.AppDialogs;
import utils.LanguageHelper;

import receivers.OpenActivityReceiver;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import dialogs.LoadingDialog;

import preferences.PrefsHelper;

public class DashboardActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {
    private TextView availableKeysText, usedKeysText, unlockUsersText, lockUsersText, welcomeText;
    /**
     * Set by the first back press and cleared by resetBackPressed 2000 ms later; a second press
     * inside that window exits.
     */
    boolean backPressedOnce = false;
    /**
     * Filled only by a 200 reply; its first entry supplies the available keys count.
     */
    List<ProfileDataModel> shopList;
    /**
     * Both receivers live as long as the activity and are registered and unregistered in the
     * onStart and onStop pair.
     */
    ConnectivityReceiver connectivityReceiver = new ConnectivityReceiver();
    OpenActivityReceiver openActivityReceiver = new OpenActivityReceiver();
    private Toolbar toolbar;
    private LoadingDialog loadingDialog;
    private DrawerLayout drawerLayout;
    private SwipeRefreshLayout refreshLayout;
    /**
     * These three fields are loaded from preferences in initViews and sent by every refreshData
     * call; deviceToken is also overwritten by onFcmTokenReceived.
     */
    String retailerCode;
    String deviceToken;
    int retailerId;

    /**
     * Closes the drawer only if it is open at the start edge, so it is safe to call after any
     * navigation.
     */
    private void closeDrawer() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START))
            drawerLayout.closeDrawer(GravityCompat.START);
    }

    private void initViews() {
        // The dialog must exist before onResume runs refreshData, because refreshData and
        // openActivity call show and isShowing on it without a null check.
        loadingDialog = AppDialogs.createLoadingDialog(this, getResources().getString(R.string.please_wait));
        toolbar = findViewById(R.id.toolbar);

        toolbar.setTitle("Dashboard");
        toolbar.inflateMenu(R.menu.menu_layout);

        drawerLayout = findViewById(R.id.drawerLayout);
        NavigationView navigationView = findViewById(R.id.navigationView);
        View headerView = navigationView.getHeaderView(0); // Get the first header view
        TextView navMobile = headerView.findViewById(R.id.navMobile);
        TextView navUserName = headerView.findViewById(R.id.navUserName);

        refreshLayout = findViewById(R.id.refreshLayout);
        View allUsersLayout = findViewById(R.id.cardAllUsers);
        View enrollDeviceLayout = findViewById(R.id.cardEnrollDevice);
        View licenseHistoryLayout = findViewById(R.id.cardLicenseHistory);
        View soldDeviceLayout = findViewById(R.id.cardSoldDevices);
        View emiTransactionsLayout = findViewById(R.id.cardEMITransaction);
        View supportLayout = findViewById(R.id.cardSupport);
        welcomeText = findViewById(R.id.txtWelcome);
        availableKeysText = findViewById(R.id.txtAvailableKeys);
        usedKeysText = findViewById(R.id.txtUsedKeys);
        unlockUsersText = findViewById(R.id.txtUnlockUsers);
        lockUsersText = findViewById(R.id.txtLockUsers);
        View usedKeysArrow = findViewById(R.id.lnrUsedKeys);
        View availableKeysArrow = findViewById(R.id.lnrAvailableKeys);
        View lockUserArrow = findViewById(R.id.lnrLockUsers);
        View unlockUserArrow = findViewById(R.id.lnrUnlockUser);

        // All ten views share this activity as listener, and onClick tells them apart by view id.
        allUsersLayout.setOnClickListener(this);
        enrollDeviceLayout.setOnClickListener(this);
        emiTransactionsLayout.setOnClickListener(this);
        supportLayout.setOnClickListener(this);
        soldDeviceLayout.setOnClickListener(this);
        licenseHistoryLayout.setOnClickListener(this);
        availableKeysArrow.setOnClickListener(this);
        usedKeysArrow.setOnClickListener(this);
        lockUserArrow.setOnClickListener(this);
        unlockUserArrow.setOnClickListener(this);

        // Preferences are read only here, so refreshData keeps sending these values until
        // initViews runs again.
        SharedPreferences sharedPreferences = PrefsHelper.getPrefs(this);
        deviceToken = PrefsHelper.getString(sharedPreferences, PrefsHelper.KEY_DEVICE_TOKEN);
        retailerCode = PrefsHelper.getString(sharedPreferences, PrefsHelper.KEY_RETAILER_CODE);
        retailerId = PrefsHelper.getInt(sharedPreferences, PrefsHelper.KEY_RETAILER_ID);
        String userName = PrefsHelper.getString(sharedPreferences, PrefsHelper.KEY_USER_NAME);
        String mobile = PrefsHelper.getString(sharedPreferences, PrefsHelper.KEY_MOBILE);

        welcomeText.setText("Welcome " + userName);
        navUserName.setText(userName);
        navMobile.setText(mobile);
        // Pull-to-refresh reuses the same refreshData that onResume calls, and its callbacks stop
        // the spinner.
        refreshLayout.setOnRefreshListener(this::refreshData);
        // Only the notification and profile items open a screen; the handler returns false both
        // for those items and for any other item.
        toolbar.setOnMenuItemClickListener(item -> {
            Class<?> targetActivity = null;

            if (item.getItemId() == R.id.notification_count) {
                targetActivity = NotificationActivity.class;
            } else if (item.getItemId() == R.id.profile) {
                targetActivity = ProfileActivity.class;
            } else {
                return false;
            }

            openActivity(targetActivity);
            return false;

        });
        navigationView.setNavigationItemSelectedListener(this);
        // Must come after the toolbar and drawerLayout lookups, since the toggle is built from
        // both.
        setupDrawerToggle();
    }

    private void resetBackPressed() {
        backPressedOnce = false;
    }

    /**
     * A failed task leaves the previous token in place. A successful one replaces the field, and
     * refreshData builds its request from the field as it stands right after asking for the token.
     */
    private void onFcmTokenReceived(Task<String> task) {
        if (!task.isSuccessful()) {
            return;
        }

        deviceToken = task.getResult();
    }

    private void dialSupport() {
        String phoneNumber = "5550123456";
        // ACTION_DIAL only opens the dialer with the number filled in from the tel: URI; the user
        // still places the call.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + phoneNumber));
        startActivity(intent);
    }

    private void setupDrawerToggle() {
        // Ties the drawer to the toolbar's navigation icon, and syncState sets that icon to match
        // whether the drawer is open now.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();
    }

    /**
     * Items that set targetActivity are opened after the switch through openActivity. The rest act
     * in place, and true is returned for every item.
     */
    @SuppressLint("NonConstantResourceId")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        Class<?> targetActivity = null;

        switch (itemId) {
            // The dashboard is already showing, so only the title is reset and the drawer closed.
            case R.id.itemDashboard:
                toolbar.setTitle("Dashboard");
                closeDrawer();
                break;

            case R.id.itemProfile:
                targetActivity = ProfileActivity.class;
                break;

            case R.id.itemAboutUs:
                targetActivity = AppInformationActivity.class;
                break;

            case R.id.itemChangePassword:
                targetActivity = ChangePasswordActivity.class;
                break;

            case R.id.itemChangeLanguage:
                LanguageHelper.showLanguageSheet(LanguageHelper.createLanguageSheet(this));
                break;

            case R.id.itemSupport:
                dialSupport();
                break;

            // Clears every stored preference, then finishes after starting the login screen so
            // that back does not return here.
            case R.id.itemLogout:
                PrefsHelper.clearAll(DashboardActivity.this);
                startActivity(new Intent(DashboardActivity.this, LoginActivity.class));
                finish();
                break;
        }

        if (targetActivity != null) {
            openActivity(targetActivity);
        }

        return true;
    }

    /**
     * Dismisses the loading dialog if it is showing before leaving, then closes the drawer.
     */
    void openActivity(Class<?> activityClass) {
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        Intent intent = new Intent(DashboardActivity.this, activityClass);
        startActivity(intent);
        closeDrawer();
    }

    @Override
    public void onBackPressed() {
        // On a second press within the window the activity finishes and System.exit ends the
        // process.
        if (backPressedOnce) {
            finish();
            System.exit(0);
            super.onBackPressed();
            return;
        }

        this.backPressedOnce = true;

        Toast.makeText(this, getResources().getString(R.string.back), Toast.LENGTH_SHORT).show();

        // Posted to the main looper, so the flag is reset on the UI thread after 2000 ms.
        new Handler(Looper.getMainLooper()).postDelayed(this::resetBackPressed, 2000);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        Intent intent;
        // The three user-list entries open AllUsersActivity with a "type" extra of "Unlock", "All"
        // or "Lock". They repeat the steps of openActivity, which cannot add extras.
        switch (v.getId()) {
            case R.id.cardEMITransaction:
                // This card only shows a toast and opens nothing.
                Toast.makeText(this, "Coming soon", Toast.LENGTH_SHORT).show();
                break;

            case R.id.cardSupport:
                dialSupport();
                break;

            case R.id.lnrUnlockUser:
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }

                intent = new Intent(DashboardActivity.this, AllUsersActivity.class);
                intent.putExtra("type", "Unlock");
                startActivity(intent);
                closeDrawer();
                break;

            case R.id.cardAllUsers:
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }

                intent = new Intent(DashboardActivity.this, AllUsersActivity.class);
                intent.putExtra("type", "All");
                startActivity(intent);
                closeDrawer();
                break;

            case R.id.lnrLockUsers:
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }

                intent = new Intent(DashboardActivity.this, AllUsersActivity.class);
                intent.putExtra("type", "Lock");
                startActivity(intent);
                closeDrawer();
                break;

            case R.id.cardEnrollDevice:
                openActivity(EnrollDeviceActivity.class);
                break;

            case R.id.cardSoldDevices:
                openActivity(SoldDeviceActivity.class);
                break;

            // Both key rows and the license history card lead to the same screen.
            case R.id.lnrUsedKeys:
            case R.id.lnrAvailableKeys:
                openActivity(LicenseHistoryActivity.class);
                break;

            case R.id.cardLicenseHistory:
                openActivity(LicenseHistoryActivity.class);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, since every findViewById there depends on it.
        setContentView(R.layout.activity_main_screen);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Immersive sticky fullscreen with hidden status and navigation bars
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        );
        // Runs on every resume, so the counters reload each time the user comes back from another
        // screen.
        refreshData();
    }

    @Override
    protected void onStart() {
        // Listens for the system connectivity-change broadcast action.
        IntentFilter intentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(connectivityReceiver, intentFilter);

        // A custom action string; only broadcasts sent with exactly "OPEN_NEW_ACTIVITY" reach this
        // receiver.
        intentFilter = new IntentFilter("OPEN_NEW_ACTIVITY");
        registerReceiver(openActivityReceiver, intentFilter);
        super.onStart();
    }

    @Override
    protected void onStop() {
        // Each unregister matches a register in onStart.
        unregisterReceiver(connectivityReceiver);
        unregisterReceiver(openActivityReceiver);
        super.onStop();
    }

    public void refreshData() {
        // Shown here and dismissed in both onResponse and onFailure, so every completed request
        // closes it.
        loadingDialog.show();
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(this::onFcmTokenReceived);
        // Sends the stored token, a fixed version string, two empty strings, the retailer id and
        // the retailer code; the token is the value held before the Firebase request above
        // completes.
        Call<UpdateRetailerDataModel> call = ApiClient.getInstance().getApiService().updateRetailerData(deviceToken, "2.0.16",
                "", "", retailerId, retailerCode);
        call.enqueue(new Callback<UpdateRetailerDataModel>() {
            @Override
            public void onResponse(@NonNull Call<UpdateRetailerDataModel> call, @NonNull Response<UpdateRetailerDataModel> response) {
                // The pull-to-refresh spinner is stopped for any answer, whatever code it carries.
                refreshLayout.setRefreshing(false);
                // Retrofit gives a null body for non-2xx HTTP replies, so such replies change no
                // counters and only close the dialog.
                if (response.body() != null) {

                    // Switches on the code field inside the body, not on the HTTP status.
                    switch (response.body().getCode()) {
                        case 401:
                            AppDialogs.handleUnauthorized(DashboardActivity.this);
                            break;

                        case 403:
                            AccountBlockedHandler.handle(DashboardActivity.this);
                            break;

                        case 200:
                            shopList = response.body().getShop();
                            lockUsersText.setText(String.valueOf(response.body().getLock()));
                            unlockUsersText.setText(String.valueOf(response.body().getUnlock()));
                            // The used keys counter shows the reply's all count.
                            usedKeysText.setText(String.valueOf(response.body().getAll()));
                            // Available keys come from the login key of the first shop in the
                            // list.
                            availableKeysText.setText(String.valueOf(shopList.get(0).getLoginKey()));
                            break;

                        // Any other code leaves the counters as they were.
                        default:
                            break;
                    }

                }
                // Reached after every branch, including a null body, so the dialog never stays
                // open after a reply.
                loadingDialog.dismiss();
            }

            @Override
            public void onFailure(@NonNull Call<UpdateRetailerDataModel> call, @NonNull Throwable t) {
                // A network or parsing failure only dismisses the dialog and the spinner, and the
                // counters keep their previous values.
                loadingDialog.dismiss();
                refreshLayout.setRefreshing(false);
            }
        });
    }
}
