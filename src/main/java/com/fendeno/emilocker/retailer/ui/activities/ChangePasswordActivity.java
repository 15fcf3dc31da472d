/*
 * Lets a retailer change their password. validateInputs checks the three fields in order and stops
 * at the first problem, marking that field with an error and focus. It also stores the trimmed
 * values in fields that changePassword then sends with the retailer id from prefs, so validation
 * must run first. On code 200 the user is logged out to sign in again, 406 shows the server's
 * message, and an HTTP error shows its status message. A connectivity receiver is active between
 * onStart and onStop.
 */
package com.fendeno.emilocker.retailer.ui.activities;

import android.annotation.SuppressLint;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import api.ApiClient;
import network.ConnectivityReceiver;

import com.google.android.material.textfield.TextInputEditText;
import com.fendeno.emilocker.retailer.R;
import com.fendeno.emilocker.retailer.data.models.ResponseModel;

import utils.AccountBlockedHandler;
import utils.AppDialogs;
import utils.ToolbarHelper;
import dialogs.LoadingDialog;
import preferences.PrefsHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChangePasswordActivity extends AppCompatActivity {
    TextInputEditText currentPasswordField, newPasswordField, confirmPasswordField;
    TextView changeButton;
    LoadingDialog loadingDialog;
    String currentPassword, newPassword, confirmPassword;
    int retailerId;
    ConnectivityReceiver networkReceiver = new ConnectivityReceiver();

    private void initViews() {
        currentPasswordField = findViewById(R.id.edtCurrentPassword);
        newPasswordField = findViewById(R.id.edtNewPassword);
        confirmPasswordField = findViewById(R.id.edtConfirmPassword);
        changeButton = findViewById(R.id.txtChangePassword);

        ToolbarHelper.setupToolbar(this, getResources().getString(R.string.change_password));
        SharedPreferences prefs = PrefsHelper.getPrefs(this);
        retailerId = PrefsHelper.getInt(prefs, PrefsHelper.KEY_RETAILER_ID);
        loadingDialog = AppDialogs.createLoadingDialog(this, getResources().getString(R.string.please_wait));
        changeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateInputs()) {
                    changePassword();
                }
            }
        });
    }

    /**
     * The lookaheads require at least one digit, one uppercase letter, one of @#$%^&+=! and no
     * whitespace anywhere, then .{4,} requires four or more characters. For example "Ab1!"
     * matches, "ab1!" fails for lack of an uppercase letter, and "Ab1 !" fails because of the
     * space.
     */
    public static boolean isValidPassword(String password) {
        // Define the regular expression pattern
        String pattern = "^(?=.*[0-9])(?=.*[A-Z])(?=.*[@#$%^&+=!])(?=\\S+$).{4,}$";

        // Create a Pattern object
        Pattern patternObj = Pattern.compile(pattern);

        // Create a Matcher object
        Matcher matcher = patternObj.matcher(password);

        // Check if the password matches the pattern
        return matcher.matches();
    }


    private boolean validateInputs() {
        // Trimming means a field of only spaces counts as empty, and spaces at either end never
        // reach the check or the server.
        currentPassword = currentPasswordField.getText().toString().trim();
        newPassword = newPasswordField.getText().toString().trim();
        confirmPassword = confirmPasswordField.getText().toString().trim();
        // Only the first failing check sets an error and takes focus, so later fields are not
        // checked until the earlier ones pass.
        if (currentPassword.isEmpty()) {
            currentPasswordField.requestFocus();
            currentPasswordField.setError(getResources().getString(R.string.old_password_not_match_error));
            return false;
        } else if (newPassword.isEmpty()) {
            newPasswordField.requestFocus();
            newPasswordField.setError(getResources().getString(R.string.empty_password_error));
            return false;
        } else if (confirmPassword.isEmpty()) {
            confirmPasswordField.requestFocus();
            confirmPasswordField.setError(getResources().getString(R.string.confirm_password_empty_error));
            return false;
        } else if (!newPassword.equals(confirmPassword)) {
            confirmPasswordField.requestFocus();
            confirmPasswordField.setError(getResources().getString(R.string.password_confirm_not_match_error));
            return false;
        } else if (!isValidPassword(newPassword)) {
            newPasswordField.requestFocus();
            newPasswordField.setError("A minimum 8 characters password contains a combination of uppercase and lowercase letter and number.");
            return false;
        }
        return true;
    }

    public void changePassword() {
        loadingDialog.show();
        // The current and new passwords sent here are the trimmed values that validateInputs just
        // stored.
        ApiClient.getInstance().getApiService().changePassword(currentPassword, newPassword, retailerId).enqueue(new Callback<ResponseModel>() {
            @Override
            public void onFailure(Call<ResponseModel> call, Throwable t) {
                // A network failure closes the loader and shows a short toast. The entered fields
                // are kept.
                loadingDialog.dismiss();
                Toast.makeText(ChangePasswordActivity.this, "check_network", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {
                if (response.body() != null) {
                    // The branch depends on the code inside the body, not on the HTTP status.
                    switch (response.body().getCode()) {
                        case 200:
                            loadingDialog.dismiss();
                            Toast.makeText(ChangePasswordActivity.this, "Login with new password!", Toast.LENGTH_LONG).show();
                            // After a successful change the session is ended through the shared
                            // logout, so the user signs in again with the new password.
                            AccountBlockedHandler.logout(ChangePasswordActivity.this);
                            break;
                        case 406:
                            AppDialogs.showMessage(ChangePasswordActivity.this, response.body().getMessage());
                            loadingDialog.dismiss();
                            break;
                    }
                    // This runs for every body, so codes without a case also close the loader.
                    loadingDialog.dismiss();
                } else {
                    // An HTTP error has no body: its status line is shown.
                    loadingDialog.dismiss();
                    AppDialogs.showMessage(ChangePasswordActivity.this, response.message());
                }
            }
        });
    }

    @SuppressLint("MissingInflatedId")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews looks up views by id, so the layout must be set first.
        setContentView(R.layout.activity_change_password);
        initViews();
    }

    @Override
    protected void onStart() {
        // Registered here and unregistered in onStop, so the receiver is active only while the
        // screen is visible.
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkReceiver, intentFilter);
        super.onStart();
    }

    @Override
    protected void onStop() {
        unregisterReceiver(networkReceiver);
        super.onStop();
    }
}
