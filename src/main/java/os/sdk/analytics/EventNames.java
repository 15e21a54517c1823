/*
 * Builds analytics event names by putting an app-name prefix before a fixed suffix. Most methods
 * append the suffix to the shared prefixBuffer, copy the result out and delete back to the prefix
 * length, so between calls the buffer holds only the prefix; the rest concatenate eventPrefix
 * directly. setAppName must run before any buffer method, since prefixBuffer is null until then,
 * while the concatenating methods fall back to the "appName" default. interstitialPlaceEvent also
 * stamps the resume or interstitial time in MaxAdManager according to displayMode, and the
 * per-platform banner methods map a network name to a short suffix or to an empty name.
 */
package os.sdk.analytics;

import java.util.Date;

import os.sdk.ads.max.MaxAdManager;

public class EventNames {
    /**
     * Read on each call by the concatenating methods and used as the delete start by the buffer
     * methods, so it must match the text the buffer starts with.
     */
    private static String eventPrefix = "appName";

    /**
     * StringBuffer locks each call, but the append-then-delete pair is not atomic, so two threads
     * building names at once can mix their suffixes. The names that the timers build on their own
     * threads (userEvent, appLiveEvent) are built from eventPrefix instead.
     */
    private static StringBuffer prefixBuffer;

    /**
     * Defaults to 0, which sends interstitialPlaceEvent down its gameend branch.
     */
    private static int displayMode;

    public static void setAppName(String appName) {
        eventPrefix = appName;
        // A new buffer replaces the old one, so a later call switches every name to the new prefix
        // at once.
        prefixBuffer = new StringBuffer(eventPrefix);
    }

    /** 应用启动 **/
    public static String appStartEvent() {
        // With the prefix "game", append gives "game_app_start", and delete(4, 14) trims the
        // buffer back to "game" for the next call.
        String event = prefixBuffer.append("_app_start").toString();
        // delete keeps the first eventPrefix.length() characters, which is correct only while the
        // buffer starts with eventPrefix.
        prefixBuffer.delete(eventPrefix.length(), prefixBuffer.length());
        return event;
    }

    /** 应用停留 **/
    public static String appLeaveEvent() {
        // Sent by onAppLeave with the time since launchTime.
        String event = prefixBuffer.append("_app_leave").toString();
        prefixBuffer.delete(eventPrefix.length(), prefixBuffer.length());
        return event;
    }

    /** 应用回到前台 **/
    public static String appResumeEvent() {
        // Sent by onAppResume after it resets launchTime.
        String event = prefixBuffer.append("_app_resume").toString();
        prefixBuffer.delete(eventPrefix.length(), prefixBuffer.length());
        return event;
    }

    /** 广告展示 **/
    public static String adShowEvent() {
        // reportDisplayed sends this name and interstitialShowEvent for the same display, with the
        // same map.
        String event = prefixBuffer.append("_ad_show").toString();
        prefixBuffer.delete(eventPrefix.length(), prefixBuffer.length());
        return event;
    }

    /** 插页式广告展示 **/
    public static String interstitialShowEvent() {
        String event = prefixBuffer.append("_Interstitial_show").toString();
        prefixBuffer.delete(eventPrefix.length(), prefixBuffer.length());
        return event;
    }

    /** 激励广告展示 **/
    public static String videoShowEvent() {
        String event = prefixBuffer.append("_video_show").toString();
        prefixBuffer.delete(eventPrefix.length(), prefixBuffer.length());
        return event;
    }

    /** 广告被点击 **/
    public static String adClickEvent() {
        // Used by AdManager.reportClick; unlike a display, a click adds no placement event.
        String event = prefixBuffer.append("_ad_click").toString();
        prefixBuffer.delete(eventPrefix.length(), prefixBuffer.length());
        return event;
    }

    /** 横幅广告展示 **/
    public static String adBannerShowEvent() {
        String event = prefixBuffer.append("_ad_banner_show").toString();
        prefixBuffer.delete(eventPrefix.length(), prefixBuffer.length());
        return event;
    }

    /** 广告刺激展示 **/
    public static String adTriggerShowEvent() {
        String event = prefixBuffer.append("_ad_trigger_show").toString();
        prefixBuffer.delete(eventPrefix.length(), prefixBuffer.length());
        return event;
    }

    /** 激励广告刺激展示 **/
    public static String videoTriggerShowEvent() {
        String event = prefixBuffer.append("_video_trigger_show").toString();
        prefixBuffer.delete(eventPrefix.length(), prefixBuffer.length());
        return event;
    }

    /** 插页式广告刺激展示 **/
    public static String interstitialTriggerShowEvent() {
        String event = prefixBuffer.append("_Interstitial_trigger_show").toString();
        prefixBuffer.delete(eventPrefix.length(), prefixBuffer.length());
        return event;
    }

    /** 各平台广告展示 **/
    public static String adShowFacebookEvent() {
        // This suffix and those below are chosen by AnalyticsManager.reportNetworkShow, one per
        // platform branch.
        String event = prefixBuffer.append("_ad_show_fb").toString();
        prefixBuffer.delete(eventPrefix.length(), prefixBuffer.length());
        return event;
    }

    public static String adShowAdMobEvent() {
        // Chosen only for the exact name "Google AdMob".
        String event = prefixBuffer.append("_ad_show_am").toString();
        prefixBuffer.delete(eventPrefix.length(), prefixBuffer.length());
        return event;
    }

    /**
     * Chosen only for the exact name "Unity Ads".
     */
    public static String adShowUnityEvent() {
        String event = prefixBuffer.append("_ad_show_un").toString();
        prefixBuffer.delete(eventPrefix.length(), prefixBuffer.length());
        return event;
    }

    public static String adShowAppLovinEvent() {
        String event = prefixBuffer.append("_ad_show_al").toString();
        prefixBuffer.delete(eventPrefix.length(), prefixBuffer.length());
        return event;
    }

    public static String adShowIronSourceEvent() {
        String event = prefixBuffer.append("_ad_show_is").toString();
        prefixBuffer.delete(eventPrefix.length(), prefixBuffer.length());
        return event;
    }

    public static String adShowChartboostEvent() {
        String event = prefixBuffer.append("_ad_show_cb").toString();
        prefixBuffer.delete(eventPrefix.length(), prefixBuffer.length());
        return event;
    }

    public static String adShowMintegralEvent() {
        String event = prefixBuffer.append("_ad_show_mb").toString();
        prefixBuffer.delete(eventPrefix.length(), prefixBuffer.length());
        return event;
    }

    public static String adShowVungleEvent() {
        String event = prefixBuffer.append("_ad_show_vg").toString();
        prefixBuffer.delete(eventPrefix.length(), prefixBuffer.length());
        return event;
    }

    public static String adShowAdColonyEvent() {
        String event = prefixBuffer.append("_ad_show_ac").toString();
        prefixBuffer.delete(eventPrefix.length(), prefixBuffer.length());
        return event;
    }

    public static String adShowFyberEvent() {
        String event = prefixBuffer.append("_ad_show_fy").toString();
        prefixBuffer.delete(eventPrefix.length(), prefixBuffer.length());
        return event;
    }

    public static String adShowTapjoyEvent() {
        String event = prefixBuffer.append("_ad_show_tj").toString();
        prefixBuffer.delete(eventPrefix.length(), prefixBuffer.length());
        return event;
    }

    public static String adShowInMobiEvent() {
        String event = prefixBuffer.append("_ad_show_in").toString();
        prefixBuffer.delete(eventPrefix.length(), prefixBuffer.length());
        return event;
    }

    /** 插页式广告入口1：进入app的展示 **/
    public static String interstitialPlaceStartEvent() {
        // Sent by reportDisplayed for entry 0.
        String event = prefixBuffer.append("_interstitial_place_start").toString();
        prefixBuffer.delete(eventPrefix.length(), prefixBuffer.length());
        return event;
    }

    /** 插页式广告入口2：应用回到前台的展示 **/
    public static String interstitialPlaceResumeEvent() {
        // Sent by reportDisplayed for entry 1, right after it stamps MaxAdManager.resumeTime.
        String event = prefixBuffer.append("_interstitial_place_resume").toString();
        prefixBuffer.delete(eventPrefix.length(), prefixBuffer.length());
        return event;
    }

    /** 插页式广告入口3：游戏结束的展示 **/
    public static String interstitialPlaceEvent() {
        String event;
        // Only mode 1 is special: it reuses the resume suffix and stamps resumeTime, while any
        // other mode, 0 included, sends gameend and stamps interstitialTime. The stamp is made
        // each time the name is built, so reportDisplayed entries other than 0 and 1 set a
        // MaxAdManager time here.
        if (displayMode == 1) {
            MaxAdManager.resumeTime = new Date();
            event = prefixBuffer.append("_interstitial_place_resume").toString();
        } else {
            MaxAdManager.interstitialTime = new Date();
            event = prefixBuffer.append("_interstitial_place_gameend").toString();
        }
        // Shared by both branches, since each appended a different suffix.
        prefixBuffer.delete(eventPrefix.length(), prefixBuffer.length());
        return event;
    }


    /** 激励广告观看奖励 **/
    public static String videoRewardEvent() {
        String event = prefixBuffer.append("_video_reward").toString();
        prefixBuffer.delete(eventPrefix.length(), prefixBuffer.length());
        return event;
    }

    /** 安装标识 **/
    public static String fbInstallEvent() {
        // Sent once by AnalyticsManager.init with an install flag of "0" or "1".
        String event = prefixBuffer.append("_fb_install").toString();
        prefixBuffer.delete(eventPrefix.length(), prefixBuffer.length());
        return event;
    }


    /** 广告加载 **/
    public static String adBannerLoadEvent() {
        // Concatenated from eventPrefix rather than built in the buffer, so it works before
        // setAppName and then gives "appName_ad_banner_load".
        return eventPrefix + "_ad_banner_load";
    }

    /** 广告被点击 **/
    public static String adBannerClickEvent() {
        return eventPrefix + "_ad_banner_click";
    }

    public static String adBannerLoadEventFor(String platform) {
        // Exact names are tested with equals, so their case must match; the rest lowercase the
        // input and test for a substring. The first match wins, an unlisted platform returns an
        // empty name, and a null platform throws at the first toLowerCase.
        if ("Unity Ads".equals(platform)) {
            return eventPrefix + "_ad_banner_load_un";
        } else if (platform.toLowerCase().contains("facebook")) {
            return eventPrefix + "_ad_banner_load_fb";
        } else if ("Google AdMob".equals(platform)) {
            return eventPrefix + "_ad_banner_load_am";
        } else if ("AppLovin".equals(platform)) {
            return eventPrefix + "_ad_banner_load_al";
        } else if ("IronSource".equals(platform)) {
            return eventPrefix + "_ad_banner_load_is";
        } else if ("Chartboost".equals(platform)) {
            return eventPrefix + "_ad_banner_load_cb";
        } else if (platform.toLowerCase().contains("mintegral")) {
            return eventPrefix + "_ad_banner_load_mb";
        } else if ("Vungle".equals(platform)) {
            return eventPrefix + "_ad_banner_load_vg";
        } else if (platform.toLowerCase().contains("adcolony")) {
            return eventPrefix + "_ad_banner_load_ac";
        } else if (platform.toLowerCase().contains("tapjoy")) {
            return eventPrefix + "_ad_banner_load_tj";
        } else if (platform.toLowerCase().contains("fyber")) {
            return eventPrefix + "_ad_banner_load_fy";
        } else if (platform.toLowerCase().contains("inmobi")) {
            return eventPrefix + "_ad_banner_load_in";
        }
        // Returned for any unlisted platform, an empty string included.
        return "";
    }

    public static String adBannerClickEventFor(String platform) {
        // Runs the same twelve tests in the same order as adBannerLoadEventFor, with click in the
        // suffix.
        if ("Unity Ads".equals(platform)) {
            return eventPrefix + "_ad_banner_click_un";
        } else if (platform.toLowerCase().contains("facebook")) {
            return eventPrefix + "_ad_banner_click_fb";
        } else if ("Google AdMob".equals(platform)) {
            return eventPrefix + "_ad_banner_click_am";
        } else if ("AppLovin".equals(platform)) {
            return eventPrefix + "_ad_banner_click_al";
        } else if ("IronSource".equals(platform)) {
            return eventPrefix + "_ad_banner_click_is";
        } else if ("Chartboost".equals(platform)) {
            return eventPrefix + "_ad_banner_click_cb";
        } else if (platform.toLowerCase().contains("mintegral")) {
            return eventPrefix + "_ad_banner_click_mb";
        } else if ("Vungle".equals(platform)) {
            return eventPrefix + "_ad_banner_click_vg";
        } else if (platform.toLowerCase().contains("adcolony")) {
            return eventPrefix + "_ad_banner_click_ac";
        } else if (platform.toLowerCase().contains("tapjoy")) {
            return eventPrefix + "_ad_banner_click_tj";
        } else if (platform.toLowerCase().contains("fyber")) {
            return eventPrefix + "_ad_banner_click_fy";
        } else if (platform.toLowerCase().contains("inmobi")) {
            return eventPrefix + "_ad_banner_click_in";
        }
        return "";
    }

    public static String adBannerShowEventFor(String platform) {
        // Runs the same tests again for show names; an unlisted platform also gets an empty name.
        if ("Unity Ads".equals(platform)) {
            return eventPrefix + "_ad_banner_show_un";
        } else if (platform.toLowerCase().contains("facebook")) {
            return eventPrefix + "_ad_banner_show_fb";
        } else if ("Google AdMob".equals(platform)) {
            return eventPrefix + "_ad_banner_show_am";
        } else if ("AppLovin".equals(platform)) {
            return eventPrefix + "_ad_banner_show_al";
        } else if ("IronSource".equals(platform)) {
            return eventPrefix + "_ad_banner_show_is";
        } else if ("Chartboost".equals(platform)) {
            return eventPrefix + "_ad_banner_show_cb";
        } else if (platform.toLowerCase().contains("mintegral")) {
            return eventPrefix + "_ad_banner_show_mb";
        } else if ("Vungle".equals(platform)) {
            return eventPrefix + "_ad_banner_show_vg";
        } else if (platform.toLowerCase().contains("adcolony")) {
            return eventPrefix + "_ad_banner_show_ac";
        } else if (platform.toLowerCase().contains("tapjoy")) {
            return eventPrefix + "_ad_banner_show_tj";
        } else if (platform.toLowerCase().contains("fyber")) {
            return eventPrefix + "_ad_banner_show_fy";
        } else if (platform.toLowerCase().contains("inmobi")) {
            return eventPrefix + "_ad_banner_show_in";
        }
        return "";
    }

    public static void setDisplayMode(int mode) {
        // Any int is accepted; only 1 changes what interstitialPlaceEvent does.
        displayMode = mode;
    }

    /** 广告请求上报 **/
    public static String adRequestEvent(){
        // Sent by AnalyticsManager.reportAdRequest.
        String event =  prefixBuffer.append("_ad_request").toString();
        prefixBuffer.delete(eventPrefix.length(), prefixBuffer.length());
        return event;
    }
    /** 广告填充上报 **/
    public static String adFillEvent(){
        // Sent by AnalyticsManager.reportAdFill.
        String event =  prefixBuffer.append("_ad_fill").toString();
        prefixBuffer.delete(eventPrefix.length(), prefixBuffer.length());
        return event;
    }


    /** 用户信息上报**/
    public static String userEvent() {
        // eventPrefix is read at each call, so heartbeats sent after setAppName carry the new
        // prefix.
        return eventPrefix + "_user";
    }
    /** 存活上报*/
    public static String appLiveEvent() {
        // Read the same way; before setAppName this gives "appName_app_live".
        return eventPrefix + "_app_live";
    }
}
