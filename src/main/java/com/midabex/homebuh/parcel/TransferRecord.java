/*
 * A Parcelable value holding a type code, three strings and a count, so it can be passed between
 * Android components. writeToParcel and the Parcel constructor serialize the five fields, and
 * CREATOR rebuilds instances from a Parcel. Fields are set only by the constructors and have no
 * setters.
 */
package com.midabex.homebuh.parcel;

import android.os.Parcel;
import android.os.Parcelable;

public class TransferRecord implements Parcelable {

    private int typeCode;
    private String label;
    private String note;
    private String detail;
    private int count;

    public TransferRecord(int typeCode, String label, String note, String detail, int count) {
        this.typeCode = typeCode;
        this.label = label;
        this.note = note;
        this.detail = detail;
        this.count = count;
    }

    public String getLabel() {
        return label;
    }

    public String getDetail() {
        return detail;
    }

    public int getCount() {
        return count;
    }

    public int getTypeCode() {
        return typeCode;
    }

    public String getNote() {
        return note;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in a fixed order: int, three strings, int. The Parcel constructor
        // reads them back in that same order, so reordering either side would assign values to the
        // wrong fields.
        dest.writeInt(this.typeCode);
        dest.writeString(this.label);
        dest.writeString(this.note);
        dest.writeString(this.detail);
        dest.writeInt(this.count);
    }

    protected TransferRecord(Parcel in) {
        this.typeCode = in.readInt();
        this.label = in.readString();
        this.note = in.readString();
        this.detail = in.readString();
        this.count = in.readInt();
    }

    /**
     * Required by the Parcelable contract. The framework uses it to recreate single records and
     * arrays of records when unparcelling.
     */
    public static final Parcelable.Creator<TransferRecord> CREATOR = new Parcelable.Creator<TransferRecord>() {
        @Override
        public TransferRecord createFromParcel(Parcel source) {
            return new TransferRecord(source);
        }

        @Override
        public TransferRecord[] newArray(int size) {
            return new TransferRecord[size];
        }
    };
}
