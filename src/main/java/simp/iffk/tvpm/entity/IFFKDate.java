/*
 * Carries one festival day between Android components as a Parcelable. writeToParcel and the
 * Parcel constructor handle the index and then the date, and must keep that order.
 */
package simp.iffk.tvpm.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One festival day: its index, counted from 1, and its date as dd-MM-yyyy.
 */
public class IFFKDate implements Parcelable {
    private int dateIndex;
    private String date;

    public int getDateIndex() {
        return dateIndex;
    }

    public String getDate() {
        return date;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(dateIndex);
        dest.writeString(date);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<IFFKDate> CREATOR = new Parcelable.Creator<IFFKDate>() {
        @Override
        public IFFKDate createFromParcel(Parcel in) {
            return new IFFKDate(in);
        }

        @Override
        public IFFKDate[] newArray(int size) {
            return new IFFKDate[size];
        }
    };

    /**
     * Reads in writeToParcel's order: the int index first, then the date string.
     */
    protected IFFKDate(Parcel in) {
        dateIndex = in.readInt();
        date = in.readString();
    }
}
