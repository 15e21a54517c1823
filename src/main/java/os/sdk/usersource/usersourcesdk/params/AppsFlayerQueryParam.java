/*
 * Holds three flags from an AppsFlyer reply: whether a reply came back, whether the install is
 * organic, and whether the channel counts as safe. The fields are plain booleans with no defaults
 * set, so each reads false until its setter runs.
 */
package os.sdk.usersource.usersourcesdk.params;

/**
 * 保存AppsFlayer的返回数据
 */
public class AppsFlayerQueryParam {

    /**
     * 保存是否为安全渠道
     */
    private boolean mIsSafeChannel;

    /**
     * 保存是否为AppsFlyer返回
     */
    private boolean mIsAppsFlyerReturn;

    /**
     * 保存是否为自然量
     */
    private boolean mIsOrganic;

    public boolean isAppsFlyerReturn() {
        return mIsAppsFlyerReturn;
    }

    public boolean isOrganic() {
        return mIsOrganic;
    }

    public boolean isSafeChannel() {
        return mIsSafeChannel;
    }

    public void setAppsFlyerReturn(boolean appsFlyerReturn) {
        mIsAppsFlyerReturn = appsFlyerReturn;
    }

    public void setOrganic(boolean organic) {
        mIsOrganic = organic;
    }

    public void setSafeChannel(boolean safeChannel) {
        mIsSafeChannel = safeChannel;
    }
}
