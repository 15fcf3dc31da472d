/*
 * Fills a details screen from the AllUserModel passed in the intent. The toolbar title and the
 * text views come straight from its getters, and the state line is chosen from the two flags.
 * Glide loads the profile image, showing the user drawable until it arrives. The toolbar's home
 * arrow leaves the screen through onBackPressed.
 */
package com.fendeno.emilocker.retailer.ui.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.fendeno.emilocker.retailer.R;
import com.fendeno.emilocker.retailer.data.models.AllUserModel;

import utils.ToolbarHelper;

/**
 * Shows the user tapped in the users list, passed as the "userData" extra.
 */
public class UserDetailsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_details);
        // Callers must put this extra, plus a separate userImei string for the IMEI line, because
        // the model's own imei is not read here; every line below uses the user without a null
        // check.
        AllUserModel user = (AllUserModel) getIntent().getSerializableExtra("userData");
        // Looks up the toolbar in the layout, so it must come after setContentView.
        ToolbarHelper.setupToolbar(this, user.getName());

        ((TextView) findViewById(R.id.txtUserName)).setText(user.getName());
        ((TextView) findViewById(R.id.txtMobileNumber)).setText(user.getMobile());
        ((TextView) findViewById(R.id.txtImeiNumber)).setText(getIntent().getStringExtra("userImei"));
        ((TextView) findViewById(R.id.txtModel)).setText(user.getModel());
        ((TextView) findViewById(R.id.txtAddedDate)).setText(user.getAddedDate());
        // As in the list rows, the deleted state wins over the locked state.
        int state = "1".equals(user.getIsDeleted()) ? R.string.state_deleted
                : "1".equals(user.getIsLock()) ? R.string.state_locked : R.string.state_active;
        ((TextView) findViewById(R.id.txtState)).setText(state);
        // Glide shows the user drawable while the image loads, and keeps it if loading fails,
        // since no error drawable is set.
        Glide.with(this)
                .load("https://media.example/" + user.getProfileImg())
                .apply(new RequestOptions().placeholder(R.drawable.user))
                .into((ImageView) findViewById(R.id.imgCustomerProfile));
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The toolbar's up arrow arrives as android.R.id.home; all other items fall through to the
        // default handling.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
