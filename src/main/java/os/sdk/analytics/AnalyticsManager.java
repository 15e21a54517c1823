/*
 * Sends app and ad analytics events to AppsFlyer through one lazily built instance, with event
 * names taken from EventNames. init must run once, after EventNames.setAppName, because it stores
 * the context that every send passes to AppsFlyer, loads AdConfig, starts two repeating timers and
 * sends the start and install events. Every report method builds a string map and passes it to
 * trackEvent2, which logs it and sends it unless tracking is disabled or the name is empty.
 * launchTime, reset by onAppResume, lets onAppLeave report the time since the last resume or class
 * load.
 */
package os.sdk.analytics;

import android.content.Context;
import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;
import java.util.TimerTask;

import os.sdk.lib.core.util.DeviceUtils;
import os.sdk.lib.core.util.Logger2;
import os.sdk.lib.core.util.RepeatingTimer;
import os.sdk.ads.max.AdConfig;

public class AnalyticsManager {

    /**
     * Passed unchanged to each heartbeat event; when it is null, trackEvent2 logs only the name.
     */
    static Map<String, Object> params;
    /**
     * Both intervals go to RepeatingTimer in the same units, so 300000 against liveInterval's
     * 1800000 gives six heartbeats per live report.
     */
    private final int heartbeatInterval = 300000;
    /**
     * volatile lets the unlocked first check in getInstance see a fully built instance.
     */
    private static volatile AnalyticsManager instance = null;
    private RepeatingTimer heartbeatTimer;

    private static Context appContext;

    private AnalyticsManager() {

    }

    public static AnalyticsManager getInstance() {
        // Double-checked locking: the lock is taken only while instance is still null, and the
        // second check stops two racing threads from each building one.
        if (instance == null) {
            synchronized (AnalyticsManager.class) {
                if (instance == null) {
                    instance = new AnalyticsManager();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        // Set first, because trackEvent2 passes appContext to AppsFlyer and the start event below
        // is already sent.
        appContext = context;
        AdConfig.getInstance(context).loadConfig();

        AnalyticsManager.getInstance().startHeartbeat();

        AnalyticsManager.getInstance().trackEventName(EventNames.appStartEvent());
        // 定时上报存活
        startLiveTimer();

        // 上报install
        Map<String, String> eventData = new HashMap<>();
        // "1" when DeviceUtils.isNewInstall reports a new install, otherwise "0".
        String shouldInstall = String.valueOf(0);
        if (DeviceUtils.isNewInstall(context)) {
            shouldInstall = String.valueOf(1);
        }
        eventData.put("install", shouldInstall);
        AnalyticsManager.getInstance().trackEvent2(EventNames.fbInstallEvent(), eventData);
    }

    public void trackJsonEvent(String eventName, String data) {
        Map params = null;
        if (data != null) {
            // The JSON must be an object; Gson yields its numbers as Double, so {"lvl":3} arrives
            // as lvl=3.0 in the sent map.
            Gson gson = new Gson();
            //noinspection unchecked
            params = gson.fromJson(data, new TypeToken<Map<String, Object>>() {}.getType());
        } else {
            Logger2.info("AnalyzeMgr","eventName" + eventName);
        }

        // With null data the event is still sent, carrying no parameters.
        trackEvent2(eventName, params);
    }


    /**
     * Logs every parameter and copies it into a Bundle that is never sent. A null value throws at
     * toString. The map goes to AppsFlyer unless tracking is disabled or the name is empty, as
     * the per-network names are for an unlisted network.
     */
    public void trackEvent2(String eventName, Map param) {
        Logger2.debug("AnalyzeMgr","eventName--->" + eventName);
        Bundle parameters = new Bundle();
        if (param != null) {
            // Builds one log line such as "name   k1:v1   k2:v2   ", with three spaces after each
            // part.
            StringBuilder sb = new StringBuilder(eventName + "   " );
            for (Object i : param.entrySet()) {
                sb.append(((Map.Entry) i).getKey() + ":" + ((Map.Entry) i).getValue() + "   ");
                parameters.putString(((Map.Entry) i).getKey().toString(), ((Map.Entry) i).getValue().toString());
            }
            Logger2.info("AnalyzeMgr",sb.toString());

        } else {
            Logger2.info("AnalyzeMgr","eventName  " + eventName);

        }

        // isTrackingDisabled is checked on each call, so any change to it applies from the next
        // event.
        if (!DeviceUtils.isTrackingDisabled(appContext) && !"".equals(eventName)) {
            AppsFlyerLib.getInstance().trackEvent(appContext, eventName, param);
        }

    }

    public void trackEventName(String eventName) {
        trackEvent2(eventName, null);
    }


    /**
     * Set when the class loads and reset by onAppResume, so onAppLeave measures from whichever
     * came last.
     */
    private static long launchTime = DeviceUtils.currentTime();

    public static void onAppResume() {
        launchTime = DeviceUtils.currentTime();

        // resume事件
        AnalyticsManager.getInstance().trackEventName(EventNames.appResumeEvent());
    }

    public static void onAppLeave() {
        long leaveTime = DeviceUtils.currentTime();
        // Uses the units of DeviceUtils.currentTime: a resume at 1000 and a leave at 61000 send
        // time "60000". launchTime is not reset here, so a second leave without a resume in
        // between measures from the same start.
        long time = leaveTime - launchTime;
        Map<String, String> eventData = new HashMap<>();
        eventData.put("time", time + "");
        AnalyticsManager.getInstance().trackEvent2(EventNames.appLeaveEvent(), eventData);
    }


    private void startHeartbeat(){
        heartbeatTimer =
            new RepeatingTimer(
            heartbeatInterval,
            new TimerTask() {
                @Override
                public void run() {

                    trackEvent2(EventNames.userEvent(), params);
                }
            });
        heartbeatTimer.start();
    }
    
    /**
     * 存活时间和次数
     */
    private static RepeatingTimer liveTimer;
    // 默认为半小时，单位毫秒
    private static int liveInterval = 1800000;
    /**
     * Starts at 0 and is set to 1 on each tick, after its value has been read.
     */
    private static int liveCount;

    private static void startLiveTimer() {
        liveTimer =
                new RepeatingTimer(
                        liveInterval,
                        new TimerTask() {
                            @Override
                            public void run() {

                                Map<String, String> eventData = new HashMap<>();
                                // Read before the reset below, so each report carries the value
                                // liveCount held when the tick began.
                                eventData.put("live", liveCount + "");
                                liveCount = 1;

                                // 上报事件
                                AnalyticsManager.getInstance().trackEvent2(EventNames.appLiveEvent(), eventData);

                            }
                        });
        liveTimer.start();
    }

    public void reportAdFill(String adCause, String adType, String adSource, String adId) {
        Map<String, String> eventData = new HashMap<>();
        eventData.put("ad_cause", adCause);
        eventData.put("_Ad_TYPE", adType);
        eventData.put("ad_source", adSource);
        eventData.put("ad_id", adId);
        // adType goes under _Ad_TYPE as passed, while AdManager's display and click reports always
        // write "1" there.
        AnalyticsManager.getInstance().trackEvent2(EventNames.adFillEvent(), eventData);
    }

    public void reportBannerLoad(String adCause, String adType, String adSource, String adId) {
        Map<String, String> eventData = new HashMap<>();
        eventData.put("ad_cause", adCause);
        eventData.put("_Ad_TYPE", adType);
        eventData.put("ad_source", adSource);
        eventData.put("ad_id", adId);
        AnalyticsManager.getInstance().trackEvent2(EventNames.adBannerLoadEvent(), eventData);
        // 具体平台事件
        AnalyticsManager.getInstance().trackEvent2(EventNames.adBannerLoadEventFor(adSource), eventData);
    }

    public void reportNetworkShow(String platform, Map<String, String> eventData) {
        // Exact names are compared as given and the others by a lowercase substring, and the first
        // match wins; "FaceBook Bidding" maps to the Facebook event. An unlisted platform sends
        // nothing, and a null platform throws at the first toLowerCase.
        if ("Unity Ads".equals(platform)) {
            // 展示
            AnalyticsManager.getInstance().trackEvent2(EventNames.adShowUnityEvent(), eventData);
        } else if (platform.toLowerCase().contains("facebook")) {
            // 展示
            AnalyticsManager.getInstance().trackEvent2(EventNames.adShowFacebookEvent(), eventData);
        } else if ("IronSource".equals(platform)) {
            // 展示
            AnalyticsManager.getInstance().trackEvent2(EventNames.adShowIronSourceEvent(), eventData);
        } else if ("AppLovin".equals(platform)) {
            // 展示
            AnalyticsManager.getInstance().trackEvent2(EventNames.adShowAppLovinEvent(), eventData);
        } else if ("Google AdMob".equals(platform)) {
            // 展示
            AnalyticsManager.getInstance().trackEvent2(EventNames.adShowAdMobEvent(), eventData);
        } else if ("Chartboost".equals(platform)) {
            // 展示
            AnalyticsManager.getInstance().trackEvent2(EventNames.adShowChartboostEvent(), eventData);
        } else if (platform.toLowerCase().contains("mintegral")) {
            // 展示
            AnalyticsManager.getInstance().trackEvent2(EventNames.adShowMintegralEvent(), eventData);
        } else if ("Vungle".equals(platform)) {
            // 展示
            AnalyticsManager.getInstance().trackEvent2(EventNames.adShowVungleEvent(), eventData);
        } else if (platform.toLowerCase().contains("adcolony")) {
            // 展示
            AnalyticsManager.getInstance().trackEvent2(EventNames.adShowAdColonyEvent(), eventData);
        } else if (platform.toLowerCase().contains("tapjoy")) {
            // 展示
            AnalyticsManager.getInstance().trackEvent2(EventNames.adShowTapjoyEvent(), eventData);
        } else if (platform.toLowerCase().contains("fyber")) {
            // 展示
            AnalyticsManager.getInstance().trackEvent2(EventNames.adShowFyberEvent(), eventData);
        } else if (platform.toLowerCase().contains("inmobi")) {
            // 展示
            AnalyticsManager.getInstance().trackEvent2(EventNames.adShowInMobiEvent(), eventData);
        }
    }

    public void reportAdRequest(String adType, String adSource, String adId) {
        Map<String, String> eventData = new HashMap<>();
        // No ad_cause key here, unlike reportAdFill.
        eventData.put("_Ad_TYPE", adType);
        eventData.put("ad_source", adSource);
        eventData.put("ad_id", adId);
        AnalyticsManager.getInstance().trackEvent2(EventNames.adRequestEvent(), eventData);
    }
}
