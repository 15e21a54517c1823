/*
 * Coordinates the interstitial, banner and rewarded placements. `init` loads the config lists
 * through AdConfig, starts the AppLovin SDK with MAX mediation, preloads the rewarded units and
 * builds three interstitial groups. Each group's list position is its placement code. Show
 * requests are filtered by `stopAdType` and by static cooldown timestamps before work is posted to
 * the main thread. Codes 1, 4 and 5 block interstitials; 2, 5 and 6 block rewarded video; 3, 4 and
 * 6 block banners. AdConfig.loadConfig must have run before `init`.
 */
package os.sdk.ads.max;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import os.sdk.analytics.AnalyticsManager;
import os.sdk.analytics.EventNames;
import os.sdk.lib.core.listener.AdListener;
import os.sdk.lib.core.listener.RewardListener;
import os.sdk.ads.applovin.BannerAdManager;
import os.sdk.ads.applovin.RewardedAdManager;
import os.sdk.ads.event.PlacementEvent;
import os.sdk.lib.core.web.AdEventReporter;
import os.sdk.lib.core.util.AdHost;
import os.sdk.lib.core.util.Logger2;
import os.sdk.lib.core.util.MainThreadRunner;

/**
 * 该类管理分组的插屏广告，横幅广告，激励视频广告等
 */
public class MaxAdManager {
    private static MaxAdManager instance;
    /**
     * Set by the constructor and shared with the static reward callbacks.
     */
    private static Context context;

    /**
     * Set at the very start of `init`. The show, banner-visibility and pause methods do nothing
     * until it is true.
     */
    private static boolean initialized;

    /**
     * Order is startup, resume, game end, matching placement indices 0, 1 and 2.
     */
    private static List<InterstitialAdGroup> interstitialAdGroups = new ArrayList<>();

    /**
     * 关闭启动插屏广告
     */
    public static boolean stopStartupInterstitial = false;

    private boolean adsDisabled = false;
    /**
     * 0 means nothing is stopped. It changes only through `stopAds`, and `init` reads it, so
     * calling `stopAds` before `init` decides which ads get built.
     */
    private int stopAdType = 0;
    /**
     * Cooldowns are in seconds and are compared against millisecond differences after multiplying
     * by 1000.
     */
    private int rewardCdSeconds = 60;
    private int interstitialCdSeconds = 60;
    private int resumeCdSeconds = 60;
    /**
     * With 0, any positive elapsed time passes the first-show check.
     */
    private int firstShowDelaySeconds = 0;

    private MaxAdManager(Context context) {
        this.context = context;
    }

    public static MaxAdManager getInstance(Context context) {
        if (instance == null) {
            synchronized (MaxAdManager.class) {
                instance = new MaxAdManager(context);
            }
        }

        return instance;
    }

    /**
     * 初始化广告
     */
    public void init(boolean openDebug) {
        Logger2.setDebug(openDebug);
        initialized = true;
        Log.d("AlMaxMgr", "BUILD: ad.med-v1.3.4-git9b607e5-s2020-09-22 15:45");
        // `openDebug` also serves as the test-mode flag, which AdConfig honours only on debuggable
        // builds.
        AdConfig.getInstance(context).init(context.getApplicationContext(), openDebug);
        AppLovinSdk.getInstance(context).setMediationProvider("max");
        AppLovinSdk.initializeSdk(context, new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(AppLovinSdkConfiguration configuration) {
                Logger2.debug("AlMaxMgr", "initializeSdk--getConsentDialogState-->" + configuration.getConsentDialogState());
            }
        });

        //视频入口广告
        if (stopAdType != 2 && stopAdType != 5 && stopAdType != 6) {
            // Runs after AdConfig.init, so `getRewardUnits` is no longer null here.
            loadAdUnits();
        }

        //启动广告和游戏结束广告
        if (stopAdType != 1 && stopAdType != 4 && stopAdType != 5) {
            // `autoShow` is false for all three groups, so nothing is shown during `init`.
            InterstitialAdGroup gameEndAdGroup = new InterstitialAdGroup((Activity) context, AdConfig.getGameEndUnits(), false);
            InterstitialAdGroup resumeAdGroup = new InterstitialAdGroup((Activity) context, AdConfig.getResumeUnits(), false);
            InterstitialAdGroup startupAdGroup = new InterstitialAdGroup((Activity) context, AdConfig.getSplashUnits(), false);
            //初始化插屏的顺序与这里对应，showAt(int category)方法传入对应位置
            interstitialAdGroups.add(startupAdGroup);
            interstitialAdGroups.add(resumeAdGroup);
            interstitialAdGroups.add(gameEndAdGroup);
            // Starts the first-show delay that category 2 checks against `firstShowDelaySeconds`.
            firstShowTime = new Date();
        }
    }

    /**
     * 展示横幅广告
     */
    public void showBanner(Activity activity, BannerPosition pos) {
        final List<AdUnit> bannerUnits = AdConfig.getBannerUnits();
        if (bannerUnits == null || bannerUnits.size() == 0) {
            return;
        }

        // Only the first banner unit is ever used.
        final AdUnit adUnit = bannerUnits.get(0);
        if (adUnit == null || TextUtils.isEmpty(adUnit.getAdId())) {
            return;
        }

        Logger2.info("AlMaxMgr", "create banner ad ");
        // The stop check comes after the unit checks, so blocked banners still log the create
        // message.
        if (stopAdType == 3 || stopAdType == 4 || stopAdType == 6) {
            return;
        }
        String adId = adUnit.getAdId();
        BannerAdManager.getInstance(context).loadBanner(activity, pos, adId);
    }

    /**
     * 加载激励视频广告
     */
    public void loadAdUnits() {
        final List<AdUnit> rewardUnits = AdConfig.getRewardUnits();
        // Each unit is loaded by id and reported as ad type "2". The list must come from an
        // AdConfig that has already been initialised.
        for (AdUnit rewardUnit : rewardUnits) {
            RewardedAdManager.getInstance(context).loadAd(rewardUnit.getAdId());
            // 广告请求埋点
            AnalyticsManager.getInstance().reportAdRequest("2", rewardUnit.getPlatform(), rewardUnit.getAdId());
        }
    }

    /**
     * 控制启动广告，游戏结束广告，恢复游戏返回广告逻辑。
     */
    public void showInterstitial(int event) {
        boolean autoShow = false;
        // Only the splash-end event can auto-show. If the startup interstitial is switched off, it
        // returns before any tracking happens; every other event continues with `autoShow` false.
        if (event == PlacementEvent.SplashEnd.getCode()) {
            if (!stopStartupInterstitial) {
                //展示启动广告
                autoShow = true;
            } else {
                Logger2.info("AlMaxMgr", "sStopStartupInterstitial stopShow");
                return;
            }
        }

        showInterstitialAd(event, autoShow);
    }

    /**
     * `placement` doubles as the index into `interstitialAdGroups`.
     */
    public void showInterstitialAd(int placement, boolean autoShow) {
        if (!initialized) {
            return;
        }

        Logger2.verbose("AlMaxMgr", " showInterstitialAd category " + placement);
        if (canShowInterstitialAd(placement)) {
            Map<String, String> param = new HashMap<>();
            param.put("entry", String.valueOf(placement));
            param.put("_Ad_TYPE", "1");
            AnalyticsManager.getInstance().trackEvent2(EventNames.adTriggerShowEvent(), param);
            AnalyticsManager.getInstance().trackEvent2(EventNames.interstitialTriggerShowEvent(), param);

            // An index beyond the built groups only logs. This includes every placement when the
            // groups were never built because interstitials were stopped.
            if (interstitialAdGroups.size() > placement) {
                EventNames.setDisplayMode(placement);
                // Without resume units, placement 1 is redirected to the game-end group. For
                // example, placement 1 sets display mode 1, changes to 2, and group 2 is shown.
                if (AdConfig.getResumeUnits().size() == 0) {
                    Logger2.debug("AlMaxMgr", "realShowMaxInterstitialAd: getResumeAdIds == null");
                    if (placement == 1) {
                        placement = 2;
                        EventNames.setDisplayMode(1);
                    }
                }

                // Copied into a final local because the posted Runnable captures it.
                final int index = placement;
                MainThreadRunner.post(new Runnable() {
                    @Override
                    public void run() {
                        InterstitialAdGroup adGroup = interstitialAdGroups.get(index);
                        // If the group cannot show now, it remembers `autoShow` as its
                        // pending-show flag.
                        if (!adGroup.showAt(index)) {
                            adGroup.setPendingShow(autoShow);
                        }
                    }
                });
            } else {
                Logger2.verbose("ad inter", " " + placement + " is not ready");
            }
        }

    }

    /**
     * 展示激励视频广告
     */
    public void showRewardedVideo(int event) {
        if (initialized) {
            // Rewarded video is blocked for codes 2, 5 and 6, and no trigger events are tracked.
            if (stopAdType == 2 || stopAdType == 5 || stopAdType == 6)
                return;
            Logger2.verbose("AlMaxMgr", "showRewadedVideo:");
            Map<String, String> param = new HashMap<>();
            param.put("entry", String.valueOf(event));
            param.put("_Ad_TYPE", "2");
            AnalyticsManager.getInstance().trackEvent2(EventNames.adTriggerShowEvent(), param);
            AnalyticsManager.getInstance().trackEvent2(EventNames.videoTriggerShowEvent(), param);
            RewardedAdManager.getInstance(context).showRewardedAd(event);
        }
    }

    /**
     * true shows the banner, false hides it as hideBanner does. Visibility changes are ignored
     * before init and when banners are stopped by stopAdType 3, 4 or 6.
     */
    public void setBannerVisible(boolean visible) {
        if (initialized) {
            if (stopAdType == 3 || stopAdType == 4 || stopAdType == 6)
                return;
            Logger2.info("AlMaxMgr", "inited " + initialized);

            if (visible)
                BannerAdManager.getInstance(context).showBanner(visible);
            else
                BannerAdManager.getInstance(context).hideBanner();
        }

    }

    /**
     * Only hides the banner through BannerAdManager, as `setBannerVisible(false)` does.
     */
    public void destroyBanner() {
        if (initialized) {
            BannerAdManager.getInstance(context).hideBanner();
        }

    }

    public enum BannerPosition {
        Top(0),
        Bottom(1);

        private float offset;

        /**
         * Top carries offset 0 and Bottom carries offset 1.
         */
        BannerPosition(float offset) {
            this.offset = offset;
        }

        public float getOffset() {
            return this.offset;
        }
    }

    /**
     * Within this class the three cooldown timestamps are only read and cleared, by
     * `canShowInterstitialAd`.
     */
    public static Date resumeTime;

    public static Date interstitialTime;

    public static Date rewardTime;

    public static Date firstShowTime;

    /**
     * Starts true, so the first resume check is consumed and denied. The first `onAppResume` after
     * launch therefore shows nothing.
     */
    public static boolean skipNextResume = true;

    /**
     * 正在播放的广告
     */
    public static AdType currentAdType;

    public enum AdType {
        /**
         * 插屏广告
         */
        Intertitial,
        /**
         * 激励广告
         */
        Incentivized,
    }

    /**
     * Analytics resume is reported even before `init`; the interstitial request for placement 1 is
     * sent only after it.
     */
    public void onAppResume() {

        /**
         * 上报打开游戏
         */
        AnalyticsManager.onAppResume();

        if (!initialized) {
            return;
        }

        showInterstitial(1);
    }

    /**
     * Leave is reported only after `init`; the context argument is not used.
     */
    public void onAppPause(Context context) {
        if (!initialized) {
            return;
        }

        AnalyticsManager.onAppLeave();
    }

    /**
     * 判断插屏广告是否可以展示：
     * 恢复游戏 cd，首次展示延时，激励视频 cd，插屏 cd
     */
    private boolean canShowInterstitialAd(int category) {
        // `adsDisabled` is checked first and overrides every cooldown.
        if (adsDisabled) {
            Logger2.debug("AlMaxMgr", "canShowInterstitialAd:false:1");
            return false;
        } else if (stopAdType != 1 && stopAdType != 4 && stopAdType != 5) {
            Logger2.debug("AlMaxMgr", "canShowInterstitialAd:true:1");
            Date currTime = new Date();
            // Consumes the one-time skip, so the next resume proceeds to the cooldown check.
            if (category == 1) {
                if (skipNextResume) {
                    skipNextResume = false;
                    return false;
                }
            }

            if (category == 1) {
                // With a 60 s cooldown, 45000 ms since `resumeTime` is denied. 61000 ms is allowed
                // and clears `resumeTime`, so the next resume passes without a check. A null
                // `resumeTime` always passes.
                if (resumeTime != null) {
                    long between = currTime.getTime() - resumeTime.getTime();
                    Logger2.debug("AlMaxMgr", "Interstitial Resume cd time:" + between / 1000);
                    if (between > resumeCdSeconds * 1000) {
                        resumeTime = null;
                        return true;
                    } else {
                        Logger2.debug("AlMaxMgr", "Interstitial Resume cd is not allowed");
                        return false;
                    }
                }
                return true;
            } else if (category == 2) {
                if (firstShowTime != null) {
                    long between = currTime.getTime() - firstShowTime.getTime();
                    Logger2.debug("AlMaxMgr", "initFirstShowDelay:" + between / 1000);
                    if (between > firstShowDelaySeconds * 1000) {

                    } else {
                        Logger2.debug("AlMaxMgr", "FirstShowDelay is not allowed");
                        return false;
                    }
                    firstShowTime = null;
                }

                // A reward cooldown of 0 skips the reward check and falls through to the
                // interstitial check.
                if (rewardTime != null && rewardCdSeconds != 0) {
                    long between = currTime.getTime() - rewardTime.getTime();
                    Logger2.debug("AlMaxMgr", "Reward cd time:" + between / 1000);
                    if (between > rewardCdSeconds * 1000) {

                    } else {
                        Logger2.debug("AlMaxMgr", "Reward cd is not allowed");
                        return false;
                    }
                    rewardTime = null;

                    if (interstitialTime != null) {
                        between = currTime.getTime() - interstitialTime.getTime();
                        Logger2.debug("AlMaxMgr", "Interstitial cd time:" + between / 1000);
                        if (between > interstitialCdSeconds * 1000) {

                        } else {
                            Logger2.debug("AlMaxMgr", "Interstitial cd is not allowed");
                            return false;
                        }

                        interstitialTime = null;
                    }
                } else if (interstitialTime != null) {
                    long between = currTime.getTime() - interstitialTime.getTime();
                    Logger2.debug("AlMaxMgr", "Interstitial cd time:" + between / 1000);
                    if (between > interstitialCdSeconds * 1000) {

                    } else {
                        Logger2.debug("AlMaxMgr", "Interstitial cd is not allowed");
                        return false;
                    }

                    interstitialTime = null;
                }

                return true;
            } else {
                return true;
            }
        } else {
            Logger2.debug("AlMaxMgr", "canShowInterstitialAd:false:1");
            return false;
        }
    }

    /**
     * 激励视频广告奖励回调，应用层面使用
     */
    public static void onRewardVideoReward() {
        ((RewardListener) AdHost.getListener()).rewardVideoReward();
        // The web event is sent after the host listener call, and only when a callback target is
        // registered.
        if (AdHost.getCallbackTarget() != null)
            AdEventReporter.getInstance(context).sendEvent("rewardVideoReward");
    }

    /**
     * 激励视频广告关闭回调
     */
    public static void onRewardVideoClose() {
        ((RewardListener) AdHost.getListener()).rewardVideoClose();
        if (AdHost.getCallbackTarget() != null)
            AdEventReporter.getInstance(context).sendEvent("rewardVideoClose");
    }

    public void reloadInterstitials() {
        // Unregisters the rewarded manager's network receiver before re-attaching every
        // interstitial group to the stored context.
        RewardedAdManager.getInstance(context).unregisterNetworkReceiver(context);

        for (int i = 0; i < interstitialAdGroups.size(); i++) {
            InterstitialAdGroup adGroup = interstitialAdGroups.get(i);
            adGroup.attach(context);
        }
    }

    /**
     * 设置广告监听
     */
    public synchronized void setAdListener(AdListener listener) {
        // Synchronised delegate that asks the rewarded manager to check readiness and report it to
        // `listener`.
        RewardedAdManager.getInstance(context).checkRewardReady(listener);
    }

    public void stopAds(boolean stop, int type) {
        Logger2.debug("AlMaxMgr", "stopBannerAndInterstitial:" + stop + "==stopAdType:" + type);
        // Passing `stop` false leaves `stopAdType` unchanged, so this method never resets it to 0.
        if (stop) {
            this.stopAdType = type;
            if (this.stopAdType == 3 || this.stopAdType == 4 || this.stopAdType == 6) {
                // Banner-blocking codes hide an already visible banner immediately, instead of
                // waiting for the next show call.
                BannerAdManager.getInstance(context).hideBanner();
            }
        }
    }

    public void setRewardCdSeconds(int rewardCdSeconds) {
        this.rewardCdSeconds = rewardCdSeconds;
    }

    /**
     * Both values are in seconds: the interstitial cooldown and the delay before the first
     * game-end interstitial.
     */
    public void setCdConfig(int interstitialCdSeconds, int firstShowDelay) {
        this.interstitialCdSeconds = interstitialCdSeconds;
        this.firstShowDelaySeconds = firstShowDelay;
    }
}
