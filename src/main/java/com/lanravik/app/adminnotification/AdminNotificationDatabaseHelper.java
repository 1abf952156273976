/*
 * Stores admin notifications in one SQLite table, one row per AdminNotification, and offers
 * whole-table operations over it. Rows are added by insert_data, listed by getAllData, counted
 * while unread by getUnreadCount, marked read by setAllRead and removed by id, by age or entirely.
 * Each method opens the writable database itself, so only a Context is needed to use it.
 */
package com.lanravik.app.adminnotification;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class AdminNotificationDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Its own database file, kept apart from the confirmation table's file.
     */
    private static final String DATABASE_NAME = "admin_notification";
    private static final String TABLE_NAME = "my_notification";
    public static final String KEY_ID = "id";
    public static final String KEY_BANK_NAME = "bank_name";
    public static final String KEY_CUSTOMER_NAME = "customer_name";
    public static final String KEY_AGENT_NAME = "agent_name";
    public static final String KEY_VEHICLE_NO = "vehicle_no";
    public static final String KEY_VEHICLE_MODEL = "vehicle_model";
    public static final String KEY_TIME_STAMP = "time_stamp";
    public static final String KEY_DATE = "date";
    public static final String KEY_READ = "read";

    /**
     * Any change to this makes onUpgrade drop and recreate the table, losing stored notifications.
     */
    private static final int DATABASE_VERSION = 3;

    public AdminNotificationDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Returns a new helper each time; nothing is cached.
     */
    public static AdminNotificationDatabaseHelper getInstance(Context context) {
        return new AdminNotificationDatabaseHelper(context);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // Column names must stay equal to the KEY_ constants AdminNotification uses, because the
        // cursor constructor and getContentValues address columns by name.
        String CREATE_NOTIFICATION_TABLE = "CREATE TABLE " + TABLE_NAME + "("
                + KEY_ID + " INTEGER PRIMARY KEY   AUTOINCREMENT," +
                KEY_BANK_NAME + " TEXT," +
                KEY_CUSTOMER_NAME + " TEXT," +
                KEY_AGENT_NAME + " TEXT," +
                KEY_VEHICLE_NO + " TEXT," +
                KEY_VEHICLE_MODEL + " TEXT," +
                KEY_TIME_STAMP + " INTEGER," +
                KEY_READ+" INTEGER,"+
                KEY_DATE +" TEXT)";

        db.execSQL(CREATE_NOTIFICATION_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);

        // Create tables again
        onCreate(db);
    }

    /**
     * Returns rows in whatever order the table yields them; a writable handle is used for this
     * read too.
     */
    public ArrayList<AdminNotification> getAllData() {
        ArrayList<AdminNotification> notificationList = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();

        Cursor mCursor = db.rawQuery("select * from "+TABLE_NAME,null);

        while (mCursor.moveToNext()){
            AdminNotification adminNotification = new AdminNotification(mCursor);
            notificationList.add(adminNotification);
        }
        mCursor.close();
        return notificationList;
    }

    public int getUnreadCount(){
        int count=0;
        // Counts rows still holding read=0; count(*) always returns a single row, which the loop
        // reads into count.
        Cursor cursor = getWritableDatabase().rawQuery("select count(*) from "+TABLE_NAME+" WHERE "+KEY_READ+"=0",null);
        while (cursor.moveToNext()){
            count= cursor.getInt(0);
        }
        cursor.close();
        return count;
    }

    public int deleteAllData() {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete(TABLE_NAME, null, null);

    }

    /**
     * Deletes rows stamped strictly earlier than oldtime, which is bound as a string and compared
     * numerically because of the column's INTEGER affinity.
     */
    public int deleteOldData(long oldtime) {
        SQLiteDatabase db = this.getWritableDatabase();
        String whereClause = KEY_TIME_STAMP+"<?";
        String arg[] = {oldtime+""};
        return db.delete(TABLE_NAME, whereClause, arg);

    }

    /**
     * id is the primary key, so at most one row goes, and the return is 0 if none matched.
     */
    public int deleteData(int ids){
        SQLiteDatabase db = this.getWritableDatabase();
        String whereClause = KEY_ID+"=?";
        String args[] = {ids+""};
        return db.delete(TABLE_NAME, whereClause, args);
    }

    /**
     * Closes the database after inserting, unlike the other methods here.
     */
    public boolean insert_data(AdminNotification adminNotification) {
        SQLiteDatabase database = this.getWritableDatabase();
        long l = database.insert(TABLE_NAME, null, adminNotification.getContentValues());
        database.close();

        // SQLiteDatabase.insert returns -1 when the row could not be added, which becomes false.
        if (l == -1) {
            return false;
        } else {
            return true;
        }
    }

    public SQLiteDatabase openDB(){
        return  this.getWritableDatabase();
    }

    /**
     * One delete per notification by uid; only notifications read back from the table carry a real
     * id, so others delete nothing.
     */
    public void deleteData(ArrayList<AdminNotification> adminNotifications) {
        for(AdminNotification ad:adminNotifications){
            deleteData(ad.uid);
        }
    }

    /**
     * Writes read=1 into every row with no where clause and returns the number of rows updated.
     */
    public int setAllRead() {
        SQLiteDatabase db=this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_READ, 1);
        return db.update(TABLE_NAME, values, null, null);
    }
}
