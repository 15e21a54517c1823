/*
 * Hands callers the one shared Alarm that AlarmRegistry keeps under the name "usersource".
 */
package os.sdk.usersource.usersourcesdk.alarm;

import android.content.Context;

public class AlarmProvider {

    public static Alarm getUserSourceAlarm(Context context) {
        return AlarmRegistry.getInstance(context).getAlarm("usersource");
    }

}
