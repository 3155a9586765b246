package simp.iffk.tvpm.retrofit.model.response;

import java.util.List;

import simp.iffk.tvpm.entity.Theatre;

/**
 * Answer of GET /theatres: {"data": [theatre, ...]}.
 */
public class TheatreWrapper {
    private List<Theatre> data;

    public List<Theatre> getData() {
        return data;
    }
}
