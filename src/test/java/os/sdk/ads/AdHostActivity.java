/*
 * Serves as the Activity the ad tests run against. It implements the four callback interfaces the
 * ad code reports through, and each callback appends a short tag to the public calls list so tests
 * can compare the exact order of what reached the game. start clears the ad managers' static
 * instances and show flags, builds the Activity through Robolectric and registers it with AdHost
 * as both host and listener. It also clears any web callback target and web view, starts analytics
 * on the Activity and empties the AppsFlyer event log, so each test begins with a fresh recorder
 * and no leftover events.
 */
package os.sdk.ads;

import static os.sdk.TestSupport.setStatic;

import android.app.Activity;

import com.appsflyer.AppsFlyerLib;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import os.sdk.ads.applovin.BannerAdManager;
import os.sdk.ads.applovin.RewardedAdManager;
import os.sdk.ads.max.MaxAdManager;
import os.sdk.analytics.AnalyticsManager;
import os.sdk.analytics.EventNames;
import os.sdk.lib.core.listener.AdEventCallback;
import os.sdk.lib.core.listener.AdListener;
import os.sdk.lib.core.listener.RewardListener;
import os.sdk.lib.core.listener.RewardVideoViewManager;
import os.sdk.lib.core.util.AdHost;

/**
 * A game's Activity as the ads ask of it, with its loading view; it records what reaches it.
 */
public class AdHostActivity extends Activity implements AdEventCallback, RewardVideoViewManager, RewardListener, AdListener {
    /**
     * Tags in arrival order. Tests compare the whole list, so each callback adds exactly one entry
     * and the wording of every tag is part of what tests assert; for example isReady(true) adds
     * "isReady true".
     */
    public final List<String> calls = new ArrayList<>();
    /**
     * Backs isLoadingShowing. It starts false and only showLoading and hideLoading change it.
     */
    private boolean loading;

    /**
     * Starts the Activity as a game does: handed to AdHost and analytics started, with the app
     * name that the hidden config would give. The ads' singletons start anew.
     */
    public static AdHostActivity start() throws Exception {
        // With the instance fields cleared, the next getInstance call on each manager builds a new
        // one bound to this Activity rather than one left by an earlier test.
        for (Class<?> singleton : new Class<?>[]{RewardedAdManager.class, BannerAdManager.class, MaxAdManager.class}) {
            setStatic(singleton, "instance", null);
        }
        // Reset so a show request left pending by a previous test cannot fire on this test's first
        // load.
        RewardedAdManager.showWhenLoaded = false;
        setStatic(MaxAdManager.class, "initialized", false);
        EventNames.setAppName("game");
        // setup() takes the Activity through create, start and resume before it is handed to
        // AdHost.
        AdHostActivity activity = Robolectric.buildActivity(AdHostActivity.class).setup().get();
        AdHost.setHost(activity);
        AdHost.setListener(activity);
        // With a null target and no web host, the managers see a native game; web tests set both
        // afterwards.
        AdHost.setCallbackTarget(null);
        AdHost.setWebHost(null);
        AnalyticsManager.getInstance().init(activity);
        // Analytics init logs its own start events, so clearing the log here leaves tests only the
        // events their own actions cause.
        AppsFlyerLib.getInstance().getLoggedEvents().clear();
        return activity;
    }

    @Override
    public void onInterstitialAdStarted() {
        calls.add("interstitialStarted");
    }

    @Override
    public void onInterstitialAdClosed() {
        calls.add("interstitialClosed");
    }

    @Override
    public void showLoading() {
        loading = true;
        calls.add("showLoading");
    }

    @Override
    public void hideLoading() {
        loading = false;
        calls.add("hideLoading");
    }

    @Override
    public boolean isLoadingShowing() {
        return loading;
    }

    @Override
    public void rewardVideoReward() {
        calls.add("reward");
    }

    @Override
    public void rewardVideoClose() {
        calls.add("close");
    }

    @Override
    public void isReady(boolean ready) {
        // The answer goes into the tag so tests can tell a false answer from a true one.
        calls.add("isReady " + ready);
    }

    @Override
    public void rewardVideoReady() {
        calls.add("rewardVideoReady");
    }
}
