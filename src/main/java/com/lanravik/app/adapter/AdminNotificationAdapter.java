/*
 * Shows admin notifications as a RecyclerView list that supports selecting several rows at once.
 * updateList supplies the data. Taps and long presses are forwarded by adapter position to the
 * OnNotificationClick passed at construction, and the owner answers them with setSelected or
 * invertSelection. Each item carries its own isSelected flag, while the tick on a row depends on
 * the adapter-wide isContextMenu flag too. getSelectedData collects the flagged items so they can
 * be handed back to removeItems.
 */
package com.lanravik.app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanravik.app.R;
import com.lanravik.app.adminnotification.AdminNotification;
import com.lanravik.app.listener.OnNotificationClick;
import com.lanravik.app.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class AdminNotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * updateList swaps this for the caller's own list object, so removeItems later mutates that
     * same list.
     */
    private List<AdminNotification> notifications = new ArrayList<>();
    /**
     * Package-private and possibly null; the row listeners check for null before each call.
     */
    OnNotificationClick onNotificationClick;
    /**
     * Starts false, so no tick appears until the owner turns selection mode on and refreshes.
     */
    public boolean isContextMenu = false;

    public AdminNotificationAdapter(OnNotificationClick onNotificationClick) {
        this.onNotificationClick = onNotificationClick;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_notification, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof MyViewHolder){
            ((MyViewHolder) holder).bindData(notifications.get(position));
        }
    }

    public void updateList(ArrayList<AdminNotification> adminNotifications) {
        this.notifications = adminNotifications;
        // Redraws every row, because positions may all have changed.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Returns 0 whenever Utils.isEmpty reports the list empty, otherwise its size.
        if(Utils.isEmpty(notifications)){
            return 0;
        }
        return notifications.size();
    }

    public void deselectAll() {
        for (AdminNotification notification : notifications) {
            notification.isSelected = false;
        }
        notifyDataSetChanged();
    }

    public void setSelected(int adapterPosition) {
        // Sets the flag without notifying; the caller has to refresh for the tick to show.
        notifications.get(adapterPosition).isSelected = true;
    }

    public void invertSelection(int adapterPosition) {
        // Toggles the flag, so two calls on the same position leave it as it was. It does not
        // notify.
        notifications.get(adapterPosition).isSelected = !notifications.get(adapterPosition).isSelected;
    }

    public int selectionCount() {
        // Recounts the flags on every call; with three items and one flagged, it returns 1.
        int count = 0;
        for (AdminNotification notification : notifications) {
            if (notification.isSelected) {
                count += 1;
            }
        }
        return count;
    }

    public void makeSelectAll() {
        for (AdminNotification notification : notifications) {
            notification.isSelected = true;
        }
        notifyDataSetChanged();
    }

    public ArrayList<AdminNotification> getSelectedData() {
        // A fresh list of the flagged item objects, kept in list order and independent of later
        // removals from the adapter list.
        ArrayList<AdminNotification> selection = new ArrayList<>();
        for (AdminNotification notification : notifications) {
            if(notification.isSelected){
                selection.add(notification);
            }
        }
        return selection;
    }

    public void removeItems(ArrayList<AdminNotification> selection) {
        // Items are matched through their equals method before the full redraw.
        notifications.removeAll(selection);
        notifyDataSetChanged();
    }

    /**
     * Inner, non-static holder, so its listeners and bindData see the adapter's current callback
     * and isContextMenu values.
     */
    class MyViewHolder extends RecyclerView.ViewHolder{
        private final TextView textVehicleNo;
        private final TextView textVehicleModel;
        private final TextView textCustomerName;
        private final TextView textAgentName;
        private final TextView textBankName;
        private final TextView textDate;
        private final View imageSelected;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            textVehicleNo = itemView.findViewById(R.id.text_vehicle_no);
            textVehicleModel = itemView.findViewById(R.id.text_vehicle_model);
            textCustomerName = itemView.findViewById(R.id.text_customer_name);
            textAgentName = itemView.findViewById(R.id.text_agent_name);
            textBankName = itemView.findViewById(R.id.text_bank_name);
            textDate = itemView.findViewById(R.id.text_date);
            imageSelected = itemView.findViewById(R.id.image_selected);

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if(onNotificationClick != null){
                        // getAdapterPosition may be RecyclerView.NO_POSITION while an update is
                        // pending, and it is forwarded unchecked.
                        onNotificationClick.onLongClick(getAdapterPosition());
                    }
                    // false leaves the long press unconsumed.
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

        public void bindData(AdminNotification adminNotification) {
            textVehicleNo.setText(adminNotification.vehicleNo);
            textVehicleModel.setText(adminNotification.vehicleModel);
            textCustomerName.setText(adminNotification.customerName);
            textAgentName.setText(adminNotification.agentName);
            textBankName.setText(adminNotification.bankname);
            textDate.setText(adminNotification.date);
            // Shows the tick only in selection mode and only for flagged items. Setting GONE
            // otherwise resets views recycled from a ticked row.
            if(isContextMenu && adminNotification.isSelected){
                imageSelected.setVisibility(View.VISIBLE);
            } else{
                imageSelected.setVisibility(View.GONE);
            }
        }
    }
}
