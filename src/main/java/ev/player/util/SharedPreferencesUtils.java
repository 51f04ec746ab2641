package ev.player.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The player's settings (channel history, decoder, password, favourites, VOD player), kept in the
 * app's shared preferences. A missing string is "", a missing int 0.
 */
public class SharedPreferencesUtils {
    private final SharedPreferences sp;

    public SharedPreferencesUtils(Context context) {
        sp = context.getSharedPreferences("iplay", Context.MODE_PRIVATE);
    }

    public String getStringData(String key) {
        return getStringData(key, "");
    }

    public String getStringData(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public int getIntData(String key) {
        return sp.getInt(key, 0);
    }

    public void saveData(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public void saveData(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    public boolean containsKey(String key) {
        return sp.contains(key);
    }
}
