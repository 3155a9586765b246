package simp.iffk.tvpm.retrofit.model.response;

import java.util.List;

/**
 * Answer of GET /shows: {"data": [show, ...]}; not the dto.ShowWrapper that pairs a show with its theatre.
 */
public class ShowWrapper {
    private List<ShowModel> data;

    public List<ShowModel> getData() {
        return data;
    }
}
