/*
 * Holds string key names, four of them with an sp_ prefix, for a saved campaign, a media source
 * and two flags. It extends BaseParams but declares only static constants.
 */
package os.sdk.usersource.usersourcesdk.params;

public class SharePreferencesParams extends BaseParams{

    public static final String BuyChannelMap = "BuyChannelMap";
    public static final String SP_CAMPAIGN = "sp_campaign";
    public static final String SP_MEDIA_SOURCE = "sp_media_source";
    public static final String SP_IS_APPSFLYERRETURN = "sp_Is_AppsFlyerReturn";
    public static final String SP_IS_SAFECHANNEL = "sp_is_safechannel";
}
