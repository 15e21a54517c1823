/*
 * Holds an ordered list of ad adapters, picks which one shows an interstitial, and reports
 * displays and clicks as analytics events. Each show tries the adapters in list order and stops at
 * the first whose tryShow or tryShowAt posts a display. When none is ready, showOrQueue sets
 * pendingShow, and the next onAdLoaded call clears it and retries through showAt with the loaded
 * tag. reportDisplayed picks a placement event from the entry index: 0, 1 or any other value,
 * which line up with the PlacementEvent codes 0, 1 and 2.
 */
package os.sdk.ads.base;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import os.sdk.lib.core.util.Logger2;
import os.sdk.ads.max.MaxAdManager;
import os.sdk.analytics.AnalyticsManager;
import os.sdk.analytics.EventNames;

abstract public class   AdManager  {
    protected Activity activity;
    protected List<AdAdapter> adapters = new ArrayList<>();
    protected boolean pendingShow;
    protected int currentIndex = 0;
    protected boolean autoShow;

    /**
     * Shared by every AdManager and never reset, so each startAll call pushes its delays further
     * out.
     */
    private static int sequence = 0;

    protected AdManager(Activity activity,boolean autoShow) {
        this.activity = activity;
        this.autoShow = autoShow;
        this.pendingShow = false;
    }

    public void attach(Context context) {

    }

    protected  void startAll() {
        if (!hasAdapters()) {
            return;
        }
        for (int i=0;i<adapters.size();i++) {
            // Incremented before use: with two adapters and sequence at 0, the delays are 2500 and
            // 3000; a second call gives 3500 and 4000.
            sequence++;
            adapters.get(i).scheduleShow(2000 + sequence * 500);
        }
    }


    public boolean showFirstReady() {
        if (!hasAdapters()) {
            return false;
        }

        for (int i=0;i<adapters.size();i++) {
            if (adapters.get(i).tryShow()) {
                // Stamped only here, once a display is posted; showAt does not stamp it.
                MaxAdManager.interstitialTime = new Date();
                return true;
            }
        }
        return false;
    }

    public boolean showAt(int index) {
        if (!hasAdapters()) {
            return false;
        }

        for (int i=0;i<adapters.size();i++) {
            Logger2.info("AdProxy", "tryShow for："+i );
            // Every adapter gets the same index, which is the entry passed on to showAdAt, not a
            // position in the list.
            if (adapters.get(i).tryShowAt(index)) {
                return true;
            }
        }
        return false;
    }


    public boolean showOrQueue() {
        boolean shown = showFirstReady();
        if (!shown) {
            // Stays set until onAdLoaded or setPendingShow clears it.
            pendingShow = true;
        }
        return shown;
    }

    public void setPendingShow(boolean pendingShow) {
        this.pendingShow = pendingShow;
    }

    protected boolean hasAdapters() {
        return adapters.size() > 0;
    }

    public void reportDisplayed(String platform, String unitId, int index) {

        Map<String, String> eventData = new HashMap<>();
        eventData.put("entry", index + "");
        eventData.put("_Ad_TYPE", "1");
        eventData.put("ad_source", platform);
        eventData.put("ad_id", unitId);
        AnalyticsManager.getInstance().trackEvent2(EventNames.adShowEvent(), eventData);
        AnalyticsManager.getInstance().trackEvent2(EventNames.interstitialShowEvent(), eventData);
        // 具体平台事件
        AnalyticsManager.getInstance().reportNetworkShow(platform, eventData);
        Logger2.debug("AdProxy","onAdDisplayed" + " index:"+index);
        if (index == 0) {
            // 入口1：进入app 的 展示
            AnalyticsManager.getInstance().trackEvent2(EventNames.interstitialPlaceStartEvent(), eventData);
        } else if (index == 1) {
            // 入口2：应用重新启动时 的 展示
            MaxAdManager.resumeTime = new Date();
            AnalyticsManager.getInstance().trackEvent2(EventNames.interstitialPlaceResumeEvent(), eventData);
        } else {
            // 入口3：下一关卡 的 展示
            AnalyticsManager.getInstance().trackEvent2(EventNames.interstitialPlaceEvent(), eventData);
        }
    }

    public void reportClick(String platform, String id, int source) {
        Map<String, String> eventData = new HashMap<>();
        eventData.put("entry", source + "");
        eventData.put("_Ad_TYPE", "1");
        eventData.put("ad_source", platform);
        eventData.put("ad_id", id);

        AnalyticsManager.getInstance().trackEvent2(EventNames.adClickEvent(), eventData);
    }

    public void onAdLoaded(String platform, String unitId, int tag){
        Logger2.info("AdProxy"," onAdLoaded " + platform);
        // Clearing before showAt means one load answers at most one queued request, even if showAt
        // finds nothing ready.
        if (pendingShow) {
            Logger2.info("AdProxy","ad loaded to show " + platform);
            pendingShow = false;
            showAt(tag);
        }
    }

}
