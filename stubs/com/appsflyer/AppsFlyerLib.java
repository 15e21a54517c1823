/*
 * Stand-in for AppsFlyer 5 (an ad attribution service is not rebuilt here). It logs each event
 * it is given and keeps it in getLoggedEvents(). Conversion data reaches the registered listener
 * only through a test's own call (deliverConversionData, deliverConversionFailure).
 */
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyerStandIn";
    private static final AppsFlyerLib instance = new AppsFlyerLib();
    private final List<TrackedEvent> loggedEvents = new CopyOnWriteArrayList<>();
    private String devKey;
    private AppsFlyerConversionListener conversionListener;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public String getSdkVersion() {
        return "5.4.0-stand-in";
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        this.devKey = devKey;
        this.conversionListener = listener;
        return this;
    }

    /**
     * Only logs here; the real library reports the launch and fetches conversion data.
     */
    public void startTracking(Context context) {
        Log.d(TAG, "startTracking with dev key " + devKey);
    }

    public void registerConversionListener(Context context, AppsFlyerConversionListener listener) {
        this.conversionListener = listener;
    }

    public void unregisterConversionListener() {
        this.conversionListener = null;
    }

    /**
     * Kept in memory only; nothing is sent, unlike the real library.
     */
    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.d(TAG, "trackEvent " + eventName + " " + eventValues);
        loggedEvents.add(new TrackedEvent(eventName, eventValues));
    }

    /** The events given so far, oldest first; a caller may clear it. */
    public List<TrackedEvent> getLoggedEvents() {
        return loggedEvents;
    }

    /** Hands conversion data to the registered listener, as the attribution service would. */
    public void deliverConversionData(Map<String, Object> conversionData) {
        conversionListener.onConversionDataSuccess(conversionData);
    }

    /** Hands a conversion failure to the registered listener. */
    public void deliverConversionFailure(String errorMessage) {
        conversionListener.onConversionDataFail(errorMessage);
    }

    public String getDevKey() {
        return devKey;
    }

    public static class TrackedEvent {
        public final String name;
        public final Map<String, Object> values;

        TrackedEvent(String name, Map<String, Object> values) {
            this.name = name;
            this.values = values;
        }
    }
}
