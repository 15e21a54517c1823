/*
 * Gathers install attribution from the AppsFlyer SDK, passes it to an AppsFlyerReturnListener and
 * stores it through SharePreferencesProxy. preInit must run first: it sets the context and
 * listener that the other methods use, starts AppsFlyer, replays any cached attribution, then
 * registers the conversion callbacks and starts GameTimeAlarm. The isGetCache flag decides where
 * the listener's data comes from: once a cached map has been replayed, live conversion results are
 * still tracked as events but no longer trigger success, failure or cache writes.
 * returnAdMediaSource marks the media source as a safe channel or not, flags Facebook buying, and
 * stores the media source and campaign that the query methods read back.
 */
package os.sdk.usersource.usersourcesdk.AppsFlyer;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Map;

import os.sdk.usersource.usersourcesdk.alarm.GameTimeAlarm;
import os.sdk.usersource.usersourcesdk.lintener.AppsFlyerReturnListener;
import os.sdk.usersource.usersourcesdk.params.AppsFlayerQueryParam;
import os.sdk.usersource.usersourcesdk.params.EventName;
import os.sdk.usersource.usersourcesdk.utils.BalanceLevelUtil;
import os.sdk.usersource.usersourcesdk.utils.LogUtil;
import os.sdk.usersource.usersourcesdk.utils.MapStringUtil;
import os.sdk.usersource.usersourcesdk.utils.SharePreferencesProxy;

public class AppsFlyerProxy {

    private final static String TAG = "AppsFlyerProxy";
    private Context mContext;
    private static AppsFlyerProxy sInstance;
    private AppsFlyerReturnListener returnListener;
    /**
     * True once getCacheData has replayed a stored map; after that, live conversion data is
     * tracked but neither sent to the listener nor written to storage.
     */
    private boolean isGetCache = false;
    private String gameName = "";
    /**
     * Only returnAdMediaSource sets it, always to true, and nothing here clears it, so it stays
     * true for the rest of the process.
     */
    private boolean isBuyFb = false;
    /**
     * Last safe-channel result from returnAdMediaSource; false until that method runs.
     */
    private boolean mIsSafeChannel = false;


    private AppsFlyerProxy() {
        LogUtil.d(TAG, "SDK Version---AF--->" + AppsFlyerLib.getInstance().getSdkVersion());
        Log.d(TAG, "BUILD: usersource-v1.1.8-gitbd26567-s2020-09-03 16:25");
    }


    /**
     * Creates the shared proxy on the first call.
     */
    public static AppsFlyerProxy getsInstance() {
        if (sInstance == null) {
            synchronized (AppsFlyerProxy.class) {
                sInstance = new AppsFlyerProxy();
            }
        }
        return sInstance;
    }

    /**
     * The context and listener are set first because getCacheData, a few steps later, may report
     * through the listener straight away.
     */
    public void preInit(Application application, String AF_DEV_KEY, String gameName, boolean isDebugModel, AppsFlyerReturnListener listener) {
        mContext = application.getApplicationContext();
        returnListener = listener;
        LogUtil.setDebugLog(isDebugModel);
        EventName.setGameName(gameName);

        //AppsFlyer DEV_KEY
        AppsFlyerLib.getInstance().init(AF_DEV_KEY, conversionDataListener, application);
        AppsFlyerLib.getInstance().startTracking(application);

        // Sets isGetCache, which the conversion callbacks check before they pass live data on.
        getCacheData();
        AppsFlyerLib.getInstance().registerConversionListener(mContext, conversionDataListener);
        GameTimeAlarm.getInstance().start(application);
    }

    private void TouTiao_SetAppsFlyerLibId(Context context){
    }

    /**
     * 缓存数据不为空，取上次渠道数据
     */
    private void getCacheData() {
        if (SharePreferencesProxy.getInstance(mContext).isGetCache()) {
            Map<String, Object> hashMapData = SharePreferencesProxy.getInstance(mContext).getCacheHashMapData();
            // Set before returnAdMediaSource runs, so replaying the cached map does not write it
            // back to storage.
            isGetCache = true;
            returnListener.onAppsFlyerReturnSuccess(hashMapData);
            returnAdMediaSource(hashMapData);
            // Called after returnAdMediaSource so that it reports the Facebook flag the replayed
            // data has just set.
            returnListener.onAppsFlyerReturnIsBuyFb(isBuyFb);
        } else { //无数据
            isGetCache = false;
        }
    }

    /**
     * Passed to both init and registerConversionListener; the success and failure paths always
     * track an AppsFlyer event, and they call the listener only when no cache was replayed.
     */
    private AppsFlyerConversionListener conversionDataListener = new AppsFlyerConversionListener() {
        @Override
        public void onAppOpenAttribution(Map<String, String> map) {

        }

        @Override
        public void onAttributionFailure(String s) {

        }

        @Override
        public void onConversionDataSuccess(Map<String, Object> attributionData) {
            if (attributionData != null) {
                // Recorded even when a cache exists; appsFlayerIsOrganicIsSafeChannel reads it as
                // a sign that AppsFlyer has answered at least once.
                SharePreferencesProxy.getInstance(mContext).putBoolean("sp_Is_AppsFlyerReturn", true);

                getNewData(attributionData);
                // The whole attribution map is sent as one string under af_success.
                String afStr = MapStringUtil.mapToString(attributionData);
                Map<String, Object> eventValue = new HashMap<String, Object>();
                eventValue.put("af_success", afStr);
                LogUtil.d(TAG, "AF_SUCC------>" + EventName.getAfSucc());
                AppsFlyerLib.getInstance().trackEvent(mContext, EventName.getAfSucc(), eventValue);

                if (!isGetCache) {
                    returnListener.onAppsFlyerReturnSuccess(attributionData);
                    // For non-organic data this carries whatever getNewData's call into
                    // returnAdMediaSource set; for organic data it keeps its earlier value.
                    returnListener.onAppsFlyerReturnIsBuyFb(isBuyFb);
                }
            }
        }

        @Override
        public void onConversionDataFail(String errorMessage) {
            LogUtil.d(TAG, "onConversionDataFail errorMessage " + errorMessage);
            Map<String, Object> eventValue = new HashMap<>();
            // The failure event is tracked whether or not a cache exists; a replayed cache only
            // stops the listener call.
            eventValue.put("af_fail", errorMessage);
            LogUtil.d(TAG, "gameName--fail------>" + EventName.getAfFail());
            AppsFlyerLib.getInstance().trackEvent(mContext, EventName.getAfFail(), eventValue);

            if (!isGetCache) {
                returnListener.onAppsFlyerReturnFailure(errorMessage);
            }
        }
    };

    /**
     * Routes on af_status: "Non-organic" goes to returnAdMediaSource, "Organic" reports the
     * channel as organic and not safe, and any other value does nothing; both branches are skipped
     * once a cache has been replayed.
     */
    private void getNewData(Map<String, Object> conversionData) {
        if (conversionData != null) {
            if (conversionData.get("af_status").equals("Non-organic")) {
                // Non-organic 取渠道信息
                if (!isGetCache) {
                    returnAdMediaSource(conversionData);
                }
            } else if (conversionData.get("af_status").equals("Organic")) { //Organic
                if (!isGetCache) {
                    returnListener.onAppsFlyerReturnChannel(true, false);
                }
            }
        }
    }

    /*
     * 上报广告组和渠道来源，并判断是否为安全渠道
     */
    private void returnAdMediaSource(Map<String, Object> conversionData) {
        String af_adset = (String) conversionData.get("adset");
        // TextUtils.isEmpty already covers null, so an ad set that is missing or empty is not
        // reported.
        if (af_adset != null && !TextUtils.isEmpty(af_adset)) {
            returnListener.onAppsFlyerReturnAdSet(af_adset);
        }
        String Af_media_source = (String) conversionData.get("media_source");
        if (Af_media_source != null) {
            LogUtil.d(TAG,"AF_SafeChannel---Af_media_source:"+Af_media_source);
            // Lower-cased substring match, so sources such as "Facebook Ads" or "unityads_int"
            // count as safe; a source that matches none of the names sets the flag to false.
            if (Af_media_source.toLowerCase().indexOf("unity") != -1 ||
                    Af_media_source.toLowerCase().indexOf("ironsource") != -1 ||
                    Af_media_source.toLowerCase().indexOf("applovin") != -1 ||
                    Af_media_source.toLowerCase().indexOf("bytedance") != -1 ||
                    Af_media_source.toLowerCase().indexOf("adcolony") != -1 ||
                    Af_media_source.toLowerCase().indexOf("vungle") != -1 ||
                    Af_media_source.toLowerCase().indexOf("mintegral") != -1 ||
                    Af_media_source.toLowerCase().indexOf("facebook") != -1 ||
                    Af_media_source.toLowerCase().indexOf("googleadwords") != -1 ||
                    Af_media_source.toLowerCase().indexOf("chartboost") != -1 ||
                    Af_media_source.toLowerCase().indexOf("tapjoy") != -1 ||
                    Af_media_source.toLowerCase().indexOf("snapchat") != -1 ||
                    Af_media_source.toLowerCase().indexOf("twitter") != -1) {
                mIsSafeChannel = true;
                // Only a true result is stored; the false branch below changes the field but
                // leaves the stored flag as it was.
                SharePreferencesProxy.getInstance(mContext).putBoolean("sp_is_safechannel", mIsSafeChannel);

                Map<String, Object> myEventValue = new HashMap<>();
                myEventValue.put("media_source", Af_media_source);
                LogUtil.d(TAG,"EventName AF_SafeChannel------>"+EventName.getAfSafeChannel()+"--Af_media_source:"+Af_media_source);
                AppsFlyerLib.getInstance().trackEvent(mContext, EventName.getAfSafeChannel(), myEventValue);

                //是否有使用Facebook渠道
                if (Af_media_source.toLowerCase().indexOf("facebook") != -1 ||
                        (conversionData.get("is_fb") != null && conversionData.get("is_fb").equals("true"))) {
                    LogUtil.d(TAG, "isBuyFb--key-->" + Af_media_source);
                    // Reached when the source contains "facebook" or is_fb equals "true"; because
                    // this sits inside the safe branch, is_fb counts only when the source already
                    // matched a safe name.
                    isBuyFb = true;
                }
            } else {
                mIsSafeChannel = false;
            }
            // Written only for live data; a cache replay leaves the saved map, media source and
            // campaign untouched.
            if (!isGetCache) {
                boolean isPutCache = SharePreferencesProxy.getInstance(mContext).putHashMapData(conversionData);
                LogUtil.d(TAG, "Cache onInstallConversionDataLoaded: isPutHashMapData--->" + isPutCache);
                SharePreferencesProxy.getInstance(mContext).putString("sp_media_source", Af_media_source);
            }
        }

        String Af_campaign = (String) conversionData.get("campaign");
        if (Af_campaign != null) {
            if (!isGetCache) {
                // Keeps the text after the last underscore: "spring_promo_42" stores "42", a name
                // with no underscore is stored whole, and "abc_" stores "abc" because split drops
                // trailing empty strings.
                String[] split = Af_campaign.split("_");
                String yd_campaign = split[split.length - 1];
                SharePreferencesProxy.getInstance(mContext).putString("sp_campaign", yd_campaign);
            }
        }

        LogUtil.d(TAG, "mIsSafeChannel:" + mIsSafeChannel);
        // Reported on every call, cached or live, always as non-organic and with the current safe
        // flag.
        returnListener.onAppsFlyerReturnChannel(false, mIsSafeChannel);
    }


    /**
     * 判断是否AppsFlyer SDK回调,是否Organic，是否安全渠道
     */
    public AppsFlayerQueryParam appsFlayerIsOrganicIsSafeChannel() {
        // Reads stored values instead of fields, so the answer holds across restarts and before
        // AppsFlyer calls back in this run.
        boolean mIsAppsFlyerReturn = SharePreferencesProxy.getInstance(mContext).getBoolean("sp_Is_AppsFlyerReturn", false);
        // Treats a false isGetCache from storage as organic; the cached map is written only from
        // returnAdMediaSource, which live data reaches only when af_status is "Non-organic".
        boolean mIsOrganic = !SharePreferencesProxy.getInstance(mContext).isGetCache();
        boolean mIsSafeChannel = SharePreferencesProxy.getInstance(mContext).getBoolean("sp_is_safechannel", false);

        LogUtil.d(TAG, "AppsFlayerQueryParam mIsAppsFlyerReturn:" + mIsAppsFlyerReturn);
        LogUtil.d(TAG, "AppsFlayerQueryParam mIsOrganic:" + mIsOrganic);
        LogUtil.d(TAG, "AppsFlayerQueryParam mIsSafeChannel:" + mIsSafeChannel);

        AppsFlayerQueryParam afqp = new AppsFlayerQueryParam();
        afqp.setAppsFlyerReturn(mIsAppsFlyerReturn);
        afqp.setOrganic(mIsOrganic);
        afqp.setSafeChannel(mIsSafeChannel);

        // The listener is null until preInit sets it; the result is still returned, just without a
        // callback.
        if (returnListener != null) {
            returnListener.onAppsFlayerIsOrganicIsSafeChannel(mIsOrganic, mIsSafeChannel, mIsAppsFlyerReturn);
        }
        return afqp;
    }


    private void onDestory() {
        AppsFlyerLib.getInstance().unregisterConversionListener();
        returnListener = null;
    }

    public String getMediaSourceAndCampaign() {
        // Joins the stored media source and campaign with "@_@": "unityads_int" and "42" give
        // "unityads_int@_@42", and a value never stored becomes an empty part.
        String media_source = SharePreferencesProxy.getInstance(mContext).getString("sp_media_source", "");
        String campaign = SharePreferencesProxy.getInstance(mContext).getString("sp_campaign", "");
        StringBuffer sb = new StringBuffer(media_source).append("@_@").append(campaign);
        LogUtil.d(TAG, "getMediaSourceAndCampaign: " + sb.toString());
        return sb.toString();
    }

    /**
     * 上报余额事件，并按档位上报余额等级
     */
    public void trackLuckBalance(int botVipId, float balance ) {
        // Sends the raw balance first, then one more event whose name EventName builds from two
        // labels: the level prefix followed by botVipId, and the level prefix followed by the
        // balance rounded down to a multiple of five.
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("balance", balance);

        LogUtil.d(TAG,"trackLuckBalance EventName：LuckBalance："+EventName.getLuckBalance());
        AppsFlyerLib.getInstance().trackEvent(mContext, EventName.getLuckBalance(),eventValue);

        int maxBalanceInt = BalanceLevelUtil.getBalanceLevel(botVipId);
        LogUtil.d(TAG,"trackLuckBalance maxBalanceInt："+maxBalanceInt);
        StringBuffer MaxSbBalanceString = getSbBalanceString(maxBalanceInt);
        MaxSbBalanceString.append(botVipId);
        LogUtil.d(TAG,"trackLuckBalance MaxSbBalanceString.toString()："+MaxSbBalanceString.toString());

        // Floors first, then divides as integers: 17.8 floors to 17, 17 / 5 is 3, and 3 * 5 gives
        // 15; -3.2 floors to -4, and -4 / 5 truncates to 0.
        int balanceInt = ((int) Math.floor(balance) / 5) * 5;
        int levelBalanceInt = BalanceLevelUtil.getBalanceLevel(balanceInt);
        StringBuffer LevelSbBalanceString = getSbBalanceString(levelBalanceInt);
        LevelSbBalanceString.append(balanceInt);
        LogUtil.d(TAG,"trackLuckBalance LevelSbBalanceString.toString()："+LevelSbBalanceString.toString());
        // This second event carries no values, only its built name.
        AppsFlyerLib.getInstance().trackEvent(mContext, EventName.getLuckBalance_balance(
                MaxSbBalanceString.toString(),LevelSbBalanceString.toString()), null);
    }


    /**
     * Builds the label prefix: level 1 gives "00", level 2 gives "0" and any other level gives
     * nothing, so level 1 with 5 makes "005". Case 2 has no break of its own, but it only falls
     * into default's break and adds nothing.
     */
    private StringBuffer getSbBalanceString(int balanceLevel) {
        StringBuffer SbBalanceString = new StringBuffer();
        switch (balanceLevel) {
            case 1:
                SbBalanceString.append("00");
                break;
            case 2:
                SbBalanceString.append("0");
            default:
                break;
        }
        return SbBalanceString;
    }
}
