/*
 * Stands in for a game's Activity in billing tests. Each billing callback it receives is written
 * as a short string into calls, and the last SKU rows shown are kept in rows. setUpBilling must
 * run before getBillingManager returns anything but null. It builds the view controller first,
 * with this activity in both roles, and then a BillingManager that reports to the controller's
 * update listener.
 */
package os.sdk.playpay.billingmodule.billing;

import android.app.Activity;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import os.sdk.playpay.billingmodule.entity.ServerCreateAndVerifySubsEnitiy;
import os.sdk.playpay.billingmodule.entity.ServerVerifySubOrderEnitiy;
import os.sdk.playpay.billingmodule.row.SkuRowData;

/**
 * A game's Activity as the billing module asks of it; it records what reaches it.
 */
public class GameActivity extends Activity implements ActivityReturnListener, BillingProvider {
    /**
     * Copy-on-write, so a test can read or iterate the list while callbacks posted to the main
     * looper keep appending.
     */
    public final List<String> calls = new CopyOnWriteArrayList<>();
    /**
     * Stays null until showRefreshedUi is called.
     */
    public List<SkuRowData> rows;
    /**
     * Stays null until setUpBilling runs.
     */
    public BillingManager billingManager;
    public MainActivityViewController controller;

    public void setUpBilling() {
        // The controller must exist before the manager, because the manager is given the
        // controller's update listener.
        controller = new MainActivityViewController(this, this);
        billingManager = new BillingManager(this, "game", "app-1", true, controller.getUpdateListener());
    }

    @Override
    public void onBillingManagerSetupFinished() {
        calls.add("setupFinished");
    }

    @Override
    public void MainPurchasesUpdated(Purchase purchases, ServerCreateAndVerifySubsEnitiy subsEnitiy) {
        // c() is the stub purchase's productId, so a "gas" purchase with a null entity is recorded
        // as "purchasesUpdated gas"; the payment part is added only when an entity arrives.
        calls.add("purchasesUpdated " + purchases.c() + (subsEnitiy == null ? "" : " payment " + subsEnitiy.getPaymentState()));
    }

    @Override
    public void alert(int alertcode, Object data) {
        calls.add("alert " + alertcode + " " + data);
    }

    @Override
    public BillingManager getBillingManager() {
        return billingManager;
    }

    @Override
    public void showRefreshedUi(List<SkuRowData> skuRowDataList) {
        rows = skuRowDataList;
    }

    @Override
    public void onPurchaseUserCancelled(BillingResult billingResult) {
        calls.add("cancelled");
    }

    @Override
    public void onPurchaseAnyOtherError(BillingResult billingResult) {
        // a() is the response code, so an ITEM_NOT_OWNED result (8) is recorded as "error 8".
        calls.add("error " + billingResult.a());
    }

    @Override
    public void displayAnErrorIfNeeded() {
        calls.add("displayAnError");
    }

    @Override
    public void onServicePurchaseState(Purchase purchases, int type) {
        calls.add("purchaseState " + type);
    }

    @Override
    public void onServiceRetry(int rtCode, long interval) {
        calls.add("retry " + rtCode + " " + interval);
    }

    @Override
    public void onServiceVerifySubOrder(Purchase purchases, ServerVerifySubOrderEnitiy verifySubOrderEnitiy) {
        // a() is the order ID taken from the purchase JSON.
        calls.add("verifySubOrder " + purchases.a() + " usable " + verifySubOrderEnitiy.isUsable());
    }
}
