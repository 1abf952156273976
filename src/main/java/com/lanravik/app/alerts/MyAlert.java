/*
 * Holds one stored alert and maps it to and from rows of the notification table through the column
 * keys of NotificationDatabaseHelper. The Cursor constructor reads a row back, getContentValues
 * builds the values written on insert, and compareTo orders alerts newest date first.
 */
package com.lanravik.app.alerts;

import android.content.ContentValues;
import android.database.Cursor;

import com.lanravik.app.utils.Utils;

public class MyAlert implements Comparable<MyAlert> {
    public int uid, agent_id,read;
    public String message;
    public String date;
    public long timestamp;

    /**
     * Builds a new alert that has not been stored yet, so uid stays 0 and read is set to 0, which
     * is the value getUnreadCount counts as unread.
     */
    public MyAlert(String message, String date, long timestamp, int agent_id) {
        this.message = message;
        this.date = date;
        this.timestamp = timestamp;
        this.agent_id = agent_id;
        read=0;
    }
    public MyAlert(){

    }
    /**
     * Reads the row the cursor is currently on, so the caller must have moved the cursor to a row
     * first. Columns are looked up by name, so their order in the query does not matter.
     */
    public MyAlert(Cursor cursor) {
        uid = cursor.getInt(cursor.getColumnIndex(NotificationDatabaseHelper.KEY_ID));
        timestamp = cursor.getLong(cursor.getColumnIndex(NotificationDatabaseHelper.KEY_TIME_STAMP));
        date = cursor.getString(cursor.getColumnIndex(NotificationDatabaseHelper.KEY_DATE));
        message = cursor.getString(cursor.getColumnIndex(NotificationDatabaseHelper.KEY_MESSAGE));
        agent_id = cursor.getInt(cursor.getColumnIndex(NotificationDatabaseHelper.KEY_AGENT_ID));
        read= cursor.getInt(cursor.getColumnIndex(NotificationDatabaseHelper.KEY_READ));
    }

    @Override
    public int compareTo(MyAlert other) {

        /* Newest date first, then highest id first */

        if (other.date != null && this.date != null) {
            try {
                // Comparing other against this, not this against other, makes a later date sort
                // earlier. Dates are parsed by Utils.toDate.
                int compare = Utils.toDate(other.date).compareTo(Utils.toDate(this.date));
                if (compare == 0)
                    compare = other.uid - this.uid;
                if (compare > 0) {
                    return 1;
                } else if (compare < 0) {
                    return -1;
                } else {
                    return 0;
                }
            } catch (Exception e) {

            }
        }
        // Alerts with a null date, or whose parsing throws, compare as equal.
        return 0;
    }

    /**
     * Leaves out KEY_ID, so on insert SQLite assigns the AUTOINCREMENT id.
     */
    public ContentValues getContentValues() {
        ContentValues initialValues = new ContentValues();
        initialValues.put(NotificationDatabaseHelper.KEY_AGENT_ID, this.agent_id);
        initialValues.put(NotificationDatabaseHelper.KEY_MESSAGE, this.message);
        initialValues.put(NotificationDatabaseHelper.KEY_TIME_STAMP, this.timestamp);
        initialValues.put(NotificationDatabaseHelper.KEY_DATE, this.date);
        initialValues.put(NotificationDatabaseHelper.KEY_READ, this.read);
        return initialValues;
    }
}
