package os.sdk.playpay.billingmodule.billing;

import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.List;

import os.sdk.playpay.billingmodule.entity.ServerCreateAndVerifySubsEnitiy;
import os.sdk.playpay.billingmodule.entity.ServerVerifySubOrderEnitiy;
import os.sdk.playpay.billingmodule.row.SkuRowData;

/**
 *   Activity data callback interface
 */

public interface ActivityReturnListener {

    //Google Billing connection success
    void onBillingManagerSetupFinished();

    //Purchase updated; the subscription entity is null for non-subscription purchases
    void MainPurchasesUpdated(Purchase purchases, ServerCreateAndVerifySubsEnitiy subsEnitiy);

    /**
     * Alert code 0 is sent by the consumption callback in MainActivityViewController, with data
     * set to the new tank level on success or to the failing response code otherwise.
     */
    void alert(int alertcode, @Nullable Object data);

    //Get BillingManager manager
    BillingManager getBillingManager();

    //Refresh the UI with the queried SKU rows
    void showRefreshedUi(List<SkuRowData> skuRowDataList);

    //Cancel the order
    void onPurchaseUserCancelled(BillingResult billingResult);

    //Error code in order
    void onPurchaseAnyOtherError(BillingResult billingResult);

    /**
     * Carries no arguments, so whether an error is actually shown is left entirely to the
     * implementer.
     */
    void displayAnErrorIfNeeded();

    //Purchase state reported by the server
    void onServicePurchaseState(Purchase purchases, int type);

    //Service reconnection callback
    void onServiceRetry(int rtCode, long interval);

    //Subscription order verification result from the server
    void onServiceVerifySubOrder(Purchase purchases, ServerVerifySubOrderEnitiy verifySubOrderEnitiy);
}
