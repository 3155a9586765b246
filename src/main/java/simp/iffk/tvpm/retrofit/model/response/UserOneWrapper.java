package simp.iffk.tvpm.retrofit.model.response;

/**
 * Answer of GET /users/{deviceId}: {"data": user}.
 */
public class UserOneWrapper {
    private UserModel data;

    public UserModel getData() {
        return data;
    }
}
