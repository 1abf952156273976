/*
 * Stores alerts in a single SQLite table and runs per-agent queries on it: list, unread count,
 * delete, mark read and insert. Rows are built by MyAlert.getContentValues and read back through
 * MyAlert's Cursor constructor. The delete methods also remove rows whose agent_id is 0, but
 * setAllRead and the read queries only match the exact agent.
 */
package com.lanravik.app.alerts;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class NotificationDatabaseHelper extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 2;
    private static final String DATABASE_NAME = "notification";
    private static final String TABLE_NAME = "my_notification";
    public static final String KEY_ID = "id";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_DATE = "date";
    public static final String KEY_AGENT_ID = "agent_id";
    public static final String KEY_TIME_STAMP = "timestamp";
    public static final String KEY_READ = "read";

    public NotificationDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Returns a new helper on every call; no instance is shared.
     */
    public static NotificationDatabaseHelper getInstance(Context ctx) {
        return new NotificationDatabaseHelper(ctx);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String CREATE_NOTIFICATION_TABLE = "CREATE TABLE " + TABLE_NAME
                + "(" + KEY_ID + " INTEGER PRIMARY KEY   AUTOINCREMENT,"
                + KEY_TIME_STAMP + " INTEGER," + KEY_DATE + " TEXT," + KEY_MESSAGE + " TEXT,"
                + KEY_AGENT_ID + " INTEGER," + KEY_READ + " INTEGER)";
        db.execSQL(CREATE_NOTIFICATION_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Raising DATABASE_VERSION drops the table, so every stored alert is lost on upgrade.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        // Create tables again
        onCreate(db);
    }

    public ArrayList<MyAlert> getAllData(int agent_id) {
        ArrayList<MyAlert> alerts = new ArrayList<>();
        SQLiteDatabase db = getWritableDatabase();
        // There is no ORDER BY, so rows come back in SQLite's own order. Callers can sort the list
        // with MyAlert.compareTo.
        Cursor cr = db.rawQuery("select * from my_notification WHERE agent_id=" + agent_id, null);
        while (cr.moveToNext()) {
            MyAlert alert = new MyAlert(cr);
            alerts.add(alert);
        }
        cr.close();
        return alerts;
    }
    public int getUnreadCount(int agent_id) {
        int total=0;
        SQLiteDatabase db = getWritableDatabase();
        Cursor cr = db.rawQuery("select count(*) from my_notification WHERE agent_id=" + agent_id+" AND "+KEY_READ+"=0", null);
        // count(*) returns exactly one row, so the loop runs once; total stays 0 only if no row
        // comes back.
        while (cr.moveToNext()) {
            total=cr.getInt(0);
        }
        cr.close();
        return total;
    }


    public int deleteAllData(int agent_id) {
        SQLiteDatabase db = getWritableDatabase();
        // Deletes the agent's rows together with every row whose agent_id is 0, and returns how
        // many rows were removed.
        return db.delete(TABLE_NAME, KEY_AGENT_ID + "=? or "+KEY_AGENT_ID+"=0", new String[]{agent_id + ""});

    }
    public int deleteOldData(long timeStamp, int agent_id) {
        SQLiteDatabase db = getWritableDatabase();
        // Removes rows strictly older than timeStamp. The parentheses keep the agent_id 0 rows
        // limited by the same age cutoff.
        return db.delete(TABLE_NAME, KEY_TIME_STAMP + "<? AND ("+KEY_AGENT_ID + "=? or "+KEY_AGENT_ID+"=0)", new String[]{timeStamp + "",agent_id + ""});
    }
    public int setAllRead(int agent_id) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values=new ContentValues();
        values.put(KEY_READ,1);
        // Marks only rows whose agent_id equals the argument as read; rows with agent_id 0 are not
        // changed.
        return db.update(TABLE_NAME,values, KEY_AGENT_ID + "=?", new String[]{agent_id + ""});
    }
    public boolean insert_data(MyAlert newData) {
        SQLiteDatabase db = this.getWritableDatabase();
        long done = db.insert(TABLE_NAME, null, newData.getContentValues());
        // Closes the database after every insert. insert returns -1 on failure, which maps to
        // false.
        db.close();
        return done != -1;
    }

    public SQLiteDatabase openDB() {
        return this.getWritableDatabase();
    }

}
