package simp.iffk.tvpm.dto;

import java.util.List;

public class WishListDto {
    private List<String> filmIds;

    /**
     * Despite the singular name, this returns the whole list of film ids.
     */
    public List<String> getFilmId() {
        return filmIds;
    }

    public void setFilmId(List<String> filmIds) {
        this.filmIds = filmIds;
    }
}
