/*
 * Shows users in a RecyclerView list that can be searched and clicked. allUsers keeps a copy of
 * every entry as it was at construction. The filter picks matches from that copy and replaces the
 * contents of items, the list the rows are drawn from, with them. Each row shows the name, mobile
 * number, first IMEI, model, added date, profile picture and one of three state buttons. Tapping a
 * row passes its entry to the listener.
 */
package app.users;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.fendeno.emilocker.retailer.R;
import com.fendeno.emilocker.retailer.data.models.AllUserModel;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class UserListAdapter extends RecyclerView.Adapter<UserListAdapter.UserViewHolder> {
    private final Context context;
    /**
     * This is the caller's own list, not a copy. publishResults clears and refills it, so
     * filtering also changes the list the caller passed in.
     */
    List<AllUserModel> items;


    /**
     * The full copy that every search starts from. Entries added to items after construction are
     * not in it, so a search will not find them.
     */
    List<AllUserModel> allUsers;
    OnUserClickListener listener;

    /**
     * performFiltering runs on a background thread and only builds a new list. publishResults runs
     * on the main thread and is the only place that touches items.
     */
    Filter filter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            List<AllUserModel> filteredList = new ArrayList<>();

            // An empty query brings back every entry from the copy, which undoes any earlier
            // search.
            if (charSequence.toString().isEmpty()) {
                filteredList.addAll(allUsers);

            } else {
                // Queries containing a digit are matched against the IMEI, others against the name
                if (charSequence.toString().contains("1") ||
                        charSequence.toString().contains("2") ||
                        charSequence.toString().contains("3") ||
                        charSequence.toString().contains("4") ||
                        charSequence.toString().contains("5") ||
                        charSequence.toString().contains("6") ||
                        charSequence.toString().contains("7") ||
                        charSequence.toString().contains("8") ||
                        charSequence.toString().contains("9") ||
                        charSequence.toString().contains("0")
                ) {
                    for (AllUserModel user : allUsers) {
                        // The query is lowercased but the IMEI is not, so the match is
                        // case-sensitive for any letters in the IMEI. A query such as ab1 has a
                        // digit, so it is compared with the IMEI.
                        if (user.getImei().contains(charSequence.toString().toLowerCase()))
                            filteredList.add(user);
                    }

                } else {

                    for (AllUserModel user : allUsers) {
                        // Both sides are lowercased, so the name match ignores case: a query of
                        // ann finds Ann.
                        if (user.getName().toLowerCase().contains(charSequence.toString().toLowerCase()))
                            filteredList.add(user);
                    }
                }


            }
            FilterResults filterResults = new FilterResults();
            filterResults.values = filteredList;
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // items is cleared before it is refilled, so rows show only the new matches.
            // notifyDataSetChanged then redraws every row.
            items.clear();
            items.addAll((Collection<? extends AllUserModel>) filterResults.values);
            notifyDataSetChanged();
        }
    };

    public UserListAdapter(Context context, List<AllUserModel> items, OnUserClickListener listener) {
        this.context = context;
        this.items = items;

        // The copy is taken before any search, so clearing items later does not empty it.
        allUsers = new ArrayList<>(items);
        this.listener = listener;

    }


    @Override
    public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View mView = LayoutInflater.from(context).inflate(R.layout.layout_user_list_layout, parent, false);
        return new UserViewHolder(mView);
    }


    public interface OnUserClickListener {
        void onUserClick(AllUserModel model);
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void onBindViewHolder(UserViewHolder holder, int position) {
        AllUserModel model = items.get(position);

        holder.userName.setText(model.getName());
        holder.mobileNumber.setText("Mobile Number: " + model.getMobile());
        holder.imeiNumber.setText("IMEI 1: " + model.getImei());
        holder.modelView.setText("Model: " + model.getModel());

        // Both flags are read as whole numbers, and 1 means set. Text that is not a whole number
        // makes parseInt throw NumberFormatException before the row is filled in.
        int isLocked = Integer.parseInt(model.getIsLock());
        int isDeleted = Integer.parseInt(model.getIsDeleted());


        // The picture URL is the fixed base followed by the entry's image path. The user drawable
        // is shown while the load is running.
        Glide.with(context)
                .load("https://media.example/" + items.get(position).getProfileImg())
                .apply(new RequestOptions().placeholder(R.drawable.user))
                .into(holder.profileImage);

        // The added date is expected as yyyy-MM-dd and is shown as dd MMMM yyyy, with the month
        // written out in full. A date in another form is shown as it came.
        Date date = null;
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            date = dateFormat.parse(model.getAddedDate());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Month names follow the device's default locale, because no Locale is passed.
        SimpleDateFormat formatTime = new SimpleDateFormat("dd MMMM yyyy");
        String date1 = date == null ? model.getAddedDate() : formatTime.format(date);
        holder.addedDate.setText("Added Date: " + date1);

        // Deleted comes before locked. Every branch sets all three buttons, so a recycled row
        // shows exactly one of them.
        if (isDeleted == 1) {
            holder.blockedButton.setVisibility(View.VISIBLE);
            holder.enabledButton.setVisibility(View.GONE);
            holder.lockedButton.setVisibility(View.GONE);
        } else {
            if (isLocked == 1) {
                holder.blockedButton.setVisibility(View.GONE);
                holder.enabledButton.setVisibility(View.GONE);
                holder.lockedButton.setVisibility(View.VISIBLE);
            } else {
                holder.blockedButton.setVisibility(View.GONE);
                holder.enabledButton.setVisibility(View.VISIBLE);
                holder.lockedButton.setVisibility(View.GONE);
            }
        }


        // The listener is set again on each bind and replaces the last one, so a recycled row
        // reports its current entry.
        holder.userLayout.setOnClickListener(view -> {
            onItemClicked(holder, view);
        });


    }

    private void onItemClicked(UserViewHolder holder, View view) {
        // The position is read at click time, not captured at bind time, so the entry still
        // matches after the list changes.
        listener.onUserClick(items.get(holder.getAdapterPosition()));

        // Redraws every row after the listener has been called.
        notifyDataSetChanged();

    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * Callers start a search with getFilter().filter(query). The results arrive later through
     * publishResults.
     */
    public Filter getFilter() {
        return filter;
    }

    /**
     * Finds the row's views, state buttons and clickable layout once when the row is inflated, so
     * each rebind reuses them.
     */
    public class UserViewHolder extends RecyclerView.ViewHolder {
        TextView userName, mobileNumber, imeiNumber, modelView, addedDate;
        CircleImageView profileImage;
        Button blockedButton, enabledButton, lockedButton;
        RelativeLayout userLayout;

        public UserViewHolder(View itemView) {
            super(itemView);
            userName = itemView.findViewById(R.id.txtUserName);
            profileImage = itemView.findViewById(R.id.imgCustomerProfile);
            blockedButton = itemView.findViewById(R.id.btnBlocked);
            enabledButton = itemView.findViewById(R.id.btnEnabled);
            lockedButton = itemView.findViewById(R.id.btnLocked);
            addedDate = itemView.findViewById(R.id.txtAddedDate);
            imeiNumber = itemView.findViewById(R.id.txtImeiNumber);
            mobileNumber = itemView.findViewById(R.id.txtMobileNumber);
            modelView = itemView.findViewById(R.id.txtModel);
            userLayout = itemView.findViewById(R.id.rltUser);

        }
    }

}
