package os.sdk.lib.core.util;

import android.util.Log;

/**
 * Logs only while debug is on; MaxAdManager.init turns it on with its openDebug flag.
 */
public class Logger2 {
    /**
     * This flag is process-wide, so messages logged before init sets it are dropped. It does not
     * affect either LogUtil's flag.
     */
    private static boolean debug = false;

    public static void setDebug(boolean debug) {
        Logger2.debug = debug;
    }

    public static void info(String tag, String msg) {
        if (debug) {
            Log.i(tag, msg);
        }
    }

    public static void debug(String tag, String msg) {
        if (debug) {
            Log.d(tag, msg);
        }
    }

    public static void verbose(String tag, String msg) {
        if (debug) {
            Log.v(tag, msg);
        }
    }
}
