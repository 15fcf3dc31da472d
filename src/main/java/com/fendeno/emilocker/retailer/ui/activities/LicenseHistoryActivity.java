/*
 * Lists the shop's customers that have a name and shows counts of used and available keys. On
 * every resume, and on each swipe, refreshUserList fetches all users for the shop and keeps those
 * with a non-empty name. It shows them through LicenseHistoryAdapter and displays their count as
 * used keys. A successful fetch then chains to loadAvailableKeys, which fills the available count
 * from the first returned key entry. A 403 on the user list marks approval as pending and moves to
 * ApprovalPendingActivity.
 */
package com.fendeno.emilocker.retailer.ui.activities;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import network.ConnectivityReceiver;

import com.fendeno.emilocker.retailer.R;
import com.fendeno.emilocker.retailer.data.models.AllUserListModel;
import com.fendeno.emilocker.retailer.data.models.AllUserModel;
import com.fendeno.emilocker.retailer.data.models.AvailableKeyListModel;
import com.fendeno.emilocker.retailer.data.models.AvailableKeyModel;

import api.ApiClient;
import app.users.LicenseHistoryAdapter;
import utils.AccountBlockedHandler;
import utils.AppDialogs;
import utils.ToolbarHelper;
import receivers.OpenActivityReceiver;
import dialogs.LoadingDialog;
import preferences.PrefsHelper;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LicenseHistoryActivity extends AppCompatActivity {

    RecyclerView keysRecyclerView;
    SwipeRefreshLayout swipeRefresh;
    TextView availableKeysText, usedKeysText;
    SharedPreferences prefs;
    int shopId;
    String email, retailerToken;
    ConnectivityReceiver connectivityReceiver = new ConnectivityReceiver();
    OpenActivityReceiver openActivityReceiver = new OpenActivityReceiver();
    LoadingDialog loadingDialog;
    LicenseHistoryAdapter adapter;
    List<AllUserModel> allUsers = new ArrayList<>();

    /**
     * Makes no network call; the first load happens in onResume, which runs right after onCreate.
     */
    private void initViews() {
        ToolbarHelper.setupToolbar(this, getResources().getString(R.string.history_of_license));

        prefs = PrefsHelper.getPrefs(this);
        email = PrefsHelper.getString(prefs, PrefsHelper.RETAILER_EMAIL);
        retailerToken = PrefsHelper.getString(prefs, PrefsHelper.RETAILER_TOKEN);
        shopId = PrefsHelper.getInt(prefs, PrefsHelper.SHOP_ID);
        loadingDialog = AppDialogs.createLoadingDialog(this, getResources().getString(R.string.please_wait));
        availableKeysText = findViewById(R.id.txtAvailableKeys);
        usedKeysText = findViewById(R.id.txtUsedKeys);
        swipeRefresh = findViewById(R.id.swipeRefreshLayout);

        keysRecyclerView = findViewById(R.id.recLicenseHistory);
        // The list's item layout does not change its own size, so RecyclerView can skip relayout
        // when items change.
        keysRecyclerView.setHasFixedSize(true);
        // A swipe reloads the list. The spinner is cleared when a response or a failure arrives.
        swipeRefresh.setOnRefreshListener(() -> refreshUserList());
        keysRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    }


    /**
     * Called only after a successful user-list response; its callbacks hide the loading dialog
     * that refreshUserList showed.
     */
    public void loadAvailableKeys() {

        ApiClient.getInstance().getApiService().getAvailableKeys(shopId, retailerToken)
                .enqueue(new Callback<AvailableKeyListModel>() {
                    @Override
                    public void onResponse(Call<AvailableKeyListModel> call, Response<AvailableKeyListModel> response) {

                        if (response.body() != null) {
                            switch (response.body().getCode()) {
                                case 200:
                                    List<AvailableKeyModel> availableKeys = response.body().getAvailableKeyModelList();
                                    if (!availableKeys.isEmpty()) {
                                        // The login_key text is shown as returned, with no
                                        // colouring, unlike on the enroll screen.
                                        availableKeysText.setText(availableKeys.get(0).getLogin_key());
                                        loadingDialog.hideLoading();
                                    }
                                    loadingDialog.hideLoading();
                                    break;
                                case 401:
                                    AppDialogs.handleUnauthorized(LicenseHistoryActivity.this);
                                    break;
                                case 403:
                                    loadingDialog.hideLoading();
                                    AccountBlockedHandler.handle(LicenseHistoryActivity.this);
                                    break;
                                case 406:
                                    loadingDialog.hideLoading();
                                    AppDialogs.showMessage(LicenseHistoryActivity.this, response.body().getMessage());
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

    /**
     * Shows the dialog and asks for every user of the shop, sending empty strings for the four
     * remaining request parameters besides shop id and token.
     */
    public void refreshUserList() {
        loadingDialog.showLoading();
        ApiClient.getInstance().getApiService().getAllUsers(shopId, "", "", "", retailerToken, "")
                .enqueue(new Callback<AllUserListModel>() {
                    @Override
                    public void onResponse(Call<AllUserListModel> call, Response<AllUserListModel> response) {
                        // The swipe spinner is stopped before the body is checked, so it ends on
                        // any server reply.
                        swipeRefresh.setRefreshing(false);
                        if (response.body() != null) {

                            switch (response.body().getCode()) {
                                case 200:
                                    // clear() empties the previous response's list before the
                                    // field is pointed at the new one, an empty one if none came.
                                    allUsers.clear();
                                    // A missing list is replaced by an empty one, so the filter
                                    // loop and the adapter always get a non-null list.
                                    allUsers = response.body().getAllUserModels() != null ? response.body().getAllUserModels() : new ArrayList<>();
                                    List<AllUserModel> namedUsers = new ArrayList<>();
                                    // Only users with a non-empty name are kept. For example, 5
                                    // users of whom 2 have empty names give an adapter of 3 and a
                                    // used-keys value of "3".
                                    for (int i = 0; i < allUsers.size(); i++) {
                                        AllUserModel allUserModel = allUsers.get(i);
                                        if (!allUserModel.getName().isEmpty()) {
                                            namedUsers.add(allUserModel);
                                        }
                                    }
                                    // A new adapter is built on each refresh and replaces the
                                    // previous one.
                                    adapter = new LicenseHistoryAdapter(LicenseHistoryActivity.this, namedUsers);
                                    keysRecyclerView.setAdapter(adapter);
                                    usedKeysText.setText(String.valueOf(namedUsers.size()));
                                    // The dialog stays up on this path until loadAvailableKeys's
                                    // callback hides it.
                                    loadAvailableKeys();
                                    break;
                                case 401:
                                    AppDialogs.handleUnauthorized(LicenseHistoryActivity.this);
                                    break;
                                case 403:
                                    // On this screen a 403 means approval is pending. The flag is
                                    // stored, ApprovalPendingActivity opens, and this activity
                                    // finishes so back does not return to it.
                                    PrefsHelper.putBoolean(prefs, PrefsHelper.IS_APPROVAL_PENDING, true);
                                    loadingDialog.hideLoading();
                                    Intent intent = new Intent(LicenseHistoryActivity.this, ApprovalPendingActivity.class);
                                    startActivity(intent);
                                    finish();
                                    break;

                                case 406:
                                    loadingDialog.hideLoading();
                                    AppDialogs.showMessage(LicenseHistoryActivity.this, response.body().getMessage());
                                    break;
                                default:
                                    loadingDialog.hideLoading();
                            }
                        } else {
                            loadingDialog.hideLoading();
                        }
                    }

                    @Override
                    public void onFailure(Call<AllUserListModel> call, Throwable t) {
                        // Failures are only logged; the dialog and the swipe spinner are both
                        // cleared.
                        Log.d("Emi Locker get_list", t.toString());
                        loadingDialog.hideLoading();
                        swipeRefresh.setRefreshing(false);

                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_of_key);
        initViews();
    }

    @Override
    public void onResume() {
        // Runs on every return to the screen, so the list and counts reflect changes made
        // elsewhere.
        refreshUserList();
        super.onResume();
    }

    @Override
    protected void onStart() {
        // Receivers are registered before super.onStart and unregistered in onStop before
        // super.onStop, one registration per start.
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectivityReceiver, filter);
        IntentFilter ift_open_new_activity = new IntentFilter("OPEN_NEW_ACTIVITY");
        registerReceiver(openActivityReceiver, ift_open_new_activity);
        super.onStart();
    }

    @Override
    protected void onStop() {
        unregisterReceiver(connectivityReceiver);
        unregisterReceiver(openActivityReceiver);
        super.onStop();
    }
}
