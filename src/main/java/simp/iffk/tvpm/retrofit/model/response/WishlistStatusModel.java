package simp.iffk.tvpm.retrofit.model.response;

/**
 * This device's vote on a wish list: 1 like, 2 dislike, 0 none.
 */
public class WishlistStatusModel {
    private int vote;

    public int getVote() {
        return vote;
    }
}
