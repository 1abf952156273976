/*
 * Carries a reset-password reply, a success flag and a message, through a Parcel.
 */
package com.lanravik.app.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ResetPassword implements Parcelable {
    public boolean flag;
    public String message;

    /**
     * Reads the flag byte before the message, the same order writeToParcel uses, and any nonzero
     * byte means true.
     */
    protected ResetPassword(Parcel in) {
        flag = in.readByte() != 0;
        message = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (flag ? 1 : 0));
        dest.writeString(message);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ResetPassword> CREATOR = new Creator<ResetPassword>() {
        @Override
        public ResetPassword createFromParcel(Parcel in) {
            return new ResetPassword(in);
        }

        @Override
        public ResetPassword[] newArray(int size) {
            return new ResetPassword[size];
        }
    };
}
