package simp.iffk.tvpm.retrofit.model.response;

/**
 * A sharing user and its 0-based position in the ranked user list.
 */
public class UserDetailsModel {
    private UserModel user;
    private int position;

    public UserModel getUser() {
        return user;
    }

    public int getPosition() {
        return position;
    }
}
