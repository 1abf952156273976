/*
 * Holds one agency search result and lets Android carry it between components inside a Parcel.
 */
package com.lanravik.app.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AgencySearch implements Parcelable {
    public int agency_id;
    public int data_search_id;
    public String agency_name;
    public boolean flag;
    public String message;

    /**
     * Reads fields in exactly the order writeToParcel writes them. Reordering one side without the
     * other shifts every later value into the wrong field.
     */
    protected AgencySearch(Parcel in) {
        agency_id = in.readInt();
        data_search_id = in.readInt();
        agency_name = in.readString();
        // The boolean travels as one byte written as 1 or 0, and any nonzero byte reads back as
        // true.
        flag = in.readByte() != 0;
        message = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(agency_id);
        dest.writeInt(data_search_id);
        dest.writeString(agency_name);
        dest.writeByte((byte) (flag ? 1 : 0));
        dest.writeString(message);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The platform uses this to rebuild instances, and createFromParcel hands the work to the
     * Parcel constructor.
     */
    public static final Creator<AgencySearch> CREATOR = new Creator<AgencySearch>() {
        @Override
        public AgencySearch createFromParcel(Parcel in) {
            return new AgencySearch(in);
        }

        @Override
        public AgencySearch[] newArray(int size) {
            return new AgencySearch[size];
        }
    };
}
