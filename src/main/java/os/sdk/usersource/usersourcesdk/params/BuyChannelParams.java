/*
 * Holds one record of buy-channel data as plain strings, with one private field per key and a
 * getter and setter for each. It extends BaseParams, so the record is Serializable. No value is
 * parsed or checked here. Flags such as is_fb and is_first_launch stay as text, figures such as
 * orig_cost and cost_cents_USD stay as text, and any field never set reads null.
 */
package os.sdk.usersource.usersourcesdk.params;

public class BuyChannelParams extends BaseParams{

    //渠道数据
    private String af_status;
    /**
     * Field names keep the snake_case spelling of keys such as is_fb, adset, campaign and
     * media_source, which also appear as constants in AppsFlyerReturnParams.
     */
    private String is_fb;
    private String advertising_id;
    private String af_click_lookback;
    /**
     * click_time and install_time are stored exactly as received; nothing here converts them to
     * numbers or dates.
     */
    private String click_time;
    private String adset;
    private String install_time;
    private String is_first_launch;
    private String iscache;
    private String media_source;
    /**
     * The cost values are text too, so callers must parse them before doing arithmetic.
     */
    private String orig_cost;
    private String campaign;
    private String cost_cents_USD;

    public String getAdset() {
        return adset;
    }

    public String getAdvertising_id() {
        return advertising_id;
    }

    public String getAf_click_lookback() {
        return af_click_lookback;
    }

    public String getAf_status() {
        return af_status;
    }

    public String getCampaign() {
        return campaign;
    }

    public String getClick_time() {
        return click_time;
    }

    public String getCost_cents_USD() {
        return cost_cents_USD;
    }

    public String getInstall_time() {
        return install_time;
    }

    public String getIs_fb() {
        return is_fb;
    }

    public String getIs_first_launch() {
        return is_first_launch;
    }

    public String getIscache() {
        return iscache;
    }

    public String getMedia_source() {
        return media_source;
    }

    public String getOrig_cost() {
        return orig_cost;
    }

    public void setAdset(String adset) {
        this.adset = adset;
    }

    public void setAdvertising_id(String advertising_id) {
        this.advertising_id = advertising_id;
    }

    public void setAf_click_lookback(String af_click_lookback) {
        this.af_click_lookback = af_click_lookback;
    }

    public void setAf_status(String af_status) {
        this.af_status = af_status;
    }

    public void setCampaign(String campaign) {
        this.campaign = campaign;
    }

    public void setClick_time(String click_time) {
        this.click_time = click_time;
    }

    public void setCost_cents_USD(String cost_cents_USD) {
        this.cost_cents_USD = cost_cents_USD;
    }

    public void setInstall_time(String install_time) {
        this.install_time = install_time;
    }

    public void setIs_fb(String is_fb) {
        this.is_fb = is_fb;
    }

    public void setIs_first_launch(String is_first_launch) {
        this.is_first_launch = is_first_launch;
    }

    public void setIscache(String iscache) {
        this.iscache = iscache;
    }

    public void setMedia_source(String media_source) {
        this.media_source = media_source;
    }

    public void setOrig_cost(String orig_cost) {
        this.orig_cost = orig_cost;
    }
}
