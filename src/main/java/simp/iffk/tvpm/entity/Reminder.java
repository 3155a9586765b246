/*
 * Records a reminder for one film show: film and theatre, show id, a poster string, and the show's
 * date and time as separate Integer parts. Equality and hashing depend on showId alone, so
 * reminders for the same show count as duplicates in sets and list lookups. The one-argument
 * constructor builds a reminder that matches by show. Ordering uses the time of day. The parcel
 * carries the eleven declared fields but not the inherited id.
 */
package simp.iffk.tvpm.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import java.util.Date;
import java.util.Map;

import simp.iffk.tvpm.util.AppUtils;

public class Reminder extends IFFKEntity implements Parcelable, Comparable<Reminder> {
    public String filmId, filmName, theatreId, theatreName, showId;
    private String poster;
    private Integer showDay, showMonth, showYear, showHour, showMinute;

    public String getFilmId() {
        return filmId;
    }

    public void setFilmId(String filmId) {
        this.filmId = filmId;
    }

    public String getFilmName() {
        return filmName;
    }

    public void setFilmName(String filmName) {
        this.filmName = filmName;
    }

    public String getTheatreId() {
        return theatreId;
    }

    public void setTheatreId(String theatreId) {
        this.theatreId = theatreId;
    }

    public String getTheatreName() {
        return theatreName;
    }

    public void setTheatreName(String theatreName) {
        this.theatreName = theatreName;
    }

    public String getShowId() {
        return showId;
    }

    public void setShowId(String showId) {
        this.showId = showId;
    }

    public String getPoster() {
        return poster;
    }

    public void setPoster(String poster) {
        this.poster = poster;
    }

    public Integer getShowDay() {
        return showDay;
    }

    public void setShowDay(Integer showDay) {
        this.showDay = showDay;
    }

    public Integer getShowMonth() {
        return showMonth;
    }

    public void setShowMonth(Integer showMonth) {
        this.showMonth = showMonth;
    }

    public Integer getShowYear() {
        return showYear;
    }

    public void setShowYear(Integer showYear) {
        this.showYear = showYear;
    }

    public Integer getShowHour() {
        return showHour;
    }

    public void setShowHour(Integer showHour) {
        this.showHour = showHour;
    }

    public Integer getShowMinute() {
        return showMinute;
    }

    public void setShowMinute(Integer showMinute) {
        this.showMinute = showMinute;
    }

    public Reminder() {
    }

    public Reminder(String showId) {
        this.showId = showId;
    }

    /**
     * Only this constructor sets the inherited id, from AppUtils.getRandomString(6); the int
     * arguments are boxed into the Integer fields.
     */
    public Reminder(String filmId, String filmName, String theatreId, String theatreName, String showId, String poster, int showDay, int showMonth, int showYear, int showHour, int showMinute) {
        this.id= AppUtils.getRandomString(6);
        this.filmId = filmId;
        this.filmName = filmName;
        this.theatreId = theatreId;
        this.theatreName = theatreName;
        this.showId = showId;
        this.poster = poster;
        this.showDay = showDay;
        this.showMonth = showMonth;
        this.showYear = showYear;
        this.showHour = showHour;
        this.showMinute = showMinute;
    }

    @Override
    public Map<String, Object> toMap() {
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(filmId);
        dest.writeString(filmName);
        dest.writeString(theatreId);
        dest.writeString(theatreName);
        dest.writeString(showId);
        dest.writeString(poster);
        // writeInt unboxes each Integer, so all five date and time parts must be set before
        // parceling. The empty and show-id constructors leave them null.
        dest.writeInt(showDay);
        dest.writeInt(showMonth);
        dest.writeInt(showYear);
        dest.writeInt(showHour);
        dest.writeInt(showMinute);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<Reminder> CREATOR = new Parcelable.Creator<Reminder>() {
        @Override
        public Reminder createFromParcel(Parcel in) {
            return new Reminder(in);
        }

        @Override
        public Reminder[] newArray(int size) {
            return new Reminder[size];
        }
    };

    /**
     * Reads the fields back in the order writeToParcel wrote them; id stays unset.
     */
    protected Reminder(Parcel in) {
        filmId=in.readString();
        filmName=in.readString();
        theatreId=in.readString();
        theatreName=in.readString();
        showId=in.readString();
        poster=in.readString();
        showDay=in.readInt();
        showMonth=in.readInt();
        showYear=in.readInt();
        showHour=in.readInt();
        showMinute=in.readInt();
    }

    /**
     * Hashes showId alone, as equals compares only showId.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result
                + ((showId == null) ? 0 : showId.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        // Two reminders with different films or times but the same showId are equal, and so are
        // two reminders whose showId is null.
        Reminder other = (Reminder) obj;
        if (showId == null) {
            return other.showId == null;
        } else return showId.equals(other.showId);
    }

    @Override
    public int compareTo(@NonNull Reminder o) {
        // Each Date is built with the deprecated constructor, but only its hours and minutes feed
        // the key. For example, 14:30 gives 14.5 and 09:45 gives 9.75, so this returns 1. Shows at
        // the same clock time on different days compare as equal.
        Date date1 = new Date(getShowYear(), getShowMonth(), getShowDay(), getShowHour(), getShowMinute());
        float dateRef1=date1.getHours()+date1.getMinutes()/60f;

        Date date2 = new Date(o.getShowYear(), o.getShowMonth(), o.getShowDay(), o.getShowHour(), o.getShowMinute());
        float dateRef2=date2.getHours()+date2.getMinutes()/60f;

        return dateRef1-dateRef2 == 0 ? 0 : dateRef1-dateRef2 > 0 ? 1 : -1;
    }
}
