/*
 * Shows the alert list given to updateList, which replaces the list wholesale and redraws. Each
 * bound row reads its date string through Utils.toDate for the time and, when the alert is
 * flagged, for a day header.
 */
package com.lanravik.app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanravik.app.R;
import com.lanravik.app.alerts.MyImplAlert;
import com.lanravik.app.utils.Utils;

import java.util.ArrayList;
import java.util.Date;

/**
 * Agent alerts list; each row shows the message and its time, and the first alert of a day also
 * shows that day above it (showDate).
 */
public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.MyViewHolder> {

    /**
     * Starts empty, so nothing shows until updateList; after that the adapter holds the caller's
     * list itself, not a copy.
     */
    private ArrayList<MyImplAlert> alerts = new ArrayList<>();

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_alert, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        holder.bindData(alerts.get(position));
    }

    @Override
    public int getItemCount() {
        return alerts.size();
    }

    public void updateList(ArrayList<MyImplAlert> myImplAlerts) {
        this.alerts = myImplAlerts;
        // Every row is rebound, since the new list may differ anywhere.
        notifyDataSetChanged();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private final TextView textDate;
        private final TextView textMessage;
        private final TextView textTime;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            textDate = itemView.findViewById(R.id.text_date);
            textMessage = itemView.findViewById(R.id.text_message);
            textTime = itemView.findViewById(R.id.text_time);
        }

        public void bindData(MyImplAlert alert) {
            Date date = Utils.toDate(alert.date);
            textMessage.setText(alert.message);
            // An unreadable date leaves the raw string as the time.
            textTime.setText(date != null ? Utils.formattedDate(date, "h:mm a") : alert.date);
            // The header shows only for a flagged alert with a readable date. Visibility is set in
            // both branches because a recycled row may still show a previous alert's header.
            if (alert.showDate && date != null) {
                textDate.setVisibility(View.VISIBLE);
                textDate.setText(Utils.formattedDate(date, "dd MMM yyyy"));
            } else {
                textDate.setVisibility(View.GONE);
            }
        }
    }
}
