/*
 * Keeps one banner for the whole process: loadBanner inflates a banner layout into the activity's
 * content view, moves its container by a vertical bias, and adds a hidden MaxAdView that starts
 * loading at once. showBanner and hideBanner only switch that view's visibility and the
 * autoRefresh flag, and the visible flag makes a repeated show or hide do nothing. As the ad
 * listener, the manager stops auto-refresh after each load unless the last showBanner asked for
 * it, and sends loads, displays and clicks to analytics. loadBanner must run before showBanner,
 * because adView stays null until then.
 */
package os.sdk.ads.applovin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.transition.TransitionManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.ads.MaxAdView;

import java.util.HashMap;

import os.sdk.lib.core.R;
import os.sdk.ads.max.MaxAdManager;
import os.sdk.analytics.AnalyticsManager;
import os.sdk.analytics.EventNames;
import os.sdk.lib.core.util.Logger2;

public class BannerAdManager implements MaxAdViewAdListener {
    private static final String LOG_TAG = "AlManxBannerAdMgr";
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile BannerAdManager instance;
    /**
     * Set by showBanner and cleared by hideBanner. onAdLoaded reads it after every load to decide
     * whether refreshing should stop.
     */
    private boolean autoRefresh;
    private boolean visible;
    private MaxAdView adView;
    /**
     * Static and replaced on each addBannerView call, so only the container from the latest
     * loadBanner is kept.
     */
    private static FrameLayout bannerContainer;

    private BannerAdManager() {
        autoRefresh = false;
        visible = false;
    }

    /**
     * The context argument is not used. The second null check inside the lock stops two racing
     * threads from each creating an instance.
     */
    public static BannerAdManager getInstance(Context ignoredContext) {
        if (instance == null) {
            synchronized (BannerAdManager.class) {
                if (instance == null) {
                    instance = new BannerAdManager();
                }
            }
        }
        return instance;
    }

    /**
     * Because a root is passed, inflate attaches the layout to the content view and returns that
     * root, so the lookups below search the whole content view.
     */
    private void addBannerView(Activity activity, MaxAdManager.BannerPosition position) {
        ViewGroup rootView = activity.findViewById(android.R.id.content);
        View inflate = LayoutInflater.from(activity).inflate(R.layout.banner_layout, rootView);
        bannerContainer = inflate.findViewById(R.id.adContainer);
        //改变位置
        ConstraintSet constraintSet = new ConstraintSet();
        Context applicationContext = activity.getApplicationContext();
        // Cloning from the layout resource, not the live view, means each call starts from the XML
        // constraints before the bias is changed.
        constraintSet.clone(applicationContext, R.layout.banner_layout);
        ConstraintLayout constraintLayout = inflate.findViewById(R.id.constraintLayout);
        // In ConstraintLayout a bias of 0 pins the container to the top and 1 pins it to the
        // bottom.
        constraintSet.setVerticalBias(R.id.adContainer, position.getOffset());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Starting the delayed transition before applyTo animates the move. The version check
            // skips it on API levels that lack android.transition.
            TransitionManager.beginDelayedTransition(constraintLayout);
        }
        constraintSet.applyTo(constraintLayout);
    }

    /**
     * Runs addBannerView first, because bannerContainer must exist before adView is added to it.
     */
    @SuppressLint("ResourceAsColor")
    public void loadBanner(Activity activity, MaxAdManager.BannerPosition position, String bannerId) {
        addBannerView(activity, position);
        adView = new MaxAdView(bannerId, activity);
        adView.setListener(this);
        Context applicationContext = activity.getApplicationContext();
        float density = applicationContext.getResources().getDisplayMetrics().density;
        Logger2.info(LOG_TAG, "density : " + density);
        Logger2.info(LOG_TAG, " width=" + (float) applicationContext.getResources().getDisplayMetrics().widthPixels + "   height=" + (float) applicationContext.getResources().getDisplayMetrics().heightPixels);
        Resources resources = applicationContext.getResources();
        Logger2.info(LOG_TAG, "banner_height dp: " + 50);
        // This 50 is used as a pixel height and applies only when resources is null. Otherwise the
        // dimension resource, already converted to pixels, replaces it.
        int bannerHeight = 50;
        if (resources != null) {
            bannerHeight = resources.getDimensionPixelSize(R.dimen.banner_height);
            Logger2.debug(LOG_TAG, "获取到dimension px " + bannerHeight);
        }
        // An exact float comparison: only a density of exactly 3.375 forces 150 px, whatever the
        // resource says.
        if (density == 3.375) {
            bannerHeight = 150;
        }
        Logger2.info(LOG_TAG, "banner_height px " + bannerHeight);

        FrameLayout.LayoutParams parentParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, bannerHeight);
        adView.setLayoutParams(parentParams);
        // Stays hidden until showBanner. Loading and refreshing start now, so an ad can be ready
        // before the banner is first shown.
        adView.setVisibility(View.GONE);
        bannerContainer.addView(adView);
        adView.loadAd();
        adView.startAutoRefresh();
        Logger2.debug(LOG_TAG, "inited banner");
    }

    /**
     * Does nothing while visible or before loadBanner. The flag passed in is kept for onAdLoaded,
     * which uses it to decide whether to keep refreshing.
     */
    public void showBanner(boolean autoRefresh) {
        if (visible) {
            Logger2.debug(LOG_TAG, " show failed");
            return;
        }
        Logger2.debug(LOG_TAG, " adview" + adView);
        if (adView != null) {
            this.autoRefresh = autoRefresh;
            visible = true;
            adView.setVisibility(View.VISIBLE);
            // Restarted here because onAdLoaded may have stopped refreshing while autoRefresh was
            // false.
            adView.startAutoRefresh();
        }
    }

    /**
     * Does not stop refreshing itself. Clearing autoRefresh makes the next onAdLoaded stop it.
     */
    public void hideBanner() {
        Log.d(LOG_TAG, "hideBannerAd: ");
        if (!visible) {
            return;
        }
        if (adView != null) {
            visible = false;
            adView.setVisibility(View.GONE);
            autoRefresh = false;
        }
    }

    @Override
    public void onAdExpanded(MaxAd ad) {
        Logger2.debug(LOG_TAG, "onAdExpanded : " + describeAd(ad));
    }

    @Override
    public void onAdCollapsed(MaxAd ad) {
        Logger2.debug(LOG_TAG, "onAdCollapsed : " + describeAd(ad));
    }

    @Override
    public void onAdLoaded(MaxAd maxAd) {
        Logger2.debug(LOG_TAG, "onAdLoaded : " + describeAd(maxAd));
        // With autoRefresh false, each loaded ad stops refreshing. Example: after hideBanner, one
        // more ad loads and then refreshing stops.
        if (!autoRefresh) {
            adView.stopAutoRefresh();
        }
        AnalyticsManager.getInstance().reportBannerLoad("1", "3", maxAd.getNetworkName(), maxAd.getAdUnitId());
    }

    @Override
    public void onAdLoadFailed(String adUnitId, int errorCode) {
        Logger2.debug(LOG_TAG, "onAdLoadFailed : " + errorCode);
    }

    @Override
    public void onAdDisplayed(MaxAd maxAd) {
        Logger2.debug(LOG_TAG, "onAdDisplayed :" + describeAd(maxAd));
        // show
        HashMap<String, String> extras = new HashMap<>();
        extras.put("_Ad_TYPE", "3");
        extras.put("ad_source", maxAd.getNetworkName());
        extras.put("ad_id", maxAd.getAdUnitId());
        AnalyticsManager.getInstance().trackEvent2(EventNames.adBannerShowEvent(), extras);
        AnalyticsManager.getInstance().trackEvent2(EventNames.adBannerShowEventFor(maxAd.getNetworkName()), extras);
    }

    @Override
    public void onAdHidden(MaxAd ad) {
        Logger2.debug(LOG_TAG, "onAdHidden : ");
    }

    @Override
    public void onAdClicked(MaxAd maxAd) {
        Logger2.debug(LOG_TAG, "onAdClicked : " + describeAd(maxAd));
        // click
        HashMap<String, String> extras = new HashMap<>();
        extras.put("_Ad_TYPE", "3");
        extras.put("ad_source", maxAd.getNetworkName());
        extras.put("ad_id", maxAd.getAdUnitId());
        AnalyticsManager.getInstance().trackEvent2(EventNames.adBannerClickEvent(), extras);
        AnalyticsManager.getInstance().trackEvent2(EventNames.adBannerClickEventFor(maxAd.getNetworkName()), extras);
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, int errorCode) {
        Logger2.debug(LOG_TAG, "onAdDisplayFailed : " + describeAd(ad));
    }

    /**
     * Used only to build log text. It reads three fields of the ad and has no side effects.
     */
    private String describeAd(MaxAd ad) {
        return " AdUnitId: " + ad.getAdUnitId() + ", NetworkName: " + ad.getNetworkName() + ", Format " + ad.getFormat();
    }
}
