/*
 * Keeps one registry for the whole process that hands out a single Alarm per name, building it on
 * first request and reusing it after that. Each Alarm gets an action string made from the package
 * name plus the alarm name. For example, name "usersource" in package "com.demo" gives
 * "com.demo.commerce.action.alarm.usersource".
 */
package os.sdk.usersource.usersourcesdk.alarm;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;

public class AlarmRegistry {

        private static AlarmRegistry instance;
        private Context context;
        private HashMap<String, Alarm> alarms = new HashMap<>();

        /**
         * Uses the application context when there is one and falls back to the given context when
         * it is null, so the long-lived registry does not hold the caller's own context.
         */
        private AlarmRegistry(Context context) {
            Context applicationContext = context.getApplicationContext();
            this.context = applicationContext != null ? applicationContext : context;
        }

        /**
         * Once the instance exists, the context passed on later calls is ignored.
         */
        public static AlarmRegistry getInstance(Context context) {
            if (instance == null)
                instance = new AlarmRegistry(context);
            return instance;
        }

        public Alarm getAlarm(String name) {
            // A null or empty name returns null and creates nothing.
            if (TextUtils.isEmpty(name))
                return null;
            Alarm alarm = null;
            // The lookup and the insert run under one lock, so two threads asking for the same
            // name end up with the same Alarm.
            synchronized (alarms) {
                alarm = alarms.get(name);
                if (alarm == null) {
                    alarm = new Alarm(context, context.getPackageName()+".commerce.action.alarm."+name);
                    alarms.put(name, alarm);
                }
            }
            return alarm;
        }

}
