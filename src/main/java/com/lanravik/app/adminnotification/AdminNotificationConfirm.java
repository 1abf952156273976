/*
 * Holds one confirmation notification, with the same bank, customer, agent, vehicle, date and
 * timestamp fields as AdminNotification plus a load_details text, mapped to rows of the
 * AdminNotificationConfirmDatabaseHelper table. Records come either from the field constructor,
 * unread and with no id, or from a cursor row in getAllData. getContentValues feeds insert_data,
 * and compareTo puts the latest timestamp first.
 */
package com.lanravik.app.adminnotification;

import android.content.ContentValues;
import android.database.Cursor;

public class AdminNotificationConfirm implements Comparable<AdminNotificationConfirm> {

    public String customerName;

    public String agentName;

    public String vehicleNo;

    public String vehicleModel;

    /**
     * Free text kept in its own TEXT column; it is the only field this type adds over
     * AdminNotification.
     */
    public String load_details;

    public long timeStamp;

    public String date;

    public String bankname;

    /**
     * Stored as 0 or 1; getUnreadCount counts the zeros and setAllRead turns all of them into 1.
     */
    public int read;
    /**
     * Selection flag held only in memory; getContentValues never writes it.
     */
    public boolean isSelected;
    /**
     * Row id from the table, filled only when the record is read from a cursor;
     * deleteData(ArrayList) relies on it.
     */
    public int uid;

    public AdminNotificationConfirm(String bankname, String customerName, String vehicleNo,
                                    String vehicleModel, String agentName, String date, long timeStamp, String load_details) {
        this.bankname = bankname;
        this.customerName = customerName;
        this.vehicleNo = vehicleNo;
        this.vehicleModel = vehicleModel;
        this.agentName = agentName;
        this.date = date;
        this.timeStamp = timeStamp;
        this.load_details = load_details;
        read = 0;
    }

    /**
     * Reads the row the cursor currently points at, resolving each column by the confirm helper's
     * key names, so the table must contain every one of these columns.
     */
    public AdminNotificationConfirm(Cursor cursor) {
        uid = cursor.getInt(cursor.getColumnIndex(AdminNotificationConfirmDatabaseHelper.KEY_ID));
        bankname = cursor.getString(cursor.getColumnIndex(AdminNotificationConfirmDatabaseHelper.KEY_BANK_NAME));
        vehicleNo = cursor.getString(cursor.getColumnIndex(AdminNotificationConfirmDatabaseHelper.KEY_VEHICLE_NO));
        vehicleModel = cursor.getString(cursor.getColumnIndex(AdminNotificationConfirmDatabaseHelper.KEY_VEHICLE_MODEL));
        customerName = cursor.getString(cursor.getColumnIndex(AdminNotificationConfirmDatabaseHelper.KEY_CUSTOMER_NAME));
        agentName = cursor.getString(cursor.getColumnIndex(AdminNotificationConfirmDatabaseHelper.KEY_AGENT_NAME));
        date =cursor.getString(cursor.getColumnIndex(AdminNotificationConfirmDatabaseHelper.KEY_DATE));
        timeStamp = cursor.getLong(cursor.getColumnIndex(AdminNotificationConfirmDatabaseHelper.KEY_TIME_STAMP));
        load_details = cursor.getString(cursor.getColumnIndex(AdminNotificationConfirmDatabaseHelper.KEY_LOAD_DETAILS));
        read = cursor.getInt(cursor.getColumnIndex(AdminNotificationConfirmDatabaseHelper.KEY_READ));
    }

    @Override
    public int compareTo(AdminNotificationConfirm adminNotification) {
        // Other minus this: with this=500 and other=900 the difference is 400, so the result is 1
        // and this older record sorts after the newer one.
        long temp = adminNotification.timeStamp - timeStamp;

        return temp < 0 ? -1 : temp > 0 ? 1 : 0;
    }

    /**
     * Every column except KEY_ID, which the table's AUTOINCREMENT fills when insert_data adds the
     * row.
     */
    public ContentValues getContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put(AdminNotificationConfirmDatabaseHelper.KEY_AGENT_NAME, agentName);
        contentValues.put(AdminNotificationConfirmDatabaseHelper.KEY_BANK_NAME,bankname);
        contentValues.put(AdminNotificationConfirmDatabaseHelper.KEY_CUSTOMER_NAME,customerName);
        contentValues.put(AdminNotificationConfirmDatabaseHelper.KEY_VEHICLE_NO,vehicleNo);
        contentValues.put(AdminNotificationConfirmDatabaseHelper.KEY_VEHICLE_MODEL,vehicleModel);
        contentValues.put(AdminNotificationConfirmDatabaseHelper.KEY_TIME_STAMP,timeStamp);
        contentValues.put(AdminNotificationConfirmDatabaseHelper.KEY_DATE,date);
        contentValues.put(AdminNotificationConfirmDatabaseHelper.KEY_LOAD_DETAILS,load_details);
        contentValues.put(AdminNotificationConfirmDatabaseHelper.KEY_READ,read);
        return contentValues;
    }
}
