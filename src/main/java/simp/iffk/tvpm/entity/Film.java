/*
 * Carries one film's details and lets films travel between Android components as Parcelables.
 * writeToParcel and the Parcel constructor must handle the same fields in the same order, id
 * first, because a Parcel keeps values by position, not by name. Any new field has to go in at the
 * same place in both methods.
 */
package simp.iffk.tvpm.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;

/**
 * A festival film as the server sends it; expired is set on the phone only, for a wish-listed
 * film with no show left.
 */
public class Film extends IFFKEntity implements Parcelable {
    private String name;
    private String synopsis;
    private String director;
    private String screenplay;
    private String cast;
    private String poster;
    private String image;
    private String youtubeUrl;
    private String country;
    private String language;
    // running time in minutes
    private Integer time;
    private Integer year;
    /**
     * A primitive written with writeDouble, so unlike time and year it has no null case.
     */
    private double imdb;
    // code of an enums.Category constant
    private int category;
    private boolean expired;

    @Override
    public Map<String, Object> toMap() {
        return null;
    }

    public String getName() {
        return name;
    }

    public String getSynopsis() {
        return synopsis;
    }

    public String getDirector() {
        return director;
    }

    public String getScreenplay() {
        return screenplay;
    }

    public String getCast() {
        return cast;
    }

    public String getPoster() {
        return poster;
    }

    public String getImage() {
        return image;
    }

    public String getYoutubeUrl() {
        return youtubeUrl;
    }

    public String getCountry() {
        return country;
    }

    public String getLanguage() {
        return language;
    }

    public Integer getTime() {
        return time;
    }

    public Integer getYear() {
        return year;
    }

    public double getImdb() {
        return imdb;
    }

    public int getCategory() {
        return category;
    }

    /**
     * Boxes the primitive flag, so the result is never null.
     */
    public Boolean getExpired() {
        return expired;
    }

    public void setExpired(boolean expired) {
        this.expired = expired;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(synopsis);
        dest.writeString(director);
        dest.writeString(screenplay);
        dest.writeString(cast);
        dest.writeString(poster);
        dest.writeString(image);
        dest.writeString(youtubeUrl);
        dest.writeString(country);
        dest.writeString(language);
        // writeValue tags each value with its type, so a null time or year survives the trip,
        // where writeInt would need a non-null int.
        dest.writeValue(time);
        dest.writeValue(year);
        dest.writeDouble(imdb);
        dest.writeInt(category);
        // One byte, 1 for expired and 0 otherwise; the constructor treats only 1 as true.
        dest.writeByte((byte) (expired ? 0x01 : 0x00));
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<Film> CREATOR = new Parcelable.Creator<Film>() {
        @Override
        public Film createFromParcel(Parcel in) {
            return new Film(in);
        }

        @Override
        public Film[] newArray(int size) {
            return new Film[size];
        }
    };

    /**
     * Reads back in exactly writeToParcel's order; id is the field inherited from IFFKEntity.
     */
    protected Film(Parcel in) {
        id = in.readString();
        name = in.readString();
        synopsis = in.readString();
        director = in.readString();
        screenplay = in.readString();
        cast = in.readString();
        poster = in.readString();
        image = in.readString();
        youtubeUrl = in.readString();
        country = in.readString();
        language = in.readString();
        // A null written by writeValue comes back as null; any other value is rebuilt as an
        // Integer.
        time = (Integer) in.readValue(Integer.class.getClassLoader());
        year = (Integer) in.readValue(Integer.class.getClassLoader());
        imdb = in.readDouble();
        category = in.readInt();
        expired = in.readByte() == 0x01;
    }
}
