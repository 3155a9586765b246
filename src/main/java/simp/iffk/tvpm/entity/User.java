package simp.iffk.tvpm.entity;

import java.util.List;
import java.util.Map;

import simp.iffk.tvpm.retrofit.model.response.UserModel;

/**
 * A user of the app, known by the device id; name, counts and posters describe the wish list it
 * shares. Its fields match UserModel's, so either reads back as the other from JSON. Two users
 * are equal when their ids are.
 */
public class User extends IFFKEntity {
    private String name;
    // 1 shared, 0 not
    private int shared;
    private Integer count;
    private Integer upvotes;
    private Integer downvotes;
    private List<String> posters;

    public User(String id) {
        this.id = id;
    }

    public User(UserModel userModel) {
        this.id = userModel.getId();
        this.name = userModel.getName();
        this.shared = userModel.getShared();
        this.count = userModel.getCount();
        this.upvotes = userModel.getUpvotes();
        this.downvotes = userModel.getDownvotes();
        this.posters = userModel.getPosters();
    }

    @Override
    public Map<String, Object> toMap() {
        return null;
    }

    public String getName() {
        return name;
    }

    public boolean getShared() {
        return shared == 1;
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

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;
        User other = (User) obj;
        return id == null ? other.id == null : id.equals(other.id);
    }
}
