/*
 * On each broadcast it receives, asks ConnectivityManager for the active network and shows a long
 * toast when there is none or it is not connected.
 */
package network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.fendeno.emilocker.retailer.R;

/**
 * Tells the user when a connectivity change leaves no active network.
 */
public class ConnectivityReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        // A null network means none is active; one that exists but is still connecting also counts
        // as offline here.
        if (network == null || !network.isConnected()) {
            Toast.makeText(context, R.string.no_internet, Toast.LENGTH_LONG).show();
        }
    }
}
