package os.sdk.lib.core.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

/**
 * Facts about the app and the device. The "os_sdk" preferences hold the install mark and the
 * host app's tracking setting.
 */
public class DeviceUtils {
    /**
     * The host app sets this boolean in the "os_sdk" preferences to turn event tracking off.
     */
    public static final String PREFS_NAME = "os_sdk";
    /**
     * Read only by isTrackingDisabled. A missing value counts as false, so tracking is on by
     * default.
     */
    public static final String KEY_TRACKING_DISABLED = "tracking_disabled";
    private static final String KEY_INSTALLED = "installed";

    public static boolean isEmpty(String text) {
        return TextUtils.isEmpty(text);
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static boolean isDebuggable(Context context) {
        // This flag comes from the manifest's debuggable attribute, which debug builds turn on.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * True only on the app's first run; the first call marks the install as seen.
     */
    public static boolean isNewInstall(Context context) {
        SharedPreferences prefs = prefs(context);
        // Clearing the app's data removes the mark, so the next run counts as new again.
        if (prefs.getBoolean(KEY_INSTALLED, false)) {
            return false;
        }
        // apply updates the in-memory preferences at once, so later calls in this process see the
        // mark before it reaches disk.
        prefs.edit().putBoolean(KEY_INSTALLED, true).apply();
        return true;
    }

    public static boolean isTrackingDisabled(Context context) {
        return prefs(context).getBoolean(KEY_TRACKING_DISABLED, false);
    }

    public static long currentTime() {
        return System.currentTimeMillis();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
