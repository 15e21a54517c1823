package os.sdk.playpay.billingmodule.alarm;

public class AlarmListeners {

    /**
     * Called with the id of the alarm that fired.
     */
    public interface AlarmListener {
        /**
         * Runs on the thread that fires the alarm, which is the main looper for AlarmScheduler.
         */
        void onAlarm(int alarmId);
    }
}
