/*
 * Gathers the constant strings used with AppsFlyer's returned data. These are the preference file
 * name af_sp, field keys such as adset, campaign, media_source and is_fb, the af_status key with
 * its two text values and three int codes, and a list of media source names written in lower case.
 * The class only declares constants and holds no state.
 */
package os.sdk.usersource.usersourcesdk.params;

/**
 * AppsFlayer返回的Jason数据中的关键词名
 */
public class AppsFlyerReturnParams {

    //sp中的文件名
    public static final String SP_FILENAME = "af_sp";

    public static final String ADSET = "adset";
    public static final String CAMPAIGN = "campaign";
    public static final String MEDIA_SOURCE = "media_source";
    public static final String IS_FB = "is_fb";

    //AppsFlyer的状态
    public static final String STR_AF_STATUS = "af_status";
    /**
     * The text values are case-sensitive as written: "Organic" and "Non-organic".
     */
    public static final String STR_AF_STATUS_ORGANIC = "Organic";
    public static final String STR_AF_STATUS_NON_ORGANIC = "Non-organic";
    /**
     * The int codes are the numeric form of af_status: 0 for Organic, 1 for Non-organic, and -1
     * for the TAKE_NULL case, which lies outside both.
     */
    public static final int INT_AF_STATUS_ORGANIC = 0;
    public static final int INT_AF_STATUS_NON_ORGANIC = 1;
    public static final int INT_AF_STATUS_TAKE_NULL = -1;

    //媒体渠道名
    public static final String APPLOVIN = "applovin";
    public static final String TAPJOY= "tapjoy";
    public static final String IRONSOURCE = "ironsource";
    public static final String VUNGLE = "vungle";
    public static final String GOOGLEADWORDS = "googleadwords";
    public static final String UNITY = "unity";
    public static final String BYTEDANCE = "bytedance";
    public static final String MINTEGRAL = "mintegral";
    public static final String TWITTER = "twitter";
    public static final String SNAPCHAT = "snapchat";
    public static final String ADCOLONY = "adcolony";
    public static final String CHARTBOOST = "chartboost";
    public static final String FACEBOOK = "facebook";
}
