package os.sdk.usersource.usersourcesdk.lintener;

import java.util.Map;

/**
 * 获取AppsFlyer返回的信息
 */
public interface AppsFlyerReturnListener {

    /**
     * 返回AppsFlyer的归因信息
     */
    void onAppsFlyerReturnSuccess(Map<String, Object> map);

    /**
     * 返回Appsflyer获取信息的失败信息
     */
    void onAppsFlyerReturnFailure(String err);


    /**
     * 返回Adset的内容
     */
    void onAppsFlyerReturnAdSet(String adset);

    /**
     * 是否为自然量并且渠道为安全渠道
     */
    void onAppsFlayerIsOrganicIsSafeChannel(boolean isOrganic, boolean isSafeChannel, boolean isReturn);

    /**
     * 是否为安全渠道
     */
    void onAppsFlyerReturnChannel(boolean isOrganic, boolean isSafeChannel);

    /**
     * 是否为Fb渠道
     */
    void onAppsFlyerReturnIsBuyFb(boolean isBuyFb);


}
