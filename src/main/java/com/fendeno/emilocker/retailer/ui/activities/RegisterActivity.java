/*
 * Collects a retailer sign-up form, checks it on the device, and sends it to the registration API
 * before moving on to the login screen. onCreate inflates the layout and calls initViews, which
 * binds the inputs, fills the state and city pickers from string arrays and wires the click
 * listeners. A tap on the register button runs validateInputs, which copies the trimmed text into
 * the string fields and stops at the first bad field. Only when that check passes does
 * registerUser read those fields, plus the two picker positions kept by the spinner listeners, and
 * enqueue the call. A connectivity receiver is registered in onStart and removed in onStop.
 */
package com.fendeno.emilocker.retailer.ui.activities;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import network.ConnectivityReceiver;

import com.chivorn.smartmaterialspinner.SmartMaterialSpinner;
import com.google.android.material.textfield.TextInputEditText;
import com.fendeno.emilocker.retailer.R;
import com.fendeno.emilocker.retailer.data.models.ResponseModel;

import api.ApiClient;
import utils.AppDialogs;
import utils.LanguageHelper;
import dialogs.LoadingDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegisterActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Registered in onStart and unregistered in onStop, so it only listens while the screen is
     * started.
     */
    ConnectivityReceiver connectivityReceiver = new ConnectivityReceiver();
    /**
     * Positions last reported by the two spinner listeners. They stay 0 until a selection arrives,
     * and registerUser sends these numbers rather than the chosen names.
     */
    int selectedStateIndex, selectedCityIndex;
    /**
     * Filled once from resource arrays in initViews. addAll appends, so a second run would list
     * every entry twice.
     */
    private final List<String> states = new ArrayList<>();
    private final List<String> cities = new ArrayList<>();
    TextInputEditText firstNameInput, lastNameInput, emailInput, mobileInput, addressInput, confirmPasswordInput, passwordInput, pincodeInput, shopNameInput;
    TextView loginLink, versionText;
    Button registerButton;
    /**
     * Written by validateInputs and read by registerUser. They hold whatever the last check
     * copied, so the call must come straight after a successful check.
     */
    String firstName, lastName, email, mobile, address, password, confirmPassword, pincode, shopName;
    LoadingDialog progressDialog;

    private void initViews() {
        // Built once here and captured by the language icon's listener below, so each tap reopens
        // this same sheet.
        com.google.android.material.bottomsheet.BottomSheetDialog languageSheet = LanguageHelper.createLanguageSheet(this);
        progressDialog = AppDialogs.createLoadingDialog(this, getResources().getString(R.string.please_wait));

        firstNameInput = findViewById(R.id.edtFirstName);
        lastNameInput = findViewById(R.id.edtLastName);
        emailInput = findViewById(R.id.edtEmailId);
        mobileInput = findViewById(R.id.edtMobileNumber);
        addressInput = findViewById(R.id.edtAddress);
        loginLink = findViewById(R.id.txtLogin);
        versionText = findViewById(R.id.txtRegisterVersion);
        registerButton = findViewById(R.id.btnRegister);
        confirmPasswordInput = findViewById(R.id.edtConfirmPassword);
        passwordInput = findViewById(R.id.edtPassword);
        SmartMaterialSpinner citySpinner = findViewById(R.id.spnCity);
        SmartMaterialSpinner stateSpinner = findViewById(R.id.spnState);
        pincodeInput = findViewById(R.id.edtPincode);
        shopNameInput = findViewById(R.id.edtShopName);

        states.addAll(Arrays.asList(getResources().getStringArray(R.array.state)));
        cities.addAll(Arrays.asList(getResources().getStringArray(R.array.city)));

        stateSpinner.setItem(states);
        citySpinner.setItem(cities);

        versionText.setText("Version " + "2.0.16");


        loginLink.setOnClickListener(this);
        registerButton.setOnClickListener(this);

        stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedStateIndex = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedCityIndex = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        findViewById(R.id.imgSupport).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // ACTION_DIAL only opens the dialer with the number filled in. The user still has
                // to place the call, so no call permission is involved.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:5550100199"));
                startActivity(intent);
            }
        });
        findViewById(R.id.imglanguage).setOnClickListener(view -> {
            showLanguageSheet(languageSheet, view);
        });

    }

    /**
     * Checks fields in a fixed order: shop name, names, email, mobile, address, pincode, then
     * passwords. It stops at the first failure, so only one field gets focus and an error per tap.
     * Values are trimmed first, so input made only of spaces counts as empty.
     */
    private boolean validateInputs() {
        boolean isValid = true;

        firstName = firstNameInput.getText().toString().trim();
        lastName = lastNameInput.getText().toString().trim();
        email = emailInput.getText().toString().trim();
        address = addressInput.getText().toString().trim();
        mobile = mobileInput.getText().toString().trim();
        password = passwordInput.getText().toString().trim();
        confirmPassword = confirmPasswordInput.getText().toString().trim();
        pincode = pincodeInput.getText().toString().trim();
        shopName = shopNameInput.getText().toString().trim();

        // Set in every failing branch, so it is non-null whenever isValid is false, which the
        // setError call below depends on.
        TextInputEditText invalidInput = null;
        String message = "";

        if (shopName.isEmpty()) {
            isValid = false;
            invalidInput = shopNameInput;
            invalidInput.requestFocus();
            message = "Shop name can't be empty.";
        } else if (firstName.isEmpty()) {
            isValid = false;
            invalidInput = firstNameInput;
            invalidInput.requestFocus();
            message = "First name can't be empty.";
        } else if (lastName.isEmpty()) {
            isValid = false;
            invalidInput = lastNameInput;
            invalidInput.requestFocus();
            message = "Last name can't be empty.";
        } else if (email.isEmpty()) {
            isValid = false;
            invalidInput = emailInput;
            invalidInput.requestFocus();
            message = "Email id can't be empty.";
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            isValid = false;
            invalidInput = emailInput;
            invalidInput.requestFocus();
            message = "Enter valid email address.";
        } else if (mobile.isEmpty()) {
            isValid = false;
            invalidInput = mobileInput;
            invalidInput.requestFocus();
            message = getResources().getString(R.string.empty_mobile_number_error);
        } else if (mobile.length() != 10 || !isValidMobile(mobile)) {
            isValid = false;
            invalidInput = mobileInput;
            invalidInput.requestFocus();
            message = getResources().getString(R.string.valid_mobile_number_error);
        } else if (address.isEmpty()) {
            isValid = false;
            invalidInput = addressInput;
            invalidInput.requestFocus();
            message = "Address can't be empty.";
        } else if (pincode.isEmpty()) {
            isValid = false;
            invalidInput = pincodeInput;
            invalidInput.requestFocus();
            message = "Pincode can't be empty.";
        } else if (password.isEmpty()) {
            isValid = false;
            invalidInput = passwordInput;
            invalidInput.requestFocus();
            message = getResources().getString(R.string.empty_password_error);
        } else if (confirmPassword.isEmpty()) {
            isValid = false;
            invalidInput = confirmPasswordInput;
            invalidInput.requestFocus();
            message = getResources().getString(R.string.confirm_password_empty_error);
        } else if (!(password.equals(confirmPassword))) {
            isValid = false;
            invalidInput = confirmPasswordInput;
            invalidInput.requestFocus();
            message = getResources().getString(R.string.password_confirm_not_match_error);
        } else if (!(isValidPassword(password))) {
            isValid = false;
            invalidInput = passwordInput;
            invalidInput.requestFocus();
            message = "A minimum 8 characters password contains a combination of uppercase and lowercase letter and number.";
        }

        if (!isValid) {
            invalidInput.setError(message);
        }

        return isValid;
    }

    /**
     * find locates the first match, and the equals test then demands that this match covers the
     * whole string, so together they act as a full match. For 19876543210 the scan skips the
     * leading 1 and finds 9876543210. That differs from the input, so the result is false.
     */
    public static boolean isValidMobile(String mobile) {
        String regex = "(0/91)?[7-9][0-9]{9}";

        Pattern pattern = Pattern.compile(regex);

        Matcher matcher = pattern.matcher(mobile);

        return matcher.find() && matcher.group().equals(mobile);
    }

    /**
     * The lookaheads require at least one digit, one uppercase letter, one of @#$%^&+=! and no
     * whitespace, with at least four characters overall. For example, Abcd123@ passes and Abcd1234
     * fails for lack of a symbol. Trimming in validateInputs means only inner spaces can trip the
     * whitespace rule.
     */
    public static boolean isValidPassword(String password) {
        String pattern = "^(?=.*[0-9])(?=.*[A-Z])(?=.*[@#$%^&+=!])(?=\\S+$).{4,}$";
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(password);
        return m.matches();
    }

    private static void showLanguageSheet(com.google.android.material.bottomsheet.BottomSheetDialog languageSheet, View view) {
        LanguageHelper.showLanguageSheet(languageSheet);
    }


    /**
     * Relies on validateInputs having filled the string fields just before this call. The loader
     * is hidden on network failure and on every answer.
     */
    private void registerUser() {
        progressDialog.showLoading();
        String NewPassword = "";
        String ConfirmPassword = "";
        // City and state are sent as the stored spinner positions. The two empty locals and the
        // final argument go out as empty strings.
        Call<ResponseModel> call = ApiClient.getInstance().getApiService().registerUser(firstName, lastName, email, mobile
                , address, selectedCityIndex,
                selectedStateIndex,
                pincode, NewPassword, password, shopName, ConfirmPassword, "");
        call.enqueue(new Callback<ResponseModel>() {
            @Override
            public void onFailure(Call<ResponseModel> call, Throwable t) {
                progressDialog.hideLoading();
                // The empty-string prefix turns a null throwable message into the text null rather
                // than passing null on.
                AppDialogs.showMessage(RegisterActivity.this, "" + t.getMessage());
            }

            @Override
            public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {
                if (response.body() != null) {
                    // The switch is on the code inside the response body, not the HTTP status.
                    // Every code other than 200, including 406, shows the server's message.
                    switch (response.body().getCode()) {
                        case 200:
                            progressDialog.hideLoading();
                            Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            // Finishing removes this screen from the back stack, so Back from
                            // login does not return to the filled form.
                            finish();
                            break;
                        case 406:
                        default:
                            progressDialog.hideLoading();
                            AppDialogs.showMessage(RegisterActivity.this, response.body().getMessage());
                            break;
                    }
                } else {
                    // An HTTP error has no body: its status line is shown.
                    progressDialog.hideLoading();
                    AppDialogs.showMessage(RegisterActivity.this, response.message());
                }
            }
        });
    }

    /**
     * One handler serves the register button and the login link, told apart by view id.
     * registerUser runs only when validation passes.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnRegister) {
            if (validateInputs()) {
                registerUser();
            }
        } else if (id == R.id.txtLogin) {
            // Leaving for login also finishes this screen, which discards anything typed.
            Intent intent = new Intent(this, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // Hides the status and navigation bars and lays the content out behind them.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        // Runs after setContentView because its findViewById calls need the inflated layout.
        initViews();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 100 is handled, and only by a log line.
        if (requestCode == 100) {
            Log.e("PERMISSION_STORAGE", "Done");
        }
    }

    @Override
    protected void onStart() {
        // Each register here needs the matching unregister in onStop.
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectivityReceiver, filter);
        super.onStart();
    }

    @Override
    protected void onStop() {
        // Unregistering a receiver that is not registered throws IllegalArgumentException. This
        // call relies on onStart having run first, which the lifecycle order provides.
        unregisterReceiver(connectivityReceiver);
        super.onStop();
    }
}
