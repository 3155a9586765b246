package simp.iffk.tvpm.retrofit.model.response;

/**
 * Answer of PUT /users/{deviceId}: {"data": the updated user}.
 */
public class UpdateUserWrapper {
    private UserModel data;

    public UserModel getData() {
        return data;
    }
}
