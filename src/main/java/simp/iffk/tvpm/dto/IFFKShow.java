/*
 * Groups one film with its list of show wrappers and a float sort key, so the groups can be
 * ordered and passed between components. compareTo orders by sortKey alone. The copy constructor
 * gives each copy its own list of wrapper copies. Only the wrapper list and the film go through
 * the parcel.
 */
package simp.iffk.tvpm.dto;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import simp.iffk.tvpm.entity.Film;

public class IFFKShow implements Parcelable, Comparable<IFFKShow> {
    private List<ShowWrapper> showWrapperList;
    private Film film;
    /**
     * Set from outside and the only value compareTo reads; the parcel does not carry it, so an
     * unparceled show has 0.
     */
    private float sortKey;
    private Long showTimeTemp;

    public float getSortKey() {
        return sortKey;
    }

    public void setSortKey(float sortKey) {
        this.sortKey = sortKey;
    }

    public Long getShowTimeTemp() {
        return showTimeTemp;
    }

    public void setShowTimeTemp(Long showTimeTemp) {
        this.showTimeTemp = showTimeTemp;
    }

    /**
     * Only this constructor starts showTimeTemp at 0L; the list-and-film and Parcel constructors
     * leave it null.
     */
    public IFFKShow() {
        showTimeTemp=0L;
    }

    public IFFKShow(List<ShowWrapper> showWrapperList, Film film) {
        this.showWrapperList = showWrapperList;
        this.film = film;
    }

    public Film getFilm() {
        return film;
    }

    public void setFilm(Film film) {
        this.film = film;
    }

    public List<ShowWrapper> getShowWrapperList() {
        return showWrapperList;
    }

    public void setShowWrapperList(List<ShowWrapper> showWrapperList) {
        this.showWrapperList = showWrapperList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (showWrapperList == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(showWrapperList);
        }
        // writeValue tags the film with its type, so readValue can rebuild it with Film's class
        // loader.
        dest.writeValue(film);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<IFFKShow> CREATOR = new Parcelable.Creator<IFFKShow>() {
        @Override
        public IFFKShow createFromParcel(Parcel in) {
            return new IFFKShow(in);
        }

        @Override
        public IFFKShow[] newArray(int size) {
            return new IFFKShow[size];
        }
    };

    protected IFFKShow(Parcel in) {
        if (in.readByte() == 0x01) {
            showWrapperList = new ArrayList<ShowWrapper>();
            in.readList(showWrapperList, ShowWrapper.class.getClassLoader());
        } else {
            showWrapperList = null;
        }
        film = (Film) in.readValue(Film.class.getClassLoader());
    }

    @Override
    public int compareTo(@NonNull IFFKShow o) {
        // Returns the sign of the key difference. For example, 2.5 against 1.0 gives 1, and equal
        // keys give 0.
        return sortKey - o.getSortKey() == 0 ? 0 : sortKey - o.getSortKey() > 0 ? 1 : -1;
    }

    public IFFKShow(IFFKShow iffkShow){
        this.film=iffkShow.getFilm();
        this.sortKey=iffkShow.getSortKey();
        this.showTimeTemp=iffkShow.getShowTimeTemp();
        // Builds a fresh list of new ShowWrapper objects, so editing the copy's list leaves the
        // source alone. The Film and each wrapper's Theatre and Show stay shared, and a null
        // source list becomes empty.
        this.showWrapperList=new ArrayList<>();
        if(iffkShow.getShowWrapperList()!=null)
        for(int i=0;i<iffkShow.getShowWrapperList().size();i++){
            showWrapperList.add(new ShowWrapper(iffkShow.getShowWrapperList().get(i)));
        }
    }
}
