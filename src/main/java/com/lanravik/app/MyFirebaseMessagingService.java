/*
 * Turns each push into stored data and a signal the user sees: a new registration token is saved
 * and then synced, and a data message is routed by its type. The update kind only sets a
 * preference flag and posts an event, returning before any date handling. Every other kind gets
 * one date string and one millisecond time; then its branch stores a row through its helper's
 * singleton, posts its EventBus event so open screens can reload, and raises a notification
 * through showNotification, in that order. Confirmations also raise a pending flag and a count
 * kept in preferences.
 */
package com.lanravik.app;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.lanravik.app.activity.AdminConfirmNotificationActivity;
import com.lanravik.app.activity.AdminNotificationActivity;
import com.lanravik.app.activity.MyNotification;
import com.lanravik.app.adminnotification.AdminNotification;
import com.lanravik.app.adminnotification.AdminNotificationConfirm;
import com.lanravik.app.adminnotification.AdminNotificationConfirmDatabaseHelper;
import com.lanravik.app.adminnotification.AdminNotificationDatabaseHelper;
import com.lanravik.app.alerts.MyAlert;
import com.lanravik.app.alerts.NotificationDatabaseHelper;
import com.lanravik.app.events.AdminConfirmNotifyRefersh;
import com.lanravik.app.events.AdminNotifyRefersh;
import com.lanravik.app.events.AlertRefersh;
import com.lanravik.app.events.UpdateAvailable;
import com.lanravik.app.utils.MySharedPreference;
import com.lanravik.app.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Push receiver. The data payload's "type" picks the kind: "alert" for an agent (message,
 * agent_id), "record" and "confirm" for an agency (bank_name, customer_name, agent_name,
 * vehicle_no, vehicle_model, and load_details for a confirmation), "update" for a new app version.
 * Each kind is stored in its table, announced with its refresh event and shown as a system
 * notification that opens its list. "date" is read as Utils.toDate reads it; a missing one is
 * the time of arrival.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * One channel serves every kind of notification.
     */
    private static final String CHANNEL_ID = "notifications";

    @Override
    public void onNewToken(@NonNull String token) {
        MySharedPreference.savePushToken(token);
        Utils.syncDeviceToken(this);
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        String type = data.get("type");
        // Compared ignoring case, as are the other kinds; an update stores no row and shows no
        // notification.
        if ("update".equalsIgnoreCase(type)) {
            MySharedPreference.updateAvailable(true);
            EventBus.getDefault().post(new UpdateAvailable(true));
            return;
        }
        String date = data.get(NotificationDatabaseHelper.KEY_DATE);
        // A date that Utils.toDate can't read (null) is treated like a missing one.
        Date time = date != null ? Utils.toDate(date) : null;
        if (time == null) {
            time = new Date();
            // The replacement string and the stored millis come from the same instant, so they
            // agree; a readable incoming date is stored as it was sent.
            date = new SimpleDateFormat("MM/dd/yyyy h:mm:ss aa", Locale.US).format(time);
        }
        // Read once for the record and confirm branches; alerts don't use it.
        String vehicleNo = data.get(AdminNotificationDatabaseHelper.KEY_VEHICLE_NO);
        // A type that matches none of the branches, or no type at all, stores and shows nothing.
        if ("alert".equalsIgnoreCase(type)) {
            String message = data.get(NotificationDatabaseHelper.KEY_MESSAGE);
            NotificationDatabaseHelper.getInstance(this).insert_data(new MyAlert(message, date, time.getTime(),
                    Utils.parseInt(data.get(NotificationDatabaseHelper.KEY_AGENT_ID))));
            EventBus.getDefault().post(new AlertRefersh());
            showNotification("New Alert", message, MyNotification.class);
        } else if ("record".equalsIgnoreCase(type)) {
            AdminNotificationDatabaseHelper.getInstance(this).insert_data(new AdminNotification(
                    data.get(AdminNotificationDatabaseHelper.KEY_BANK_NAME),
                    data.get(AdminNotificationDatabaseHelper.KEY_CUSTOMER_NAME), vehicleNo,
                    data.get(AdminNotificationDatabaseHelper.KEY_VEHICLE_MODEL),
                    data.get(AdminNotificationDatabaseHelper.KEY_AGENT_NAME), date, time.getTime()));
            EventBus.getDefault().post(new AdminNotifyRefersh());
            showNotification("Vehicle Record", vehicleNo, AdminNotificationActivity.class);
        } else if ("confirm".equalsIgnoreCase(type)) {
            AdminNotificationConfirmDatabaseHelper.getInstance(this).insert_data(new AdminNotificationConfirm(
                    data.get(AdminNotificationConfirmDatabaseHelper.KEY_BANK_NAME),
                    data.get(AdminNotificationConfirmDatabaseHelper.KEY_CUSTOMER_NAME), vehicleNo,
                    data.get(AdminNotificationConfirmDatabaseHelper.KEY_VEHICLE_MODEL),
                    data.get(AdminNotificationConfirmDatabaseHelper.KEY_AGENT_NAME), date, time.getTime(),
                    data.get(AdminNotificationConfirmDatabaseHelper.KEY_LOAD_DETAILS)));
            MySharedPreference.adminConfirmNotificationPending(true);
            // The count goes up by one per confirmation, e.g. 2 pending become 3.
            MySharedPreference.setAdminConfirmNotificationPendingCount(MySharedPreference.getAdminConfirmNotifPendingCount() + 1);
            EventBus.getDefault().post(new AdminConfirmNotifyRefersh());
            showNotification("Vehicle Confirmation", vehicleNo, AdminConfirmNotificationActivity.class);
        }
    }

    private void showNotification(String title, String text, Class<?> list) {
        Context context = getApplicationContext();
        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        // Made before each notification so the channel exists on first use; creating an existing
        // channel again only updates its name.
        manager.createNotificationChannel(new NotificationChannelCompat.Builder(CHANNEL_ID,
                NotificationManagerCompat.IMPORTANCE_DEFAULT).setName("Notifications").build());
        // The component is the same and the request code is always 0, so FLAG_UPDATE_CURRENT
        // reuses one PendingIntent per screen; FLAG_IMMUTABLE is required from Android 12 on.
        PendingIntent open = PendingIntent.getActivity(context, 0, new Intent(context, list),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The id is the current time cut down to an int, so successive notifications get different
        // ids and don't replace each other; auto-cancel removes each one when tapped.
        manager.notify((int) System.currentTimeMillis(), new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_bell)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(open)
                .setAutoCancel(true)
                .build());
    }
}
