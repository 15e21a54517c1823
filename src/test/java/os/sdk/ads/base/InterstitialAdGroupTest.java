/*
 * Tests InterstitialAdGroup, which takes a list of ad units and a flag, keeps an adapter for each
 * unit it can use, and shows ads by a numbered placement. Each test builds a group on the host
 * Activity and idles the main looper so adapter loads finish. It then calls showAt and checks the
 * Activity's interstitial callbacks and the AppsFlyer events, with their ad_id, entry and
 * ad_source values. unit builds an AdUnit from a platform name and an ad id, and adIds collects
 * the ad_id of every logged event with a given name.
 */
package os.sdk.ads.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static os.sdk.TestSupport.eventNames;
import static os.sdk.TestSupport.events;
import static os.sdk.TestSupport.maxAd;
import static os.sdk.TestSupport.networkBack;
import static os.sdk.TestSupport.networkOff;
import static os.sdk.TestSupport.setStatic;

import android.net.NetworkInfo;
import android.os.Looper;

import com.appsflyer.AppsFlyerLib;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import os.sdk.ads.AdHostActivity;
import os.sdk.ads.applovin.InterstitialAdManager;
import os.sdk.ads.max.AdConfig;
import os.sdk.ads.max.AdUnit;
import os.sdk.ads.max.InterstitialAdGroup;

/**
 * Interstitials by placement, through InterstitialAdGroup on the AppLovin stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class InterstitialAdGroupTest {
    private AdHostActivity activity;

    @Before
    public void setUp() throws Exception {
        activity = AdHostActivity.start();
    }

    @Test
    public void showAtShowsAndReportsTheAdThenLoadsTheNext() {
        InterstitialAdGroup group = new InterstitialAdGroup(activity, Arrays.asList(unit("AppLovin", "inter-1"),
                unit("Unity Ads", "unity-1"), unit("AppLovin", "")), false);
        assertEquals(1, group.adapters.size());
        assertEquals(Arrays.asList("inter-1", "unity-1"), adIds("game_ad_request"));
        idle();
        AppsFlyerLib.getInstance().getLoggedEvents().clear();

        // showAt returns true when an ad was shown; placement 2 gives the gameend place event
        // below.
        assertTrue(group.showAt(2));
        idle();

        assertEquals(Arrays.asList("interstitialStarted", "interstitialClosed"), activity.calls);
        // After the close, a new request and fill are logged, so the next ad is loaded without
        // another call.
        assertEquals(Arrays.asList("game_ad_show", "game_Interstitial_show", "game_ad_show_al",
                "game_interstitial_place_gameend", "game_ad_request", "game_ad_fill"), eventNames());
        ((InterstitialAdManager) group.adapters.get(0)).onAdClicked(maxAd("inter-1"));
        // The click carries the placement of the last show as its entry value, here "2".
        assertEquals("2", events("game_ad_click").get(0).values.get("entry"));
    }

    @Test
    public void placeEventFollowsThePlacement() {
        InterstitialAdGroup group = new InterstitialAdGroup(activity, Arrays.asList(unit("AppLovin", "inter-1")), false);
        idle();

        // Placements 0, 1 and 2 give place_start, place_resume and place_gameend, in that order.
        for (int placement = 0; placement < 3; placement++) {
            group.showAt(placement);
            idle();
        }

        List<String> places = new ArrayList<>();
        for (String name : eventNames()) {
            if (name.startsWith("game_interstitial_place")) {
                places.add(name);
            }
        }
        assertEquals(Arrays.asList("game_interstitial_place_start", "game_interstitial_place_resume",
                "game_interstitial_place_gameend"), places);
    }

    @Test
    public void showAskedBeforeAnyLoadIsMadeOnTheNextLoad() {
        // The true flag asks for a show before anything has loaded; nothing is shown until idling
        // completes the first load.
        new InterstitialAdGroup(activity, Arrays.asList(unit("AppLovin", "inter-1")), true);
        assertTrue(activity.calls.isEmpty());

        idle();

        assertEquals(Arrays.asList("interstitialStarted", "interstitialClosed"), activity.calls);
    }

    @Test
    public void firstReadyAdapterIsShown() {
        InterstitialAdGroup group = new InterstitialAdGroup(activity, Arrays.asList(unit("AppLovin", "inter-1"),
                unit("AppLovin", "inter-2")), false);
        idle();
        AppsFlyerLib.getInstance().getLoggedEvents().clear();

        // Two shows before idling. The expected ad ids show that the second goes to inter-2 rather
        // than to inter-1 again.
        group.showAt(2);
        group.showAt(2);
        idle();

        assertEquals(Arrays.asList("inter-1", "inter-2"), adIds("game_ad_show"));
    }

    @Test
    public void loadFailureWaitsForTheNetworkOrRetriesAfterThreeSeconds() throws Exception {
        List<AdUnit> units = Arrays.asList(unit("AppLovin", "inter-1"));
        setStatic(AdConfig.class, "splashUnits", units);
        NetworkInfo network = networkOff(activity);
        InterstitialAdGroup group = new InterstitialAdGroup(activity, units, false);
        idle();
        // With no network the first load fails, and the failure is logged as a fill event whose
        // ad_source is -103.
        assertEquals("-103", events("game_ad_fill").get(0).values.get("ad_source"));

        // Restoring the network lets the group load again, so showAt finds a ready ad.
        networkBack(activity, network);
        idle();
        assertTrue(group.showAt(2));
        idle();

        AppsFlyerLib.getInstance().getLoggedEvents().clear();
        ((InterstitialAdManager) group.adapters.get(0)).onAdLoadFailed("inter-1", 204);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertEquals(1, eventNames().size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("204", events("game_ad_request").get(0).values.get("ad_source"));
    }

    private static List<Object> adIds(String eventName) {
        List<Object> ids = new ArrayList<>();
        for (AppsFlyerLib.TrackedEvent event : events(eventName)) {
            ids.add(event.values.get("ad_id"));
        }
        return ids;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AdUnit unit(String platform, String adId) {
        AdUnit unit = new AdUnit();
        unit.setPlatform(platform);
        unit.setAdId(adId);
        return unit;
    }
}
