package simp.iffk.tvpm.retrofit.model.response;

/**
 * One screening as the server sends it: time is HH:mm and dateIndex is the festival day, counted
 * from 1.
 */
public class ShowModel {
    private Integer id;
    private String filmId;
    private String theatreId;
    private String time;
    private int dateIndex;

    public Integer getId() {
        return id;
    }

    public String getFilmId() {
        return filmId;
    }

    public String getTheatreId() {
        return theatreId;
    }

    public String getTime() {
        return time;
    }

    public int getDateIndex() {
        return dateIndex;
    }
}
