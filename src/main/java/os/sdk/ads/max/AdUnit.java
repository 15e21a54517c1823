/*
 * Holds one configured ad unit as two strings, its id and its platform name; AdConfig fills both
 * while parsing.
 */
package os.sdk.ads.max;

/**
 * 广告对象
 */
public class AdUnit {
    /**
     * 广告 id
     */
    private String adId;
    /**
     * 广告 平台类型 (“Applovin”)
     */
    private String platform;

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }
}
