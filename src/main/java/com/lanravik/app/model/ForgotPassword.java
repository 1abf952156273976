/*
 * Carries a password-recovery reply (two ids, an otp string, a success flag and a message) so it
 * can pass between Android components in a Parcel.
 */
package com.lanravik.app.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ForgotPassword implements Parcelable {
    public int uid;
    public int agent_id;
    public String otp;
    public boolean flag;
    public String message;

    /**
     * Reads in the same order writeToParcel writes: two ints, a string, the flag byte, then a
     * string.
     */
    protected ForgotPassword(Parcel in) {
        uid = in.readInt();
        agent_id = in.readInt();
        otp = in.readString();
        flag = in.readByte() != 0;
        message = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(uid);
        dest.writeInt(agent_id);
        dest.writeString(otp);
        // The flag is written as 1 or 0, and the reader treats any nonzero byte as true.
        dest.writeByte((byte) (flag ? 1 : 0));
        dest.writeString(message);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ForgotPassword> CREATOR = new Creator<ForgotPassword>() {
        @Override
        public ForgotPassword createFromParcel(Parcel in) {
            return new ForgotPassword(in);
        }

        @Override
        public ForgotPassword[] newArray(int size) {
            return new ForgotPassword[size];
        }
    };
}
