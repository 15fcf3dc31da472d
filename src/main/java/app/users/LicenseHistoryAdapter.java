/*
 * Shows license history entries as rows in a RecyclerView list. Each row is inflated from the
 * license history layout, and its views are found once in the view holder. onBindViewHolder then
 * fills them from the entry at that position: the name, the first IMEI, the model, a reformatted
 * added date and a profile picture that Glide loads. The adapter only reads the list it is given.
 */
package app.users;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.fendeno.emilocker.retailer.R;
import com.fendeno.emilocker.retailer.data.models.AllUserModel;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class LicenseHistoryAdapter extends RecyclerView.Adapter<LicenseHistoryAdapter.LicenseHistoryViewHolder> {
    private final Context context;
    /**
     * The caller's list is kept as given, not copied, so changes the caller makes to it appear
     * once the adapter is notified.
     */
    List<AllUserModel> items;


    public LicenseHistoryAdapter(Context context, List<AllUserModel> items) {
        this.context = context;
        this.items = items;


    }


    @Override
    public LicenseHistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With attachToRoot set to false, the RecyclerView attaches the row itself, while the
        // parent still supplies its layout parameters.
        View mView = LayoutInflater.from(context).inflate(R.layout.layout_license_history, parent, false);
        return new LicenseHistoryViewHolder(mView);
    }

    @Override
    public void onBindViewHolder(LicenseHistoryViewHolder holder, int position) {
        AllUserModel model = items.get(position);
        // Only rows with a non-empty name are filled in. Other rows are cleared, so a recycled row
        // keeps nothing of the entry it showed before.
        if (!model.getName().isEmpty()) {
            holder.userName.setText("User Name: " + model.getName());
            holder.imeiNumber.setText("IMEI 1: " + model.getImei());
            // The picture URL is the fixed base followed by the entry's image path. The user
            // drawable is shown while the load is running.
            Glide.with(context)
                    .load("https://media.example/" + items.get(position).getProfileImg())
                    .apply(new RequestOptions().placeholder(R.drawable.user))
                    .into(holder.profileImage);

            // date stays null when parsing fails, and a null date makes the code below show the
            // raw text.
            Date date = null;
            try {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // The text must have seconds and start with this form, so a value such as one
                // without the seconds part throws ParseException and leaves date null.
                date = dateFormat.parse(model.getAddedDate());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Output adds the weekday and a 12-hour clock with an AM/PM marker. For example,
            // 14:30:00 is shown as 02:30 PM. A date in another form is shown as it came.
            SimpleDateFormat formatTime = new SimpleDateFormat("dd MMMM yyyy, EEEE,hh:mm a");
            String date1 = date == null ? model.getAddedDate() : formatTime.format(date);
            holder.addedDate.setText("Added Date: " + date1);
            // If the model is an object that is null, String.valueOf shows the word null instead
            // of throwing.
            holder.deviceName.setText(String.valueOf(model.getModel()));
        } else {
            holder.userName.setText("");
            holder.imeiNumber.setText("");
            // Clearing first cancels any load still running for this view, so an image requested
            // for the previous entry cannot replace the placeholder set next.
            Glide.with(context).clear(holder.profileImage);
            holder.profileImage.setImageResource(R.drawable.user);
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
     * Finds the row's views once when the row is inflated, so each rebind reuses them instead of
     * searching the layout again.
     */
    public class LicenseHistoryViewHolder extends RecyclerView.ViewHolder {
        TextView deviceName, imeiNumber, addedDate, userName;
        CircleImageView profileImage;

        public LicenseHistoryViewHolder(View itemView) {
            super(itemView);
            profileImage = itemView.findViewById(R.id.imgCustomerProfile);
            deviceName = itemView.findViewById(R.id.txtDeviceName);
            addedDate = itemView.findViewById(R.id.txtAddedDate);
            imeiNumber = itemView.findViewById(R.id.txtImeiNumber);
            userName = itemView.findViewById(R.id.txtUserName);


        }
    }
}
