package simp.iffk.tvpm.retrofit.model.response;

import java.util.List;

/**
 * A user as the server sends it, and the body of PUT /users/{deviceId}, where only name and
 * shared are set; shared is 1 or 0.
 */
public class UserModel {
    private String id;
    private String name;
    private int shared;
    private Integer count;
    private Integer upvotes;
    private Integer downvotes;
    private List<String> posters;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getShared() {
        return shared;
    }

    public void setShared(int shared) {
        this.shared = shared;
    }

    public Integer getCount() {
        return count;
    }

    public Integer getUpvotes() {
        return upvotes;
    }

    public Integer getDownvotes() {
        return downvotes;
    }

    public List<String> getPosters() {
        return posters;
    }
}
