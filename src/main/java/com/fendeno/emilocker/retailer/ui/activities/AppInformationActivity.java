/*
 * Shows a static about screen from its layout, titled with the about-us string.
 */
package com.fendeno.emilocker.retailer.ui.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.fendeno.emilocker.retailer.R;

import utils.ToolbarHelper;

public class AppInformationActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        ToolbarHelper.setupToolbar(this, getResources().getString(R.string.about_us));
    }
}
