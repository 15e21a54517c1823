package os.sdk.playpay.billingmodule.alarm;

import android.content.Context;
import android.os.Handler;

import java.util.HashMap;
import java.util.Map;

/**
 * One pending alarm per id, run on the main looper; scheduling an id again replaces it. An alarm
 * fires after its interval and, while repeat is set, again every interval until cancelled.
 */
public class AlarmScheduler {
    private static AlarmScheduler instance;
    private final Handler handler;
    private final Map<Integer, Runnable> pending = new HashMap<>();

    private AlarmScheduler(Context context) {
        // Only the main looper is kept, not the context.
        handler = new Handler(context.getMainLooper());
    }

    public static synchronized AlarmScheduler getInstance(Context context) {
        if (instance == null) {
            instance = new AlarmScheduler(context);
        }
        return instance;
    }

    /**
     * windowMillis is not used: the alarm fires at the end of its interval.
     */
    public synchronized void schedule(final int alarmId, final long intervalMillis, long windowMillis,
                                      final boolean repeat, final AlarmListeners.AlarmListener listener) {
        // Drops any earlier alarm with this id, queued or repeating, before the new one goes in.
        cancel(alarmId);
        Runnable fire = new Runnable() {
            @Override
            public void run() {
                synchronized (AlarmScheduler.this) {
                    // removeCallbacks cannot reach a run already taken off the queue, so this
                    // check makes a replaced or cancelled run do nothing.
                    if (pending.get(alarmId) != this) {
                        return;
                    }
                    if (repeat) {
                        // Reposted before the listener runs, so a cancel from inside the listener
                        // removes the next run. The runs are spaced from the start of each firing.
                        handler.postDelayed(this, intervalMillis);
                    } else {
                        pending.remove(alarmId);
                    }
                }
                // Called outside the lock so that a listener holds up no other thread's schedule
                // or cancel.
                listener.onAlarm(alarmId);
            }
        };
        pending.put(alarmId, fire);
        handler.postDelayed(fire, intervalMillis);
    }

    public synchronized void cancel(int alarmId) {
        Runnable fire = pending.remove(alarmId);
        if (fire != null) {
            handler.removeCallbacks(fire);
        }
    }
}
