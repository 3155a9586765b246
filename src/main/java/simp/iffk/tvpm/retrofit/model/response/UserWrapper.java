package simp.iffk.tvpm.retrofit.model.response;

/**
 * Answer of GET /users: {"data": {"shows": [user, ...]}}.
 */
public class UserWrapper {
    private UserList data;

    public UserList getData() {
        return data;
    }
}
