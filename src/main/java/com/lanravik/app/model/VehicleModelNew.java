/*
 * Represents one vehicle record (number, model, chassis number, customer name). It can be built
 * from a database Cursor row, a string array or a Parcel, and turned into ContentValues for a
 * table write. Each source uses its own field order, so a caller must supply the layout its
 * constructor expects.
 */
package com.lanravik.app.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

public class VehicleModelNew implements Parcelable {
    public String vn;
    public String vm;
    public String vc;
    public String cn;

    public VehicleModelNew() {
    }

    /**
     * Expects columns 0 to 3 to be number, model, chassis and customer name, with the cursor
     * positioned on a row.
     */
    public VehicleModelNew(Cursor cursor) {
        vn = cursor.getString(0);
        vm = cursor.getString(1);
        vc = cursor.getString(2);
        cn = cursor.getString(3);
    }

    /**
     * The array order differs from the cursor and puts the customer name first. A short array
     * leaves the trailing fields null, so {"A","B"} sets only cn and vn. Extra entries are
     * ignored.
     */
    public VehicleModelNew(String[] args) {
        if (args.length > 0) cn = args[0];
        if (args.length > 1) vn = args[1];
        if (args.length > 2) vm = args[2];
        if (args.length > 3) vc = args[3];
    }

    /**
     * Keys are table column names, and null fields are stored as null values.
     */
    public ContentValues toContent() {
        ContentValues values = new ContentValues();
        values.put("vehicle_no", vn);
        values.put("vehicle_model", vm);
        values.put("vehicle_chassis_no", vc);
        values.put("customer_name", cn);
        return values;
    }

    /**
     * The Parcel order is cn, vn, vm, vc, which matches writeToParcel but not the cursor order.
     */
    protected VehicleModelNew(Parcel in) {
        cn = in.readString();
        vn = in.readString();
        vm = in.readString();
        vc = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cn);
        dest.writeString(vn);
        dest.writeString(vm);
        dest.writeString(vc);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<VehicleModelNew> CREATOR = new Creator<VehicleModelNew>() {
        @Override
        public VehicleModelNew createFromParcel(Parcel in) {
            return new VehicleModelNew(in);
        }

        @Override
        public VehicleModelNew[] newArray(int size) {
            return new VehicleModelNew[size];
        }
    };
}
