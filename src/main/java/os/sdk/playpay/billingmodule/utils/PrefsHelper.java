/*
 * Stores strings and booleans in the private "PlayPay" shared preferences, writing each value at
 * once through one reused editor.
 */
package os.sdk.playpay.billingmodule.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {
    private static PrefsHelper instance;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    /**
     * Builds the shared helper from the first context it gets; contexts passed on later calls are
     * ignored.
     */
    public static PrefsHelper getInstance(Context ctx) {
        if (instance == null) {
            instance = new PrefsHelper(ctx);
        }
        return instance;
    }

    public PrefsHelper(Context ctx) {
        prefs = ctx.getSharedPreferences("PlayPay", Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    public void putString(String key, String value) {
        editor.putString(key, value);
        // commit writes to disk before it returns, so each put blocks the calling thread.
        editor.commit();
    }

    public String getString(String key) {
        // A missing key returns the empty default rather than null.
        return prefs.getString(key, "");
    }

    public void putBoolean(String key, boolean value) {
        editor.putBoolean(key, value);
        editor.commit();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }
}
