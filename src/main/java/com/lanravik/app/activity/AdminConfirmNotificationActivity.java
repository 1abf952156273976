/*
 * Shows stored vehicle-confirmation records as a searchable list and lets the user select and
 * delete them through a long-press action bar. On creation it clears the pending flag and count in
 * shared preferences and purges records older than a day. Each start, new intent or
 * AdminConfirmNotifyRefersh event reloads the list through loadData, which marks rows read, sorts
 * them and hands them to setUpData. setUpData filters that in-memory list by the search text, so
 * typing never rereads the database. The adapter's isContextMenu flag and the actionMode field
 * together track the selection mode that the click listener and updateTitle depend on.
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
import com.lanravik.app.adapter.AdminConfirmNotificationAdapter;
import com.lanravik.app.adminnotification.AdminNotificationConfirm;
import com.lanravik.app.adminnotification.AdminNotificationConfirmDatabaseHelper;
import com.lanravik.app.events.AdminConfirmNotifyRefersh;
import com.lanravik.app.listener.OnNotificationClick;
import com.lanravik.app.utils.MySharedPreference;
import com.lanravik.app.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AdminConfirmNotificationActivity extends BaseActivity {
    /**
     * Full sorted record set from the last database read; setUpData rebuilds the visible rows from
     * this list rather than querying again.
     */
    private ArrayList<AdminNotificationConfirm> notifications;

    private AdminConfirmNotificationAdapter notificationAdapter;

    /**
     * Search box text, null until the user types; fewer than two characters leaves the list
     * unfiltered.
     */
    private String filterText;
    /**
     * Assigned in onCreateActionMode and used by updateTitle to retitle or close the selection
     * bar.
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
        setTitle("Vehicle Confirmation History");
        // The login check runs after views are built and old rows purged; on failure the activity
        // finishes and opens SplashActivity.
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
     * Called once from onCreate: zeroes the pending state, then purges with a cutoff 86,400,000 ms
     * (24 × 60 × 60 × 1000) before now, e.g. a now of 100,000,000 passes 13,600,000.
     */
    private void deleteOld() {
        MySharedPreference.adminConfirmNotificationPending(false);
        MySharedPreference.setAdminConfirmNotificationPendingCount(0);
        // drop entries older than one day
        AdminNotificationConfirmDatabaseHelper.getInstance(getApplicationContext())
                .deleteOldData(new Date().getTime() - 86400000L);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The isRegistered guard matters because onStart and onResume both register, and EventBus
        // throws when one subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Reloading on each start picks up rows written while the screen was stopped, since no
        // refresh events arrive while unregistered.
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
        MySharedPreference.adminConfirmNotificationPending(false);
        MySharedPreference.setAdminConfirmNotificationPendingCount(0);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onStop();
    }

    /**
     * Delivered on the main thread because loadData ends in adapter and view updates.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AdminConfirmNotifyRefersh notifyRefersh) {
        loadData();
    }

    private void loadData() {
        AdminNotificationConfirmDatabaseHelper.getInstance(getApplicationContext()).setAllRead();
        notifications = AdminNotificationConfirmDatabaseHelper.getInstance(getApplicationContext()).getAllData();
        // Ordering comes from the model's own compareTo.
        Collections.sort(notifications);
        setUpData();
    }

    private void setUpData() {
        ArrayList<AdminNotificationConfirm> items = new ArrayList<>();
        // Filtering starts at two characters: "A" shows every row, while "AB" keeps only rows
        // whose vehicle number, model, customer, agent or bank name contains "ab". Lowercasing
        // both sides lets the all-caps input match mixed-case data.
        if (!Utils.isEmpty(filterText) && filterText.length() >= 2) {
            for (AdminNotificationConfirm notification : notifications) {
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
        // The empty label follows the filtered result, so a search with no hits shows it even when
        // records exist.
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
        notificationAdapter = new AdminConfirmNotificationAdapter(onNotificationClick);
        recyclerView.setAdapter(notificationAdapter);

        editTextSearch = findViewById(R.id.edit_search);
        // Forces typed text to upper case; since matching is case-insensitive this changes only
        // what is displayed.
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
     * A plain click only toggles a row while the selection bar is open; a long click opens the
     * bar, or toggles like a click if it is already open.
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
                        // The long-pressed row is selected before updateTitle runs, so the count
                        // is one rather than zero, which would close the bar at once.
                        notificationAdapter.isContextMenu = true;
                        notificationAdapter.setSelected(position);
                        notificationAdapter.notifyItemChanged(position);
                        // Must be stored before updateTitle, which calls setTitle or finish on it.
                        actionMode = mode;
                        updateTitle();
                        return true;
                    }

                    @Override
                    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                        // False reports the menu unchanged; its items are inflated once in
                        // onCreateActionMode.
                        return false;
                    }

                    @Override
                    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                        int itemId = item.getItemId();
                        if (itemId == R.id.action_delete) {
                            ArrayList<AdminNotificationConfirm> models = notificationAdapter.getSelectedData();
                            // Selected rows are removed from the database first, then from the
                            // loaded list and the adapter, and the empty-state label is updated
                            // from what remains.
                            AdminNotificationConfirmDatabaseHelper.getInstance(AdminConfirmNotificationActivity.this).deleteData(models);
                            // Removing the rows from notifications too stops a later search from
                            // rebuilding the list with deleted rows.
                            notifications.removeAll(models);
                            notificationAdapter.removeItems(models);
                            if (notificationAdapter.getItemCount() == 0) {
                                textNoRecords.setVisibility(View.VISIBLE);
                            } else {
                                textNoRecords.setVisibility(View.GONE);
                            }
                            // Finishing triggers onDestroyActionMode, which leaves selection mode
                            // and clears the selection.
                            mode.finish();
                        } else if (itemId == R.id.action_select_all) {
                            notificationAdapter.makeSelectAll();
                            updateTitle();
                        }
                        return false;
                    }

                    @Override
                    public void onDestroyActionMode(ActionMode mode) {
                        // Resetting here covers every way the bar closes, including the back
                        // button and updateTitle's finish on zero.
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
     * Titles the bar with the selected count, e.g. "3"; deselecting the last row gives zero and
     * finishes the mode, which resets the adapter through onDestroyActionMode.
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
