package os.sdk.lib.core.util;

import android.os.Handler;
import android.os.Looper;

import java.util.TimerTask;

/**
 * Runs the task every interval on the main looper, the first time one interval after start.
 */
public class RepeatingTimer {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int intervalMillis;
    private final TimerTask task;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Reposting first spaces the ticks from their start, not from when the task finishes.
            handler.postDelayed(this, intervalMillis);
            task.run();
        }
    };

    /**
     * The TimerTask is only run as a Runnable, so its cancel() does not stop the ticks.
     */
    public RepeatingTimer(int intervalMillis, TimerTask task) {
        this.intervalMillis = intervalMillis;
        this.task = task;
    }

    public void start() {
        // Calling start again restarts the countdown instead of adding a second chain of ticks.
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, intervalMillis);
    }
}
