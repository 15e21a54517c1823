package os.sdk.usersource.usersourcesdk.utils;

import android.util.Log;

/**
 * Logs only while debug is on; AppsFlyerProxy.preInit turns it on with its debug flag.
 */
public class LogUtil {
    /**
     * Separate from the billing LogUtil and Logger2. Only debug-level logging is offered here.
     */
    private static boolean debugLog = false;

    public static void setDebugLog(boolean debugLog) {
        LogUtil.debugLog = debugLog;
    }

    public static void d(String tag, String msg) {
        if (debugLog) {
            Log.d(tag, msg);
        }
    }
}
