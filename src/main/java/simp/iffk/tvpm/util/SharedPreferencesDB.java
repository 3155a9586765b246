package simp.iffk.tvpm.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * Key-value store over the app's shared preferences; values are kept as JSON text, so a number
 * reads back as its digits and an object as Gson wrote it.
 */
public class SharedPreferencesDB {
    private static final String PREFERENCES_NAME = "IFFK_PREFERENCES";

    private SharedPreferences sharedPreferences;

    public SharedPreferencesDB(Context context) {
        sharedPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns the stored text, or null when nothing is stored under the key.
     */
    public String get(String key) {
        return sharedPreferences.getString(key, null);
    }

    public void putComplex(String key, Object value) {
        sharedPreferences.edit().putString(key, new Gson().toJson(value)).apply();
    }
}
