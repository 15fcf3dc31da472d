/*
 * Lists a retailer's users in a RecyclerView with a search box and pull-to-refresh. The "type"
 * extra chooses which users appear: "Lock", "Unlock", or any other value for all users. onCreate
 * calls initViews, which reads the token and retailer id from prefs and wires the views. onResume
 * then runs fetchUsers, so the list reloads whenever the screen comes back. On code 200 fetchUsers
 * replaces users and builds a new UserListAdapter, which the search box filters and whose row taps
 * open UserDetailsActivity. onStart and onStop register and unregister the connectivity and
 * "OPEN_NEW_ACTIVITY" receivers as a pair.
 */
package com.fendeno.emilocker.retailer.ui.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.users.UserListAdapter;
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

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AllUsersActivity extends AppCompatActivity {
    RecyclerView recyclerView;
    TextView emptyText;
    LoadingDialog loadingDialog;
    EditText searchBar;
    SharedPreferences prefs;
    int retailerId;
    String token;
    SwipeRefreshLayout swipeRefresh;
    UserListAdapter adapter;
    /**
     * Set once at the end of initViews and passed to every adapter that fetchUsers builds, so all
     * rows share one click handler.
     */
    UserListAdapter.OnUserClickListener userClickListener;
    /**
     * A 200 answer points this field at a different list instead of refilling the old one.
     */
    List<AllUserModel> users = new ArrayList<>();
    ConnectivityReceiver networkReceiver = new ConnectivityReceiver();
    OpenActivityReceiver openActivityReceiver = new OpenActivityReceiver();
    /**
     * Stays "" only until initViews reads the intent extra, which happens before onResume first
     * calls fetchUsers.
     */
    String userType = "";

    private void initViews() {
        // The caller is expected to pass a "type" extra, since equals is called on it directly. It
        // sets both the toolbar title and the request fetchUsers sends.
        userType = getIntent().getStringExtra("type");
        String title = "All Users";
        // Any value other than "Lock" or "Unlock" keeps the "All Users" title and later selects
        // the all-users request.
        if (userType.equals("Lock")) {
            title = "Lock Users";
        } else if (userType.equals("Unlock")) {
            title = "Unlock Users";
        }
        ToolbarHelper.setupToolbar(this, title);
        // Created once here and reused by every fetch, each of which shows it and dismisses it on
        // any answer.
        loadingDialog = AppDialogs.createLoadingDialog(this, getResources().getString(R.string.please_wait));
        prefs = PrefsHelper.getPrefs(this);
        token = PrefsHelper.getString(prefs, PrefsHelper.KEY_TOKEN);
        retailerId = PrefsHelper.getInt(prefs, PrefsHelper.KEY_RETAILER_ID);
        recyclerView = findViewById(R.id.recycleAllActivity);
        emptyText = findViewById(R.id.txtNoUser);

        swipeRefresh = findViewById(R.id.refreshLayoutAllUser);
        // setHasFixedSize tells RecyclerView that item changes never change its own size, so it
        // can skip some layout passes.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        searchBar = findViewById(R.id.etdSearchBar);
        // Pull-to-refresh reruns the same fetchUsers that onResume calls, so the loading dialog
        // also appears over the spinner.
        swipeRefresh.setOnRefreshListener(this::fetchUsers);

        searchBar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Not used
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This method is called to notify you that, within `s`,
                // the `count` characters beginning at `start` have just replaced old text that had length `before`.
                // It is an error to attempt to make changes to `s` from this callback.
                if (adapter != null) {
                    // Until the first 200 answer builds an adapter, adapter is null and typing
                    // filters nothing. Android's Filter runs the filtering off the main thread and
                    // publishes the result back on it.
                    adapter.getFilter().filter(s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // The method reference is kept in a field so fetchUsers can hand the same listener to each
        // new adapter.
        this.userClickListener = this::onUserItemClick;
    }

    private void onUserItemClick(AllUserModel model) {
        openUserDetails(model);
    }

    public void openUserDetails(AllUserModel model) {
        Intent intent = new Intent(this, UserDetailsActivity.class);
        // The id, IMEI and whole model go as separate extras. putExtra taking the model means
        // AllUserModel is Serializable or Parcelable.
        intent.putExtra("userId", model.getId());
        intent.putExtra("userImei", model.getImei());
        intent.putExtra("userData", model);
        startActivity(intent);
    }

    /**
     * The three branches differ only in the request arguments. The loader goes at every answer.
     */
    public void fetchUsers() {

        loadingDialog.show();

        // The branches differ only in the arguments. "Lock" sends "1","0", "Unlock" sends "0","0",
        // and any other type sends empty strings with "isDeleted" as the last argument.
        if(userType.equals("Lock")){
            // enqueue runs the request in the background, and Retrofit on Android delivers both
            // callbacks on the main thread, so views are updated directly.
            ApiClient.getInstance().getApiService().getAllUsers(retailerId, "1","0", "", token, "").enqueue(new Callback<AllUserListModel>() {
                @SuppressLint("LongLogTag")
                @Override
                public void onFailure(Call<AllUserListModel> call, Throwable t) {
                    // A network failure only logs and closes the dialog and the spinner, and the
                    // list keeps whatever it showed before.
                    Log.d("Emi Locker GetAllDebiveList", t.toString());
                    loadingDialog.dismiss();
                    swipeRefresh.setRefreshing(false);
                }

                @Override
                public void onResponse(Call<AllUserListModel> call, Response<AllUserListModel> response) {
                    // The spinner and the dialog are stopped before the body is checked, so both
                    // close even when the body is null.
                    swipeRefresh.setRefreshing(false);
                    loadingDialog.dismiss();
                    // Retrofit gives a null body for a non-2xx HTTP status. In that case the list
                    // and the empty text keep their old state.
                    if (response.body() != null) {
                        // The branch is chosen by the code field inside the body, not by the HTTP
                        // status.
                        switch (response.body().getCode()) {
                            case 200:
                                // clear() empties the old list before users is reassigned. If the
                                // server sends no list, an empty one is shown.
                                users.clear();
                                users = response.body().getAllUserModels() != null ? response.body().getAllUserModels() : new ArrayList<>();
                                // A new adapter is needed because users now refers to a new list
                                // object that the old adapter does not hold.
                                adapter = new UserListAdapter(AllUsersActivity.this, users, userClickListener);
                                recyclerView.setAdapter(adapter);
                                recyclerView.setVisibility(View.VISIBLE);
                                emptyText.setVisibility(View.GONE);
                                break;
                            // On 406 the list is hidden and the server's message takes its place
                            // in the empty-state text.
                            case 406:
                                recyclerView.setVisibility(View.GONE);
                                emptyText.setVisibility(View.VISIBLE);
                                emptyText.setText(response.body().getMessage());
                                break;
                            // 401 and 403 go to the shared session-expired and blocked-account
                            // handlers. Any other code only closes the dialog, as every answer does.
                            case 401:
                                AppDialogs.handleUnauthorized(AllUsersActivity.this);
                                break;
                            case 403:
                                AccountBlockedHandler.handle(AllUsersActivity.this);
                                break;
                        }
                    }
                }
            });
        }
        else if(userType.equals("Unlock")){
            // Same handling as the "Lock" branch, with "0" in place of "1" as the second argument.
            ApiClient.getInstance().getApiService().getAllUsers(retailerId, "0","0", "", token, "").enqueue(new Callback<AllUserListModel>() {
                @SuppressLint("LongLogTag")
                @Override
                public void onFailure(Call<AllUserListModel> call, Throwable t) {
                    Log.d("Emi Locker GetAllDebiveList", t.toString());
                    loadingDialog.dismiss();
                    swipeRefresh.setRefreshing(false);
                }

                @Override
                public void onResponse(Call<AllUserListModel> call, Response<AllUserListModel> response) {
                   swipeRefresh.setRefreshing(false);
                    loadingDialog.dismiss();
                    if (response.body() != null) {
                        switch (response.body().getCode()) {
                            case 200:
                                users.clear();
                                // An absent list again becomes an empty one, so the adapter never
                                // receives null.
                                users = response.body().getAllUserModels() != null ? response.body().getAllUserModels() : new ArrayList<>();
                                adapter = new UserListAdapter( AllUsersActivity.this, users,userClickListener);
                                recyclerView.setAdapter(adapter);
                                recyclerView.setVisibility(View.VISIBLE);
                                emptyText.setVisibility(View.GONE);
                                break;
                            case 406:
                                recyclerView.setVisibility(View.GONE);
                                emptyText.setVisibility(View.VISIBLE);
                                emptyText.setText(response.body().getMessage());
                                break;
                            case 401:
                                AppDialogs.handleUnauthorized(AllUsersActivity.this);
                                break;
                            case 403:
                                AccountBlockedHandler.handle(AllUsersActivity.this);
                                break;
                        }
                    }
                }
            });
        }
        else {
            // This branch is for every type other than "Lock" and "Unlock" and sends empty filters
            // with "isDeleted" as the last argument. Its answers are handled the same way.
            ApiClient.getInstance().getApiService().getAllUsers(retailerId, "", "", "", token, "isDeleted").enqueue(new Callback<AllUserListModel>() {
                @SuppressLint("LongLogTag")
                @Override
                public void onFailure(Call<AllUserListModel> call, Throwable t) {
                    Log.d("Emi Locker GetAllDebiveList", t.toString());
                    loadingDialog.dismiss();
                    swipeRefresh.setRefreshing(false);
                }

                @Override
                public void onResponse(Call<AllUserListModel> call, Response<AllUserListModel> response) {
                    swipeRefresh.setRefreshing(false);
                    loadingDialog.dismiss();
                    if (response.body() != null) {
                        switch (response.body().getCode()) {
                            case 200:
                                users.clear();
                                users = response.body().getAllUserModels() != null ? response.body().getAllUserModels() : new ArrayList<>();
                                adapter = new UserListAdapter(AllUsersActivity.this, users, userClickListener);
                                recyclerView.setAdapter(adapter);
                                recyclerView.setVisibility(View.VISIBLE);
                                emptyText.setVisibility(View.GONE);
                                break;
                            // On 406 the server's message replaces the list, as in the other
                            // branches.
                            case 406:
                                recyclerView.setVisibility(View.GONE);
                                emptyText.setVisibility(View.VISIBLE);
                                emptyText.setText(response.body().getMessage());
                                break;
                            case 401:
                                AppDialogs.handleUnauthorized(AllUsersActivity.this);
                                break;
                            case 403:
                                AccountBlockedHandler.handle(AllUsersActivity.this);
                                break;
                        }
                    }
                }
            });
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews looks up views by id, so the layout must be set before it runs.
        setContentView(R.layout.activity_all_device2);
        initViews();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // android.R.id.home is the toolbar's up arrow, which here acts like the back button. super
        // is still called afterward.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        // fetchUsers runs on every resume, including the first after onCreate, by which time
        // initViews has set the dialog, token and type.
        fetchUsers();
        super.onResume();
    }

    @Override
    protected void onStart() {
        // The receivers are registered in onStart and unregistered in onStop, so they are active
        // only while the screen is visible. Each unregister must match an earlier register, or
        // Android throws IllegalArgumentException.
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkReceiver, intentFilter);
        IntentFilter intentFilterOpenActivity = new IntentFilter("OPEN_NEW_ACTIVITY");
        registerReceiver(openActivityReceiver, intentFilterOpenActivity);
        super.onStart();
    }

    @Override
    protected void onStop() {
        // Both receivers are removed in the same stop, matching the two registrations in onStart.
        unregisterReceiver(networkReceiver);
        unregisterReceiver(openActivityReceiver);
        super.onStop();
    }
}
