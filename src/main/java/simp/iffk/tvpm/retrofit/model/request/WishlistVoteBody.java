package simp.iffk.tvpm.retrofit.model.request;

/**
 * Body of PUT /wishlist/{deviceId}: the voted wish list (its owner's device id) and the vote, 1
 * like, 2 dislike, 0 clear.
 */
public class WishlistVoteBody {
    private String wishlistId;
    private int vote;

    public void setWishlistId(String wishlistId) {
        this.wishlistId = wishlistId;
    }

    public void setVote(int vote) {
        this.vote = vote;
    }
}
