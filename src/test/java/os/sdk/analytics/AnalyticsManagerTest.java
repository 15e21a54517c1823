/*
 * Tests AnalyticsManager and EventNames, which build event names from an app-name prefix and send
 * events to the AppsFlyer library; the tests read the logged events back. setUp resets the static
 * live counter, sets the prefix to game, builds a plain Activity and clears the event log. Most
 * tests then call init and clear the log again, so only their own events remain. Timed reports are
 * checked by moving the main looper's clock on, and network-specific names are checked both
 * through reportNetworkShow and directly through EventNames.
 */
package os.sdk.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static os.sdk.TestSupport.eventNames;
import static os.sdk.TestSupport.events;
import static os.sdk.TestSupport.setStatic;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.appsflyer.AppsFlyerLib;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import os.sdk.lib.core.util.DeviceUtils;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsManagerTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // liveCount is static and would carry over from an earlier test; zeroing it makes the
        // first live event report 0.
        setStatic(AnalyticsManager.class, "liveCount", 0);
        EventNames.setAppName("game");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppsFlyerLib.getInstance().getLoggedEvents().clear();
    }

    @Test
    public void initReportsStartInstallAndTheTimers() {
        AnalyticsManager.getInstance().init(activity);
        // init logs app start and an install event. install is "1" on the first init and "0" on
        // the second init at the end of this test.
        assertEquals(Arrays.asList("game_app_start", "game_fb_install"), eventNames());
        assertEquals("1", events("game_fb_install").get(0).values.get("install"));

        // After 30 minutes of looper time, six game_user events and a first game_app_live with
        // live "0" have been logged; another 30 minutes brings a second live event with live "1".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
        assertEquals(6, events("game_user").size());
        assertEquals("0", events("game_app_live").get(0).values.get("live"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
        assertEquals("1", events("game_app_live").get(1).values.get("live"));

        AnalyticsManager.getInstance().init(activity);
        assertEquals("0", events("game_fb_install").get(1).values.get("install"));
    }

    @Test
    public void eventsAreSentWithTheirMapUnlessTrackingIsDisabled() {
        AnalyticsManager.getInstance().init(activity);
        AppsFlyerLib.getInstance().getLoggedEvents().clear();

        // The JSON string is read into the event's values, so level arrives as "3".
        AnalyticsManager.getInstance().trackJsonEvent("level_up", "{\"level\":\"3\"}");
        AnalyticsManager.getInstance().trackEvent2("shop_open", Collections.singletonMap("tab", "gems"));
        // commit writes the flag at once, so the very next call already sees tracking disabled and
        // shop_close is never logged.
        activity.getSharedPreferences(DeviceUtils.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(DeviceUtils.KEY_TRACKING_DISABLED, true).commit();
        AnalyticsManager.getInstance().trackEvent2("shop_close", null);

        assertEquals(Arrays.asList("level_up", "shop_open"), eventNames());
        assertEquals("3", events("level_up").get(0).values.get("level"));
        assertEquals("gems", events("shop_open").get(0).values.get("tab"));
    }

    @Test
    public void resumeAndLeaveReportTheTimeBetween() throws Exception {
        AnalyticsManager.getInstance().init(activity);
        AppsFlyerLib.getInstance().getLoggedEvents().clear();

        // The 50 ms sleep between resume and leave must show up in the leave event's time value,
        // which must be at least 50.
        AnalyticsManager.onAppResume();
        Thread.sleep(50);
        AnalyticsManager.onAppLeave();

        assertEquals(Arrays.asList("game_app_resume", "game_app_leave"), eventNames());
        assertTrue(Long.parseLong((String) events("game_app_leave").get(0).values.get("time")) >= 50);
    }

    @Test
    public void networkShowEventsMatchExactNamesOrLowercaseParts() {
        AnalyticsManager.getInstance().init(activity);
        AppsFlyerLib.getInstance().getLoggedEvents().clear();
        Map<String, String> data = new HashMap<>();

        // Each known name maps to its own two-letter suffix. "applovin" in lower case and
        // "Unknown" log no event, so these 14 calls give 12 events in the same order.
        for (String network : new String[]{"Unity Ads", "Facebook Bidding", "IronSource", "AppLovin", "Google AdMob",
                "Chartboost", "MINTEGRAL", "Vungle", "AdColony", "Tapjoy", "Fyber Marketplace", "InMobi",
                "applovin", "Unknown"}) {
            AnalyticsManager.getInstance().reportNetworkShow(network, data);
        }

        assertEquals(Arrays.asList("game_ad_show_un", "game_ad_show_fb", "game_ad_show_is", "game_ad_show_al",
                "game_ad_show_am", "game_ad_show_cb", "game_ad_show_mb", "game_ad_show_vg", "game_ad_show_ac",
                "game_ad_show_tj", "game_ad_show_fy", "game_ad_show_in"), eventNames());
    }

    @Test
    public void bannerEventNamesMatchTheNetworkOrAreEmpty() {
        // The banner helpers give the name for a known network, including "inmobi" in lower case,
        // but "" for "applovin" in lower case.
        assertEquals("game_ad_banner_load_fb", EventNames.adBannerLoadEventFor("Facebook Bidding"));
        assertEquals("game_ad_banner_click_al", EventNames.adBannerClickEventFor("AppLovin"));
        assertEquals("game_ad_banner_show_in", EventNames.adBannerShowEventFor("inmobi"));
        assertEquals("", EventNames.adBannerShowEventFor("applovin"));
    }

    @Test
    public void eachNameStartsFromTheCleanPrefix() {
        // Changing the app name changes the prefix of every name built afterwards.
        EventNames.setAppName("puzzle");
        assertEquals(Arrays.asList("puzzle_app_start", "puzzle_ad_show", "puzzle_video_reward", "puzzle_ad_request"),
                Arrays.asList(EventNames.appStartEvent(), EventNames.adShowEvent(), EventNames.videoRewardEvent(),
                        EventNames.adRequestEvent()));
    }
}
