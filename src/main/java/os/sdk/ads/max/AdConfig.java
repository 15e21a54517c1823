/*
 * Reads an encrypted JSON asset, decrypts it and keeps the parsed object in static state. `init`
 * then picks the test or live section and splits it into per-placement lists of AdUnit, which the
 * static getters expose. Calls must come in order: `loadConfig` first, because `init` reads
 * `config` without a null check. Then `init`, because the getters return null until it runs. Every
 * parse also appends the ids of units whose platform is "Unity" to one shared static list.
 */
package os.sdk.ads.max;

import android.content.Context;

import androidx.annotation.RequiresApi;

import java.lang.ref.SoftReference;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import os.sdk.analytics.EventNames;
import os.sdk.lib.core.util.CryptoUtils;
import os.sdk.lib.core.util.DeviceUtils;
import os.sdk.lib.core.util.FileUtils;
import os.sdk.lib.core.util.Logger2;

/**
 * 加载assert下广告配置，
 * 提供给外部
 */
public class AdConfig {
    /**
     * Set only by `loadConfig`. If decryption or JSON parsing throws, it keeps its previous value,
     * which is null on the first run.
     */
    private static JSONObject config;

    private static AdConfig instance;

    /**
     * Each list is null before `init`. `init` replaces the list with a new one instead of
     * appending to it.
     */
    private static List<AdUnit> rewardUnits;
    private static List<AdUnit> splashUnits;
    private static List<AdUnit> resumeUnits;
    private static List<AdUnit> gameEndUnits;
    private static List<AdUnit> bannerUnits;

    /**
     * Filled by `parseUnits` and not cleared by `init`, so calling `init` twice adds the Unity ids
     * a second time.
     */
    private static List<String> unityAdIds = new LinkedList<>();

    /**
     * Starts true, but `setTestMode` forces it to false on any build that is not debuggable.
     */
    public static boolean isTestMode = true;

    private final Context context;
    /**
     * Set by `init`. `getContext` returns null before `init` runs or after the soft referent has
     * been collected.
     */
    private static SoftReference<Context> contextRef;

    private static Map<String, Object> extras = new HashMap<>();

    private static List<String> pendingAdIds = new LinkedList<>();

    /**
     * Only the first caller's context is stored; later arguments are ignored once the instance
     * exists.
     */
    public static AdConfig getInstance(Context context) {
        if (instance == null) {
            synchronized (AdConfig.class) {
                instance = new AdConfig(context);
            }
        }

        return instance;
    }

    private AdConfig(Context context) {
        this.context = context;
    }

    /**
     * 加载assert下广告配置文件
     */
    public void loadConfig() {
        String adInfoInTotal = FileUtils.readAsset(context, "adInfo.json");

        try {
            // Any crypto or JSON exception is caught and printed. In that case `config` and the
            // event app name are left unchanged.
            String decryptConfig = CryptoUtils.decrypt(adInfoInTotal);
            config = new JSONObject(decryptConfig);

            String appName;
            // `isNull` is true both for a missing key and for an explicit JSON null. Only a
            // configured name is lowercased; the device-derived name is used as returned.
            if (config.isNull("appName")) {
                appName = DeviceUtils.getAppName(context);
            } else {
                appName = config.optString("appName", "").toLowerCase();
            }

            Logger2.debug("AdConfig", "appName---->" + appName);
            EventNames.setAppName(appName);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析配置文件到 内存广告数据 List<AdUnit>
     */
    public void init(Context context, boolean isTest) {
        // Must be set before `setTestMode`, because that method reads the context through
        // `getContext`.
        contextRef = new SoftReference<Context>(context);

        setTestMode(isTest);

        JSONObject adInfo;
        // A missing section yields null from `optJSONObject`, and the next lines dereference it.
        // So the chosen section must exist in the asset.
        if (isTestMode) {
            adInfo = config.optJSONObject("adInfo_test");
        } else {
            adInfo = config.optJSONObject("adInfo");
        }

        // A missing array gives null here, which `parseUnits` turns into an empty list. After
        // `init`, the getters therefore return empty lists rather than null.
        JSONArray splash = adInfo.optJSONArray("interstitialSplash");
        JSONArray resume = adInfo.optJSONArray("interstitialResume");
        JSONArray gameend = adInfo.optJSONArray("interstitialGameend");
        JSONArray rewardVideo = adInfo.optJSONArray("rewardVideo");
        JSONArray banner = adInfo.optJSONArray("bannerAd");

        splashUnits = parseUnits(splash);
        resumeUnits = parseUnits(resume);
        gameEndUnits = parseUnits(gameend);
        rewardUnits = parseUnits(rewardVideo);
        bannerUnits = parseUnits(banner);
    }

    static List<AdUnit> getRewardUnits() {
        return rewardUnits;
    }

    public static List<AdUnit> getSplashUnits() {
        return splashUnits;
    }

    static List<AdUnit> getResumeUnits() {
        return resumeUnits;
    }

    static List<AdUnit> getGameEndUnits() {
        return gameEndUnits;
    }

    static List<AdUnit> getBannerUnits() {
        return bannerUnits;
    }

    public static Context getContext() {
        return contextRef.get();
    }

    /**
     * Example: [{"adId":"a","adPlatform":"Unity"},{"adId":"b","adPlatform":"AppLovin"}] gives two
     * units in array order, and "a" is added to `unityAdIds`. A missing key becomes "" through
     * `optString`.
     */
    private static List<AdUnit> parseUnits(JSONArray jsonArr) {
        List<AdUnit> units = new LinkedList<>();
        if (jsonArr == null) {
            return units;
        }

        for (int i = 0; i < jsonArr.length(); i++) {
            JSONObject jsonObject = jsonArr.optJSONObject(i);
            AdUnit unit = new AdUnit();

            unit.setAdId(jsonObject.optString("adId"));
            unit.setPlatform(jsonObject.optString("adPlatform"));
            units.add(unit);

            // The comparison ignores case, so "unity" and "UNITY" also match.
            if (unit.getPlatform().equalsIgnoreCase("Unity")) {
                unityAdIds.add(unit.getAdId());
            }
        }

        return units;
    }

    /**
     * 设置测试状态
     */
    @RequiresApi(api = 4)
    private static void setTestMode(boolean mode) {
        // A test request is honoured only on debuggable builds. For example, `init(ctx, true)` on
        // a release build leaves `isTestMode` false.
        isTestMode = mode;

        if (!DeviceUtils.isDebuggable(getContext())) {
            isTestMode = false;
        }
    }

    /**
     * Labels are the strings compared, ignoring case, against a unit's platform.
     * InterstitialAdGroup, for instance, compares against the APPLOVIN label.
     */
    public enum AdPlatform {
        UNKNOW("Unknow"),
        UNITY_ADS("Unity Ads"),
        FACEBOOK("Facebook"),
        IRONSROUCE("IronSource"),
        APPLOVIN("AppLovin");

        private String label;

        AdPlatform(String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }
    }
}
