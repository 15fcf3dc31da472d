/*
 * Runs the retailer login screen. It checks the mobile number, password and terms box on the
 * device, then sends the credentials through the shared Retrofit client. onCreate inflates the
 * layout and calls initialize, which binds the views, sends every click to onClick and signs out
 * any current Firebase user. A login tap runs validateLogin, and only if that passes does it call
 * login. On code 200, saveLoginData writes the first returned user into shared preferences,
 * DashboardActivity starts and this screen finishes. A connectivity receiver is registered in
 * onStart and unregistered in onStop.
 */
package com.fendeno.emilocker.retailer.ui.activities;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import api.ApiClient;

import network.ConnectivityReceiver;

import com.google.firebase.auth.FirebaseAuth;
import com.fendeno.emilocker.retailer.R;
import com.fendeno.emilocker.retailer.data.models.LoginModel;
import com.fendeno.emilocker.retailer.data.models.LoginModelList;

import utils.AppDialogs;
import utils.LanguageHelper;

import dialogs.LoadingDialog;

import preferences.PrefsHelper;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * Implements View.OnClickListener so that one onClick method serves the login button, register
 * link, language icon, support icon and terms link.
 */
public class LoginActivity extends androidx.appcompat.app.AppCompatActivity implements View.OnClickListener {
    /**
     * mobileNumber and password are filled by validateLogin and read by login, so validateLogin
     * must run first or login sends stale or null values.
     */
    private String mobileNumber;
    private String password;
    private EditText mobileNumberInput;
    private EditText passwordInput;
    private TextView registerText;
    private TextView versionText;
    private CheckBox termsCheckBox;
    private Button loginButton;
    private ImageView languageImage;
    private ImageView supportImage;
    Intent navIntent;
    /**
     * Built once in initialize and only shown again from onClick.
     */
    com.google.android.material.bottomsheet.BottomSheetDialog languageSheet;
     LoadingDialog progressHelper;
     TextView conditionInfoText;
    Dialog loadingDialog;
    /**
     * The same receiver instance is registered in each onStart and unregistered in the matching
     * onStop.
     */
    private ConnectivityReceiver connectivityreceiver=new ConnectivityReceiver();
    private void initialize()
    {
        languageSheet= LanguageHelper.createLanguageSheet(this);
        languageImage=findViewById(R.id.imglanguage);
        supportImage=findViewById(R.id.imgSupport);
        mobileNumberInput=findViewById(R.id.edtMobileNumber);
        passwordInput=findViewById(R.id.edtPassword);
        termsCheckBox=findViewById(R.id.cbTerms);
        loginButton=findViewById(R.id.btnLogin);
        registerText=findViewById(R.id.txtRegister);
        versionText=findViewById(R.id.txtVersion);
        conditionInfoText=findViewById(R.id.txtConditionInfo);
        versionText.setText("Version "+ "2.0.16");
        loginButton.setOnClickListener(this);
        registerText.setOnClickListener(this);
        languageImage.setOnClickListener(this);
        supportImage.setOnClickListener(this);
        conditionInfoText.setOnClickListener(this);
        loadingDialog=new Dialog(this);
        loadingDialog.setContentView(R.layout.loading);
        loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.WHITE));

        progressHelper=AppDialogs.createLoadingDialog(this,getResources().getString(R.string.please_wait));

        // Any Firebase session still active when this screen is created is ended, before the user
        // logs in again.
        FirebaseAuth firebaseAuth=FirebaseAuth.getInstance();
        firebaseAuth.signOut();
    }
    private boolean validateLogin()
    {
        // Both inputs are trimmed before checking, so surrounding spaces neither count toward the
        // 10-character length nor reach the server.
        mobileNumber=mobileNumberInput.getText().toString().trim();
        password=passwordInput.getText().toString().trim();
        if(mobileNumber.isEmpty()){
            mobileNumberInput.requestFocus();
            mobileNumberInput.setError(getResources().getString(R.string.empty_mobile_number_error));
            return false;
        }else if(mobileNumber.length()!=10){
            mobileNumberInput.requestFocus();
            mobileNumberInput.setError(getResources().getString(R.string.valid_mobile_number_error));
            return false;
        }else if(password.isEmpty()){
            passwordInput.requestFocus();
            passwordInput.setError(getResources().getString(R.string.empty_password_error));
            return false;
        }else {
            // The checks run in order and the first failure returns. The terms box is checked
            // last, and a failure shows a dialog rather than a field error.
            if(!termsCheckBox.isChecked()) {
                AppDialogs.showMessage(this, getResources().getString(R.string.condition_not_select_error));
                return false;
            }
            return true;
        }
    }
    /**
     * Body code 200 opens the dashboard. Any other code shows the server's message, and an HTTP
     * error without a body its status line.
     */
    private void login()
    {
            // Every branch of the callback below hides this dialog again, so each new exit path
            // must also call hideLoading.
            progressHelper.showLoading();
        Call<LoginModelList> loginCall= ApiClient.getInstance().getApiService().login(mobileNumber,password);
        // enqueue returns at once; Retrofit on Android delivers onResponse and onFailure on the
        // main thread, so they can touch views directly.
        loginCall.enqueue(new Callback<LoginModelList>() {
            @Override
            public void onResponse(Call<LoginModelList> call, retrofit2.Response<LoginModelList> response) {

                if(response.body() != null) {

                    final int responseCode = response.body().getCode();
                    switch (responseCode) {
                        case 406:
                        default:
                            progressHelper.hideLoading();
                            AppDialogs.showMessage(LoginActivity.this, response.body().getMessage());
                            break;
                        case 200:
                            List<LoginModel> loginModelList = response.body().getLoginModelList();
                            // The session is saved before DashboardActivity is started, so the
                            // stored values are in place when it opens.
                            saveLoginData(loginModelList);
                            progressHelper.hideLoading();
                            Intent intent = new Intent(LoginActivity.this, DashboardActivity.class);
                            // Together with finish() below, starting the dashboard this way
                            // removes the login screen, so Back does not return to it.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                            break;
                    }
                } else {
                    progressHelper.hideLoading();
                    AppDialogs.showMessage(LoginActivity.this, response.message());
                }
            }
            @Override
            public void onFailure(Call<LoginModelList> call, Throwable t) {
                // Concatenating with an empty string turns a null message into the text "null"
                // instead of passing null to showMessage.
                AppDialogs.showMessage(LoginActivity.this, ""+t.getMessage());
                progressHelper.hideLoading();
            }
        });
    }
    /**
     * Reads only the first element of models, so the list must hold at least one entry. The
     * logged-in flag is written first. The name is stored as first and last name joined by one
     * space, for example "first" and "last" become "first last". The id string goes through
     * Integer.parseInt, so "42" is stored as the int 42, and a non-numeric id throws
     * NumberFormatException.
     */
    private void saveLoginData(List<LoginModel> models)
    {
        SharedPreferences prefs=PrefsHelper.getPrefs(LoginActivity.this);
        PrefsHelper.putBoolean(prefs,PrefsHelper.KEY_LOGGED_IN,true);
        PrefsHelper.putString(prefs,PrefsHelper.KEY_NAME,models.get(0).getFirstName()+" "+models.get(0).getLastName());
        PrefsHelper.putString(prefs,PrefsHelper.KEY_MOBILE,models.get(0).getMobile());
        PrefsHelper.putString(prefs,PrefsHelper.KEY_LOGIN_KEY,models.get(0).getLoginKey());
        PrefsHelper.putInt(prefs,PrefsHelper.KEY_USER_ID,Integer.parseInt(models.get(0).getId()));

        PrefsHelper.putString(prefs,PrefsHelper.KEY_AFFILICANT_ID,models.get(0).getaffilicant_id());
        PrefsHelper.putString(prefs,PrefsHelper.KEY_BYPASS_MAIL,models.get(0).getbypass_mail());
        PrefsHelper.putString(prefs,PrefsHelper.KEY_EMAIL,models.get(0).getEmail());
        PrefsHelper.putString(prefs,PrefsHelper.KEY_LOGIN_TOKEN,models.get(0).getLogin_token());
    }

    @Override
    public void onClick(View view) {
        // A click on any view id not listed here falls through the switch and does nothing.
        switch (view.getId()){
            case R.id.imglanguage:
                LanguageHelper.showLanguageSheet(languageSheet);
                break;
            case R.id.imgSupport:
                // ACTION_DIAL only opens the dialer with the number filled in. The user still
                // places the call, so no call permission is used.
                navIntent=new Intent(Intent.ACTION_DIAL);
                navIntent.setData(Uri.parse("tel:5550100123"));
                startActivity(navIntent);
                break;
            case R.id.btnLogin:
                if(validateLogin())
                {
                    login();
                }
                break;
            case R.id.txtConditionInfo:
                // A new dialog is built on each tap, and its close button dismisses only that
                // instance.
                final Dialog conditionDialog=new Dialog(this);
                conditionDialog.setContentView(R.layout.condition_layout);
                conditionDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.WHITE));
                Button closeBtn=conditionDialog.findViewById(R.id.close_dialog_condotion);
                closeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        conditionDialog.dismiss();
                    }
                });
                conditionDialog.show();
                break;
            case R.id.txtRegister:
                // The login screen is not finished here, so it stays below the registration
                // screen.
                navIntent=new Intent(this,RegisterActivity.class);
                navIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(navIntent);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initialize();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onStart() {
        // Registration here and unregistration in onStop must stay paired, because unregistering a
        // receiver that is not registered throws IllegalArgumentException.
        IntentFilter intentFilter=new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(connectivityreceiver,intentFilter);
        super.onStart();
    }

    @Override
    protected void onStop() {
        unregisterReceiver(connectivityreceiver);
        super.onStop();
    }
}
