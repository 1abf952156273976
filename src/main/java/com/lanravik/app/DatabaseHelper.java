/*
 * Keeps vehicle records in one SQLite table named "vehicle" and offers static entry points that
 * each build a helper, do one job (CSV import, sync, delete, count) and return. Bulk loads run
 * inside a single transaction on the handle from openDB, and the row methods take that handle as a
 * parameter so callers can group them. The constructor opens the writable database at once and
 * keeps it in sqlDB, which the filtered Show_Data searches use. The schema is at version 2, and an
 * upgrade drops and rebuilds the table, so stored rows do not survive a version change.
 */
package com.lanravik.app;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanravik.app.model.VehicleModelNew;
import com.lanravik.app.utils.MySharedPreference;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String database_name = "poonia_db.db";
    private static final String table_name = "vehicle";


    private final SQLiteDatabase sqlDB;


    public DatabaseHelper(Context context) {
        // Raising this version number makes the next open call onUpgrade, which empties the table.
        super(context, database_name, null, 2);
        // Opening here runs onCreate or onUpgrade on first use and gives the handle that the
        // filtered searches read through.
        sqlDB = this.getWritableDatabase();
    }

    /**
     * Returns true once every line has been read and committed, and false if the file cannot be
     * opened or read. Each line after the header maps columns 0 to 3 onto customer_name,
     * vehicle_no, vehicle_model and vehicle_chassis_no in that order, so "A,RJ14AB1234,Swift"
     * stores three values and leaves the chassis number unset.
     */
    public static boolean importCSVFile(Context context, String pathName) {

        try (FileReader file = new FileReader(pathName);
             BufferedReader buffer = new BufferedReader(file)) {

            String line = null;
            DatabaseHelper dh = new DatabaseHelper(context);
            SQLiteDatabase db = dh.openDB();
            db.beginTransaction();
            buffer.readLine(); //Skipping the Columns Names Row.
            while ((line = buffer.readLine()) != null) {
                // Errors are caught per line, so one bad line is logged and skipped while the rest
                // of the batch still goes into the same transaction.
                try {
                    // String.split drops trailing empty fields, so "A,B,," gives length 2 and only
                    // two columns are filled.
                    String[] colums = line.split(",");
                    ContentValues ct = new ContentValues();
                    if (colums.length > 0) {
                        ct.put("customer_name", colums[0]);
                    }
                    if (colums.length > 1) {
                        ct.put("vehicle_no", colums[1]);
                    }
                    if (colums.length > 2) {
                        ct.put("vehicle_model", colums[2]);
                    }
                    if (colums.length > 3) {
                        ct.put("vehicle_chassis_no", colums[3]);
                    }
                    dh.insert_data(db, ct);

                } catch (Exception ce) {
                    ce.printStackTrace();
                }
            }
            db.setTransactionSuccessful();
            db.endTransaction();

            return true;
        } catch (Exception fe) {
            fe.printStackTrace();
        }
        return false;
    }

    public static void syncVehicleNew(Context context, ArrayList<VehicleModelNew> vehicleModelNews) {
        DatabaseHelper dh = new DatabaseHelper(context);
        SQLiteDatabase db = dh.openDB();
        // A single transaction makes the whole batch of deletes and inserts commit together at
        // setTransactionSuccessful.
        db.beginTransaction();
        for (VehicleModelNew vehicleModelNew : vehicleModelNews) {
            // A vehicle synced again replaces its earlier row.
            dh.delete_data(db, vehicleModelNew.vn);
            dh.insert_data(db, vehicleModelNew.toContent());
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    public static void cleanVehicleData(Context context) {
        // try-with-resources closes the helper after the delete, since SQLiteOpenHelper is
        // AutoCloseable.
        try (DatabaseHelper dh = new DatabaseHelper(context)) {
            dh.onDelete();
        }
        // The stored sync count is reset only by this full wipe, not by the per-financier variant.
        MySharedPreference.setSyncCount(0);
    }

    public static void cleanVehicleData(Context context, int financierId) {
        try (DatabaseHelper dh = new DatabaseHelper(context)) {
            dh.onDelete(financierId);
        }
    }

    public static int getVehicleCount(Context context) {
        try (DatabaseHelper dh = new DatabaseHelper(context)) {
            return dh.getCount();
        }
    }

    public static int getVehicleCount(Context context, int financierId) {
        try (DatabaseHelper dh = new DatabaseHelper(context)) {
            return dh.getCount(financierId);
        }
    }

    /**
     * Counts rows by fetching them all and reading the cursor's size, so the cost grows with the
     * table.
     */
    public int getCount() {
        SQLiteDatabase db = openDB();
        String countQuery = "SELECT  * FROM " + table_name;
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    private int getCount(int financierId) {
        SQLiteDatabase db = openDB();
        String countQuery = "SELECT  * FROM " + table_name + " where financier_id=" + financierId;
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }



    @Override
    public void onCreate(SQLiteDatabase db) {

        // SQL statement to create the vehicle table
        String CREATE_VEHICLE_TABLE = "CREATE TABLE " + table_name + "(vehicle_no TEXT,vehicle_model TEXT,vehicle_chassis_no TEXT," +
                "customer_name TEXT)";

        db.execSQL(CREATE_VEHICLE_TABLE);
    }

    @Override

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Every stored vehicle is discarded here, and onCreate then recreates an empty table.
        String DROP_VEHICLE_TABLE = "DROP TABLE IF EXISTS " + table_name;
        db.execSQL(DROP_VEHICLE_TABLE);
        this.onCreate(db);
    }

    /**
     * Returns the number of deleted rows; a null where clause makes delete remove every row.
     */
    public long onDelete() {

        SQLiteDatabase db = this.getWritableDatabase();
        // Deleting all rows
        return db.delete("vehicle", null, null);
    }

    private long onDelete(int financierId) {

        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete("vehicle", "financier_id = " + financierId, null);
    }


    public SQLiteDatabase openDB() {
        return this.getWritableDatabase();
    }

    public void closeDB(SQLiteDatabase db) {
        db.close();
    }

    /**
     * SQLiteDatabase.insert returns the new row id, or -1 if the insert fails.
     */
    public long insert_data(SQLiteDatabase sq, ContentValues values) {
        return sq.insert(table_name, null, values);

    }

    /**
     * The bound "?" matches the vehicle number exactly, and the result is the count of removed
     * rows.
     */
    public int delete_data(SQLiteDatabase sq, String vehicle_no) {
        return sq.delete(table_name, "vehicle_no = ?", new String[]{String.valueOf(vehicle_no)});
    }

    public int update_data(SQLiteDatabase sq, String vehicle_number, ContentValues value) {
        return sq.update(table_name, value, "vehicle_no = ?", new String[]{String.valueOf(vehicle_number)});
    }

    /**
     * The caller owns the returned cursor and must close it.
     */
    public Cursor Show_Data() {
        String queryString = "select * from " + table_name + " order by vehicle_no";
        SQLiteDatabase sq = this.getWritableDatabase();
        return sq.rawQuery(queryString, null);
    }

    public Cursor Show_Data(String vehicle_rc) {
        // Substring match: "1234" finds "RJ14AB1234"; any % or _ typed by the user also acts as a
        // LIKE wildcard.
        String queryString = "select * from " + table_name + " where vehicle_no like ? order by vehicle_no";
        return sqlDB.rawQuery(queryString, new String[]{"%" + vehicle_rc + "%"});
    }

    public Cursor Show_Data(String vehicle_rc_first, String vehicle_rc_second) {
        // Both fragments must appear, in any order, so ("RJ14", "1234") and ("1234", "RJ14") both
        // match "RJ14AB1234".
        String queryString = "select * from " + table_name + " where vehicle_no like ? and vehicle_no like ? order by vehicle_no";
        return sqlDB.rawQuery(queryString, new String[]{"%" + vehicle_rc_first + "%", "%" + vehicle_rc_second + "%"});

    }

}
