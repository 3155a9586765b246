package simp.iffk.tvpm.retrofit.model.request;

/**
 * Body of PUT /favorite/{deviceId}/: favorite true adds the film to the wish list, false removes
 * it; left null it is not sent.
 */
public class FavoriteBody {
    private String filmId;
    private Boolean favorite;

    public void setFilmId(String filmId) {
        this.filmId = filmId;
    }

    public void setFavorite(Boolean favorite) {
        this.favorite = favorite;
    }
}
