package simp.iffk.tvpm.retrofit.model.response;

/**
 * Answer of GET /users/{deviceId}/details: {"data": {"user": user, "position": rank}}, or null data when the user does not share.
 */
public class UserDetailsWrapper {
    private UserDetailsModel data;

    public UserDetailsModel getData() {
        return data;
    }
}
