/*
 * Holds a retailer whose account is waiting for approval and keeps asking the server until it is
 * approved. initViews reads the token and retailer id and wires the language, support and logout
 * icons. onResume starts checkApprovalStatus, and onPause cancels the call in flight. A code-200
 * answer whose first record is not yet approved, or a 406 answer, at once enqueues the next check,
 * while other codes and null bodies stop the chain. Once the first record is active and not
 * deleted, the pending flag is cleared and DashboardActivity replaces this screen.
 */
package com.fendeno.emilocker.retailer.ui.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.fendeno.emilocker.retailer.R;
import com.fendeno.emilocker.retailer.data.models.ApprovalListModel;
import com.fendeno.emilocker.retailer.data.models.ApprovalModel;

import api.ApiClient;
import network.ConnectivityReceiver;
import utils.AccountBlockedHandler;
import utils.AppDialogs;
import utils.LanguageHelper;
import utils.ToolbarHelper;
import receivers.OpenActivityReceiver;
import dialogs.LoadingDialog;
import preferences.PrefsHelper;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ApprovalPendingActivity extends AppCompatActivity implements View.OnClickListener {
    ImageView languageIcon, supportIcon;
    SharedPreferences prefs;
    BottomSheetDialog languageDialog;
    ConnectivityReceiver networkReceiver = new ConnectivityReceiver();
    OpenActivityReceiver openActivityReceiver = new OpenActivityReceiver();
    int retailerId;
    List<ApprovalModel> approvals=new ArrayList<>();
    Button logoutButton;
    private LoadingDialog loadingDialog;
    String token;
    /**
     * Holds only the latest check, because each check overwrites it. onPause cancels this one
     * call.
     */
    Call<ApprovalListModel> approvalCall;
    private void initViews() {
        ToolbarHelper.setupToolbar(this, "Approval Pending");
        ImageView image = findViewById(R.id.imgHome);
        image.setVisibility(View.GONE);
        prefs = PrefsHelper.getPrefs(this);
        loadingDialog = AppDialogs.createLoadingDialog(this, getResources().getString(R.string.please_wait));
        token = PrefsHelper.getString(prefs, PrefsHelper.KEY_TOKEN);
        retailerId = PrefsHelper.getInt(prefs, PrefsHelper.KEY_RETAILER_ID);
        // The language sheet is built once here and shown again on each tap of the language icon.
        languageDialog = LanguageHelper.createLanguageSheet(this);
        languageIcon = findViewById(R.id.imglanguage);
        supportIcon = findViewById(R.id.imgSupport);
        logoutButton = findViewById(R.id.btnLogout);
        languageIcon.setOnClickListener(this);
        supportIcon.setOnClickListener(this);
        logoutButton.setOnClickListener(this);

    }


    private void checkApprovalStatus() {
        loadingDialog.show();
        // Uses the retailerId and token read from prefs in initViews. The call is kept, so that
        // onPause can end the chain.
        approvalCall = ApiClient.getInstance().getApiService().getApprovals(retailerId, token);
        approvalCall.enqueue(new Callback<ApprovalListModel>() {
            @Override
            public void onFailure(Call<ApprovalListModel> call, Throwable t) {
                // A network failure, or the cancel in onPause, ends this chain of checks until the
                // next onResume starts a new one.
                loadingDialog.hide();
            }

            @Override
            public void onResponse(Call<ApprovalListModel> call, Response<ApprovalListModel> response) {
                // hide, unlike dismiss, keeps the dialog so the next check can show it again.
                loadingDialog.hide();
                // A null body stops here without another check, ending the chain until the next
                // resume.
                if (response.body() != null) {
                    switch (response.body().getCode()) {
                        case 200:
                            // Only the first record is examined. Both flags are compared as
                            // strings ignoring case, so "1"/"0" means approved.
                            approvals = response.body().getApprovals();
                            if (approvals.get(0).getIsActive().equalsIgnoreCase("1") && approvals.get(0).getIsDeleted().equalsIgnoreCase("0")) {
                                // The pending flag is stored as false before the screen is left.
                                PrefsHelper.putBoolean(prefs, PrefsHelper.KEY_APPROVAL_PENDING,false);
                                Intent intent = new Intent(ApprovalPendingActivity.this, DashboardActivity.class);
                                // NEW_TASK with CLEAR_TOP, together with finish, keeps this screen
                                // from staying behind the dashboard.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                ApprovalPendingActivity.this.startActivity(intent);
                                finish();
                                // Returning here skips the repeat check after the switch.
                                return;
                            }
                            break;
                        // 406 breaks to the same repeat check as an unapproved 200 answer.
                        case 406:
                            break;
                        // Any other code, 401 and 403 included, ends the chain with no message and
                        // no further check.
                        default:
                            return;
                    }
                    // Not yet approved: poll again
                    checkApprovalStatus();
                    // Logged after the next check has already been queued.
                    Log.e("Api check active","failed");
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imglanguage:
                LanguageHelper.showLanguageSheet(languageDialog);
                break;
            case R.id.imgSupport:
                Intent intent = new Intent(Intent.ACTION_DIAL);
                // ACTION_DIAL only opens the dialer with the number filled in, and the user still
                // has to press call.
                intent.setData(Uri.parse("tel:" + "5550100123"));
                startActivity(intent);
                break;
            case R.id.btnLogout:
                // Logout goes through the shared handler instead of clearing prefs here.
                AccountBlockedHandler.logout(ApprovalPendingActivity.this);
                break;
        }
    }

    @SuppressLint("MissingInflatedId")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_waiting);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume starts a new check; the chain of the last one ended in onPause.
        checkApprovalStatus();
    }

    @Override
    protected void onPause() {
        // approvalCall is always set by the checkApprovalStatus call in onResume before this runs.
        // Cancelling makes Retrofit call onFailure, which only hides the dialog.
        approvalCall.cancel();
        super.onPause();
    }

    @Override
    protected void onStart() {
        // Registered in onStart and unregistered in onStop as a pair, so they are active only
        // while the screen is visible.
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkReceiver, intentFilter);
        IntentFilter intentFilterOpenActivity = new IntentFilter("OPEN_NEW_ACTIVITY");
        registerReceiver(openActivityReceiver, intentFilterOpenActivity);
        super.onStart();
    }

    @Override
    protected void onStop() {
        unregisterReceiver(networkReceiver);
        unregisterReceiver(openActivityReceiver);
        super.onStop();
    }
}
