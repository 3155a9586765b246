package simp.iffk.tvpm.retrofit.model.response;

import java.util.List;

/**
 * The users who share their wish lists, in rank order.
 */
public class UserList {
    private List<UserModel> shows;

    public List<UserModel> getShows() {
        return shows;
    }
}
