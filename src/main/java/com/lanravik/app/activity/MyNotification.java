package com.lanravik.app.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanravik.app.R;
import com.lanravik.app.adapter.NotificationAdapter;
import com.lanravik.app.alerts.MyAlert;
import com.lanravik.app.alerts.MyImplAlert;
import com.lanravik.app.alerts.NotificationDatabaseHelper;
import com.lanravik.app.events.AlertRefersh;
import com.lanravik.app.utils.MySharedPreference;
import com.lanravik.app.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Lists the stored alerts for the logged-in agent, grouped under date headers and kept in sync
 * through AlertRefersh events.
 */
public class MyNotification extends BaseActivity {

    private RecyclerView recyclerView;
    private NotificationAdapter notificationAdapter;
    private int loginId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // loginId must be set before initComponent and deleteOld use it; it is 0 when no one is
        // logged in.
        initArgs();
        setContentView(R.layout.activity_notifications);
        super.onCreate(savedInstanceState);
        initComponent();
        deleteOld();
        setTitle("Notification");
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

    private void initArgs() {
        if (MySharedPreference.isUserlogin()) {
            loginId = MySharedPreference.getUser().agent_id;
        } else {
            loginId = 0;
        }
    }

    private void deleteOld() {
        // Removes this user's alerts older than 48 hours: 172800000 ms = 48 × 3600 × 1000.
        NotificationDatabaseHelper.getInstance(getApplicationContext()).deleteOldData(new Date().getTime() - 172800000, loginId);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration is guarded because both onStart and onResume try it, and EventBus rejects a
        // double registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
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

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AlertRefersh event) {
        loadData();
    }

    private void cleanNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

    private void loadData() {
        // Opening the list clears every system notification from this app and marks all stored
        // alerts as read.
        cleanNotification();
        NotificationDatabaseHelper.getInstance(getApplicationContext()).setAllRead(loginId);
        ArrayList<MyAlert> myAlerts = NotificationDatabaseHelper.getInstance(getApplicationContext()).getAllData(loginId);
        Collections.sort(myAlerts);
        ArrayList<MyImplAlert> myImplAlerts = new ArrayList<>();
        String lastDate = "";
        for (MyAlert myAlert : myAlerts) {
            // Alerts are grouped by calendar day; the first alert of each new dd/MM/yy day gets a
            // header (true).
            String date = Utils.formattedDate(Utils.toDate(myAlert.date), "dd/MM/yy");
            if (lastDate.equalsIgnoreCase(date)) {
                myImplAlerts.add(new MyImplAlert(myAlert, false));
            } else {
                myImplAlerts.add(new MyImplAlert(myAlert, true));
            }
            lastDate = date;
        }
        notificationAdapter.updateList(myImplAlerts);
        recyclerView.scrollTo(0, 0);
        // Jumps to the last item; on an empty list this asks for position -1.
        recyclerView.scrollToPosition(myImplAlerts.size() - 1);
    }

    private void initComponent() {
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        notificationAdapter = new NotificationAdapter();
        recyclerView.setAdapter(notificationAdapter);
    }
}
