/*
 * Shows admin confirmation notifications as a RecyclerView list with a multi-select mode. The
 * owner supplies the data through updateList. It receives row taps and long presses through the
 * OnNotificationClick callback given at construction, then uses the adapter positions from those
 * callbacks to call setSelected or invertSelection. Selection is kept in each item's isSelected
 * flag. The tick on a row is visible only while the public isContextMenu flag is true, so the
 * owner sets that flag and refreshes the list when entering or leaving selection mode.
 * getSelectedData and removeItems then let the owner act on the chosen rows and drop them.
 */
package com.lanravik.app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanravik.app.R;
import com.lanravik.app.adminnotification.AdminNotificationConfirm;
import com.lanravik.app.listener.OnNotificationClick;
import com.lanravik.app.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class AdminConfirmNotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * updateList replaces this list wholesale and keeps the caller's list object rather than a
     * copy, so removeItems also shrinks the list the caller passed in.
     */
    private List<AdminNotificationConfirm> notifications = new ArrayList<>();
    /**
     * Every bind reads this flag, so a change shows only on rows bound afterwards; the owner must
     * trigger a refresh after flipping it.
     */
    public boolean isContextMenu;
    /**
     * May be null; both row listeners check it before calling.
     */
    private final OnNotificationClick onNotificationClick;

    public AdminConfirmNotificationAdapter(OnNotificationClick onNotificationClick) {
        this.onNotificationClick = onNotificationClick;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_confirm_notification, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof MyViewHolder){
            ((MyViewHolder) holder).bindData(notifications.get(position));
        }
    }

    public void updateList(ArrayList<AdminNotificationConfirm> adminNotifications) {
        this.notifications = adminNotifications;
        // Full refresh, since the new list may differ at every position.
        notifyDataSetChanged();
    }

    public void deselectAll() {
        for (AdminNotificationConfirm notification : notifications) {
            notification.isSelected = false;
        }
        notifyDataSetChanged();
    }

    /**
     * Only sets the flag and does not notify, so the caller must refresh the row or list before
     * the tick appears.
     */
    public void setSelected(int adapterPosition) {
        notifications.get(adapterPosition).isSelected = true;
    }

    public void invertSelection(int adapterPosition) {
        // Flips the flag: a first call turns false into true, and a second call turns it back to
        // false. Like setSelected, it does not notify.
        notifications.get(adapterPosition).isSelected = !notifications.get(adapterPosition).isSelected;
    }

    public int selectionCount() {
        // Counts with a full pass each time, with nothing cached; for five items with two flagged,
        // it returns 2.
        int count = 0;
        for (AdminNotificationConfirm notification : notifications) {
            if (notification.isSelected) {
                count += 1;
            }
        }
        return count;
    }

    public void makeSelectAll() {
        for (AdminNotificationConfirm notification : notifications) {
            notification.isSelected = true;
        }
        notifyDataSetChanged();
    }

    public ArrayList<AdminNotificationConfirm> getSelectedData() {
        // A new list that holds the same item objects in list order, so removeItems can consume it
        // without altering it.
        ArrayList<AdminNotificationConfirm> selection = new ArrayList<>();
        for (AdminNotificationConfirm notification : notifications) {
            if(notification.isSelected){
                selection.add(notification);
            }
        }
        return selection;
    }

    public void removeItems(ArrayList<AdminNotificationConfirm> selection) {
        // removeAll matches items through their equals method, and then the whole list is redrawn.
        notifications.removeAll(selection);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Returns 0 whenever Utils.isEmpty reports the list empty, otherwise the list's size.
        if(Utils.isEmpty(notifications)){
            return 0;
        }
        return notifications.size();
    }

    /**
     * An inner, non-static class, so it reads the adapter's isContextMenu and onNotificationClick
     * directly at click and bind time.
     */
    class MyViewHolder extends RecyclerView.ViewHolder{
        private final TextView textVehicleNo;
        private final TextView textVehicleModel;
        private final TextView textCustomerName;
        private final TextView textAgentName;
        private final TextView textBankName;
        private final TextView textDate;
        private final TextView textLoadDetails;
        private final View layoutLoad;
        private final View imageSelected;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            textVehicleNo = itemView.findViewById(R.id.text_vehicle_no);
            textVehicleModel = itemView.findViewById(R.id.text_vehicle_model);
            textCustomerName = itemView.findViewById(R.id.text_customer_name);
            textAgentName = itemView.findViewById(R.id.text_agent_name);
            textBankName = itemView.findViewById(R.id.text_bank_name);
            textDate = itemView.findViewById(R.id.text_date);
            layoutLoad = itemView.findViewById(R.id.layout_load);
            textLoadDetails = itemView.findViewById(R.id.text_load_details);
            imageSelected = itemView.findViewById(R.id.image_selected);

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if(onNotificationClick != null){
                        // getAdapterPosition can be RecyclerView.NO_POSITION while a data change
                        // is pending, and the value is passed on as it is.
                        onNotificationClick.onLongClick(getAdapterPosition());
                    }
                    // Returning false reports the long press as not consumed.
                    return false;
                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(onNotificationClick != null){
                        onNotificationClick.onClick(getAdapterPosition());
                    }
                }
            });
        }

        public void bindData(AdminNotificationConfirm adminNotification) {
            textVehicleNo.setText(adminNotification.vehicleNo);
            textVehicleModel.setText(adminNotification.vehicleModel);
            textCustomerName.setText(adminNotification.customerName);
            textAgentName.setText(adminNotification.agentName);
            textBankName.setText(adminNotification.bankname);
            textDate.setText(adminNotification.date);

            // The load row is made visible in both branches. An empty value shows the word Empty
            // rather than hiding the row.
            if(Utils.isEmpty(adminNotification.load_details)){
                layoutLoad.setVisibility(View.VISIBLE);
                textLoadDetails.setText("Empty");
            } else{
                layoutLoad.setVisibility(View.VISIBLE);
                textLoadDetails.setText(adminNotification.load_details);
            }



            // The tick needs both selection mode and the item's flag. Otherwise it is set to GONE,
            // which also clears a tick left over on a recycled view.
            if(isContextMenu && adminNotification.isSelected){
                imageSelected.setVisibility(View.VISIBLE);
            } else{
                imageSelected.setVisibility(View.GONE);
            }
        }


    }

}
