/*
 * Pairs a Show with the Theatre it plays in, as a Parcelable ordered by the show's time of day.
 * Both parts are parceled with writeValue and read back in the same order, theatre first. The copy
 * constructor copies the two references, so copies share the same Show and Theatre objects.
 */
package simp.iffk.tvpm.dto;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import simp.iffk.tvpm.entity.Show;
import simp.iffk.tvpm.entity.Theatre;
import simp.iffk.tvpm.util.AppUtils;

public class ShowWrapper implements Parcelable, Comparable<ShowWrapper> {

    private Theatre theatre;
    private Show show;

    public ShowWrapper(Show show, Theatre theatre) {
        this.theatre = theatre;
        this.show = show;
    }

    public Show getShow() {
        return show;
    }

    public void setShow(Show show) {
        this.show = show;
    }

    public Theatre getTheatre() {
        return theatre;
    }

    public void setTheatre(Theatre theatre) {
        this.theatre = theatre;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(theatre);
        dest.writeValue(show);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<ShowWrapper> CREATOR = new Parcelable.Creator<ShowWrapper>() {
        @Override
        public ShowWrapper createFromParcel(Parcel in) {
            return new ShowWrapper(in);
        }

        @Override
        public ShowWrapper[] newArray(int size) {
            return new ShowWrapper[size];
        }
    };

    protected ShowWrapper(Parcel in) {
        theatre = (Theatre) in.readValue(Theatre.class.getClassLoader());
        show = (Show) in.readValue(Show.class.getClassLoader());
    }

    public ShowWrapper(ShowWrapper showWrapper){
        this.theatre=showWrapper.getTheatre();
        this.show=showWrapper.getShow();
    }

    @Override
    public int compareTo(@NonNull ShowWrapper o) {
        // Parses the show time as HH:mm and turns it into fractional hours from the values read
        // for HOUR_OF_DAY and MINUTE. For example, 18 and 30 against 9 and 15 give keys 18.5 and
        // 9.25, so this returns 1.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
        int result;
        try {
            Date date1 = simpleDateFormat.parse(show.getTime());
            float dateRef1= AppUtils.getDateValue(date1, Calendar.HOUR_OF_DAY)+ AppUtils.getDateValue(date1, Calendar.MINUTE)/60f;

            Date date2 = simpleDateFormat.parse(o.show.getTime());
            float dateRef2= AppUtils.getDateValue(date2, Calendar.HOUR_OF_DAY)+ AppUtils.getDateValue(date2, Calendar.MINUTE)/60f;
            result=dateRef1-dateRef2 == 0 ? 0 : dateRef1-dateRef2 > 0 ? 1 : -1;
        } catch (ParseException e) {
            e.printStackTrace();
            result=0;
        }
        return result;
    }
}
