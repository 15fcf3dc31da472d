/*
 * Shows notification history entries as text-only rows in a RecyclerView list. onCreateViewHolder
 * inflates the notification history layout, and the view holder finds its four text views.
 * onBindViewHolder fills them with the name, the first IMEI, the model and the added date turned
 * into a longer form. Rows without a name are blanked. The adapter only reads the list it is
 * given.
 */
package app.users;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fendeno.emilocker.retailer.R;
import com.fendeno.emilocker.retailer.data.models.AllUserModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class NotificationHistoryAdapter extends RecyclerView.Adapter<NotificationHistoryAdapter.NotificationViewHolder> {
    private final Context context;
    /**
     * The caller's list is kept as given, not copied, so changes made to it appear once the
     * adapter is notified.
     */
    List<AllUserModel> items;


    public NotificationHistoryAdapter(Context context, List<AllUserModel> items) {
        this.context = context;
        this.items = items;


    }


    @Override
    public NotificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With attachToRoot set to false, the RecyclerView attaches the row itself, while the
        // parent still supplies its layout parameters.
        View mView = LayoutInflater.from(context).inflate(R.layout.notofication_history, parent, false);
        return new NotificationViewHolder(mView);
    }

    @Override
    public void onBindViewHolder(NotificationViewHolder holder, int position) {
        AllUserModel model = items.get(position);
        // Only rows with a non-empty name are filled in. Other rows are cleared, so a recycled row
        // keeps nothing of the entry it showed before.
        if (!model.getName().isEmpty()) {
            holder.userName.setText("User Name: " + model.getName());
            holder.imeiNumber.setText("IMEI 1: " + model.getImei());


            // A failed parse leaves date null, and a null date makes the code below show the raw
            // text.
            Date date = null;
            try {
                // Expects a timestamp with seconds. The output below adds the weekday and 12-hour
                // time, so 14:30:00 becomes 02:30 PM. A date in another form is shown as it came.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                date = dateFormat.parse(model.getAddedDate());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Month and weekday names follow the device's default locale, because no Locale is
            // passed.
            SimpleDateFormat formatTime = new SimpleDateFormat("dd MMMM yyyy, EEEE,hh:mm a");
            String date1 = date == null ? model.getAddedDate() : formatTime.format(date);
            holder.addedDate.setText("Added Date: " + date1);
            // If the model is an object that is null, String.valueOf shows the word null instead
            // of throwing.
            holder.deviceName.setText(String.valueOf(model.getModel()));
        } else {
            holder.userName.setText("");
            holder.imeiNumber.setText("");
            // Every text view is reset here, since a recycled row would otherwise keep the last
            // entry's text.
            holder.addedDate.setText("");
            holder.deviceName.setText("");
        }


    }


    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are shown.
        return items != null ? items.size() : 0;
    }


    /**
     * Finds the row's text views once when the row is inflated, so each rebind reuses them.
     */
    public class NotificationViewHolder extends RecyclerView.ViewHolder {
        TextView deviceName, imeiNumber, addedDate, userName;

        public NotificationViewHolder(View itemView) {
            super(itemView);
            deviceName = itemView.findViewById(R.id.txtDeviceName);
            addedDate = itemView.findViewById(R.id.txtAddedDate);
            imeiNumber = itemView.findViewById(R.id.txtImeiNumber);
            userName = itemView.findViewById(R.id.txtUserName);


        }
    }
}
