/*
 * Turns a map into JSON text through org.json's JSONObject; SharePreferencesProxy stores the
 * result.
 */
package os.sdk.usersource.usersourcesdk.utils;

import org.json.JSONObject;

import java.util.Map;

public class MapStringUtil {

    /**
     * The map as JSON text.
     */
    public static String mapToString(Map<String, Object> map) {
        return new JSONObject(map).toString();
    }
}
