/*
 * Bundles a user's profile, agency and agent data into one Parcelable so it can travel between
 * Android components. The Parcel constructor and writeToParcel must read and write the same fields
 * in the same order. That order differs from the declaration order, so a new field has to go into
 * both lists at the same position.
 */
package com.lanravik.app.model;

import android.os.Parcel;
import android.os.Parcelable;

public class UserModel implements Parcelable {

    /**
     * In the Parcel these ints are interleaved with strings. uid, agency_id and data_search_id
     * come first, and agent_id comes only after message.
     */
    public int uid, agency_id, data_search_id, agent_id;
    public String agency_name, marquee, agent_type, photo, pid, agency_profile, search_url
    , message, name, phone, phone1, email, address, pancard_no, file_path;
    public boolean flag, agent_status;

    protected UserModel(Parcel in) {
        uid = in.readInt();
        agency_id = in.readInt();
        data_search_id = in.readInt();
        agency_name = in.readString();
        marquee = in.readString();
        // Each boolean is stored as one byte, 1 or 0. flag sits between marquee and message in the
        // stream.
        flag = in.readByte() != 0;
        message = in.readString();
        agent_id = in.readInt();
        name = in.readString();
        phone = in.readString();
        phone1 = in.readString();
        email = in.readString();
        address = in.readString();
        pancard_no = in.readString();
        agent_type = in.readString();
        photo = in.readString();
        // agent_status follows photo here. Every read in this constructor must line up one for one
        // with the matching write in writeToParcel.
        agent_status = in.readByte() != 0;
        search_url = in.readString();
        file_path = in.readString();
        pid = in.readString();
        agency_profile = in.readString();
    }

    /**
     * Any change to this sequence must be mirrored in the Parcel constructor, or every following
     * field will read garbage.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(uid);
        dest.writeInt(agency_id);
        dest.writeInt(data_search_id);
        dest.writeString(agency_name);
        dest.writeString(marquee);
        dest.writeByte((byte) (flag ? 1 : 0));
        dest.writeString(message);
        dest.writeInt(agent_id);
        dest.writeString(name);
        dest.writeString(phone);
        dest.writeString(phone1);
        dest.writeString(email);
        dest.writeString(address);
        dest.writeString(pancard_no);
        dest.writeString(agent_type);
        dest.writeString(photo);
        dest.writeByte((byte) (agent_status ? 1 : 0));
        dest.writeString(search_url);
        dest.writeString(file_path);
        dest.writeString(pid);
        dest.writeString(agency_profile);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UserModel> CREATOR = new Creator<UserModel>() {
        @Override
        public UserModel createFromParcel(Parcel in) {
            return new UserModel(in);
        }

        @Override
        public UserModel[] newArray(int size) {
            return new UserModel[size];
        }
    };
}
