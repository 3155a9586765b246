/*
 * Application subclass that opens the SharedPreferencesDB at startup, caches the stored user read
 * from it, and hands the same store to the rest of the app.
 */
package simp.iffk.tvpm;

import android.app.Application;

import com.google.gson.Gson;

import simp.iffk.tvpm.entity.User;
import simp.iffk.tvpm.util.SharedPreferencesDB;

public class IFFKApp extends Application {

    private SharedPreferencesDB db;
    private User user;

    @Override
    public void onCreate() {
        super.onCreate();

        db = new SharedPreferencesDB(this);

        // Runs after db is assigned, because getStoredUser reads from it.
        user = getStoredUser();
    }

    public SharedPreferencesDB getSharedPreferencesDB(){
        return db;
    }

    public User getStoredUser() {
        // Reads the JSON string saved under "user_details" and parses it with Gson; when nothing
        // is stored it returns null.
        User user = null;
        String userTemp = db.get("user_details");
        if (userTemp != null) {
            Gson gson = new Gson();
            user = gson.fromJson(userTemp, User.class);
        }
        return user;
    }
}
