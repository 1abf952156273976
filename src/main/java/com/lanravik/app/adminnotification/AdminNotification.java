/*
 * Holds one notification about a bank, customer, agent and vehicle, with a date string and a
 * numeric timestamp, and maps it to and from rows of the table AdminNotificationDatabaseHelper
 * manages. A record is either built from its fields, unread and with no database id yet, or read
 * back from a cursor row. getContentValues turns it back into a row for insert_data, and compareTo
 * sorts records newest first.
 */
package com.lanravik.app.adminnotification;

import android.content.ContentValues;
import android.database.Cursor;

public class AdminNotification implements Comparable<AdminNotification> {

    public String customerName;

    public String agentName;

    public String vehicleNo;

    public String vehicleModel;

    public long timeStamp;

    public String date;

    public String bankname;

    /**
     * 0 means unread and 1 read; getUnreadCount counts rows holding 0 and setAllRead writes 1 into
     * every row.
     */
    public int read;
    public boolean isSelected;
    /**
     * Database row id, set only by the cursor constructor, so a record built from fields keeps 0
     * until it is read back from the table.
     */
    public int uid;

    public AdminNotification(String bankname, String customerName, String vehicleNo,
                             String vehicleModel, String agentName, String date, long timeStamp) {
        this.bankname = bankname;
        this.customerName = customerName;
        this.vehicleNo = vehicleNo;
        this.vehicleModel = vehicleModel;
        this.agentName = agentName;
        this.date = date;
        this.timeStamp = timeStamp;
        // New notifications start unread, so each insert raises getUnreadCount by one.
        read = 0;
    }

    /**
     * The cursor must already sit on a row, as getAllData arranges with moveToNext; columns are
     * found by the helper's key names rather than by position.
     */
    public AdminNotification(Cursor cursor) {
        uid = cursor.getInt(cursor.getColumnIndex(AdminNotificationDatabaseHelper.KEY_ID));
        bankname = cursor.getString(cursor.getColumnIndex(AdminNotificationDatabaseHelper.KEY_BANK_NAME));
        vehicleNo = cursor.getString(cursor.getColumnIndex(AdminNotificationDatabaseHelper.KEY_VEHICLE_NO));
        vehicleModel = cursor.getString(cursor.getColumnIndex(AdminNotificationDatabaseHelper.KEY_VEHICLE_MODEL));
        customerName = cursor.getString(cursor.getColumnIndex(AdminNotificationDatabaseHelper.KEY_CUSTOMER_NAME));
        agentName = cursor.getString(cursor.getColumnIndex(AdminNotificationDatabaseHelper.KEY_AGENT_NAME));
        date =cursor.getString(cursor.getColumnIndex(AdminNotificationDatabaseHelper.KEY_DATE));
        timeStamp = cursor.getLong(cursor.getColumnIndex(AdminNotificationDatabaseHelper.KEY_TIME_STAMP));
        read = cursor.getInt(cursor.getColumnIndex(AdminNotificationDatabaseHelper.KEY_READ));
    }

    @Override
    public int compareTo(AdminNotification adminNotification) {
        // Subtracting this record's time from the other's reverses the natural order: this=200 and
        // other=100 give -100, so the result is -1 and this newer record sorts first.
        long temp = adminNotification.timeStamp - timeStamp;

        return temp < 0 ? -1 : temp > 0 ? 1 : 0;
    }

    /**
     * KEY_ID is left out so the table's AUTOINCREMENT assigns the id on insert, and isSelected is
     * not stored at all.
     */
    public ContentValues getContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put(AdminNotificationDatabaseHelper.KEY_AGENT_NAME, agentName);
        contentValues.put(AdminNotificationDatabaseHelper.KEY_BANK_NAME,bankname);
        contentValues.put(AdminNotificationDatabaseHelper.KEY_CUSTOMER_NAME,customerName);
        contentValues.put(AdminNotificationDatabaseHelper.KEY_VEHICLE_NO,vehicleNo);
        contentValues.put(AdminNotificationDatabaseHelper.KEY_VEHICLE_MODEL,vehicleModel);
        contentValues.put(AdminNotificationDatabaseHelper.KEY_TIME_STAMP,timeStamp);
        contentValues.put(AdminNotificationDatabaseHelper.KEY_DATE,date);
        contentValues.put(AdminNotificationDatabaseHelper.KEY_READ,read);
        return contentValues;
    }
}
