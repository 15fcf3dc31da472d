/*
 * Wraps a Dialog built from the loading layout, with its message set once at construction;
 * showLoading and hideLoading are plain show and dismiss.
 */
package dialogs;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.fendeno.emilocker.retailer.R;

/**
 * A dialog with a spinner and a message, shown while a request runs.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context, String message) {
        super(context);
        setContentView(R.layout.loading);
        // Back presses and outside taps cannot close it, so the caller must call hideLoading on
        // every outcome of the request.
        setCancelable(false);
        ((TextView) findViewById(R.id.txtLoadingMessage)).setText(message);
    }

    public void showLoading() {
        show();
    }

    public void hideLoading() {
        dismiss();
    }
}
