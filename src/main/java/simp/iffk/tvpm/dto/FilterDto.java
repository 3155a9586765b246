/*
 * Holds the film-list filter choices: language and category lists, single-value text filters, and
 * a sort direction for each of four sort fields. It travels between Android components as a
 * Parcelable. writeToParcel and the Parcel constructor must keep the same order, because fields
 * are read back by position. The CREATOR hands each parcel to that constructor.
 */
package simp.iffk.tvpm.dto;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class FilterDto implements Parcelable {
    private ArrayList<String> languages;
    private ArrayList<String> categories;
    private String genre;
    private String director;
    private String country;
    private String theatreId;
    private String filmName;
    /**
     * Sort fields start at NONE rather than null because writeToParcel calls name() on each of
     * them.
     */
    private SortMode year=SortMode.NONE;
    private SortMode imdb=SortMode.NONE;
    private SortMode name=SortMode.NONE;
    private SortMode duration=SortMode.NONE;

    public ArrayList<String> getLanguages() {
        return languages;
    }

    public void setLanguages(ArrayList<String> languages) {
        this.languages = languages;
    }

    public ArrayList<String> getCategories() {
        return categories;
    }

    public void setCategories(ArrayList<String> categories) {
        this.categories = categories;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public String getDirector() {
        return director;
    }

    public void setDirector(String director) {
        this.director = director;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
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

    public SortMode getYear() {
        return year;
    }

    public void setYear(SortMode year) {
        this.year = year;
    }

    public SortMode getImdb() {
        return imdb;
    }

    public void setImdb(SortMode imdb) {
        this.imdb = imdb;
    }

    public SortMode getName() {
        return name;
    }

    public void setName(SortMode name) {
        this.name = name;
    }

    public SortMode getDuration() {
        return duration;
    }

    public void setDuration(SortMode duration) {
        this.duration = duration;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A flag byte comes before each list. It is 0x00 for null, or 0x01 followed by the list,
        // so the reader can restore null rather than an empty list.
        if (languages == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(languages);
        }
        if (categories == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(categories);
        }
        // writeString accepts null, so these five text filters need no flag byte.
        dest.writeString(genre);
        dest.writeString(director);
        dest.writeString(country);
        dest.writeString(theatreId);
        dest.writeString(filmName);
        // Sort modes are written as their constant names. For example, ASCENDING becomes the
        // string "ASCENDING" and SortMode.valueOf turns it back, so none of the four may be null
        // here.
        dest.writeString(year.name());
        dest.writeString(imdb.name());
        dest.writeString(name.name());
        dest.writeString(duration.name());
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<FilterDto> CREATOR = new Parcelable.Creator<FilterDto>() {
        @Override
        public FilterDto createFromParcel(Parcel in) {
            return new FilterDto(in);
        }

        @Override
        public FilterDto[] newArray(int size) {
            return new FilterDto[size];
        }
    };

    public FilterDto() {
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them, so a new field has to be added
     * at the same position on both sides.
     */
    protected FilterDto(Parcel in) {
        if (in.readByte() == 0x01) {
            languages = new ArrayList<String>();
            // readList fills the new list in place, using String's class loader for the elements.
            in.readList(languages, String.class.getClassLoader());
        } else {
            languages = null;
        }
        if (in.readByte() == 0x01) {
            categories = new ArrayList<String>();
            in.readList(categories, String.class.getClassLoader());
        } else {
            categories = null;
        }
        genre=in.readString();
        director=in.readString();
        country=in.readString();
        theatreId=in.readString();
        filmName=in.readString();
        // valueOf throws for any string that is not one of the SortMode constant names.
        year=SortMode.valueOf(in.readString());
        imdb=SortMode.valueOf(in.readString());
        name=SortMode.valueOf(in.readString());
        duration=SortMode.valueOf(in.readString());
    }

    /**
     * The three sort directions; NONE is the starting value of every sort field.
     */
    public enum SortMode{
        NONE,ASCENDING,DESCENDING
    }
}
