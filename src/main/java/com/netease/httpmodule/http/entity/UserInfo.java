/*
 * Holds a user's nickname, phone and qq strings and lets them cross process or Intent boundaries
 * as a Parcelable. writeToParcel writes the fields in a fixed order, and the Parcel constructor
 * reads them back in that same order. CREATOR builds new instances through that constructor.
 */
package com.netease.httpmodule.http.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 用户信息
 */
public class UserInfo implements Parcelable {
    private String nickname;
    private String phone;
    private String qq;

    public UserInfo() {
    }

    /**
     * Reads must follow writeToParcel's order (nickname, phone, qq); swapping two lines on one
     * side silently swaps the values.
     */
    protected UserInfo(Parcel in) {
        nickname = in.readString();
        phone = in.readString();
        qq = in.readString();
    }

    /**
     * Android finds this field by its name CREATOR when unparcelling, so it must stay public
     * static.
     */
    public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel in) {
            return new UserInfo(in);
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    @Override
    public int describeContents() {
        // 0 because the parcel carries only strings and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(nickname);
        dest.writeString(phone);
        dest.writeString(qq);
    }
}
