/*
 * Builds event names for in-app purchase tracking by appending a fixed suffix to the game name,
 * and holds preference keys and server-response result codes used with those events. setGameName
 * must run first: it stores the name and seeds a shared buffer. Each getter then appends its
 * suffix, takes the string, and cuts the buffer back to the bare name so the next call starts
 * clean. For example, with the name "demo", getIapGoodsSend returns "demo_iap_goods_send" and the
 * buffer goes back to "demo".
 */
package os.sdk.playpay.billingmodule.constant;

import os.sdk.playpay.billingmodule.utils.LogUtil;

/**
 * appsFlyer event name
 */
public class AppsFlyerTrackEventConstant {

    private static final String TAG = "AppsFlyerTrackEventConstant";

    /**
     * stringBuffer stays null until setGameName is called, so any getter called before that throws
     * NullPointerException.
     */
    private static String gameName = "gameName";
    private static StringBuffer stringBuffer;

    /**
     * Result codes 1 to 4 for the server response event: success, no network, failure and timeout.
     */
    public static final int IAP_SERVER_RESPONSE_SUCCESS = 1;
    public static final int IAP_SERVER_RESPONSE_NO_NETWORK = 2;
    public static final int IAP_SERVER_RESPONSE_FAIL = 3;
    public static final int IAP_SERVER_RESPONSE_TIMEOUT = 4;

    //Payment receipt
    private static final String _IAP_PAYMENT_RECEIVE = "_iap_payment_receive";
    //Return server results
    private static final String _IAP_SERVER_RESPONSE = "_iap_server_response";
    //Send the game product
    private static final String _IAP_GOODS_SEND = "_iap_goods_send";
    //Real-time query
    private static final String _IAP_QUERY_PURCHASE = "_iap_query_purchase";
    //Order verification subscription
    private static final String _IAP_SUB_VERIFY = "_iap_sub_verify";
    //Order verification subscription asynchronous notification
    private static final String _IAP_SUB_VERIFY_NOTIFY = "_iap_sub_verify_notify";
    //Product information obtained after product query
    private static final String _IAP_PRICE_LIST = "_iap_price_list";

    /**
     * Preference key names, public so that other classes read and write the same entries.
     */
    public static final String SP_PURCHASES_DATA = "purchasesData";

    public static final String SP_QUERY_PURCHASES_DATA = "queryPurchasesData";

    public static final String SP_IS_SERVER_CONNECTION = "isServerConnection";

    public static final String SP_INITIATEPURCHASEFLOW_SKUTYPE = "initiatePurchaseFlowSkuType";

    public static void setGameName(String gameName) {
        AppsFlyerTrackEventConstant.gameName = gameName;
        // Creates a fresh buffer on each call, so changing the name drops any earlier prefix.
        stringBuffer = new StringBuffer(AppsFlyerTrackEventConstant.gameName);
    }

    public static String getIapPaymentReceive() {
        // Logs the full name before building it; this concatenation leaves the buffer unchanged.
        LogUtil.e(TAG, "eventName--->" + stringBuffer.toString() + _IAP_PAYMENT_RECEIVE);
        String s = stringBuffer.append(_IAP_PAYMENT_RECEIVE).toString();
        // Deleting from gameName.length() keeps only the prefix. This relies on gameName matching
        // the start of the buffer, which setGameName ensures.
        stringBuffer.delete(gameName.length(), stringBuffer.length());
        return s;
    }

    public static String getIapServerResponse() {
        LogUtil.e(TAG, "eventName--->" + stringBuffer.toString() + _IAP_SERVER_RESPONSE);
        String s = stringBuffer.append(_IAP_SERVER_RESPONSE).toString();
        stringBuffer.delete(gameName.length(), stringBuffer.length());
        return s;
    }

    public static String getIapGoodsSend() {
        LogUtil.e(TAG, "eventName--->" + stringBuffer.toString() + _IAP_GOODS_SEND);
        String s = stringBuffer.append(_IAP_GOODS_SEND).toString();
        stringBuffer.delete(gameName.length(), stringBuffer.length());
        return s;
    }

    public static String getIapQueryPurchase() {
        LogUtil.e(TAG, "eventName--->" + stringBuffer.toString() + _IAP_QUERY_PURCHASE);
        String s = stringBuffer.append(_IAP_QUERY_PURCHASE).toString();
        stringBuffer.delete(gameName.length(), stringBuffer.length());
        return s;
    }

    public static String getIapSubVerify() {
        LogUtil.e(TAG, "eventName--->" + stringBuffer.toString() + _IAP_SUB_VERIFY);
        String s = stringBuffer.append(_IAP_SUB_VERIFY).toString();
        stringBuffer.delete(gameName.length(), stringBuffer.length());
        return s;
    }

    public static String getIapSubVerifyNotify() {
        LogUtil.e(TAG, "eventName--->" + stringBuffer.toString() + _IAP_SUB_VERIFY_NOTIFY);
        String s = stringBuffer.append(_IAP_SUB_VERIFY_NOTIFY).toString();
        stringBuffer.delete(gameName.length(), stringBuffer.length());
        return s;
    }

    public static String getIapPriceList() {
        LogUtil.e(TAG, "eventName--->" + stringBuffer.toString() + _IAP_PRICE_LIST);
        String s = stringBuffer.append(_IAP_PRICE_LIST).toString();
        stringBuffer.delete(gameName.length(), stringBuffer.length());
        return s;
    }
}
