package simp.iffk.tvpm.retrofit.model.response;

import java.util.List;

/**
 * Answer of GET /favorite/{deviceId}/: {"data": [filmId, ...]}.
 */
public class GetFavoriteWrapper {
    private List<String> data;

    public List<String> getData() {
        return data;
    }
}
