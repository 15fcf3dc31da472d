/*
 * Shows the signed-in retailer's profile, fetched with the mobile number, user id and login token
 * saved at login. initialize binds the fields, reads those preferences, links the change-password
 * text to ChangePasswordActivity and calls updateView once. onResume does not reload, so the
 * profile is fetched once per activity creation. On code 200 the first profile record fills the
 * name, address, shop, email and mobile fields. 406 shows the server message, 401 goes to the
 * shared unauthorized handler, and 403 marks approval as pending and replaces this screen with
 * ApprovalPendingActivity.
 */
package com.fendeno.emilocker.retailer.ui.activities;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import api.ApiClient;

import network.ConnectivityReceiver;

import com.google.android.material.textfield.TextInputEditText;
import com.fendeno.emilocker.retailer.R;
import com.fendeno.emilocker.retailer.data.models.ProfileDataModel;
import com.fendeno.emilocker.retailer.data.models.ProfileModel;

import utils.AppDialogs;
import utils.ToolbarHelper;

import receivers.OpenActivityReceiver;

import dialogs.LoadingDialog;

import preferences.PrefsHelper;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;

public class ProfileActivity extends androidx.appcompat.app.AppCompatActivity {
    private TextInputEditText shopNameInput;
    private TextInputEditText retailerNameInput;
    private TextInputEditText emailInput;
    private TextInputEditText mobileInput;
    private TextInputEditText addressInput;
    private TextView changePasswordButton;
    private ConnectivityReceiver connectivityreceiver = new ConnectivityReceiver();
    OpenActivityReceiver openActivityReceiver = new OpenActivityReceiver();
    private SharedPreferences prefs;
    private String mobile;
    private String loginToken;
    private int userId;
    LoadingDialog progressHelper;
    /**
     * Holds the list from the latest 200 response; only its first element is displayed.
     */
    List<ProfileDataModel> profileData;


    private void initialize() {
        progressHelper = AppDialogs.createLoadingDialog(this, getResources().getString(R.string.please_wait));

        shopNameInput = findViewById(R.id.edtShopName);
        retailerNameInput = findViewById(R.id.edtRetailerName);
        emailInput = findViewById(R.id.edtEmailId);
        mobileInput = findViewById(R.id.edtMobileNumber);
        addressInput = findViewById(R.id.edtAddress);

        prefs = PrefsHelper.getPrefs(this);
        mobile = PrefsHelper.getString(prefs, PrefsHelper.KEY_MOBILE);
        loginToken = PrefsHelper.getString(prefs, PrefsHelper.KEY_LOGIN_TOKEN);
        userId = PrefsHelper.getInt(prefs, PrefsHelper.KEY_USER_ID);

        ToolbarHelper.setupToolbar(this, getResources().getString(R.string.personal_details));
        changePasswordButton = findViewById(R.id.txtChangePassword);
        changePasswordButton.setOnClickListener(this::onChangePasswordClick);
        // Called last, because updateView sends mobile, userId and loginToken, which are read from
        // preferences a few lines above.
        updateView();
    }

    /**
     * Uses the signature View.OnClickListener expects, so the method reference above can be passed
     * directly. This screen stays below the change-password screen.
     */
    private void onChangePasswordClick(View view) {
        startActivity(new Intent(this, ChangePasswordActivity.class));
    }

    public void updateView() {
        progressHelper.showLoading();
        Call<ProfileModel> profileCall = ApiClient.getInstance().getApiService().getProfile(mobile, userId, loginToken);
        profileCall.enqueue(new Callback<ProfileModel>() {
            @Override
            public void onResponse(Call<ProfileModel> call, retrofit2.Response<ProfileModel> response) {

                if (response.body() != null) {
                    final int responseCode = response.body().getCode();
                    switch (responseCode) {
                        case 401:
                            AppDialogs.handleUnauthorized(ProfileActivity.this);
                            return;

                        case 200:
                            progressHelper.showLoading();
                            profileData = response.body().getProfileData();
                            // An empty list leaves every field as it was. The name field joins
                            // first and last name with one space, for example "first" and "last"
                            // become "first last".
                            if (!profileData.isEmpty()) {
                                retailerNameInput.setText(profileData.get(0).getFirstName() + " " + profileData.get(0).getLastName());
                                addressInput.setText(profileData.get(0).getAddress());
                                shopNameInput.setText(profileData.get(0).getShopName());
                                emailInput.setText(profileData.get(0).getEmail());


                                mobileInput.setText(profileData.get(0).getMobile());
                            }
                            break;
                        case 406:
                            AppDialogs.showMessage(ProfileActivity.this, response.body().getMessage());
                            break;
                        case 403:
                            // The pending flag is saved to shared preferences as true before this
                            // screen is replaced.
                            PrefsHelper.putBoolean(prefs, PrefsHelper.KEY_APPROVAL_PENDING, true);
                            progressHelper.hideLoading();
                            Intent intent = new Intent(ProfileActivity.this, ApprovalPendingActivity.class);
                            startActivity(intent);
                            // finish removes the profile screen from the back stack. The return
                            // skips the trailing hideLoading, which already ran just above.
                            finish();
                            return;
                        // Unlisted codes go on to hideLoading too.
                        default:
                            break;
                    }
                }
                // Reached after every answer but 401 and 403, an empty body included.
                progressHelper.hideLoading();
            }

            @Override
            public void onFailure(Call<ProfileModel> call, Throwable t) {
                // A network failure only closes the loading dialog, and no message is shown, so
                // the fields stay empty.
                progressHelper.hideLoading();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_user);
        initialize();
    }

    @Override
    protected void onResume() {
        // Only delegates to the superclass, so returning from ChangePasswordActivity does not
        // refresh the profile.
        super.onResume();
    }

    @Override
    protected void onStart() {
        // Connectivity and OPEN_NEW_ACTIVITY receivers are registered here and must be
        // unregistered in the matching onStop, because unregistering one that is not registered
        // throws IllegalArgumentException.
        IntentFilter intentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(connectivityreceiver, intentFilter);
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
