/*
 * Shows the version label full-screen, then after a three-second delay applies the saved language
 * and opens either the dashboard or the login screen, depending on the stored logged-in flag. It
 * finishes itself so Back does not return here.
 */
package com.fendeno.emilocker.retailer.ui.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fendeno.emilocker.retailer.R;

import api.AppConfig;
import utils.LanguageHelper;
import preferences.PrefsHelper;

public class SplashActivity extends AppCompatActivity {

    private void setupVersionText() {
        TextView txtVersion = findViewById(R.id.txtVersion);
        String baseText = getString(R.string.app_version) + "2.0.16";
        // In a local build the localized local label goes before the version text, separated by a
        // space.
        String displayText = AppConfig.isLocal ? getString(R.string.local) + " " + baseText : baseText;
        txtVersion.setText(displayText);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    private void navigateNext() {
        SharedPreferences sp = PrefsHelper.getPrefs(this);
        boolean isLoggedIn = PrefsHelper.getBoolean(sp, PrefsHelper.KEY_LOGGED_IN);
        String lang = PrefsHelper.getString(sp, PrefsHelper.KEY_LANGUAGE);
        // The language is applied before the next activity starts, so that screen is created with
        // it.
        LanguageHelper.applyLanguage(this, lang);
        Intent intent = isLoggedIn ? new Intent(this, DashboardActivity.class) : new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        setupVersionText();

        // Handler() binds to the looper of the thread running onCreate, which is the main thread,
        // so navigateNext runs there after 3000 ms.
        new Handler().postDelayed(this::navigateNext, 3000);
    }
}
