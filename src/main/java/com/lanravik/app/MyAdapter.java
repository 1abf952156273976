/*
 * Lists vehicle numbers in a RecyclerView and, on a tap, opens VehicleDetailActivity with the
 * tapped item passed as a Parcelable under "data". Adapter positions are remapped so even
 * positions walk the first half of the list and odd positions walk the second half. updateList
 * copies the given items into a fresh list and redraws every row.
 */
package com.lanravik.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.lanravik.app.activity.VehicleDetailActivity;
import com.lanravik.app.model.VehicleModelNew;

import java.util.ArrayList;
import java.util.List;

public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {

    private ArrayList<VehicleModelNew> vehicleModels;
    private Context context;

    public MyAdapter(ArrayList<VehicleModelNew> vehicleModels, Context context) {
        this.vehicleModels = vehicleModels;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View listItem= layoutInflater.inflate(R.layout.my_list_item, parent, false);
        return new ViewHolder(listItem);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Even positions take the first half of the list, odd positions the second half
        int index = 0;
        if(position % 2 == 0){
            index = position / 2;
        }else{
            // With 5 items mid is 3, so positions 0, 1, 2, 3 and 4 show items 0, 3, 1, 4 and 2.
            int mid = (getItemCount() + 1) / 2;
            index = mid +(position / 2);
        }

        final VehicleModelNew listItem= vehicleModels.get(index);
        holder._vehicle_no.setText(listItem.vn);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("data",listItem);
                Intent intent = new Intent(context, VehicleDetailActivity.class);
                intent.putExtras(bundle);
                try{
                    // NEW_TASK lets the detail screen start even when the stored context is not an
                    // Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }catch (Exception e){
                    // A failure to start the activity is shown as a toast instead of being thrown.
                    Toast.makeText(context,e.getMessage(),Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return vehicleModels.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView _vehicle_no;
        public ViewHolder(View itemView) {
            super(itemView);
            this._vehicle_no = itemView.findViewById(R.id.lbl_vehicle_no);
        }
    }

    public void updateList(List<VehicleModelNew> list){
        // Copying into a new list means later changes to the caller's list do not reach the
        // adapter.
        vehicleModels = new ArrayList<>();
        vehicleModels.addAll(list);
        notifyDataSetChanged();
    }
}
