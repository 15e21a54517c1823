/*
 * Connects attribution and billing for a game screen. onCreate pre-initialises AppsFlyerProxy with
 * this Activity as its listener, then builds the view controller and the BillingManager. Once
 * billing setup finishes, it asks for the PRODUCTS list. showRefreshedUi prints the rows and
 * starts a purchase when a row exists for every product. The cancelled-purchase callback reads the
 * attribution flags, uses gas and prints the tank kept in the Activity's preferences. Every other
 * callback only prints what it receives.
 */
package os.sdk.example;

import android.app.Activity;
import android.os.Bundle;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import os.sdk.playpay.billingmodule.billing.ActivityReturnListener;
import os.sdk.playpay.billingmodule.billing.BillingManager;
import os.sdk.playpay.billingmodule.billing.BillingProvider;
import os.sdk.playpay.billingmodule.billing.MainActivityViewController;
import os.sdk.playpay.billingmodule.entity.ServerCreateAndVerifySubsEnitiy;
import os.sdk.playpay.billingmodule.entity.ServerVerifySubOrderEnitiy;
import os.sdk.playpay.billingmodule.row.KeyValue;
import os.sdk.playpay.billingmodule.row.SkuRowData;
import os.sdk.usersource.usersourcesdk.AppsFlyer.AppsFlyerProxy;
import os.sdk.usersource.usersourcesdk.lintener.AppsFlyerReturnListener;
import os.sdk.usersource.usersourcesdk.params.AppsFlayerQueryParam;

/**
 * A game's Activity using the SDK: attribution, billing with its product list, one purchase
 * attempt, the attribution flags and the gas tank. AnalyticsManager.init and MaxAdManager.init are
 * not called: they stop where the hidden ad config is missing (see README).
 */
public class ExampleGameActivity extends Activity implements ActivityReturnListener, BillingProvider, AppsFlyerReturnListener {
    /**
     * Pairs each product id with its billing type. The list's size, 2, is also the row count that
     * showRefreshedUi waits for before buying.
     */
    static final List<KeyValue> PRODUCTS = Arrays.asList(new KeyValue("gas", "inapp"), new KeyValue("gold_monthly", "subs"));
    private MainActivityViewController controller;
    private BillingManager billingManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs first and passes this Activity as the AppsFlyerReturnListener, so attribution
        // results reach the onAppsFlyer and onAppsFlayer methods below.
        AppsFlyerProxy.getsInstance().preInit(getApplication(), "example-dev-key", "example", true, this);
        // Must come before the BillingManager, because the manager is built with this controller's
        // update listener.
        controller = new MainActivityViewController(this, this);
        billingManager = new BillingManager(this, "example", "example-app", true, controller.getUpdateListener());
    }

    @Override
    public void onBillingManagerSetupFinished() {
        System.out.println("billing set up");
        // Products are requested only after setup has finished, with this Activity as the
        // provider.
        billingManager.handleManagerAndUiReady(this, PRODUCTS);
    }

    @Override
    public void showRefreshedUi(List<SkuRowData> skuRowDataList) {
        StringBuilder rows = new StringBuilder("rows:");
        for (SkuRowData row : skuRowDataList) {
            // Each row appends its sku, the details' c() value and its billing type in
            // parentheses.
            rows.append(' ').append(row.getSku()).append(' ').append(row.getDetails().c()).append(" (").append(row.getSkuType()).append(')');
        }
        System.out.println(rows);
        // Buys only when the list holds as many rows as PRODUCTS; with two products, a list of one
        // row starts no purchase. The row bought is whichever comes first in the list.
        if (skuRowDataList.size() == PRODUCTS.size()) {
            billingManager.initiatePurchaseFlow(skuRowDataList.get(0), null);
        }
    }

    @Override
    public void onPurchaseUserCancelled(BillingResult billingResult) {
        System.out.println("purchase answer: cancelled (code " + billingResult.a() + ")");
        // Reads the proxy's flags as they stand when the purchase answer arrives, which may differ
        // from what the attribution callbacks reported earlier.
        AppsFlayerQueryParam flags = AppsFlyerProxy.getsInstance().appsFlayerIsOrganicIsSafeChannel();
        System.out.println("attribution: returned " + flags.isAppsFlyerReturn() + ", organic " + flags.isOrganic()
                + ", safe channel " + flags.isSafeChannel() + ", media source and campaign \""
                + AppsFlyerProxy.getsInstance().getMediaSourceAndCampaign() + "\"");
        controller.useGas();
        // Reads "tank" from this Activity's private preferences; -1 means no value has been stored
        // under that key.
        System.out.println("tank after useGas: " + getPreferences(MODE_PRIVATE).getInt("tank", -1) + " (empty "
                + controller.isTankEmpty() + ", full " + controller.isTankFull() + ")");
    }

    @Override
    public BillingManager getBillingManager() {
        // Null until onCreate has run.
        return billingManager;
    }

    @Override
    public void MainPurchasesUpdated(Purchase purchases, ServerCreateAndVerifySubsEnitiy subsEnitiy) {
        System.out.println("purchase delivered: " + purchases.c());
    }

    @Override
    public void alert(int alertcode, Object data) {
        System.out.println("alert " + alertcode + ": " + data);
    }

    @Override
    public void onPurchaseAnyOtherError(BillingResult billingResult) {
        System.out.println("purchase error " + billingResult.a());
    }

    @Override
    public void displayAnErrorIfNeeded() {
        System.out.println("no products to show");
    }

    @Override
    public void onServicePurchaseState(Purchase purchases, int type) {
        System.out.println("pay server: purchase state " + type);
    }

    @Override
    public void onServiceRetry(int rtCode, long interval) {
        System.out.println("pay server: retry " + rtCode + " in " + interval + " ms");
    }

    @Override
    public void onServiceVerifySubOrder(Purchase purchases, ServerVerifySubOrderEnitiy verifySubOrderEnitiy) {
        System.out.println("pay server: subscription usable " + verifySubOrderEnitiy.isUsable());
    }

    @Override
    public void onAppsFlyerReturnSuccess(Map<String, Object> map) {
        System.out.println("attribution data: " + map);
    }

    @Override
    public void onAppsFlyerReturnFailure(String err) {
        System.out.println("attribution failed: " + err);
    }

    @Override
    public void onAppsFlyerReturnAdSet(String adset) {
        System.out.println("attribution adset: " + adset);
    }

    @Override
    public void onAppsFlayerIsOrganicIsSafeChannel(boolean isOrganic, boolean isSafeChannel, boolean isReturn) {
        System.out.println("attribution flags to the listener: organic " + isOrganic + ", safe channel " + isSafeChannel
                + ", returned " + isReturn);
    }

    @Override
    public void onAppsFlyerReturnChannel(boolean isOrganic, boolean isSafeChannel) {
        System.out.println("attribution channel: organic " + isOrganic + ", safe " + isSafeChannel);
    }

    @Override
    public void onAppsFlyerReturnIsBuyFb(boolean isBuyFb) {
        System.out.println("attribution bought on Facebook: " + isBuyFb);
    }
}
