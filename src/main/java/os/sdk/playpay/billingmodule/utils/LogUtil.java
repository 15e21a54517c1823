/*
 * Wraps four android.util.Log levels behind one static switch. Every message is dropped while the
 * switch is off, which is the default.
 */
package os.sdk.playpay.billingmodule.utils;

import android.util.Log;

/**
 * Logs only while debug is on; BillingManager turns it on with its debug flag.
 */
public class LogUtil {
    /**
     * Static, so one setDebugLog call covers every caller in the process.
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

    public static void i(String tag, String msg) {
        if (debugLog) {
            Log.i(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (debugLog) {
            Log.w(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (debugLog) {
            Log.e(tag, msg);
        }
    }
}
