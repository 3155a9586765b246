/*
 * Carries a list of film id strings, null until set.
 */
package simp.iffk.tvpm.dto;

import java.util.List;

public class WishListDto {
    private List<String> filmIds;

    public List<String> getFilmIds() {
        return filmIds;
    }

    public void setFilmIds(List<String> filmIds) {
        this.filmIds = filmIds;
    }
}
