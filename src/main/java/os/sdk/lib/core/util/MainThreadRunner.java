/*
 * Queues runnables on the main looper from any thread; they run later, in the order posted.
 */
package os.sdk.lib.core.util;

import android.os.Handler;
import android.os.Looper;

public class MainThreadRunner {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void post(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
