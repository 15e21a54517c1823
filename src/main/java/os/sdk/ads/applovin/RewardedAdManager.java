/*
 * A singleton around the current MaxRewardedAd, linking the ad's callbacks to the host's loading
 * windows. showRewardedAd plays the ad if it is ready. Otherwise it sets showWhenLoaded and opens
 * a native loading window, plus a web one if there is a web host. The next onAdLoaded calls
 * retryShowIfLoading, which closes whichever window is open and tries again. checkRewardReady
 * answers on the main thread and keeps the callback while the ad is not ready. onUserRewarded only
 * records the reward; MaxAdManager is told of the reward and the close when the ad is hidden, and
 * then a new load starts.
 */
package os.sdk.ads.applovin;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;

import java.util.Date;
import java.util.HashMap;

import os.sdk.ads.max.AdConfig;
import os.sdk.ads.max.MaxAdManager;
import os.sdk.analytics.AnalyticsManager;
import os.sdk.analytics.EventNames;
import os.sdk.lib.core.listener.AdListener;
import os.sdk.lib.core.listener.RewardVideoViewManager;
import os.sdk.lib.core.util.AdHost;
import os.sdk.lib.core.util.Logger2;
import os.sdk.lib.core.util.MainThreadRunner;
import os.sdk.lib.core.util.NetworkUtils;
import os.sdk.lib.core.web.AdEventReporter;

public class RewardedAdManager implements MaxRewardedAdListener {
    private static final String LOG_TAG = "AlMaxRewardedAdMgr";
    private static RewardedAdManager instance;
    /**
     * Public and static. It is set when a show is asked for before the ad is ready, and onAdLoaded
     * clears it before retrying.
     */
    public static boolean showWhenLoaded = false;
    /**
     * Must be an Activity, because loadAd casts it. Receivers are also registered and unregistered
     * on it.
     */
    private final Context context;
    private MaxRewardedAd rewardedAd;
    private String adUnitId;

    /**
     * The entry tag from the last showRewardedAd call. It is copied into the reward, display and
     * click extras, and retryShowIfLoading uses it again.
     */
    private int entryPoint;
    private int errorCode = 0;
    private String lastAdUnitId = "";
    private RewardedNetworkReceiver networkReceiver;

    /**
     * rewardCallback and callbackWaiting form a pair. The callback is kept only while
     * checkRewardReady found the ad not ready, and onAdLoaded calls rewardVideoReady once and then
     * clears both.
     */
    private static AdListener rewardCallback;
    private static boolean callbackWaiting = false;
    /**
     * Set by onUserRewarded and read and reset in onAdHidden, so each playback reports at most one
     * reward.
     */
    private boolean rewardGranted = false;

    private RewardedAdManager(Context context) {
        this.context = context;
    }

    /**
     * The context is used only on the first call. Later calls return the existing instance with
     * its first context, whatever is passed.
     */
    public static RewardedAdManager getInstance(Context context) {
        if (instance == null) {
            synchronized (RewardedAdManager.class) {
                instance = new RewardedAdManager(context);
            }
        }
        return instance;
    }

    public static void setRewardCallback(AdListener callback) {
        rewardCallback = callback;
    }

    /**
     * rewardedAd stays null until this runs, so showRewardedAd and checkRewardReady need a loadAd
     * call first. The listener is set before loading so the result reaches this object.
     */
    public void loadAd(String adUnitId) {
        this.adUnitId = adUnitId;
        rewardedAd = MaxRewardedAd.getInstance(adUnitId, (Activity) context);
        rewardedAd.setListener(this);
        rewardedAd.loadAd();
    }

    public void showRewardedAd(int entryPoint) {
        this.entryPoint = entryPoint;
        if (rewardedAd.isReady()) {
            Logger2.info(LOG_TAG, "showRewardedAd: isReady");
            MaxAdManager.skipNextResume = true;
            // Records when the ad started showing. skipNextResume is set before showAd, the same
            // as for interstitials.
            MaxAdManager.rewardTime = new Date();
            rewardedAd.showAd();
        } else {
            Logger2.info(LOG_TAG, "showRewardedAd: isNotReady");
            showWhenLoaded = true;
            // On this path the text "isNotReady" is sent where a network name would otherwise go.
            AnalyticsManager.getInstance().reportAdFill("0", "2", "isNotReady", adUnitId);
            ((RewardVideoViewManager) AdHost.getHost()).showLoading();
            if (AdHost.getWebHost() != null) {
                AdEventReporter.getInstance(context).invoke("showLoadingRewardVideoWindow");
            }
        }
    }


    @Override
    public void onRewardedVideoStarted(MaxAd maxAd) {
        Logger2.verbose(LOG_TAG, "onRewardedVideoStarted:getAdUnitId:" + maxAd.getAdUnitId() + "--getNetworkName:" + maxAd.getNetworkName());
    }

    @Override
    public void onRewardedVideoCompleted(MaxAd maxAd) {
        Logger2.verbose(LOG_TAG, "onRewardedVideoCompleted: getAdUnitId:" + maxAd.getAdUnitId() + "--getNetworkName:" + maxAd.getNetworkName());
    }

    @Override
    public void onUserRewarded(MaxAd maxAd, MaxReward reward) {
        Logger2.verbose(LOG_TAG, "onUserRewarded: getAdUnitId:" + maxAd.getAdUnitId() + "--getNetworkName:" + maxAd.getNetworkName());
        rewardGranted = true;
        HashMap<String, String> extras = new HashMap<>();
        extras.put("entry", String.valueOf(entryPoint));
        AnalyticsManager.getInstance().trackEvent2(EventNames.videoRewardEvent(), extras);
    }


    @Override
    public void onAdLoaded(MaxAd maxAd) {
        Logger2.verbose(LOG_TAG, "AdREADY-->onAdLoaded: getAdUnitId:" + maxAd.getAdUnitId() + "--getNetworkName:" + maxAd.getNetworkName());
        // The readiness callback runs before any pending show, and both fields are cleared so it
        // fires at most once.
        if (rewardCallback != null && callbackWaiting) {
            rewardCallback.rewardVideoReady();
            callbackWaiting = false;
            rewardCallback = null;
        }
        if (showWhenLoaded) {
            Logger2.verbose(LOG_TAG, "Loading loadToShow");
            showWhenLoaded = false;
            // Example: a tap while the ad is not ready sets showWhenLoaded and opens the loading
            // window. When the load finishes, the flag is cleared and retryShowIfLoading closes
            // the window and calls showRewardedAd, which now finds the ad ready. If the window was
            // already closed, nothing is shown.
            retryShowIfLoading();
        }
        AnalyticsManager.getInstance().reportAdFill("1", "2", maxAd.getNetworkName(), maxAd.getAdUnitId());
    }

    @Override
    public void onAdLoadFailed(String unitId, int errorCode) {
        Logger2.verbose(LOG_TAG, "onAdLoadFailed: adUnitId:" + unitId + "--->errorCode:" + errorCode);
        this.errorCode = errorCode;
        this.lastAdUnitId = unitId;
        AnalyticsManager.getInstance().reportAdFill("0", "2", String.valueOf(this.errorCode), this.lastAdUnitId);
        // -103: no network connection
        if (errorCode == -103) {
            registerNetworkReceiver();
        } else {
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    rewardedAd.loadAd();
                    AnalyticsManager.getInstance().reportAdRequest("2", String.valueOf(RewardedAdManager.this.errorCode), lastAdUnitId);
                }
            }, 3000);
        }
    }

    @Override
    public void onAdDisplayed(MaxAd maxAd) {
        Logger2.verbose(LOG_TAG, "onAdDisplayed: getAdUnitId:" + maxAd.getAdUnitId() + "--getNetworkName:" + maxAd.getNetworkName());
        // show
        HashMap<String, String> extras = new HashMap<>();
        extras.put("entry", String.valueOf(entryPoint));
        extras.put("_Ad_TYPE", "2");
        extras.put("ad_source", maxAd.getNetworkName());
        extras.put("ad_id", maxAd.getAdUnitId());
        AnalyticsManager.getInstance().trackEvent2(EventNames.adShowEvent(), extras);
        AnalyticsManager.getInstance().trackEvent2(EventNames.videoShowEvent(), extras);
        AnalyticsManager.getInstance().reportNetworkShow(maxAd.getNetworkName(), extras);
    }

    @Override
    public void onAdHidden(MaxAd maxAd) {
        Logger2.verbose(LOG_TAG, "onAdHidden: getAdUnitId:" + maxAd.getAdUnitId() + "--getNetworkName:" + maxAd.getNetworkName());
        // 回调 reward
        if (rewardGranted) {
            MaxAdManager.onRewardVideoReward();
        }
        rewardGranted = false;
        // 回调 close
        MaxAdManager.onRewardVideoClose();
        AnalyticsManager.getInstance().reportAdRequest("2", AdConfig.AdPlatform.APPLOVIN.getLabel(), maxAd.getAdUnitId());
        // Reloads right away so a later showRewardedAd can usually play at once.
        rewardedAd.loadAd();
    }

    @Override
    public void onAdClicked(MaxAd maxAd) {
        Logger2.verbose(LOG_TAG, "onAdClicked: getAdUnitId:" + maxAd.getAdUnitId() + "--getNetworkName:" + maxAd.getNetworkName());
        // click
        HashMap<String, String> extras = new HashMap<>();
        extras.put("entry", String.valueOf(entryPoint));
        extras.put("_Ad_TYPE", "2");
        extras.put("ad_source", maxAd.getNetworkName());
        extras.put("ad_id", maxAd.getAdUnitId());
        AnalyticsManager.getInstance().trackEvent2(EventNames.adClickEvent(), extras);
    }

    @Override
    public void onAdDisplayFailed(MaxAd maxAd, int errorCode) {
        Logger2.verbose(LOG_TAG, "onAdDisplayFailed:errorCode:" + errorCode + "--getAdUnitId:" + maxAd.getAdUnitId() + "--getNetworkName:" + maxAd.getNetworkName());
        AnalyticsManager.getInstance().reportAdFill("0", "2", String.valueOf(errorCode), maxAd.getAdUnitId());
        // A display failure without network waits for the receiver. Any other display error
        // reloads at once.
        if (errorCode == -103) {
            this.errorCode = errorCode;
            lastAdUnitId = maxAd.getAdUnitId();
            registerNetworkReceiver();
        } else {
            rewardedAd.loadAd();
            AnalyticsManager.getInstance().reportAdRequest("2", AdConfig.AdPlatform.APPLOVIN.getLabel(), maxAd.getAdUnitId());
        }
    }

    /**
     * The native loading window is checked first. The web window is checked through the reporter's
     * "isShowing" query and is handled only when a web host exists. If neither window is open,
     * nothing happens.
     */
    public void retryShowIfLoading() {
        if (((RewardVideoViewManager) AdHost.getHost()).isLoadingShowing()) {
            Logger2.verbose(LOG_TAG, "LoadingRewardVideoView Loading isShowing");
            ((RewardVideoViewManager) AdHost.getHost()).hideLoading();
            showRewardedAd(this.entryPoint);
        } else if (AdEventReporter.getInstance(context).queryBoolean("isShowing")) {
            Logger2.verbose(LOG_TAG, "WebLoadingRewardVideoView Loading isShowing");
            if (AdHost.getWebHost() != null) {
                AdEventReporter.getInstance(context).invoke("hideLoadingRewardVideoWindow");
                showRewardedAd(this.entryPoint);
            }
        }
    }

    /**
     * Unlike the interstitial receiver, this one does not unregister itself. It stays registered
     * until unregisterNetworkReceiver, so every connected broadcast until then starts a load.
     */
    public void registerNetworkReceiver() {
        if (networkReceiver == null) {
            networkReceiver = new RewardedNetworkReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            context.registerReceiver(networkReceiver, filter);
        }
    }

    /**
     * The parameter is ignored. networkReceiver is cleared afterwards, so a second call does
     * nothing and the next failure for lack of network registers it again.
     */
    public void unregisterNetworkReceiver(Context context) {
        if (networkReceiver != null) {
            this.context.unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }
    }

    /**
     * Runs on the main thread. The callback is stored first and the waiting flag is cleared, so a
     * null callback clears any earlier one. The ready state is reported at once. If the ad is
     * ready the callback is dropped; if not, callbackWaiting lets the next onAdLoaded call
     * rewardVideoReady.
     */
    public void checkRewardReady(final AdListener callback) {
        MainThreadRunner.post(new Runnable() {

            @Override
            public void run() {
                setRewardCallback(callback);

                callbackWaiting = false;
                if (callback == null) {
                    Logger2.info("AdMgr", "reward Video IsReady Callback is null  ... ");
                    return;
                }
                // rewardCallback has just been set to the non-null callback, so this locks on that
                // callback object.
                synchronized (rewardCallback) {
                    boolean isReady = rewardedAd.isReady();

                    callback.isReady(isReady);

                    if (isReady) {
                        rewardCallback = null;
                        return;
                    }
                    callbackWaiting = true;
                }
            }
        });
    }

    public class RewardedNetworkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (NetworkUtils.isConnected(context)) {
                // Each connected broadcast reloads and reports lastAdUnitId, the unit from the
                // latest recorded failure.
                rewardedAd.loadAd();
                AnalyticsManager.getInstance().reportAdRequest("2", AdConfig.AdPlatform.APPLOVIN.getLabel(), lastAdUnitId);
                Logger2.debug("NetWorkBroadcastReceiver", "Network is Connected");
            } else {
                Logger2.debug("NetWorkBroadcastReceiver", "Network is not Connected");
            }
        }
    }
}
