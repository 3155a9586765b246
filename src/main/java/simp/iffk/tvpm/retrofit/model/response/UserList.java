package simp.iffk.tvpm.retrofit.model.response;

import java.util.List;

/**
 * The users who share their wish lists, in rank order.
 */
public class UserList {
    // The server sends the list under the key "shows".
    private List<UserModel> shows;

    public List<UserModel> getUsers() {
        return shows;
    }
}
