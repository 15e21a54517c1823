/*
 * Schedules alarms that arrive as broadcasts of one action. The first setAlarm registers this
 * receiver. Each id keeps a Scheduled entry, and arm sends a PendingIntent that uses the id as its
 * request code. onReceive finds the entry by the id carried in the intent and re-arms a repeating
 * alarm or drops a one-shot. It then calls the listener. ELAPSED_REALTIME alarms count time since
 * boot and do not wake a sleeping device.
 */
package os.sdk.usersource.usersourcesdk.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.SystemClock;
import android.util.SparseArray;

/**
 * Alarms of one broadcast action: AlarmManager delivers the broadcast, this receiver calls the
 * alarm's listener and, while repeat is set, schedules the next one.
 */
public class Alarm extends BroadcastReceiver {
    /**
     * An intent without this extra reads as id -1.
     */
    private static final String EXTRA_ALARM_ID = "alarmId";
    private final Context context;
    private final String action;
    private final SparseArray<Scheduled> alarms = new SparseArray<>();
    private boolean registered;

    public Alarm(Context context, String action) {
        this.context = context;
        this.action = action;
    }

    public synchronized void setAlarm(int alarmId, long intervalMillis, long windowMillis, boolean repeat,
                                      OnAlarmListener listener) {
        // Registers only once per instance; later alarms reuse the same receiver.
        if (!registered) {
            IntentFilter filter = new IntentFilter(action);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // On Android 13 and later the receiver is registered as not exported, so only
                // broadcasts from inside the app reach it.
                context.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(this, filter);
            }
            registered = true;
        }
        Scheduled scheduled = new Scheduled(intervalMillis, windowMillis, repeat, listener);
        // Replaces any earlier entry with the same id, so only the newest listener and timing are
        // used.
        alarms.put(alarmId, scheduled);
        arm(alarmId, scheduled);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int alarmId = intent.getIntExtra(EXTRA_ALARM_ID, -1);
        Scheduled scheduled;
        synchronized (this) {
            scheduled = alarms.get(alarmId);
            if (scheduled == null) {
                // Unknown ids are ignored, and so is a one-shot alarm that has already fired.
                return;
            }
            if (scheduled.repeat) {
                // Re-arms before calling the listener, so the next interval counts from this
                // delivery.
                arm(alarmId, scheduled);
            } else {
                alarms.remove(alarmId);
            }
        }
        // Runs after the lock is released, so a slow listener does not block setAlarm on other
        // threads.
        scheduled.listener.onAlarm(alarmId);
    }

    private void arm(int alarmId, Scheduled scheduled) {
        // setPackage keeps the broadcast inside this app.
        Intent intent = new Intent(action).setPackage(context.getPackageName()).putExtra(EXTRA_ALARM_ID, alarmId);
        // The same request code with FLAG_UPDATE_CURRENT replaces the pending broadcast for this
        // id instead of adding a second one.
        PendingIntent operation = PendingIntent.getBroadcast(context, alarmId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Fires between interval and interval plus window from now. For example, an interval of
        // 60000 with a window of 5000 fires 60 to 65 seconds later.
        alarmManager.setWindow(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + scheduled.intervalMillis,
                scheduled.windowMillis, operation);
    }

    private static class Scheduled {
        final long intervalMillis;
        final long windowMillis;
        final boolean repeat;
        final OnAlarmListener listener;

        Scheduled(long intervalMillis, long windowMillis, boolean repeat, OnAlarmListener listener) {
            this.intervalMillis = intervalMillis;
            this.windowMillis = windowMillis;
            this.repeat = repeat;
            this.listener = listener;
        }
    }

    public interface OnAlarmListener {
        void onAlarm(int alarmId);
    }
}
