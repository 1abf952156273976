/*
 * Lists stored admin notification records with a search box and a long-press action bar for
 * selecting and deleting them. onCreate purges rows older than a day; after that, every start, new
 * intent or AdminNotifyRefersh event calls loadData, which marks all rows read, sorts them and
 * passes them to setUpData. setUpData narrows that cached list by the current search text and
 * feeds the adapter, so searching works without touching the database. Selection mode is shared
 * between the adapter's isContextMenu flag and the actionMode field, which the click listener and
 * updateTitle both read.
 */
package com.lanravik.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanravik.app.R;
import com.lanravik.app.adapter.AdminNotificationAdapter;
import com.lanravik.app.adminnotification.AdminNotification;
import com.lanravik.app.adminnotification.AdminNotificationDatabaseHelper;
import com.lanravik.app.events.AdminNotifyRefersh;
import com.lanravik.app.listener.OnNotificationClick;
import com.lanravik.app.utils.MySharedPreference;
import com.lanravik.app.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AdminNotificationActivity extends BaseActivity {
    /**
     * Cached, sorted copy of every stored row; filtering and deletion both work against this list.
     */
    private ArrayList<AdminNotification> notifications;

    private AdminNotificationAdapter notificationAdapter;

    /**
     * Null until the first keystroke; under two characters no filter is applied.
     */
    private String filterText;
    /**
     * Holds the open selection bar so updateTitle can change its title or finish it.
     */
    private ActionMode actionMode;
    private TextView textNoRecords;
    private EditText editTextSearch;
    private RecyclerView recyclerView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_admin_notifications);
        super.onCreate(savedInstanceState);
        initComponent();
        deleteOld();
        setTitle("View Records By Agent");
        // When the login check fails the activity finishes and starts SplashActivity, though views
        // were already set up and old rows purged.
        if (!MySharedPreference.isUserlogin()) {
            finish();
            startActivity(new Intent(this, SplashActivity.class));
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        loadData();
    }

    /**
     * The cutoff passed is now minus 86,400,000 ms; at a now of 200,000,000 it is 113,600,000.
     */
    private void deleteOld() {
        // drop entries older than one day
        AdminNotificationDatabaseHelper.getInstance(getApplicationContext())
                .deleteOldData(new Date().getTime() - 86400000L);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Guarded because onResume registers as well, and a second registration of the same
        // subscriber makes EventBus throw.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // A reload on every start catches rows stored while the activity was stopped and not
        // subscribed.
        loadData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onStop() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onStop();
    }

    /**
     * Runs on the main thread since the reload ends in adapter and view changes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AdminNotifyRefersh notifyRefersh) {
        loadData();
    }

    private void loadData() {
        // Each reload marks every stored row read, then sorts by the model's compareTo.
        AdminNotificationDatabaseHelper.getInstance(getApplicationContext()).setAllRead();
        notifications = AdminNotificationDatabaseHelper.getInstance(getApplicationContext()).getAllData();
        Collections.sort(notifications);
        setUpData();
    }

    private void setUpData() {
        ArrayList<AdminNotification> items = new ArrayList<>();
        // With "X" every row is shown; with "XY" only rows whose vehicle number, model, customer,
        // agent or bank name contains "xy" remain. Lowercasing both sides makes the all-caps query
        // match any case.
        if (!Utils.isEmpty(filterText) && filterText.length() >= 2) {
            for (AdminNotification notification : notifications) {
                if (notification.vehicleNo.toLowerCase().contains(filterText.toLowerCase()) ||
                        notification.vehicleModel.toLowerCase().contains(filterText.toLowerCase()) ||
                        notification.customerName.toLowerCase().contains(filterText.toLowerCase()) ||
                        notification.agentName.toLowerCase().contains(filterText.toLowerCase()) ||
                        notification.bankname.toLowerCase().contains(filterText.toLowerCase())) {
                    items.add(notification);
                }
            }
        } else {
            items.addAll(notifications);
        }
        // The label reflects the filtered list, so it appears for a search with no matches even
        // when rows exist.
        if (Utils.isEmpty(items)) {
            textNoRecords.setVisibility(View.VISIBLE);
        } else {
            textNoRecords.setVisibility(View.GONE);
        }
        notificationAdapter.updateList(items);
        recyclerView.scrollToPosition(0);
    }

    private void initComponent() {

        textNoRecords = findViewById(R.id.text_no_records);

        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        notificationAdapter = new AdminNotificationAdapter(onNotificationClick);
        recyclerView.setAdapter(notificationAdapter);

        editTextSearch = findViewById(R.id.edit_search);
        // Upper-casing typed text is cosmetic here because the comparison ignores case.
        editTextSearch.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        editTextSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                filterText = s.toString();
                setUpData();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Clicks change the selection only while the bar is open; a long click opens it or, when open,
     * toggles the row.
     */
    private final OnNotificationClick onNotificationClick = new OnNotificationClick() {
        @Override
        public void onClick(int position) {
            if (notificationAdapter.isContextMenu) {
                notificationAdapter.invertSelection(position);
                notificationAdapter.notifyItemChanged(position);
                updateTitle();
            }
        }

        @Override
        public void onLongClick(int position) {
            if (!notificationAdapter.isContextMenu) {
                toolBar.startActionMode(new ActionMode.Callback() {
                    @Override
                    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                        mode.getMenuInflater()
                                .inflate(R.menu.notification_context_menu, menu);
                        notificationAdapter.isContextMenu = true;
                        // Selecting the pressed row first makes updateTitle see one, not zero,
                        // which would finish the bar immediately.
                        notificationAdapter.setSelected(position);
                        notificationAdapter.notifyItemChanged(position);
                        // Assigned before updateTitle, which dereferences it.
                        actionMode = mode;
                        updateTitle();
                        return true;
                    }

                    @Override
                    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                        // False means the menu needs no refresh after inflation in
                        // onCreateActionMode.
                        return false;
                    }

                    @Override
                    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                        int itemId = item.getItemId();
                        if (itemId == R.id.action_delete) {
                            ArrayList<AdminNotification> models = notificationAdapter.getSelectedData();
                            // Deletes from the database before removing from the loaded list and
                            // the adapter, then sets the empty label from the remaining count.
                            AdminNotificationDatabaseHelper.getInstance(AdminNotificationActivity.this).deleteData(models);
                            // Dropping the rows from notifications keeps a later search from
                            // restoring deleted entries.
                            notifications.removeAll(models);
                            notificationAdapter.removeItems(models);
                            if (notificationAdapter.getItemCount() == 0) {
                                textNoRecords.setVisibility(View.VISIBLE);
                            } else {
                                textNoRecords.setVisibility(View.GONE);
                            }
                            // Ending the mode runs onDestroyActionMode, which clears selection
                            // mode and all selections.
                            mode.finish();
                        } else if (itemId == R.id.action_select_all) {
                            notificationAdapter.makeSelectAll();
                            updateTitle();
                        }
                        return false;
                    }

                    @Override
                    public void onDestroyActionMode(ActionMode mode) {
                        // Runs however the bar closes, including back navigation and updateTitle
                        // finishing it at zero.
                        notificationAdapter.isContextMenu = false;
                        notificationAdapter.deselectAll();
                    }
                });
            } else {
                notificationAdapter.invertSelection(position);
                notificationAdapter.notifyItemChanged(position);
                updateTitle();
            }
        }
    };

    /**
     * Shows the selected count, e.g. "2", as the bar title; a count of zero finishes the bar
     * instead, and onDestroyActionMode then resets the adapter.
     */
    private void updateTitle() {
        int count = notificationAdapter.selectionCount();
        if (count == 0) {
            actionMode.finish();
        } else {
            actionMode.setTitle("" + count);
        }
    }
}
