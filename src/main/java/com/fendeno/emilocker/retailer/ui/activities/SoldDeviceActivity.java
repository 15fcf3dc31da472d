/*
 * Shows the sold devices for the stored user id in a list that reloads every time the screen
 * resumes and on each swipe-to-refresh. onCreate inflates the layout and runs initViews, which
 * reads the stored credentials and wires the list and refresh control. onResume then calls
 * loadDevices, which enqueues the list request and, on a 200 code, swaps in a new adapter built
 * from the returned list. Other codes either show the server message, send the user to the
 * approval-pending screen, or pass to the shared unauthorized handler. Two broadcast receivers are
 * registered in onStart and removed in onStop.
 */
package com.fendeno.emilocker.retailer.ui.activities;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import network.ConnectivityReceiver;

import com.fendeno.emilocker.retailer.R;
import com.fendeno.emilocker.retailer.data.models.AllUserListModel;
import com.fendeno.emilocker.retailer.data.models.AllUserModel;

import api.ApiClient;
import app.users.SoldDeviceAdapter;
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

public class SoldDeviceActivity extends AppCompatActivity {
    RecyclerView deviceList;
    LoadingDialog progressDialog;
    SoldDeviceAdapter deviceAdapter;
    /**
     * Replaced by the list from each successful response. The adapter is handed this list
     * directly.
     */
    List<AllUserModel> devices = new ArrayList<>();
    ConnectivityReceiver connectivityReceiver = new ConnectivityReceiver();
    /**
     * Listens for the OPEN_NEW_ACTIVITY broadcast while the screen is started.
     */
    OpenActivityReceiver openActivityReceiver = new OpenActivityReceiver();
    String sessionKey;
    int userId;
    SharedPreferences preferences;
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Session key and user id are read once here. loadDevices sends them.
     */
    private void initViews() {
        ToolbarHelper.setupToolbar(this, getResources().getString(R.string.sold_device));
        preferences = PrefsHelper.getPrefs(this);
        sessionKey = PrefsHelper.getString(preferences, PrefsHelper.KEY_SESSION_KEY);
        userId = PrefsHelper.getInt(preferences, PrefsHelper.KEY_USER_ID);

        progressDialog = AppDialogs.createLoadingDialog(this, getResources().getString(R.string.please_wait));
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        deviceList = findViewById(R.id.recSoldDevices);
        // Tells RecyclerView that content changes do not change its own size, so it can skip
        // resizing itself when items change.
        deviceList.setHasFixedSize(true);
        // Pulling down calls loadDevices again with the same credentials read above.
        swipeRefreshLayout.setOnRefreshListener(this::loadDevices);
        deviceList.setLayoutManager(new LinearLayoutManager(this));
    }

    public void loadDevices() {
        // The loader also shows on a swipe refresh, so both indicators stay visible until the
        // answer comes.
        progressDialog.showLoading();
        // The stored retailer id and token pick the list, like the other lists. The other arguments
        // are sent as empty strings.
        Call<AllUserListModel> call = ApiClient.getInstance().getApiService().getAllUsers(userId, "", "",
                "", sessionKey, "");
        call.enqueue(new Callback<AllUserListModel>() {
            @Override
            public void onFailure(Call<AllUserListModel> call, Throwable t) {
                // On failure the list keeps its previous rows, and only the two indicators are
                // cleared.
                Log.d("Emi Locker get_list", t.toString());
                progressDialog.hideLoading();
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onResponse(Call<AllUserListModel> call, Response<AllUserListModel> response) {
                // The swipe indicator is cleared first for every answer, including the 401 and 403
                // early returns.
                swipeRefreshLayout.setRefreshing(false);
                if (response.body() != null) {
                    switch (response.body().getCode()) {
                        case 200:
                            devices = response.body().getAllUserModels();
                            // A null list leaves the previous adapter, and so the old rows, in
                            // place.
                            if (devices != null) {
                                // A fresh adapter is built for each successful load instead of
                                // updating the old one.
                                deviceAdapter = new SoldDeviceAdapter(
                                        SoldDeviceActivity.this, devices);
                                deviceList.setAdapter(deviceAdapter);
                            }
                            break;
                        // Returns before the shared hideLoading call after the switch.
                        case 401:
                            AppDialogs.handleUnauthorized(SoldDeviceActivity.this);
                            return;
                        case 403:

                            // The approval flag is stored and the loader hidden here, because this
                            // branch returns before the shared hideLoading call.
                            PrefsHelper.putBoolean(preferences, PrefsHelper.KEY_APPROVAL_PENDING, true);
                            progressDialog.hideLoading();

                            Intent intent = new Intent(SoldDeviceActivity.this,
                                    ApprovalPendingActivity.class);
                            startActivity(intent);
                            finish();
                            return;
                        case 406:
                            AppDialogs.showMessage(SoldDeviceActivity.this, response.body().getMessage());
                            break;
                        // Any other code goes on to hideLoading too.
                        default:
                            break;
                    }
                }
                // Reached after every answer but 401 and 403, an empty body included.
                progressDialog.hideLoading();
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sold_device);
        initViews();
    }

    /**
     * onResume runs after onCreate, so initViews has set the dialog and credentials before the
     * first load. The list also reloads on every return to this screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadDevices();
    }

    @Override
    protected void onStart() {
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectivityReceiver, filter);
        // The same receiver object must be unregistered in onStop, matching this register.
        IntentFilter filterNewActivity = new IntentFilter("OPEN_NEW_ACTIVITY");
        registerReceiver(openActivityReceiver, filterNewActivity);
        super.onStart();
    }

    @Override
    protected void onStop() {
        // Both receivers registered in onStart are removed here. Skipping either would make the
        // next onStart register it a second time.
        unregisterReceiver(connectivityReceiver);
        unregisterReceiver(openActivityReceiver);
        super.onStop();
    }
}
