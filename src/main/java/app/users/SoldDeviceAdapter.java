/*
 * Shows sold devices as rows in a RecyclerView list. Each row lists the serial number, OS version,
 * both IMEIs, the EMI duration, the model, the added and last-updated dates, and a profile picture
 * loaded by Glide. Three buttons show the device's state: blocked when the entry is deleted,
 * locked when it is locked, and enabled otherwise. The adapter only reads the list it is given.
 */
package app.users;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.fendeno.emilocker.retailer.R;
import com.fendeno.emilocker.retailer.data.models.AllUserModel;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.List;

public class SoldDeviceAdapter extends RecyclerView.Adapter<SoldDeviceAdapter.SoldDeviceViewHolder> {
    private final Context context;
    /**
     * The caller's list is kept as given, not copied, so changes made to it appear once the
     * adapter is notified.
     */
    List<AllUserModel> items;


    public SoldDeviceAdapter(Context context, List<AllUserModel> items) {
        this.context = context;
        this.items = items;


    }


    @Override
    public SoldDeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View mView = LayoutInflater.from(context).inflate(R.layout.sold_device, parent, false);
        return new SoldDeviceViewHolder(mView);
    }

    @Override
    public void onBindViewHolder(SoldDeviceViewHolder holder, int position) {
        // The picture URL is the fixed base followed by the entry's image path. The user drawable
        // is shown while the load is running.
        Glide.with(context)
                .load("https://media.example/" + items.get(position).getProfileImg())
                .apply(new RequestOptions().placeholder(R.drawable.user))
                .into(holder.profileImage);

        AllUserModel model = items.get(position);

        holder.serialNumber.setText(model.getSerialNo());
        holder.osVersion.setText(model.getOsVersion());
        holder.imeiNumber2.setText(model.getImei2());
        holder.imeiNumber1.setText(model.getImei());
        // The duration is joined to the text as it stands, so a duration of 12 is shown as 12
        // Months.
        holder.emiDuration.setText(model.getEmiDuration() + " Months");
        holder.modelName.setText(String.valueOf(model.getModel()));


        DateTimeFormatter pattern = DateTimeFormatter.ofPattern("yyyy-MM-dd");
        LocalDateTime now = LocalDateTime.now();
        Date date = null;
        Date date1 = null;

        // Both parses share one try block. If the added date fails, the updated date is never
        // parsed, so both dates are shown as raw text.
        try {

            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            // parse stops after the day, so a value that also has a time still gives the date, and
            // the time is dropped.
            date1 = dateFormat.parse(model.getAddedDate());
            date = new SimpleDateFormat("yyyy-MM-dd ").parse(model.getUpdatedDate());

        } catch (ParseException e) {
            e.printStackTrace();
        }


        // Both dates are shown as dd MMMM yyyy, with the month written out in full. A date that was
        // not parsed is shown as it came.
        SimpleDateFormat formatTime = new SimpleDateFormat("dd MMMM yyyy");
        // date1 holds the added date and date holds the updated date. The updated date is what the
        // last connected field shows.
        String date1Format = date1 == null ? model.getAddedDate() : formatTime.format(date1);
        String date2Format = date == null ? model.getUpdatedDate() : formatTime.format(date);


        holder.lastConnectedDate.setText(date2Format);
        holder.addedDate.setText(date1Format);

        // Both flags are read as whole numbers, and 1 means set. Text that is not a whole number
        // makes parseInt throw NumberFormatException, and nothing here catches it.
        int isLock = Integer.parseInt(model.getIsLock());
        int isDeleted = Integer.parseInt(model.getIsDeleted());

        // Deleted comes before locked. An entry that is both deleted and locked shows only the
        // blocked button.
        if (isDeleted == 1) {
            holder.blockedButton.setVisibility(View.VISIBLE);
            holder.enabledButton.setVisibility(View.GONE);
        } else {
            holder.blockedButton.setVisibility(View.GONE);
            if (isLock == 1) {
                holder.enabledButton.setVisibility(View.GONE);
                holder.lockedButton.setVisibility(View.VISIBLE);
                // Returning early skips the line that hides the locked button, so it stays
                // visible. In the other two cases that line hides it, so each case sets all three
                // buttons and a recycled row keeps no old state.
                return;
            } else {
                holder.enabledButton.setVisibility(View.VISIBLE);
            }
        }
        holder.lockedButton.setVisibility(View.GONE);


    }


    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are shown.
        return items != null ? items.size() : 0;
    }


    /**
     * Finds the row's views and its three state buttons once when the row is inflated, so each
     * rebind reuses them.
     */
    public class SoldDeviceViewHolder extends RecyclerView.ViewHolder {
        TextView serialNumber, osVersion, imeiNumber1, imeiNumber2, emiDuration, lastConnectedDate, modelName, addedDate;
        CircleImageView profileImage;
        Button blockedButton, enabledButton, lockedButton;

        public SoldDeviceViewHolder(View itemView) {
            super(itemView);
            profileImage = itemView.findViewById(R.id.imgCustomerProfile);
            blockedButton = itemView.findViewById(R.id.btnBlocked);
            enabledButton = itemView.findViewById(R.id.btnEnabled);
            lockedButton = itemView.findViewById(R.id.btnLocked);
            lastConnectedDate = itemView.findViewById(R.id.txtLastConnectedDate);
            addedDate = itemView.findViewById(R.id.txtAddedDate);
            emiDuration = itemView.findViewById(R.id.txtEmiDuration);
            osVersion = itemView.findViewById(R.id.txtOsVersion);
            serialNumber = itemView.findViewById(R.id.txtSerialNumber);
            imeiNumber1 = itemView.findViewById(R.id.txtImeiNumber1);
            imeiNumber2 = itemView.findViewById(R.id.txtImeiNumber2);
            modelName = itemView.findViewById(R.id.txtModel);


        }
    }
}
