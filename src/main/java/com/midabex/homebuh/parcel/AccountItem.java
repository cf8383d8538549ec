package com.midabex.homebuh.parcel;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An account as the pickers list it: its row id and its name. Parcelable, so a list of them can
 * travel in fragment arguments.
 */
public class AccountItem implements Parcelable {

    private final int id;
    private final String name;

    public AccountItem(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.name);
    }

    protected AccountItem(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
    }

    public static final Parcelable.Creator<AccountItem> CREATOR = new Parcelable.Creator<AccountItem>() {
        @Override
        public AccountItem createFromParcel(Parcel source) {
            return new AccountItem(source);
        }

        @Override
        public AccountItem[] newArray(int size) {
            return new AccountItem[size];
        }
    };
}
