/*
 * Receives billing events through its inner UpdateListener and hands each one to the
 * ActivityReturnListener given at construction. It also keeps a small gas-tank counter stored in
 * the activity's private preferences. The constructor reads the counter, useGas lowers it, and a
 * successful consumption raises it up to TANK_MAX. Each change is saved straight away.
 * getUpdateListener exposes the single listener object that implements
 * BillingManager.BillingUpdatesListener.
 */
package os.sdk.playpay.billingmodule.billing;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.List;

import os.sdk.playpay.billingmodule.entity.ServerCreateAndVerifySubsEnitiy;
import os.sdk.playpay.billingmodule.entity.ServerVerifySubOrderEnitiy;
import os.sdk.playpay.billingmodule.row.SkuRowData;
import os.sdk.playpay.billingmodule.utils.LogUtil;

/**
 *   subClass of Activity data callback
 */
public class MainActivityViewController {
    /**
     * Upper bound on the tank: a consumption at this level leaves the count unchanged, and
     * isTankFull compares against it.
     */
    private static final int TANK_MAX = 4;

    private final UpdateListener mUpdateListener;

    private static final String TAG = "MainActivityViewControl";

    /**
     * Units of gas, read from the preference key "tank" and written back after each change so the
     * value survives restarts.
     */
    private int mTank;

    private boolean mIsPremium;
    private boolean mGoldMonthly;
    private boolean mGoldYearly;

    private ActivityReturnListener mReturnListener;

    private Activity mActivity;

    public MainActivityViewController(Activity activity, ActivityReturnListener returnListener) {
        // Created once per controller. As an inner class it reaches mReturnListener and mTank of
        // this instance, and its private constructor means only the controller can create one.
        mUpdateListener = new UpdateListener();
        mActivity = activity;
        mReturnListener = returnListener;
        // Reads the counter during construction so the tank getters are valid from the start. It
        // needs mActivity to be assigned first.
        loadData();
    }

    public void useGas() {
        // There is no lower bound here, so calling this at zero makes the count negative, which
        // isTankEmpty still reports as empty.
        mTank--;
        saveData();
        LogUtil.d(TAG, "Tank is now: " + mTank);
    }

    /** Returns the listener associated with billing and subscriptions updates */
    public UpdateListener getUpdateListener() {
        return mUpdateListener;
    }

    /** Returns whether we're out of gas. */
    public boolean isTankEmpty() {
        return mTank <= 0;
    }

    /** Returns whether we're full of gas. */
    public boolean isTankFull() {
        return mTank >= TANK_MAX;
    }

    /** Returns whether we've purchased the premium upgrade */
    public boolean isPremiumPurchased() {
        return mIsPremium;
    }

    /** Returns whether we've subscribed to the monthly gold plan */
    public boolean isGoldMonthlySubscribed() {
        return mGoldMonthly;
    }

    /** Returns whether we've subscribed to the yearly gold plan */
    public boolean isGoldYearlySubscribed() {
        return mGoldYearly;
    }

    private void saveData() {
        // Activity.getPreferences gives a file private to this activity, so the value is shared
        // only with loadData of the same activity class.
        SharedPreferences.Editor spe = mActivity.getPreferences(Context.MODE_PRIVATE).edit();
        spe.putInt("tank", mTank);
        // apply writes to disk asynchronously, while the new value is visible in memory at once.
        spe.apply();
        LogUtil.d(TAG, "Saved data: tank = " + String.valueOf(mTank));
    }

    private void loadData() {
        SharedPreferences sp = mActivity.getPreferences(Context.MODE_PRIVATE);
        // Falls back to 2 units when nothing has been saved yet, such as on the first launch.
        mTank = sp.getInt("tank", 2);
        LogUtil.d(TAG, "Loaded data: tank = " + String.valueOf(mTank));
    }

    /**
     * Listener class for billing lib events
     */
    public class UpdateListener implements BillingManager.BillingUpdatesListener {

        private UpdateListener() {
        }

        @Override
        public void onBillingClientSetupFinished() {
            mReturnListener.onBillingManagerSetupFinished();
        }

        @Override
        public void onConsumeFinished(String token, int result) {
            LogUtil.d(TAG, "Consumption finished. Purchase token: " + token + ", result: " + result);

            // Only the OK response code provisions gas; any other code leaves the tank untouched.
            if (result == BillingClient.BillingResponseCode.OK) {
                LogUtil.d(TAG, "Consumption successful. Provisioning.");
                // Adds one unit but clamps at TANK_MAX: with 3 units the count becomes 4, and with
                // 4 it stays 4.
                mTank = mTank == TANK_MAX ? TANK_MAX : mTank + 1;
                saveData();
                // Alert code 0 carries the new tank count on success, and the same code carries
                // the raw response code on failure below, so the receiver gets an Integer either
                // way.
                mReturnListener.alert(0, mTank);
            } else {
                mReturnListener.alert(0, result);
            }

            LogUtil.d(TAG, "End consumption flow.");
        }

        @Override
        public void onPurchasesUpdated(Purchase purchase) {
            // One-time purchases reach the same activity callback as subscriptions, with null in
            // place of the server subscription entity.
            mReturnListener.MainPurchasesUpdated(purchase, null);
        }

        @Override
        public void onSubsPurchasesUpdated(Purchase purchases, ServerCreateAndVerifySubsEnitiy resultEnitiy) {
            mReturnListener.MainPurchasesUpdated(purchases, resultEnitiy);
        }

        @Override
        public void getPurchasesData(List<SkuRowData> skuRowDataList) {
            mReturnListener.showRefreshedUi(skuRowDataList);
        }


        @Override
        public void onPurchaseUserCancelled(BillingResult billingResult) {
            mReturnListener.onPurchaseUserCancelled(billingResult);
        }

        @Override
        public void onPurchaseAnyOtherError(BillingResult billingResult) {
            mReturnListener.onPurchaseAnyOtherError(billingResult);
        }

        @Override
        public void displayAnErrorIfNeeded() {
            mReturnListener.displayAnErrorIfNeeded();
        }

        @Override
        public void onServicePurchaseState(Purchase purchases, int purchaseState) {
            mReturnListener.onServicePurchaseState(purchases, purchaseState);
        }

        @Override
        public void onServiceRetry(int rtCode, long interval) {
            mReturnListener.onServiceRetry(rtCode, interval);
        }

        @Override
        public void onServiceVerifySubOrder(Purchase purchases, ServerVerifySubOrderEnitiy subsEnitiy) {
            mReturnListener.onServiceVerifySubOrder(purchases, subsEnitiy);
        }


    }
}
