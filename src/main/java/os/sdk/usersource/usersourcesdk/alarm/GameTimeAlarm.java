/*
 * Counts play time in whole minutes. start registers a listener on the shared "usersource" Alarm
 * under alarm id 3001, with a one-minute interval and window. Each onAlarm callback adds one to a
 * static counter and sends a plain game-time event to AppsFlyer. When the counter reaches one of
 * the six minute marks in GlobalParams, it also sends a numbered event. Event names come from
 * EventName, so setGameName must run before the first callback.
 */
package os.sdk.usersource.usersourcesdk.alarm;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;

import os.sdk.usersource.usersourcesdk.params.EventName;
import os.sdk.usersource.usersourcesdk.params.GlobalParams;
import os.sdk.usersource.usersourcesdk.utils.LogUtil;

public class GameTimeAlarm {
    private static GameTimeAlarm instance;
    /**
     * 1 × 60 × 1000 gives 60000 ms, so the interval and the window are each one minute.
     */
    private static int intervalMillis = (int) (GlobalParams.USERSOURCE_GAMETIME_1MIN_LONG*60*1000);
    private static int windowMillis = (int)(GlobalParams.USERSOURCE_GAMETIME_1MIN_LONG*60*1000);
    /**
     * This counter is static, so every start call shares it, and nothing shown resets it. One unit
     * stands for one callback.
     */
    private static int alarmCount = 0;

    private GameTimeAlarm (){}

    public static GameTimeAlarm getInstance() {
        if (instance == null) {
            synchronized (GameTimeAlarm.class) {
                instance = new GameTimeAlarm();
            }
        }

        return instance;
    }

    public void start(Context context) {

        Alarm alarm = AlarmProvider.getUserSourceAlarm(context);
        alarm.setAlarm(GlobalParams.USERSOURCE_GAMETIME_ALARMID, intervalMillis,
                windowMillis, true, new Alarm.OnAlarmListener() {
                    @Override
                    public void onAlarm(int alarmId) {
                        alarmCount++;
                        LogUtil.d("AlarmManager", "onAlarm: alarmCount = "+alarmCount);

                        //游戏时间
                        AppsFlyerLib.getInstance().trackEvent(context, EventName.getGameTime(), null);
                        // Only counts 1, 3, 5, 10, 20 and 60 also send a numbered event. With game
                        // name "demo", the fifth callback sends "demo_gametime" and then
                        // "demo_gametime_5". Counts such as 4 or 61 send only the first of these.
                        if (alarmCount == GlobalParams.USERSOURCE_GAMETIME_1MIN_LONG || alarmCount == GlobalParams.USERSOURCE_GAMETIME_3MIN_LONG || alarmCount == GlobalParams.USERSOURCE_GAMETIME_5MIN_LONG ||
                                alarmCount == GlobalParams.USERSOURCE_GAMETIME_10MIN_LONG || alarmCount == GlobalParams.USERSOURCE_GAMETIME_20MIN_LONG || alarmCount == GlobalParams.USERSOURCE_GAMETIME_60MIN_LONG) {
                            AppsFlyerLib.getInstance().trackEvent(context, EventName.getGameTime_Count(alarmCount), null);
                        }
                    }
                });
    }
}
