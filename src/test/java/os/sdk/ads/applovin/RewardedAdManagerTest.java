/*
 * Drives rewarded video through RewardedAdManager and through MaxAdManager's listener and reload
 * calls. It checks what reaches the host Activity's calls list, which scripts reach a web page and
 * which analytics events are logged. webGame turns a test into a web game by setting a callback
 * target and installing a WebView whose evaluateJavascript only records the scripts. Network loss
 * and return come from the networkOff and networkBack helpers, and idle runs the queued
 * main-looper work between steps, because loads and shows complete on that looper.
 */
package os.sdk.ads.applovin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static os.sdk.TestSupport.eventNames;
import static os.sdk.TestSupport.maxAd;
import static os.sdk.TestSupport.networkBack;
import static os.sdk.TestSupport.networkOff;

import android.net.NetworkInfo;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import os.sdk.ads.AdHostActivity;
import os.sdk.ads.max.MaxAdManager;
import os.sdk.lib.core.util.AdHost;
import os.sdk.lib.core.web.AdEventReporter;

/**
 * Rewarded video through RewardedAdManager and MaxAdManager.setAdListener, on the AppLovin
 * stand-in, for a native and a web game.
 */
@RunWith(RobolectricTestRunner.class)
public class RewardedAdManagerTest {
    /**
     * Each script handed to the page's evaluateJavascript, in order.
     */
    private final List<String> scripts = new ArrayList<>();
    private AdHostActivity activity;
    private RewardedAdManager manager;

    @Before
    public void setUp() throws Exception {
        activity = AdHostActivity.start();
        manager = RewardedAdManager.getInstance(activity);
    }

    @Test
    public void rewardReachesTheGameAndThePageOnlyWhenTheAdClosesAfterIt() {
        webGame();
        manager.loadAd("reward-1");
        idle();

        manager.showRewardedAd(3);
        idle();
        // The ad is hidden by hand after the show, and the expected calls show the reward reaching
        // the game only together with this close.
        manager.onAdHidden(maxAd("reward-1"));

        // One reward and two closes reach the Activity, mirrored one for one on the page as calls
        // to the onAdEvent target.
        assertEquals(Arrays.asList("reward", "close", "close"), activity.calls);
        assertEquals(Arrays.asList("onAdEvent('rewardVideoReward')", "onAdEvent('rewardVideoClose')",
                "onAdEvent('rewardVideoClose')"), scripts);
        // Only the first five events are compared: the fill of the load, the three show events and
        // then the reward.
        assertEquals(Arrays.asList("game_ad_fill", "game_ad_show", "game_video_show", "game_ad_show_al",
                "game_video_reward"), eventNames().subList(0, 5));
    }

    @Test
    public void showBeforeReadyOpensTheLoadingViewAndShowsOnTheNextLoad() {
        webGame();
        manager.loadAd("reward-2");

        // Show is asked before idling, so the ad has not loaded yet: the loading view opens on
        // both the Activity and the page, and the show is held.
        manager.showRewardedAd(1);
        assertEquals(Arrays.asList("showLoading"), activity.calls);
        assertEquals(Arrays.asList("showLoadingRewardVideoWindow()"), scripts);
        // Idling completes the load, which hides the loading view and then shows the held ad,
        // ending in reward and close.
        idle();

        assertEquals(Arrays.asList("showLoading", "hideLoading", "reward", "close"), activity.calls);
    }

    @Test
    public void readinessIsAnsweredNowOrOnTheNextLoad() {
        // The NetworkInfo returned here is kept so networkBack can restore it.
        NetworkInfo network = networkOff(activity);
        manager.loadAd("reward-3");
        idle();

        // While the network is off the load has not completed, so setting the listener answers
        // isReady false.
        MaxAdManager.getInstance(activity).setAdListener(activity);
        idle();
        // The expected calls show that reconnecting reloads the ad, and that load reports
        // rewardVideoReady to the listener set above.
        networkBack(activity, network);
        idle();
        // Set again once the ad is loaded, the listener is answered isReady true.
        MaxAdManager.getInstance(activity).setAdListener(activity);
        idle();

        assertEquals(Arrays.asList("isReady false", "rewardVideoReady", "isReady true"), activity.calls);
    }

    @Test
    public void afterTheReceiverIsUnregisteredTwiceTheNextLossOfNetworkStillReloadsOnReconnect() {
        NetworkInfo network = networkOff(activity);
        manager.loadAd("reward-5");
        idle();
        // Two reloads in a row before the next load without network; the test expects that load
        // still to complete when the network returns, ending in isReady true.
        MaxAdManager.getInstance(activity).reloadInterstitials();
        MaxAdManager.getInstance(activity).reloadInterstitials();

        manager.loadAd("reward-5");
        idle();
        networkBack(activity, network);
        idle();
        MaxAdManager.getInstance(activity).setAdListener(activity);
        idle();

        assertEquals(Arrays.asList("isReady true"), activity.calls);
    }

    @Test
    public void thePageReportsItsLoadingWindowThroughTheInterfaceAddedWithItsWebView() {
        WebView page = webGame();
        ((AdEventReporter) shadowOf(page).getJavascriptInterface(AdEventReporter.INTERFACE_NAME)).report("isShowing", true);
        manager.loadAd("reward-4");
        idle();

        // With the page's loading window marked as showing, the retry first sends the page its
        // hide script, then shows the loaded ad.
        manager.retryShowIfLoading();
        idle();

        assertEquals("hideLoadingRewardVideoWindow()", scripts.get(0));
        assertEquals(Arrays.asList("reward", "close"), activity.calls);
    }

    private WebView webGame() {
        // With a callback target, page events go out as calls to this function name, as the
        // expected scripts show.
        AdHost.setCallbackTarget("onAdEvent");
        // Overriding evaluateJavascript records each script instead of running it.
        WebView page = new WebView(activity) {
            @Override
            public void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
                scripts.add(script);
            }
        };
        AdHost.setWebHost(page);
        return page;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
