package simp.iffk.tvpm.retrofit.model.response;

/**
 * Answer of GET /wishlist/{deviceId}/status/{wishlistId}: {"data": {"vote": code}}.
 */
public class WishlistStatusWrapper {
    private WishlistStatusModel data;

    public WishlistStatusModel getData() {
        return data;
    }
}
