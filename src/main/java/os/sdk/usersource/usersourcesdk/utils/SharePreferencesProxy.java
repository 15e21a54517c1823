/*
 * Holds one process-wide instance over one preferences file. The attribution map is written as
 * JSON text with commit and read back key by key. Booleans and strings are written with apply,
 * which returns before the write reaches disk.
 */
package os.sdk.usersource.usersourcesdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import os.sdk.usersource.usersourcesdk.params.AppsFlyerReturnParams;
import os.sdk.usersource.usersourcesdk.params.SharePreferencesParams;

/**
 * The "af_sp" preferences. The attribution map is kept as JSON under BuyChannelMap.
 */
public class SharePreferencesProxy {
    private static SharePreferencesProxy instance;
    private final SharedPreferences prefs;

    private SharePreferencesProxy(Context context) {
        prefs = context.getSharedPreferences(AppsFlyerReturnParams.SP_FILENAME, Context.MODE_PRIVATE);
    }

    /**
     * The context of the first caller picks the preferences; contexts passed later are ignored.
     */
    public static synchronized SharePreferencesProxy getInstance(Context context) {
        if (instance == null) {
            instance = new SharePreferencesProxy(context);
        }
        return instance;
    }

    /**
     * Whether an attribution map is kept.
     */
    public boolean isGetCache() {
        // Checks only that the key exists, not that its text can be parsed.
        return prefs.contains(SharePreferencesParams.BuyChannelMap);
    }

    public Map<String, Object> getCacheHashMapData() {
        Map<String, Object> map = new HashMap<>();
        try {
            // A missing key reads as "{}" and gives an empty map; text that cannot be parsed also
            // ends with an empty map.
            JSONObject json = new JSONObject(prefs.getString(SharePreferencesParams.BuyChannelMap, "{}"));
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // JSON null becomes Java null. Nested objects and arrays come back as JSONObject
                // and JSONArray, not as Map and List.
                map.put(key, json.isNull(key) ? null : json.get(key));
            }
        } catch (JSONException e) {
            LogUtil.d("SharePreferencesProxy", "getCacheHashMapData: " + e.getMessage());
        }
        return map;
    }

    /**
     * Returns whether the map was saved.
     */
    public boolean putHashMapData(Map<String, Object> map) {
        // commit writes synchronously and returns false if the write fails.
        return prefs.edit().putString(SharePreferencesParams.BuyChannelMap, MapStringUtil.mapToString(map)).commit();
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }
}
