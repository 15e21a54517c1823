/*
 * Wraps one MaxInterstitialAd for the unit given to the constructor, which starts the first load
 * at once. Load results go to the owning AdManager and to analytics. A failed load is tried again
 * after three seconds, or, for error -103, once a connectivity broadcast reports a connection.
 * showAdAt sets flags on MaxAdManager and stores the slot index used in later display and click
 * reports. Display and close are passed to the host as AdEventCallback, and each close starts a
 * fresh load so the unit is ready again.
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
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.ads.MaxInterstitialAd;

import os.sdk.ads.max.AdConfig;
import os.sdk.ads.max.MaxAdManager;
import os.sdk.ads.base.AdAdapter;
import os.sdk.ads.base.AdManager;
import os.sdk.analytics.AnalyticsManager;
import os.sdk.lib.core.listener.AdEventCallback;
import os.sdk.lib.core.util.AdHost;
import os.sdk.lib.core.util.Logger2;
import os.sdk.lib.core.util.NetworkUtils;

public class InterstitialAdManager extends AdAdapter implements MaxAdListener {
    private static final String LOG_TAG = "AlMaxInterstitialAdMgr";

    private MaxInterstitialAd interstitialAd;
    /**
     * This field is separate from the constructor's adIndex, which goes only to super. It stays 0
     * until showAdAt sets it, so reports sent before the first show carry 0.
     */
    private int adIndex;
    private InterstitialNetworkReceiver networkReceiver;
    /**
     * errorCode and lastAdUnitId hold the latest failure. The delayed retry report and the network
     * receiver's report both read them.
     */
    private int errorCode = 0;
    private String lastAdUnitId = "";

    public InterstitialAdManager(Activity activity, AdManager adManager, String adUnitId, int adIndex) {
        super(activity, adManager, adUnitId, adIndex);
        super.platform = AdConfig.AdPlatform.APPLOVIN;
        Logger2.info(LOG_TAG, "IsInstanced :unitId--->" + adUnitId + " ");
        interstitialAd = new MaxInterstitialAd(adUnitId, activity);
        // The listener is set before loadAd so the first load result reaches this object.
        interstitialAd.setListener(this);
        interstitialAd.loadAd();
    }

    @Override
    public boolean isReady() {
        Logger2.info(LOG_TAG, " show " + this.unitId);
        return interstitialAd.isReady();
    }

    @Override
    public void showAd() {
    }

    /**
     * Sets currentAdType and skipNextResume before showAd so the flags are already set when the ad
     * takes over. The index is stored for the display and click reports.
     */
    @Override
    public void showAdAt(int adIndex) {
        Logger2.debug(LOG_TAG, "showAds index ---Interstital_Show_ID---> " + this.unitId);
        MaxAdManager.currentAdType = MaxAdManager.AdType.Intertitial;
        MaxAdManager.skipNextResume = true;
        interstitialAd.showAd(this.unitId);
        this.adIndex = adIndex;
        Logger2.debug(LOG_TAG, "showAds index -----> " + adIndex);
    }

    /**
     * Sets the same MaxAdManager flags as showAdAt but does not show anything.
     */
    @Override
    public void displayAd() {
        Logger2.debug(LOG_TAG, "showAds---Interstital_Show_ID---> " + this.unitId);
        MaxAdManager.currentAdType = MaxAdManager.AdType.Intertitial;
        MaxAdManager.skipNextResume = true;
    }

    @Override
    public void onAdLoaded(MaxAd maxAd) {
        Logger2.verbose(LOG_TAG, "AdREADY-->onAdLoaded:getAdUnitId:" + maxAd.getAdUnitId() + "--getNetworkName:" + maxAd.getNetworkName());
        // Passes this.adIndex, which is the index from the last showAdAt call, not necessarily the
        // index of this load.
        this.manager.onAdLoaded(maxAd.getNetworkName(), maxAd.getAdUnitId(), this.adIndex);
        AnalyticsManager.getInstance().reportAdFill("1", "2", maxAd.getNetworkName(), maxAd.getAdUnitId());
    }

    @Override
    public void onAdLoadFailed(String adUnitId, int errorCode) {
        Logger2.verbose(LOG_TAG, "onAdLoadFailed: adUnitId:" + adUnitId + "--errorCode:" + errorCode);
        this.errorCode = errorCode;
        this.lastAdUnitId = adUnitId;
        AnalyticsManager.getInstance().reportAdFill("0", "2", String.valueOf(this.errorCode), adUnitId);
        // A failure of the first splash unit is retried only while
        // MaxAdManager.stopStartupInterstitial is false. Failures of every other unit are always
        // retried.
        if (adUnitId.equals(AdConfig.getSplashUnits().get(0).getAdId())) {
            if (MaxAdManager.stopStartupInterstitial) {
                Logger2.debug(LOG_TAG, "sStopStartupInterstitial stopLoad");
            } else {
                retryLoad(errorCode, adUnitId);
            }
        } else {
            retryLoad(errorCode, adUnitId);
        }
    }

    /**
     * new Handler() binds to the calling thread's Looper, so this must run on a thread that has
     * one. For any error except -103, the load runs again after 3000 ms. Each further failure
     * schedules another attempt, so retries repeat every three seconds until a load succeeds.
     */
    private void retryLoad(int errorCode, String adUnitId) {
        Logger2.debug(LOG_TAG, adUnitId + ":try again loadAd");
        // -103: no network connection
        if (errorCode == -103) {
            registerNetworkReceiver();
        } else {
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    interstitialAd.loadAd();
                    // Reads the errorCode field when the retry runs, so a failure recorded in the
                    // meantime replaces the one that scheduled this retry.
                    AnalyticsManager.getInstance().reportAdRequest("1", String.valueOf(InterstitialAdManager.this.errorCode), adUnitId);
                }
            }, 3000);
        }
    }

    @Override
    public void onAdDisplayFailed(MaxAd maxAd, int errorCode) {
        Logger2.verbose(LOG_TAG, "onAdDisplayFailed: errorCode:" + errorCode + "--getAdUnitId:" + maxAd.getAdUnitId() + "--getNetworkName:" + maxAd.getNetworkName());
        AnalyticsManager.getInstance().reportAdFill("0", "2", String.valueOf(errorCode), maxAd.getAdUnitId());
        // With no network the reload waits for the receiver. Any other display error reloads at
        // once, without the three-second delay used for failed loads.
        if (errorCode == -103) {
            this.errorCode = errorCode;
            lastAdUnitId = maxAd.getAdUnitId();
            registerNetworkReceiver();
        } else {
            interstitialAd.loadAd();
            AnalyticsManager.getInstance().reportAdRequest("1", maxAd.getNetworkName(), maxAd.getAdUnitId());
        }
    }

    @Override
    public void onAdDisplayed(MaxAd maxAd) {
        Logger2.verbose(LOG_TAG, "onAdDisplayed: getAdUnitId:" + maxAd.getAdUnitId() + "--getNetworkName:" + maxAd.getNetworkName());
        ((AdEventCallback) AdHost.getHost()).onInterstitialAdStarted();
        this.manager.reportDisplayed(maxAd.getNetworkName(), maxAd.getAdUnitId(), this.adIndex);
    }

    @Override
    public void onAdClicked(MaxAd maxAd) {
        Logger2.verbose(LOG_TAG, "onAdClicked: getAdUnitId:" + maxAd.getAdUnitId() + "--getNetworkName:" + maxAd.getNetworkName());
        this.manager.reportClick(maxAd.getNetworkName(), maxAd.getAdUnitId(), this.adIndex);
    }

    @Override
    public void onAdHidden(MaxAd maxAd) {
        Logger2.verbose(LOG_TAG, "onAdHidden: getAdUnitId:" + maxAd.getAdUnitId() + "--getNetworkName:" + maxAd.getNetworkName());
        ((AdEventCallback) AdHost.getHost()).onInterstitialAdClosed();
        // Reloads as soon as the ad closes, so the next showAdAt usually finds a ready ad.
        this.interstitialAd.loadAd();
        AnalyticsManager.getInstance().reportAdRequest("1", AdConfig.AdPlatform.APPLOVIN.getLabel(), maxAd.getAdUnitId());
    }

    /**
     * Registers the receiver only once per manager. The first connected broadcast triggers another
     * load and unregisters it, so the next failure for lack of network registers it again.
     */
    public void registerNetworkReceiver() {
        if (networkReceiver == null) {
            networkReceiver = new InterstitialNetworkReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            // Registered on the activity. It stays registered until a connected broadcast arrives.
            activity.registerReceiver(networkReceiver, filter);
        }
    }

    /**
     * CONNECTIVITY_ACTION is a sticky broadcast, so onReceive can run as soon as the receiver is
     * registered. If the device is already online, the reload starts at once.
     */
    public class InterstitialNetworkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (NetworkUtils.isConnected(context)) {
                interstitialAd.loadAd();
                // Unregistering and clearing the field after one reload means each outage triggers
                // only one load from here.
                activity.unregisterReceiver(this);
                networkReceiver = null;
                AnalyticsManager.getInstance().reportAdRequest("1", AdConfig.AdPlatform.APPLOVIN.getLabel(), lastAdUnitId);
                Logger2.debug("NetWorkBroadcastReceiver", "Network is Connected");
            } else {
                Logger2.debug("NetWorkBroadcastReceiver", "Network is not Connected");
            }
        }
    }

}
