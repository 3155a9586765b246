package simp.iffk.tvpm.retrofit.model.response;

import java.util.List;

import simp.iffk.tvpm.entity.Film;

/**
 * Answer of GET /films: {"data": [film, ...]}.
 */
public class FilmWrapper {
    private List<Film> data;

    public List<Film> getData() {
        return data;
    }
}
