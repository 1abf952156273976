/*
 * Drives the app's push handling under Robolectric by feeding data messages straight to
 * MyFirebaseMessagingService, then checking the system notifications it posts, the counters and
 * badges on the main screens, and the list screens those badges open. The helpers push, midnight,
 * rows and text build messages and read results, while login, clicking, typing, opening activities
 * and request lookup come from AppTest. State carries from step to step within a test: the shared
 * preferences, the two notification databases and the notification manager's posted list are all
 * read after the pushes that fill them. Each test therefore pushes first and opens the list
 * screens afterwards.
 */
package com.lanravik.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.ActionMode;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;
import com.lanravik.app.activity.AdminConfirmNotificationActivity;
import com.lanravik.app.activity.AdminNotificationActivity;
import com.lanravik.app.activity.MainActivity;
import com.lanravik.app.activity.MainBrowserActivity;
import com.lanravik.app.activity.MyNotification;
import com.lanravik.app.adminnotification.AdminNotificationDatabaseHelper;
import com.lanravik.app.alerts.NotificationDatabaseHelper;
import com.lanravik.app.utils.MySharedPreference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class PushTest extends AppTest {

    /** Plays the push service's part: hands a data message to the app's receiver. */
    private static void push(String... keyValues) {
        RemoteMessage.Builder message = new RemoteMessage.Builder("sender@fcm.googleapis.com");
        // keyValues must alternate key and value; an odd count makes keyValues[i + 1] throw
        // ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < keyValues.length; i += 2) message.addData(keyValues[i], keyValues[i + 1]);
        // A fresh service instance is set up for every message, so nothing held in service fields
        // carries between pushes. settle() runs before any assertion reads what the message
        // caused.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(message.build());
        settle();
    }

    /** A date the way pushed dates are written (English AM/PM): today's midnight plus or minus some seconds. */
    private static String midnight(int days, int seconds) {
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        // Milliseconds are left at the current value, but the pattern drops them. For example,
        // midnight(0, 2) gives today's date at "12:00:02 AM", since 'h' prints hour 0 as 12, and
        // midnight(-1, 0) gives yesterday at "12:00:00 AM".
        day.set(Calendar.SECOND, seconds);
        day.add(Calendar.DAY_OF_MONTH, days);
        // Locale.US keeps the month digits and AM/PM in English even when the test runs under the
        // "ko" qualifier.
        return new SimpleDateFormat("MM/dd/yyyy h:mm:ss a", Locale.US).format(day.getTime());
    }

    private static List<View> rows(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Measuring and laying out by hand makes the RecyclerView bind its children, so
        // findViewHolderForAdapterPosition finds a holder. Each call lays out again, which is why
        // tests call rows afresh after every change to the list.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 6000);
        List<View> rows = new ArrayList<>();
        // Every adapter position must fit in the 6000-pixel height. A position that is not laid
        // out has no holder, so .itemView would throw a NullPointerException.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) rows.add(list.findViewHolderForAdapterPosition(i).itemView);
        return rows;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static NotificationManager notifications() {
        return RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
    }

    @Test
    public void newTokenIsSavedAndPostedAndUpdateShowsTheUpdateBar() throws Exception {
        loginAgent();
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("token-501");
        assertEquals("token-501", MySharedPreference.getPushToken());
        // The token post is awaited by polling the request log rather than asserted at once. The
        // check passes only when the newest save_token request carries this token.
        waitUntil(() -> "token-501".equals(lastRequest("save_token").optString("device_token")));
        assertEquals(501, lastRequest("save_token").getInt("agent_id"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.GONE, main.findViewById(R.id.layout_snack_bar).getVisibility());
        // The update push must reach an already running MainActivity: the bar goes from GONE to
        // VISIBLE without recreating the screen.
        push("type", "update");
        assertTrue(MySharedPreference.isUpdateAvailable());
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_snack_bar).getVisibility());
    }

    @Test
    @Config(qualifiers = "ko")
    public void agentAlertsShowNewestFirstUnderDayHeadersAndAreReadOnOpening() {
        loginAgent();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // Dates are made with the date pattern used for pushed dates: three days back, yesterday,
        // and two moments just after today's midnight. This lets the test check both ordering and
        // day grouping.
        push("type", "alert", "agent_id", "501", "message", "Old alert", "date", midnight(-3, 0));
        push("type", "alert", "agent_id", "501", "message", "Yesterday's alert", "date", midnight(-1, 0));
        push("type", "alert", "agent_id", "501", "message", "First today", "date", midnight(0, 1));
        push("type", "alert", "agent_id", "501", "message", "Second today", "date", midnight(0, 2));
        // This alert is for agent 601, not 501, and has no date. It still posts a system
        // notification, giving five in total, but the drawer counter shows only the four alerts
        // for agent 501.
        push("type", "alert", "agent_id", "601", "message", "Another agent's alert");
        assertEquals(5, shadowOf(notifications()).getAllNotifications().size());
        Notification shown = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals(MyNotification.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_left_ball).getVisibility());
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        assertEquals("4", ((TextView) main.findViewById(R.id.text_notification_count)).getText().toString());
        drawer.closeDrawer(GravityCompat.START, false);

        click(main, R.id.layout_left_ball);
        Intent opened = shadowOf(main).getNextStartedActivity();
        // Main is paused and stopped before the list opens, as it would be when another activity
        // covers it. That allows the later start/resume to re-check its badges.
        controller.pause().stop();
        MyNotification list = open(MyNotification.class, opened);
        List<View> rows = rows(list);
        // Only three rows show: the other agent's alert and the one dated three days back are left
        // out. The newest alert comes first.
        assertEquals(3, rows.size());
        assertEquals(List.of("Second today", "First today", "Yesterday's alert"),
                List.of(text(rows.get(0), R.id.text_message), text(rows.get(1), R.id.text_message), text(rows.get(2), R.id.text_message)));
        // A date header shows only on the first row of each day. Rows 0 and 1 are both today, so
        // row 1 hides it, and row 2 starts yesterday.
        assertEquals(View.VISIBLE, rows.get(0).findViewById(R.id.text_date).getVisibility());
        assertEquals(View.GONE, rows.get(1).findViewById(R.id.text_date).getVisibility());
        assertEquals(View.VISIBLE, rows.get(2).findViewById(R.id.text_date).getVisibility());
        // Opening the alert list clears every posted notification, including the one for the other
        // agent.
        assertEquals(0, shadowOf(notifications()).getAllNotifications().size());
        // Once the list has opened, the database holds three alerts for agent 501, so the
        // three-day-old alert is not kept.
        assertEquals(3, NotificationDatabaseHelper.getInstance(list).getAllData(501).size());

        // After returning, main hides the ball, shows the menu icon again, and hides the drawer
        // counter, since every alert has been read.
        controller.start().resume();
        settle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.img_left_menu).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.layout_left_ball).getVisibility());
        drawer.openDrawer(GravityCompat.START, false);
        assertEquals(View.GONE, main.findViewById(R.id.text_notification_count).getVisibility());
    }

    @Test
    public void agencyRecordsSearchSelectAndDelete() throws Exception {
        MainBrowserActivity main = open(MainBrowserActivity.class, loginAgency());
        push("type", "record", "vehicle_no", "MH12AB1234", "vehicle_model", "Maruti Swift", "customer_name", "Anil Sharma",
                "agent_name", "Ravi Kumar", "bank_name", "City Bank", "date", midnight(0, 1));
        push("type", "record", "vehicle_no", "KA01GH4321", "vehicle_model", "Honda City", "customer_name", "Sneha Joshi",
                "agent_name", "Sunil Patil", "bank_name", "Metro Finance");
        push("type", "record", "vehicle_no", "DL3CJK9876", "vehicle_model", "Mahindra Bolero", "customer_name", "Vikram Singh",
                "agent_name", "Ravi Kumar", "bank_name", "Metro Finance", "date", midnight(-3, 0));
        // Tapping a record notification is expected to open the records list, not the alert list.
        assertEquals(AdminNotificationActivity.class.getName(), shadowOf(shadowOf(notifications()).getAllNotifications().get(0)
                .contentIntent).getSavedIntent().getComponent().getClassName());
        main.drawerLayout.openDrawer(GravityCompat.START, false);
        // The drawer counts all three pushed records, but the list below shows only two, leaving
        // out the three-day-old one. The undated record comes first.
        assertEquals("3", ((TextView) main.findViewById(R.id.text_view_count)).getText().toString());

        click(main, R.id.layout_view_records);
        AdminNotificationActivity records = open(AdminNotificationActivity.class, shadowOf(main).getNextStartedActivity());
        assertEquals("View Records By Agent", ((TextView) records.findViewById(R.id.text_title)).getText().toString());
        assertEquals(2, rows(records).size());
        assertEquals("KA01GH4321", text(rows(records).get(0), R.id.text_vehicle_no));
        assertEquals(2, AdminNotificationDatabaseHelper.getInstance(records).getAllData().size());

        // Search matches any part of a row's fields regardless of case. "M" matches both rows,
        // "metro" matches only the bank of the undated record, and "anil" matches part of the
        // first record's customer name.
        type(records, R.id.edit_search, "M");
        assertEquals(2, rows(records).size());
        type(records, R.id.edit_search, "metro");
        assertEquals("KA01GH4321", text(rows(records).get(0), R.id.text_vehicle_no));
        type(records, R.id.edit_search, "anil");
        assertEquals("MH12AB1234", text(rows(records).get(0), R.id.text_vehicle_no));
        type(records, R.id.edit_search, "XX99");
        assertEquals(View.VISIBLE, records.findViewById(R.id.text_no_records).getVisibility());
        // Clearing the search restores the full list and hides the empty text.
        type(records, R.id.edit_search, "");
        assertEquals(View.GONE, records.findViewById(R.id.text_no_records).getVisibility());

        // A long click starts selection mode, whose title is the number of selected rows.
        // Select-all raises it from 1 to 2.
        rows(records).get(1).performLongClick();
        settle();
        ActionMode mode = actionMode(records);
        assertEquals("1", mode.getTitle().toString());
        assertEquals(View.VISIBLE, rows(records).get(1).findViewById(R.id.image_selected).getVisibility());
        mode.getMenu().performIdentifierAction(R.id.action_select_all, 0);
        assertEquals("2", mode.getTitle().toString());
        // Delete removes the selected rows from both the list and the database. A later search
        // still finds nothing, so deleted rows do not come back through the filter.
        mode.getMenu().performIdentifierAction(R.id.action_delete, 0);
        settle();
        assertEquals(0, rows(records).size());
        assertEquals(View.VISIBLE, records.findViewById(R.id.text_no_records).getVisibility());
        assertEquals(0, AdminNotificationDatabaseHelper.getInstance(records).getAllData().size());
        type(records, R.id.edit_search, "MH");
        assertEquals(0, rows(records).size());
    }

    @Test
    public void confirmationRaisesTheBellAndHistoryClearsIt() throws Exception {
        MainBrowserActivity main = open(MainBrowserActivity.class, loginAgency());
        // The first confirmation has load details and the second has an empty string. The history
        // shows the empty one as "Empty".
        push("type", "confirm", "vehicle_no", "MH12AB1234", "vehicle_model", "Maruti Swift", "customer_name", "Anil Sharma",
                "agent_name", "Ravi Kumar", "bank_name", "City Bank", "load_details", "Two wheelers on board");
        push("type", "confirm", "vehicle_no", "GJ05NP1357", "vehicle_model", "Toyota Innova", "customer_name", "Deepak Rao",
                "agent_name", "Sunil Patil", "bank_name", "Metro Finance", "load_details", "");
        assertTrue(MySharedPreference.isAdminConfirmNotifPending());
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_left_ball).getVisibility());
        // The bell shows the number of confirmations pushed since the history was last opened, and
        // the pending flag stays set until then.
        assertEquals("2", ((TextView) main.findViewById(R.id.text_left_bell)).getText().toString());

        click(main, R.id.layout_left_ball);
        // The history is started for a result; that same intent is handed back to main later by
        // receiveResult.
        Intent history = shadowOf(main).getNextStartedActivityForResult().intent;
        AdminConfirmNotificationActivity confirmations = open(AdminConfirmNotificationActivity.class, history);
        assertEquals("Vehicle Confirmation History", ((TextView) confirmations.findViewById(R.id.text_title)).getText().toString());
        // Opening the history clears the pending flag straight away, before any result reaches
        // main.
        assertFalse(MySharedPreference.isAdminConfirmNotifPending());
        List<View> rows = rows(confirmations);
        // The newest confirmation comes first, so the second push is at row 0. The upper-case
        // "PATIL" search matching one row shows the search ignores case.
        assertEquals("Empty", text(rows.get(0), R.id.text_load_details));
        assertEquals("Two wheelers on board", text(rows.get(1), R.id.text_load_details));
        type(confirmations, R.id.edit_search, "PATIL");
        assertEquals(1, rows(confirmations).size());

        // A cancelled result with no data is still enough for main to hide the ball and show the
        // menu icon again.
        shadowOf(main).receiveResult(history, Activity.RESULT_CANCELED, null);
        settle();
        assertEquals(View.GONE, main.findViewById(R.id.layout_left_ball).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.img_left_menu).getVisibility());
    }

    private static ActionMode actionMode(Activity activity) throws Exception {
        // getDeclaredField searches only the activity's own class, not its superclasses. If the
        // field named actionMode is declared elsewhere, this throws NoSuchFieldException; the
        // returned value is null when no selection mode is active.
        java.lang.reflect.Field field = activity.getClass().getDeclaredField("actionMode");
        field.setAccessible(true);
        return (ActionMode) field.get(activity);
    }
}
