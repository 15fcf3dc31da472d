/*
 * Sets up the action bar from the layout's toolbar view. It must be called after setContentView,
 * because the toolbar is looked up by id.
 */
package utils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.fendeno.emilocker.retailer.R;

public class ToolbarHelper {

    /**
     * Makes the layout's toolbar the action bar, with the title and the home arrow.
     */
    public static void setupToolbar(AppCompatActivity activity, String title) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        activity.setSupportActionBar(toolbar);
        // getSupportActionBar now returns the toolbar set just above.
        activity.getSupportActionBar().setTitle(title);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
}
