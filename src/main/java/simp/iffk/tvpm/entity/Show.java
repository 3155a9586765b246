/*
 * Represents one scheduled screening: the film and theatre ids, a clock time string and a
 * dateIndex, plus the inherited id. It can be built from a ShowModel response and passed between
 * components as a Parcelable. It sorts by the time of day parsed from time in HH:mm form.
 */
package simp.iffk.tvpm.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import simp.iffk.tvpm.retrofit.model.response.ShowModel;
import simp.iffk.tvpm.util.AppUtils;

public class Show extends IFFKEntity implements Parcelable, Comparable<Show> {
    public String filmId;
    public String theatreId;
    private String time;
    public int dateIndex;

    public Show() {
    }

    @Override
    public Map<String, Object> toMap() {
        return null;
    }

    public String getFilmId() {
        return filmId;
    }

    public void setFilmId(String filmId) {
        this.filmId = filmId;
    }

    public String getTheatreId() {
        return theatreId;
    }

    public void setTheatreId(String theatreId) {
        this.theatreId = theatreId;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getDateIndex() {
        return dateIndex;
    }

    public void setDateIndex(int dateIndex) {
        this.dateIndex = dateIndex;
    }

    public Show(ShowModel showModel) {
        // getId() is converted with toString(), so id holds a string whatever type the response
        // uses.
        this.id = showModel.getId().toString();
        this.filmId = showModel.getFilmId();
        this.theatreId = showModel.getTheatreId();
        this.time = showModel.getTime();
        this.dateIndex = showModel.getDateIndex();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Unlike Reminder, the id travels in the parcel; the Parcel constructor reads the five
        // values back in this same order.
        dest.writeString(id);
        dest.writeString(filmId);
        dest.writeString(theatreId);
        dest.writeString(time);
        dest.writeInt(dateIndex);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<Show> CREATOR = new Parcelable.Creator<Show>() {
        @Override
        public Show createFromParcel(Parcel in) {
            return new Show(in);
        }

        @Override
        public Show[] newArray(int size) {
            return new Show[size];
        }
    };

    protected Show(Parcel in) {
        id = in.readString();
        filmId = in.readString();
        theatreId = in.readString();
        time = in.readString();
        dateIndex = in.readInt();
    }

    @Override
    public int compareTo(@NonNull Show o) {
        // Applies the same rule as ShowWrapper: each HH:mm time becomes hours plus minutes/60 from
        // the values read for HOUR_OF_DAY and MINUTE. For example, "20:15" against "08:00" gives
        // 20.25 against 8.0 and returns 1.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
        int result;
        try {
            Date date1 = simpleDateFormat.parse(getTime());
            float dateRef1= AppUtils.getDateValue(date1, Calendar.HOUR_OF_DAY)+ AppUtils.getDateValue(date1, Calendar.MINUTE)/60f;

            Date date2 = simpleDateFormat.parse(o.getTime());
            float dateRef2= AppUtils.getDateValue(date2, Calendar.HOUR_OF_DAY)+ AppUtils.getDateValue(date2, Calendar.MINUTE)/60f;
            result=dateRef1-dateRef2 == 0 ? 0 : dateRef1-dateRef2 > 0 ? 1 : -1;
        } catch (ParseException e) {
            // A time that does not parse prints the stack trace and makes the two shows compare as
            // equal.
            e.printStackTrace();
            result=0;
        }
        return result;
    }
}
