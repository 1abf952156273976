/*
 * Lists slider menu entries, each showing its name and icon text, and opens a web view when an
 * entry's name is tapped. populate stores the bound MenuData on the holder. The click listener,
 * attached once in the constructor, therefore opens the URL and title of whichever entry the
 * recycled row currently shows.
 */
package com.lanravik.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanravik.app.R;
import com.lanravik.app.activity.BaseActivity;
import com.lanravik.app.model.MenuData;

import java.util.ArrayList;

public class SliderMenuAdapter extends RecyclerView.Adapter<SliderMenuAdapter.MyViewholder> {

    /**
     * Held as given. getItemCount treats null as an empty menu.
     */
    private final ArrayList<MenuData> menus;
    private final Context context;

    public SliderMenuAdapter(Context context, ArrayList<MenuData> menus) {
        this.menus = menus;
        this.context = context;
    }

    @NonNull
    @Override
    public MyViewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyViewholder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_menu, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewholder holder, int position) {
        holder.populate(menus.get(position));
    }

    @Override
    public int getItemCount() {
        return menus != null ? menus.size() : 0;
    }


    class MyViewholder extends RecyclerView.ViewHolder {
        public final TextView textMenu;
        private final TextView textMenuIcon;

        /**
         * Replaced on each populate call, so a recycled row always clicks through to its latest
         * entry.
         */
        private MenuData menuData;

        public MyViewholder(@NonNull View itemView) {
            super(itemView);
            textMenu = itemView.findViewById(R.id.text_menu);
            textMenuIcon = itemView.findViewById(R.id.text_menu_icon);

            // Only the name text is clickable, not the whole row. menuData is read at click time,
            // so the row must already be populated.
            textMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BaseActivity.showWebView(view.getContext(), menuData.url, menuData.name);
                }
            });
        }

        public void populate(MenuData menuData) {
            this.menuData = menuData;
            textMenu.setText(menuData.name);
            try {
                textMenuIcon.setText(menuData.icon_code);
            } catch (Exception e){
                // the icon is optional; the menu still shows without it
            }
        }

    }
}
