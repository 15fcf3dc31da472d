/*
 * Lists the records returned by the all-users API in a RecyclerView. It uses the user id and login
 * token that login stored in shared preferences. initialize reads those values once and sets up
 * the toolbar, loading dialog, list layout and pull-to-refresh. onResume and every swipe call
 * updateView, which enqueues the request and, on code 200 with a non-null list, installs a new
 * NotificationHistoryAdapter. The connectivity and OPEN_NEW_ACTIVITY receivers are registered in
 * onStart and unregistered in onStop.
 */
package com.fendeno.emilocker.retailer.ui.activities;

import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import api.ApiClient;

import network.ConnectivityReceiver;

import com.fendeno.emilocker.retailer.R;
import com.fendeno.emilocker.retailer.data.models.AllUserListModel;
import com.fendeno.emilocker.retailer.data.models.AllUserModel;

import utils.AccountBlockedHandler;
import utils.AppDialogs;
import utils.ToolbarHelper;

import receivers.OpenActivityReceiver;

import dialogs.LoadingDialog;

import preferences.PrefsHelper;

import app.users.NotificationHistoryAdapter;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;

public class NotificationActivity extends androidx.appcompat.app.AppCompatActivity {
    private RecyclerView recyclerView;
    private SharedPreferences prefs;
    private int userId;
    private String mobile;
    private String loginToken;
    private NotificationHistoryAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ConnectivityReceiver connectivityreceiver = new ConnectivityReceiver();
    private LoadingDialog progressHelper;
    OpenActivityReceiver openActivityReceiver = new OpenActivityReceiver();
    /**
     * Starts empty and is replaced wholesale by the server list on each successful load. It can
     * become null if the response carries no list.
     */
    private List<AllUserModel> userList = new ArrayList<>();

    private void initialize() {
        ToolbarHelper.setupToolbar(this, "Notification");

        // Preference values are read only here, so a change made later while this activity lives
        // is not seen until it is recreated.
        prefs = PrefsHelper.getPrefs(this);
        mobile = PrefsHelper.getString(prefs, PrefsHelper.KEY_MOBILE);
        loginToken = PrefsHelper.getString(prefs, PrefsHelper.KEY_LOGIN_TOKEN);
        userId = PrefsHelper.getInt(prefs, PrefsHelper.KEY_USER_ID);
        progressHelper = AppDialogs.createLoadingDialog(NotificationActivity.this, getResources().getString(R.string.please_wait));
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        recyclerView = findViewById(R.id.recNotification);
        recyclerView.setHasFixedSize(true);
        // A swipe calls the same updateView as onResume, so the loading dialog also appears over
        // the refresh spinner.
        swipeRefreshLayout.setOnRefreshListener(() -> updateView());

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
    }

    /**
     * Only userId and loginToken carry values; the other arguments are sent as empty strings. On
     * 401 and 403 the method returns before hideLoading, leaving those paths to the handlers.
     */
    public void updateView() {
        progressHelper.showLoading();
        Call<AllUserListModel> listCall = ApiClient.getInstance().getApiService().getAllUsers(userId,"","","", loginToken,"");
        listCall.enqueue(new Callback<AllUserListModel>() {
            @Override
            public void onResponse(Call<AllUserListModel> call, retrofit2.Response<AllUserListModel> response) {
                // The swipe spinner is stopped first, so it also stops on the 401 and 403 paths
                // that return early.
                swipeRefreshLayout.setRefreshing(false);
                if (response.body() != null) {
                    final int responseCode = response.body().getCode();
                    switch (responseCode) {
                        case 401:
                            AppDialogs.handleUnauthorized(NotificationActivity.this);
                            return;
                        case 200:
                            // A null list leaves the previous adapter and its rows on screen. A
                            // non-null list, even an empty one, replaces them.
                            userList = response.body().getAllUserModels();
                            if (userList != null) {
                                adapter = new NotificationHistoryAdapter(NotificationActivity.this, userList);
                                recyclerView.setAdapter(adapter);
                            }
                            break;
                        // 406 is handled like an unlisted code: nothing is shown, and only the
                        // loading dialog is hidden below.
                        case 406:
                            break;
                        case 403:
                            AccountBlockedHandler.handle(NotificationActivity.this);
                            return;
                        default:
                            break;
                    }

                }
                progressHelper.hideLoading();
            }

            @Override
            public void onFailure(Call<AllUserListModel> call, Throwable t) {
                // A network failure is only logged, and no message is shown to the user.
                Log.d("Emi Locker get_list", t.toString());
                progressHelper.hideLoading();
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_history);
        initialize();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate on first launch and again each time the screen returns to the
        // foreground, so the list reloads on every return.
        updateView();
    }

    @Override
    protected void onStart() {
        IntentFilter intentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(connectivityreceiver, intentFilter);
        // OPEN_NEW_ACTIVITY is an app-defined broadcast action, and OpenActivityReceiver receives
        // it only while this screen is started.
        IntentFilter intentFilter1 = new IntentFilter("OPEN_NEW_ACTIVITY");
        registerReceiver(openActivityReceiver, intentFilter1);
        super.onStart();
    }

    @Override
    protected void onStop() {
        unregisterReceiver(connectivityreceiver);
        unregisterReceiver(openActivityReceiver);
        super.onStop();
    }
}
