/*
 * Wraps the Play Billing client: it connects to the billing service, launches purchase flows,
 * queries purchases and SKU details, and sends each purchase to a backend for server-side
 * verification before it is consumed or acknowledged. Purchases delivered after a purchase flow
 * are saved to preferences as JSON under "purchasesData" and posted to the create-and-verify
 * endpoint, while purchases found by queryPurchases are saved under "queryPurchasesData" and
 * posted to the subscription verify endpoint. Server calls that fail or get no answer are retried
 * through AlarmScheduler alarms whose intervals grow step by step and reset after a consume or
 * acknowledge. When the network is down, a connectivity receiver re-sends the stored purchases
 * once it returns. Results, errors and retries go to BillingUpdatesListener, with AppsFlyer events
 * tracked at each stage.
 */
package os.sdk.playpay.billingmodule.billing;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.appsflyer.AppsFlyerLib;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;

import os.sdk.playpay.billingmodule.alarm.AlarmListeners;
import os.sdk.playpay.billingmodule.alarm.AlarmScheduler;
import os.sdk.playpay.billingmodule.constant.AlarmIdConstant;
import os.sdk.playpay.billingmodule.constant.AppsFlyerTrackEventConstant;
import os.sdk.playpay.billingmodule.constant.BillingResponseCodeConstant;
import os.sdk.playpay.billingmodule.entity.ServerCreateAndVerifyInAppEnitiy;
import os.sdk.playpay.billingmodule.entity.ServerCreateAndVerifySubsEnitiy;
import os.sdk.playpay.billingmodule.entity.ServerOrderEntity;
import os.sdk.playpay.billingmodule.entity.ServerVerifySubOrderEnitiy;
import os.sdk.playpay.billingmodule.row.SkuRowData;
import os.sdk.playpay.billingmodule.row.KeyValue;
import os.sdk.playpay.billingmodule.row.RowIndex;
import os.sdk.playpay.billingmodule.utils.ApiClient;
import os.sdk.playpay.billingmodule.utils.LogUtil;
import os.sdk.playpay.billingmodule.utils.NetworkUtil;
import os.sdk.playpay.billingmodule.utils.PrefsHelper;

/**
 * Serves as the billing client's purchases-updated listener and as the AlarmScheduler callback for
 * all three retry alarm ids, so both billing results and retries enter through this one object.
 */
public class BillingManager implements PurchasesUpdatedListener, AlarmListeners.AlarmListener {

    /**
     * Used as the Context for preferences, alarms, network checks, receiver registration and
     * AppsFlyer tracking, and as the Activity that launches purchase flows.
     */
    final Activity mActivity;
    /**
     * Sentinel held by mBillingClientResponseCode until the first setup callback stores a real
     * response code.
     */
    public static final int BILLING_MANAGER_NOT_INITIALIZED = -1;
    private static final String TAG = "BillingManager";
    /**
     * Non-null only while a connectivity receiver is registered; registerNetWorkBroadcastReceiver
     * uses that to register at most one, and ServerCreateAndVerify and destroy unregister it and
     * null the field.
     */
    private NetWorkBroadcastReceiver mNetWorkBroadcastReceiver;
    private Gson mGson;
    private BillingClient mBillingClient;
    /**
     * Filled only by handlePurchase for purchases whose signature checks out, and cleared whenever
     * a purchases query succeeds.
     */
    private final List<Purchase> mPurchases = new ArrayList<>();
    private RowIndex mRowIndex;
    final BillingUpdatesListener mBillingUpdatesListener;
    private Set<String> mTokensToBeConsumed;
    /**
     * Set true by a successful setup callback and false on disconnect; executeServiceRequest reads
     * it to decide between running a request now and reconnecting first.
     */
    private boolean mIsServiceConnected;
    /**
     * Routes the next onPurchasesUpdated call: true when a successful query returned purchases,
     * which sends them to subscription verification instead of create-and-verify. It is cleared
     * again once that batch has been handled.
     */
    private boolean mIsStartQueryPurchases;
    /**
     * Requested SKU ids in their original order; addSkuRows sorts the delivered rows by each SKU's
     * position in this list.
     */
    List<String> mSkuQuerySkuID;
    /**
     * Keeps the sentinel until onBillingSetupFinished stores the setup response code, whether
     * setup succeeded or failed.
     */
    private int mBillingClientResponseCode = BILLING_MANAGER_NOT_INITIALIZED;

    /**
     * Key handed to Security.verifyPurchase by verifyValidSignature; setBASE_64_ENCODED_PUBLIC_KEY
     * replaces it.
     */
    private String BASE_64_ENCODED_PUBLIC_KEY = "android.test.purchased";
    /**
     * One flag shared by every create-and-verify request: cleared when a request starts and set
     * when any response arrives, so the BILLING_SERVICE_TIMEOUT alarm retries only while no
     * response has come back.
     */
    private boolean isServiceSuccess = false;
    /**
     * Same as isServiceSuccess, but for subscription order verification and the
     * BILLING_SERVICE_SUBS_VERIFY_TIMEOUT alarm.
     */
    private boolean isServiceSubsVerifySuccess = false;
    /**
     * When non-empty, ServerCreateAndVerify adds it to the request as the "expect" field.
     */
    private String mTestExpect = "";

    /**
     * Retry delays in milliseconds. onAlarm grows the timeout, pending and subs-verify delays, and
     * a finished consume or acknowledge sets the pending and timeout delays back to the
     * five-minute step.
     */
    private long BILLING_SERVICE_TIMEOUT_INTERVAL;
    private long BILLING_SERVICE_PENDING_INTERVAL;
    private long BILLING_SERVICE_RETRYTIME_5_MINUTES;
    private long BILLING_SERVICE_RETRYTIME_10_MINUTES;
    private long BILLING_SERVICE_RETRYTIME_1_HOUR;
    private long BILLING_SERVICE_SUBS_VERIFY_INTERVAL;

    private String mAppId;
    /**
     * Chooses what startServerCreateAndVerify does with each stored purchase: 2 posts it to
     * create-and-verify, 1 posts it to subscription order verification, and any other value does
     * nothing.
     */
    private int NetWorkBroadcastReceiverType = 0;//1 查询 2购买

    /**
     * Chooses the retry timing, creates the billing client and starts the service connection. All
     * further setup work runs inside the success callback, so nothing is queried if the connection
     * fails.
     */
    public BillingManager(Activity activity, String gameId, String mAppId, boolean isTrackDebug, final BillingUpdatesListener updatesListener) {
        LogUtil.setDebugLog(isTrackDebug);
        // Debug tracking shrinks every step so the backoff can be watched in seconds: 5 s, 10 s
        // and 60 s steps instead of 5 min, 10 min and 1 h.
        if (isTrackDebug) {
            BILLING_SERVICE_TIMEOUT_INTERVAL = 5 * 1000;
            BILLING_SERVICE_PENDING_INTERVAL = 5 * 1000;
            BILLING_SERVICE_SUBS_VERIFY_INTERVAL = 5 * 1000;
            BILLING_SERVICE_RETRYTIME_5_MINUTES = 5 * 1000;
            BILLING_SERVICE_RETRYTIME_10_MINUTES = 10 * 1000;
            BILLING_SERVICE_RETRYTIME_1_HOUR = 60 * 1000;
        } else {
            BILLING_SERVICE_TIMEOUT_INTERVAL = 5 * 60 * 1000;
            BILLING_SERVICE_PENDING_INTERVAL = 5 * 60 * 1000;
            BILLING_SERVICE_SUBS_VERIFY_INTERVAL = 5 * 60 * 1000;
            BILLING_SERVICE_RETRYTIME_5_MINUTES = 5 * 60 * 1000;
            BILLING_SERVICE_RETRYTIME_10_MINUTES = 10 * 60 * 1000;
            BILLING_SERVICE_RETRYTIME_1_HOUR = 60 * 60 * 1000;
        }
        Log.d(TAG, "BUILD: playpay-v1.0.4-git97fa448-s2020-04-17 11:36");
        LogUtil.d(TAG, "Creating Billing client.");
        mActivity = activity;
        AppsFlyerTrackEventConstant.setGameName(gameId);
        this.mAppId = mAppId;
        mBillingUpdatesListener = updatesListener;
        mBillingClient = BillingClient.a(mActivity).a().a(this).b();
        mGson = new Gson();
        LogUtil.d(TAG, "Starting setup.");
        // Start setup. This is asynchronous and the specified listener will be called
        // once setup completes.
        startServiceConnection(() -> {
            // Notifying the listener that billing client is ready
            mBillingUpdatesListener.onBillingClientSetupFinished();
            // IAB is fully set up. Now, let's get an inventory of stuff we have
            // purchased.
            LogUtil.d(TAG, "Setup successful. Querying inventory.");
            // The flag is written false whenever purchases are saved in onPurchasesUpdated, and
            // true once create-and-verify gets a response or a failure. Finding it false at
            // start-up means saved purchases never got a server callback, so they are sent again
            // before the normal query.
            boolean isServerConnection = PrefsHelper.getInstance(mActivity).getBoolean("isServerConnection", false);
            if (!isServerConnection) {
                LogUtil.d(TAG, "IS_SERVER_CONNECTION NOT");
                // Type 2 sends the stored purchases to create-and-verify.
                NetWorkBroadcastReceiverType = 2;
                startServerCreateAndVerify(activity);
            } else {
                LogUtil.d(TAG, "IS_SERVER_CONNECTION YES");
            }
            // Runs after any re-send, so purchases returned by the query go to subscription
            // verification through onPurchasesUpdated.
            queryPurchases();
        });
    }

    /**
     * Handles the three retry alarms when the network is up; otherwise it only registers the
     * connectivity receiver, which re-sends the stored purchases when the network returns. Alarm
     * ids not listed below are ignored.
     */
    @Override
    public void onAlarm(int alarmId) {
        if (NetworkUtil.isNetworkAvailable(mActivity)) {
            switch (alarmId) {
                // A purchase the server reported as pending is sent again to create-and-verify,
                // and each resend arms a new timeout alarm.
                case AlarmIdConstant.BILLING_SERVICE_PENDING: {
                    isServiceSuccess = false;
                    LogUtil.d(TAG, "onAlarm--alarmId--->" + alarmId + "===BILLING_SERVICE_PENDING_INTERVAL-->" + BILLING_SERVICE_PENDING_INTERVAL);
                    mBillingUpdatesListener.onServiceRetry(alarmId, BILLING_SERVICE_PENDING_INTERVAL);

                    // Backoff steps in release timing, starting at 5 min: below 10 min add 5 min,
                    // from 10 min up to 1 h add 10 min, then add 1 h each time. This gives 5, 10,
                    // 20, 30, 40, 50, 60, 120, 180 and so on; debug timing follows the same
                    // pattern in seconds.
                    if (BILLING_SERVICE_PENDING_INTERVAL < BILLING_SERVICE_RETRYTIME_10_MINUTES) {
                        BILLING_SERVICE_PENDING_INTERVAL = BILLING_SERVICE_PENDING_INTERVAL + BILLING_SERVICE_RETRYTIME_5_MINUTES;
                        LogUtil.d(TAG, "onAlarm--BILLING_SERVICE_PENDING_INTERVAL  <10MINUTES--->" + BILLING_SERVICE_PENDING_INTERVAL);
                    } else if (BILLING_SERVICE_PENDING_INTERVAL >= BILLING_SERVICE_RETRYTIME_10_MINUTES && BILLING_SERVICE_PENDING_INTERVAL < BILLING_SERVICE_RETRYTIME_1_HOUR) {
                        BILLING_SERVICE_PENDING_INTERVAL = BILLING_SERVICE_PENDING_INTERVAL + BILLING_SERVICE_RETRYTIME_10_MINUTES;
                        LogUtil.d(TAG, "onAlarm--BILLING_SERVICE_PENDING_INTERVAL  <1HOUR-->" + BILLING_SERVICE_PENDING_INTERVAL);
                    } else {
                        BILLING_SERVICE_PENDING_INTERVAL = BILLING_SERVICE_PENDING_INTERVAL + BILLING_SERVICE_RETRYTIME_1_HOUR;
                        LogUtil.d(TAG, "onAlarm--BILLING_SERVICE_PENDING_INTERVAL  >1HOUR-->" + BILLING_SERVICE_PENDING_INTERVAL);
                    }
                    // Resends everything saved under "purchasesData", not only the purchase that
                    // was pending; a null result from the stored JSON skips the loop.
                    List<Purchase> purchasesData = getPurchasesSpData();
                    if (purchasesData != null) {
                        for (Purchase purchase : purchasesData) {
                            AlarmScheduler.getInstance(mActivity).schedule(AlarmIdConstant.BILLING_SERVICE_TIMEOUT, BILLING_SERVICE_TIMEOUT_INTERVAL, 0, true, this::onAlarm);
                            ServerCreateAndVerify(purchase);
                        }
                    }
                    break;
                }
                case AlarmIdConstant.BILLING_SERVICE_SUBS_VERIFY_TIMEOUT:
                    // A verify response arriving before the alarm fires sets the flag and cancels
                    // the alarm, so this branch only logs in that case.
                    if (!isServiceSubsVerifySuccess) {
                        LogUtil.d(TAG, "onAlarm--BILLING_SERVICE_SUBS_VERIFY_TIMEOUT  isServiceSubsVerifySuccess");
                        if (BILLING_SERVICE_SUBS_VERIFY_INTERVAL < BILLING_SERVICE_RETRYTIME_10_MINUTES) {
                            BILLING_SERVICE_SUBS_VERIFY_INTERVAL = BILLING_SERVICE_SUBS_VERIFY_INTERVAL + BILLING_SERVICE_RETRYTIME_5_MINUTES;
                            LogUtil.d(TAG, "onAlarm--BILLING_SERVICE_TIMEOUT_INTERVAL  <10MINUTES--->" + BILLING_SERVICE_SUBS_VERIFY_INTERVAL);
                        } else if (BILLING_SERVICE_SUBS_VERIFY_INTERVAL >= BILLING_SERVICE_RETRYTIME_10_MINUTES && BILLING_SERVICE_SUBS_VERIFY_INTERVAL < BILLING_SERVICE_RETRYTIME_1_HOUR) {
                            BILLING_SERVICE_SUBS_VERIFY_INTERVAL = BILLING_SERVICE_SUBS_VERIFY_INTERVAL + BILLING_SERVICE_RETRYTIME_10_MINUTES;
                            LogUtil.d(TAG, "onAlarm--BILLING_SERVICE_TIMEOUT_INTERVAL  <1HOUR-->" + BILLING_SERVICE_SUBS_VERIFY_INTERVAL);
                        } else {
                            BILLING_SERVICE_SUBS_VERIFY_INTERVAL = BILLING_SERVICE_SUBS_VERIFY_INTERVAL + BILLING_SERVICE_RETRYTIME_1_HOUR;
                            LogUtil.d(TAG, "onAlarm--BILLING_SERVICE_TIMEOUT_INTERVAL  >1HOUR-->" + BILLING_SERVICE_SUBS_VERIFY_INTERVAL);
                        }
                        // Unlike the other two branches, this one takes purchases from the query
                        // store ("queryPurchasesData"), which onPurchasesUpdated fills for queried
                        // purchases.
                        List<Purchase> queryPurchasesData = getQueryPurchasesSpData();
                        for (Purchase purchase : queryPurchasesData) {
                            // The alarm is re-armed before the request goes out, so a request that
                            // hangs is retried again after the interval just increased.
                            AlarmScheduler.getInstance(mActivity).schedule(AlarmIdConstant.BILLING_SERVICE_SUBS_VERIFY_TIMEOUT, BILLING_SERVICE_SUBS_VERIFY_INTERVAL, 0, true, this::onAlarm);
                            AppsFlyerTrackEventQueryPurchase(purchase);
                            AppsFlyerTrackEventIapSubVerify(purchase, AppsFlyerTrackEventConstant.IAP_SERVER_RESPONSE_TIMEOUT);
                            ServerVerifySubOrder(purchase);
                        }
                    } else {
                        LogUtil.e(TAG, "onAlarm--BILLING_SERVICE_SUBS_VERIFY_TIMEOUT  not isServiceSubsVerifySuccess");
                    }
                    break;
                case AlarmIdConstant.BILLING_SERVICE_TIMEOUT:
                    // Reports the timeout to the listener as both a retry and an error, then
                    // increases the delay before resending, so the next alarm waits longer: 5 min
                    // becomes 10 min, then 20 min.
                    if (!isServiceSuccess) {
                        LogUtil.d(TAG, "onAlarm--BILLING_SERVICE_TIMEOUT_INTERVAL  isServiceSuccess");
                        mBillingUpdatesListener.onServiceRetry(alarmId, BILLING_SERVICE_TIMEOUT_INTERVAL);
                        mBillingUpdatesListener.onPurchaseAnyOtherError(BillingResult
                                .b()
                                .a(BillingResponseCodeConstant.BILLING_SERVICE_TIMEOUT_RESPONSECODE)
                                .a(BillingResponseCodeConstant.BILLING_SERVICE_TIMEOUT_DEBUGMESSAGE)
                                .a());
                        if (BILLING_SERVICE_TIMEOUT_INTERVAL < BILLING_SERVICE_RETRYTIME_10_MINUTES) {
                            BILLING_SERVICE_TIMEOUT_INTERVAL = BILLING_SERVICE_TIMEOUT_INTERVAL + BILLING_SERVICE_RETRYTIME_5_MINUTES;
                            LogUtil.d(TAG, "onAlarm--BILLING_SERVICE_TIMEOUT_INTERVAL  <10MINUTES--->" + BILLING_SERVICE_TIMEOUT_INTERVAL);
                        } else if (BILLING_SERVICE_TIMEOUT_INTERVAL >= BILLING_SERVICE_RETRYTIME_10_MINUTES && BILLING_SERVICE_TIMEOUT_INTERVAL < BILLING_SERVICE_RETRYTIME_1_HOUR) {
                            BILLING_SERVICE_TIMEOUT_INTERVAL = BILLING_SERVICE_TIMEOUT_INTERVAL + BILLING_SERVICE_RETRYTIME_10_MINUTES;
                            LogUtil.d(TAG, "onAlarm--BILLING_SERVICE_TIMEOUT_INTERVAL  <1HOUR-->" + BILLING_SERVICE_TIMEOUT_INTERVAL);
                        } else {
                            BILLING_SERVICE_TIMEOUT_INTERVAL = BILLING_SERVICE_TIMEOUT_INTERVAL + BILLING_SERVICE_RETRYTIME_1_HOUR;
                            LogUtil.d(TAG, "onAlarm--BILLING_SERVICE_TIMEOUT_INTERVAL  >1HOUR-->" + BILLING_SERVICE_TIMEOUT_INTERVAL);
                        }
                        List<Purchase> purchasesData = getPurchasesSpData();
                        if (purchasesData != null) {
                            for (Purchase purchase : purchasesData) {
                                // Each stored purchase is tracked as a server timeout before it is
                                // sent again.
                                AppsFlyerTrackEventIapServerResponse(purchase, AppsFlyerTrackEventConstant.IAP_SERVER_RESPONSE_TIMEOUT);
                                AlarmScheduler.getInstance(mActivity).schedule(AlarmIdConstant.BILLING_SERVICE_TIMEOUT, BILLING_SERVICE_TIMEOUT_INTERVAL, 0, true, this::onAlarm);
                                ServerCreateAndVerify(purchase);
                            }
                        }
                    } else {
                        LogUtil.e(TAG, "onAlarm--BILLING_SERVICE_TIMEOUT_INTERVAL  not isServiceSuccess");
                    }
                    break;
            }
        } else {
            registerNetWorkBroadcastReceiver(alarmId);
        }
    }


    /**
     * Registers at most one connectivity receiver. The first alarm id to arrive sets the receiver
     * type, and later calls neither change it nor report the missing network again until the
     * receiver is unregistered.
     */
    private void registerNetWorkBroadcastReceiver(int alarmId) {
        LogUtil.d(TAG, "registerNetWorkBroadcastReceiver-alarmId：" + alarmId);
        if (mNetWorkBroadcastReceiver == null) {
            // The subs-verify alarm picks type 1 (order verification); every other id, including
            // the create-and-verify timeout, picks type 2.
            if (alarmId == AlarmIdConstant.BILLING_SERVICE_SUBS_VERIFY_TIMEOUT) {
                NetWorkBroadcastReceiverType = 1;
            } else {
                NetWorkBroadcastReceiverType = 2;
            }
            mNetWorkBroadcastReceiver = new NetWorkBroadcastReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            mActivity.registerReceiver(mNetWorkBroadcastReceiver, intentFilter);
            // The no-network error is reported only when the receiver is first registered, so
            // repeated offline alarms produce one error.
            mBillingUpdatesListener.onPurchaseAnyOtherError(BillingResult
                    .b()
                    .a(BillingResponseCodeConstant.BILLING_NONETWORKAVAILABLE_RESPONSECODE)
                    .a(BillingResponseCodeConstant.BILLING_NONETWORKAVAILABLE_DEBUGMESSAGE)
                    .a());
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        LogUtil.d(TAG, "purchase.getSku()---->onPurchasesUpdated ");
        if (billingResult.a() == BillingClient.BillingResponseCode.OK) {
            // An OK result with a null or empty list does nothing and leaves
            // mIsStartQueryPurchases as it was.
            if (purchases != null && purchases.size() != 0) {
                if (!mIsStartQueryPurchases) {
                    // Purchases from a flow overwrite "purchasesData" and clear
                    // isServerConnection, which marks them as not yet answered by the server for
                    // the constructor's start-up check.
                    String purchasesString = mGson.toJson(purchases);
                    PrefsHelper.getInstance(mActivity).putString("purchasesData", purchasesString);
                    PrefsHelper.getInstance(mActivity).putBoolean("isServerConnection", false); //每次Billing  onPurchasesUpdated都是服务器未链接上
                    LogUtil.d(TAG, "setPurchasesSpData purchasesData-->" + purchasesString);
                } else {
                    String queryPurchasesString = mGson.toJson(purchases);
                    PrefsHelper.getInstance(mActivity).putString("queryPurchasesData", queryPurchasesString);
                }
                for (Purchase purchase : purchases) {
                    LogUtil.d(TAG, "ServerCreateOrder and ServerVerifyOrder and consumeAsync");
                    AppsFlyerTrackEventIapPaymentReceive(purchase);
                    // Queried purchases go to subscription order verification; offline, they are
                    // only tracked, and no receiver or alarm is set up for them here.
                    if (mIsStartQueryPurchases) {
                        AppsFlyerTrackEventQueryPurchase(purchase);
                        if (NetworkUtil.isNetworkAvailable(mActivity)) {
                            AlarmScheduler.getInstance(mActivity).schedule(AlarmIdConstant.BILLING_SERVICE_SUBS_VERIFY_TIMEOUT, BILLING_SERVICE_SUBS_VERIFY_INTERVAL, 0, true, this::onAlarm);
                            ServerVerifySubOrder(purchase);
                        } else {
                            AppsFlyerTrackEventIapSubVerify(purchase, AppsFlyerTrackEventConstant.IAP_SERVER_RESPONSE_NO_NETWORK);
                        }
                    } else {
                        // Flow purchases arm the timeout alarm before posting. Offline, they
                        // register the connectivity receiver in create-and-verify mode instead.
                        if (NetworkUtil.isNetworkAvailable(mActivity)) {
                            AlarmScheduler.getInstance(mActivity).schedule(AlarmIdConstant.BILLING_SERVICE_TIMEOUT, BILLING_SERVICE_TIMEOUT_INTERVAL, 0, true, this::onAlarm);
                            ServerCreateAndVerify(purchase);
                        } else {
                            registerNetWorkBroadcastReceiver(AlarmIdConstant.BILLING_SERVICE_TIMEOUT);
                            AppsFlyerTrackEventIapServerResponse(purchase, AppsFlyerTrackEventConstant.IAP_SERVER_RESPONSE_NO_NETWORK);
                        }
                    }
                }
                // Resets the routing flag so the next purchase-flow result is saved and verified
                // as a new purchase.
                mIsStartQueryPurchases = false;
            }
        } else if (billingResult.a() == BillingClient.BillingResponseCode.USER_CANCELED) {
            LogUtil.i(TAG, "onInappPurchasesUpdated() - user cancelled the purchase flow - skipping");
            mBillingUpdatesListener.onPurchaseUserCancelled(billingResult);
        } else {
            LogUtil.w(TAG, "onInappPurchasesUpdated() got unknown resultCode: " + billingResult.a());
            mBillingUpdatesListener.onPurchaseAnyOtherError(billingResult);
        }

    }


    /**
     * Tracks receipt of a purchase with its product id and the SKU type saved by the last
     * successfully launched purchase flow, not a type read from the purchase.
     */
    private void AppsFlyerTrackEventIapPaymentReceive(Purchase purchase) {
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("PurchaseState", purchase.f());
        eventValue.put("productId", purchase.c());
        eventValue.put("productType", PrefsHelper.getInstance(mActivity).getString("initiatePurchaseFlowSkuType"));
        AppsFlyerLib.getInstance().trackEvent(mActivity, AppsFlyerTrackEventConstant.getIapPaymentReceive(), eventValue);
    }


    private void AppsFlyerTrackEventQueryPurchase(Purchase purchase) {
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("productId", purchase.c());
        eventValue.put("purchaseToken", purchase.e());
        AppsFlyerLib.getInstance().trackEvent(mActivity, AppsFlyerTrackEventConstant.getIapQueryPurchase(), eventValue);
    }

    /**
     * Delegates with no old SKUs.
     */
    public void initiatePurchaseFlow(final String skuId, final String skuType) {
        initiatePurchaseFlow(skuId, null, skuType);
    }

    /**
     * Launches the purchase flow for a queried SKU row, through executeServiceRequest so it
     * reconnects if needed. On an OK launch result the row's SKU type is saved; later server
     * handling and tracking read that saved type, so it must be written before the purchase result
     * comes back.
     */
    public void initiatePurchaseFlow(SkuRowData skuRowData, final String oldSku) {
        Runnable purchaseFlowRequest = () -> {
            LogUtil.d(TAG, "Launching in-app purchase flow. Replace old SKU? " + (oldSku != null));
            BillingResult billingResult;
            BillingFlowParams flowParams = BillingFlowParams.j()
                    .a(oldSku)
                    .a(skuRowData.getDetails())
                    .a();
            billingResult = mBillingClient.a(mActivity, flowParams);
            LogUtil.d(TAG, "initiatePurchaseFlow--billingResult.getResponseCode--->" + billingResult.a());
            if (billingResult.a() == BillingClient.BillingResponseCode.OK) {
                PrefsHelper.getInstance(mActivity).putString("initiatePurchaseFlowSkuType", skuRowData.getSkuType());
            }
        };
        executeServiceRequest(purchaseFlowRequest);
    }

    public void initiatePurchaseFlow(final String skuId, final ArrayList<String> oldSkus, final String skuType) {
        Runnable purchaseFlowRequest = () -> {
            LogUtil.d(TAG, "Launching in-app purchase flow. Replace old SKU? " + (oldSkus != null));
            SkuDetails skuDetails = null;
            try {
                skuDetails = new SkuDetails("{productId:android.test.purchased}");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            BillingFlowParams flowParams = BillingFlowParams.j()
                    .a(skuDetails)
                    .a();
            mBillingClient.a(mActivity, flowParams);
        };
        executeServiceRequest(purchaseFlowRequest);
    }

    /**
     * Returns the Activity given at construction.
     */
    public Context getContext() {
        return mActivity;
    }

    /**
     * Clean resources. It's very important to call this method when you are done with this manager.
     */
    public void destroy() {
        Log.d(TAG, "Destroying the manager.");
        if (mBillingClient != null && mBillingClient.a()) {
            mBillingClient.b();
            mBillingClient = null;
        }
        if (mNetWorkBroadcastReceiver != null) {
            mActivity.unregisterReceiver(mNetWorkBroadcastReceiver);
            mNetWorkBroadcastReceiver = null;
        }
    }

    /**
     * Runs the SKU details query through executeServiceRequest and passes the result unchanged to
     * the caller's listener; when the service has to reconnect first, the query runs only if that
     * reconnect succeeds.
     */
    public void querySkuDetailsAsync(final String itemType, final List<String> skuList, final SkuDetailsResponseListener listener) {
        Runnable queryRequest = new Runnable() {
            @Override
            public void run() {
                SkuDetailsParams.Builder params = SkuDetailsParams.c();
                params.a(skuList).a(itemType);
                mBillingClient.a(params.a(),
                        new SkuDetailsResponseListener() {
                            @Override
                            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                                listener.onSkuDetailsResponse(billingResult, list);
                            }
                        });
            }
        };
        executeServiceRequest(queryRequest);
    }

    /**
     * 消耗品方法回调消费
     *
     */
    public void consumeAsync(final String PurchaseToken) {
        ConsumeResponseListener onConsumeListener = (billingResult, purchaseToken) -> {
            mBillingUpdatesListener.onConsumeFinished(purchaseToken, billingResult.a());
            // Resetting here means the next retry cycle starts from the first step instead of the
            // longest delay reached so far.
            BILLING_SERVICE_PENDING_INTERVAL = BILLING_SERVICE_RETRYTIME_5_MINUTES;
            BILLING_SERVICE_TIMEOUT_INTERVAL = BILLING_SERVICE_RETRYTIME_5_MINUTES;
        };
        Runnable consumeRequest = new Runnable() {
            @Override
            public void run() {
                ConsumeParams consumeParams = ConsumeParams.c().a(PurchaseToken).a();
                mBillingClient.a(consumeParams, onConsumeListener);
            }
        };
        executeServiceRequest(consumeRequest);
    }

    /**
     * 消耗品方法回调消费
     *
     */
    public void consumeAsync(Purchase purchase) {
        ConsumeResponseListener onConsumeListener = (billingResult, purchaseToken) -> {
            mBillingUpdatesListener.onConsumeFinished(purchaseToken, billingResult.a());
            AppsFlyerTrackEventIapGoodsSend(purchase);
            mBillingUpdatesListener.onPurchasesUpdated(purchase);
            mBillingUpdatesListener.onServicePurchaseState(purchase, 0);
            BILLING_SERVICE_PENDING_INTERVAL = BILLING_SERVICE_RETRYTIME_5_MINUTES;
            BILLING_SERVICE_TIMEOUT_INTERVAL = BILLING_SERVICE_RETRYTIME_5_MINUTES;
        };
        Runnable consumeRequest = new Runnable() {
            @Override
            public void run() {
                ConsumeParams consumeParams = ConsumeParams.c().a(purchase.e()).a();
                mBillingClient.a(consumeParams, onConsumeListener);
            }
        };
        executeServiceRequest(consumeRequest);
    }


    /**
     * Returns -1 until the first setup callback. Inside the setup success runnable it still
     * returns the previous value, because the code is stored only after that runnable has run.
     */
    public int getBillingClientResponseCode() {
        return mBillingClientResponseCode;
    }

    /**
     * Handle a callback that purchases were updated from the Billing library
     */
    private void handlePurchase(Purchase purchase) {
        if (purchase.f() == 1) {
            ServerCreateAndVerify(purchase);
        }
        if (!verifyValidSignature(purchase.h(), purchase.i())) {
            LogUtil.i(TAG, "Got a purchase: " + purchase + "; but signature is bad. Skipping...");
            return;
        }
        LogUtil.d(TAG, "Got a verified purchase: " + purchase);
        mPurchases.add(purchase);
    }

    /**
     * Handle a result from querying of purchases and report an updated list to the listener
     */
    private void onQueryPurchasesFinished(Purchase.PurchasesResult result) {
        // Have we been disposed of in the meantime? If so, or bad result code, then quit
        if (mBillingClient == null || result.b() != BillingClient.BillingResponseCode.OK) {
            LogUtil.w(TAG, "Billing client was null or result code (" + result.b()
                    + ") was bad - quitting");
            return;
        }

        LogUtil.d(TAG, "Query inventory was successful.");

        // Update the UI and purchases inventory with new list of purchases
        mPurchases.clear();
        // Example: a query that returns one subscription sets the flag, so onPurchasesUpdated
        // stores it under "queryPurchasesData" and sends it to ServerVerifySubOrder rather than to
        // create-and-verify.
        if (result.c() != null && result.c().size() != 0) {
            mIsStartQueryPurchases = true;
            LogUtil.d(TAG, "Query inventory was successful--result.getPurchasesList():" + result.c().get(0).a());
        }
        onPurchasesUpdated(result.a(), result.c());
    }


    /**
     * Returns true only for an OK response to the "subscriptions" feature check; any other code is
     * logged and gives false.
     */
    public boolean areSubscriptionsSupported() {
        int responseCode = mBillingClient.a("subscriptions").a();
        if (responseCode != BillingClient.BillingResponseCode.OK) {
            LogUtil.w(TAG, "areSubscriptionsSupported() got an error response: " + responseCode);
        }
        return responseCode == BillingClient.BillingResponseCode.OK;
    }

    /**
     * Queries in-app purchases and, if supported, subscriptions, then reports the result.
     */
    public void queryPurchases() {
        Runnable queryToExecute = () -> {
            long time = System.currentTimeMillis();
            Purchase.PurchasesResult purchasesResult = mBillingClient.b("inapp");
            LogUtil.i(TAG, "Querying purchases elapsed time: " + (System.currentTimeMillis() - time)
                    + "ms");

            // If there are subscriptions supported, we add subscription rows as well
            if (areSubscriptionsSupported()) {
                Purchase.PurchasesResult subscriptionResult
                        = mBillingClient.b("subs");
                LogUtil.i(TAG, "Querying purchases and subscriptions elapsed time: "
                        + (System.currentTimeMillis() - time) + "ms");
                LogUtil.i(TAG, "Querying subscriptions result code: "
                        + subscriptionResult.b()
                        + " res: " + subscriptionResult.c().size());

                if (subscriptionResult.b() == BillingClient.BillingResponseCode.OK) {
                    // Subscription purchases are appended to the in-app result's list, so
                    // downstream code sees one list and the in-app result code.
                    purchasesResult.c().addAll(subscriptionResult.c());
                } else {
                    LogUtil.e(TAG, "Got an error response trying to query subscription purchases");
                }
            } else if (purchasesResult.b() == BillingClient.BillingResponseCode.OK) {
                LogUtil.i(TAG, "Skipped subscription purchases query since they are not supported");
            } else {
                LogUtil.w(TAG, "queryPurchases() got an error response code: "
                        + purchasesResult.b());
            }
            onQueryPurchasesFinished(purchasesResult);
        };

        executeServiceRequest(queryToExecute);
    }

    /**
     * Starts an asynchronous connection. The runnable runs only on an OK setup, before the
     * response code is stored; on failure it is dropped and nothing retries it.
     */
    public void startServiceConnection(final Runnable executeOnSuccess) {
        mBillingClient.a(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                LogUtil.d(TAG, "Setup finished. Response code: " + billingResult.a());

                if (billingResult.a() == BillingClient.BillingResponseCode.OK) {
                    mIsServiceConnected = true;
                    if (executeOnSuccess != null) {
                        executeOnSuccess.run();
                    }
                }
                // We're done with setup, even if it was not successful
                mBillingClientResponseCode = billingResult.a();
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Only marks the service as gone; the reconnect waits until the next
                // executeServiceRequest call.
                mIsServiceConnected = false;
            }
        });
    }

    /**
     * Runs the request now if connected. Otherwise it reconnects once and runs it from the setup
     * callback, so a failed reconnect silently skips the request.
     */
    private void executeServiceRequest(Runnable runnable) {
        if (mIsServiceConnected) {
            runnable.run();
        } else {
            // If billing service was disconnected, we try to reconnect 1 time.
            startServiceConnection(runnable);
        }
    }

    /**
     * Verifies that the purchase was signed correctly for this developer's public key.
     * <p>Note: It's strongly recommended to perform such check on your backend since hackers can
     * replace this method with "constant true" if they decompile/rebuild your app.
     * </p>
     */
    private boolean verifyValidSignature(String signedData, String signature) {
        if (BASE_64_ENCODED_PUBLIC_KEY.contains("CONSTRUCT_YOUR")) {
            throw new RuntimeException("Please update your app's public key at: "
                    + "BASE_64_ENCODED_PUBLIC_KEY");
        }
        try {
            return Security.verifyPurchase(BASE_64_ENCODED_PUBLIC_KEY, signedData, signature);
        } catch (IOException e) {
            LogUtil.e(TAG, "Got an exception trying to validate a purchase: " + e);
            return false;
        }
    }

    /**
     * This is an interface to listen for the 'connected' event.
     */
    public interface ServiceConnectedListener {
        /**
         * Called when setup is finished.
         */
        void onServiceConnected(int resultCode);
    }

    /**
     * Listener for billing and server verification updates.
     */
    public interface BillingUpdatesListener {

        /**
         * Called when billing client setup is finished.
         */
        void onBillingClientSetupFinished();

        /**
         * Called to notify that an in-app purchase was completed for ConsumePurchases
         */
        void onPurchasesUpdated(Purchase purchase);

        /**
         * Called from the acknowledge callback with the entity parsed from the create-and-verify
         * response.
         */
        void onSubsPurchasesUpdated(Purchase purchase, ServerCreateAndVerifySubsEnitiy enitiy);

        /**
         * Called with the queried SKU rows.
         */
        void getPurchasesData(List<SkuRowData> inList);

        /**
         * Called to notify that an in-app purchase has been finished.
         */

        void onConsumeFinished(String token, int result);

        /**
         * Called to notify that an otherError has occurred.
         */
        void onPurchaseAnyOtherError(BillingResult billingResult);

        /**
         * Called to notify that user cancelled the purchase flow.
         */

        void onPurchaseUserCancelled(BillingResult billingResult);

        /**
         * Called when no SKU rows could be added.
         */
        void displayAnErrorIfNeeded();

        /**
         * Called when a server request is retried after the alarm with the given id fired.
         */
        void onServiceRetry(int alarmId, long retryTime);

        /**
         * States sent by this class: 0 after a consume callback, 1 after an acknowledge or when
         * the server reports in-app state 1, and 2 when the purchase is pending, in which case a
         * pending retry alarm is also armed.
         */
        void onServicePurchaseState(Purchase purchase, int state);

        /**
         * Called only when subscription order verification returns code 0, with the parsed server
         * data.
         */
        void onServiceVerifySubOrder(Purchase purchase, ServerVerifySubOrderEnitiy enitiy);

    }

    public String getBASE_64_ENCODED_PUBLIC_KEY() {
        return BASE_64_ENCODED_PUBLIC_KEY;
    }

    /**
     * Replaces the key verifyValidSignature checks against; it affects only checks made after the
     * call.
     */
    public void setBASE_64_ENCODED_PUBLIC_KEY(String BASE_64_ENCODED_PUBLIC_KEY) {
        this.BASE_64_ENCODED_PUBLIC_KEY = BASE_64_ENCODED_PUBLIC_KEY;
    }

    final void displayAnErrorIfNeeded() {
        mBillingUpdatesListener.displayAnErrorIfNeeded();
    }

    /**
     * Starts loading SKU rows for the given ids.
     */
    public void handleManagerAndUiReady(BillingProvider billingProvider, List<KeyValue> skuIds) {
        querySkuDetails(billingProvider, skuIds);
    }

    /**
     * Remembers the requested order, builds a RowIndex from the provider and ids, then queries
     * subscriptions first and in-app products in the callback. Both queries add to the same list,
     * so the second delivery includes the subscription rows too.
     */
    private void querySkuDetails(BillingProvider billingProvider, List<KeyValue> skuIds) {
        long time = System.currentTimeMillis();
        LogUtil.d(TAG, "querySkuDetails() got subscriptions and inApp SKU details lists for: "
                + (System.currentTimeMillis() - time) + "ms");
        mSkuQuerySkuID = new ArrayList<>();
        for (KeyValue keyValue : skuIds) {
            mSkuQuerySkuID.add(keyValue.getKey());
        }

        mRowIndex = new RowIndex(billingProvider, skuIds);
        final List<SkuRowData> inList = new ArrayList<>();
        // Subscriptions are queried first, in-app products once they are done
        addSkuRows(inList, mRowIndex.findKeysByGroup("subs"),
                "subs", () -> {
                    final List<String> skuIdsList =
                            mRowIndex.findKeysByGroup("inapp");
                    addSkuRows(inList, skuIdsList, "inapp",  null);
                });
    }


    /**
     * Builds rows for one billing type and, when the query returns rows, sorts the shared list and
     * delivers all of it. executeWhenFinished runs after any response, including errors and empty
     * lists, so a failed subscription query still leads on to the in-app query.
     */
    private void addSkuRows(final List<SkuRowData> inList, List<String> skuIdsList,
                    final String billingType, final Runnable executeWhenFinished) {
        final SkuDetailsResponseListener listener = new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                if (billingResult.a() != BillingClient.BillingResponseCode.OK) {
                    LogUtil.d(TAG, "Unsuccessful query for type: " + billingType
                            + ". Error code: " + billingResult.a());
                } else if (list != null
                        && list.size() > 0) {
                    // Each SKU becomes a row and also produces a price-list tracking event.
                    for (SkuDetails details : list) {
                        LogUtil.i(TAG, "Adding sku: " + details);
                        inList.add(new SkuRowData(details, 1, billingType));

                        Map<String, Object> eventValue = new HashMap<String, Object>();
                        eventValue.put("productId", details.a());
                        eventValue.put("productType", billingType);
                        eventValue.put("Price", details.c());
                        AppsFlyerLib.getInstance().trackEvent(mActivity, AppsFlyerTrackEventConstant.getIapPriceList(), eventValue);
                    }
                    if (inList.size() == 0) {
                        LogUtil.i(TAG, "displayAnErrorIfNeeded inList.size() == 0");
                        displayAnErrorIfNeeded();
                    } else {
                        LogUtil.i(TAG, " getPurchasesDatainList.size() !!!!= 0");
                        // Orders rows by their SKU's position in mSkuQuerySkuID. Example with ids
                        // [A, B, C] and three rows: A becomes 3 and B becomes 2, so compare(A, B)
                        // = 2 - 3 = -1 and A comes first. A SKU missing from the list keeps -1 and
                        // sorts after the known ones.
                        Collections.sort(inList, (data, data1) -> {
                            int indexOne = mSkuQuerySkuID.indexOf(data.getSku());
                            int indexTwo = mSkuQuerySkuID.indexOf(data1.getSku());
                            if (indexOne != -1) {
                                indexOne = inList.size() - indexOne;
                            }
                            if (indexTwo != -1) {
                                indexTwo = inList.size() - indexTwo;
                            }
                            return indexTwo - indexOne;
                        });
                        mBillingUpdatesListener.getPurchasesData(inList);
                    }
                } else {
                    // An empty list is only logged; the listener gets no delivery and no error
                    // call.
                    LogUtil.i(TAG, "displayAnErrorIfNeeded skuDetailsList.size() == 0");
                }
                if (executeWhenFinished != null) {
                    executeWhenFinished.run();
                }
            }
        };
        querySkuDetailsAsync(billingType, skuIdsList, listener);
    }

    /**
     * Posts the order id to the subscription verify endpoint. A failure cancels and re-arms the
     * subs-verify alarm with the current interval. A response sets the success flag, cancels the
     * alarm and, for code 0, parses the data and notifies the listener.
     */
    private void ServerVerifySubOrder(Purchase purchase) {
        isServiceSubsVerifySuccess = false;
        LogUtil.d(TAG, "ServerVerifySubOrder getOrderId:" + purchase.a() + " ===purchase.getPurchaseToken: " + purchase.e());
        Map<String, String> map = new HashMap<String, String>();
        map.put("orderId", purchase.a());
        ApiClient.getInstance().post2(ApiClient.getInstance().getVerifySubOrderUrl(), map, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.d(TAG, "ServerCreateAndVerify onFailure: getMessage--->" + e.getMessage());
                AlarmScheduler.getInstance(mActivity).cancel(AlarmIdConstant.BILLING_SERVICE_SUBS_VERIFY_TIMEOUT);
                // schedule a retry
                AlarmScheduler.getInstance(mActivity).schedule(AlarmIdConstant.BILLING_SERVICE_SUBS_VERIFY_TIMEOUT, BILLING_SERVICE_SUBS_VERIFY_INTERVAL, 0, true, BillingManager.this::onAlarm);
                AppsFlyerTrackEventIapSubVerify(purchase, AppsFlyerTrackEventConstant.IAP_SERVER_RESPONSE_FAIL);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                isServiceSubsVerifySuccess = true;
                AlarmScheduler.getInstance(mActivity).cancel(AlarmIdConstant.BILLING_SERVICE_SUBS_VERIFY_TIMEOUT);
                // The body is read once as a string and parsed; a code other than 0 only logs,
                // with no retry and no listener call.
                ServerOrderEntity mServerOrderEntityData = mGson.fromJson(response.body().string(), ServerOrderEntity.class);
                if (mServerOrderEntityData != null) {
                    LogUtil.d(TAG, "ServerVerifySubOrder onResponse getOrderId()--" + purchase.a() + "===getCode:---> " + mServerOrderEntityData.getCode() + "===getErrmsg-->" + mServerOrderEntityData.getErrmsg());
                    if (mServerOrderEntityData.getCode() == 0) {
                        AppsFlyerTrackEventIapSubVerify(purchase, AppsFlyerTrackEventConstant.IAP_SERVER_RESPONSE_SUCCESS);
                        String s = mGson.toJson(mServerOrderEntityData.getData());
                        LogUtil.d(TAG, "ServerVerifySubOrder onResponse SUBS s:" + s);
                        ServerVerifySubOrderEnitiy enitiy = mGson.fromJson(s, ServerVerifySubOrderEnitiy.class);
                        if (mBillingUpdatesListener != null) {
                            Map<String, Object> eventValue = new HashMap<String, Object>();
                            eventValue.put("productId", purchase.c());
                            eventValue.put("purchaseToken", purchase.e());
                            eventValue.put("isUsable", String.valueOf(enitiy.isUsable()));
                            eventValue.put("SubscriptionState", String.valueOf(enitiy.getSubscriptionState()));
                            AppsFlyerLib.getInstance().trackEvent(mActivity, AppsFlyerTrackEventConstant.getIapSubVerifyNotify(), eventValue);
                            mBillingUpdatesListener.onServiceVerifySubOrder(purchase, enitiy);
                        }
                    }
                }
            }
        });
    }

    /**
     * Posts one purchase, the app id and the saved SKU type to the create-and-verify endpoint. Any
     * pending connectivity receiver is removed first, because this send replaces the re-send that
     * receiver would trigger.
     */
    private void ServerCreateAndVerify(Purchase purchase) {
        if (mNetWorkBroadcastReceiver != null) {
            mActivity.unregisterReceiver(mNetWorkBroadcastReceiver);
            mNetWorkBroadcastReceiver = null;
        }
        isServiceSuccess = false;
        String initiatePurchaseFlowSkuType = PrefsHelper.getInstance(mActivity).getString("initiatePurchaseFlowSkuType");
        LogUtil.d(TAG, "appId--->" + mAppId + "=====orderId--->" + purchase.a() +
                "=====packageName--->" + purchase.b() +
                "=====productId--->" + purchase.c() +
                "=====purchaseTime--->" + purchase.d() +
                "=====token--->" + purchase.e() +
                "=====productType--->" + initiatePurchaseFlowSkuType);
        Map<String, String> map = new HashMap<String, String>();
        map.put("appId", mAppId);
        map.put("orderId", purchase.a());
        map.put("packageName", purchase.b());
        map.put("productId", purchase.c());
        map.put("purchaseTime", String.valueOf(purchase.d()));
        map.put("token", purchase.e());
        map.put("productType", initiatePurchaseFlowSkuType);

        // An empty mTestExpect leaves the "expect" field out of the request altogether.
        if (!TextUtils.isEmpty(mTestExpect)) {
            LogUtil.d(TAG, "mTestExpect--->" + mTestExpect);
            map.put("expect", mTestExpect);
        }
        ApiClient.getInstance().post2(ApiClient.getInstance().getCreateAndVerifyUrl(), map, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failure is tracked for every saved purchase, not only the one in this request,
                // and isServerConnection is set true, so start-up does not re-send these
                // purchases.
                List<Purchase> purchasesData = getPurchasesSpData();
                if (purchasesData != null) {
                    for (Purchase purchase : purchasesData) {
                        AppsFlyerTrackEventIapServerResponse(purchase, AppsFlyerTrackEventConstant.IAP_SERVER_RESPONSE_FAIL);
                    }
                }
                LogUtil.d(TAG, "ServerCreateAndVerify onFailure: getMessage--->" + e.getMessage());
                LogUtil.d(TAG, "ServerCreateAndVerify onFailure: getCause--->" + e.getCause());
                AlarmScheduler.getInstance(mActivity).cancel(AlarmIdConstant.BILLING_SERVICE_TIMEOUT);
                // schedule a retry
                AlarmScheduler.getInstance(mActivity).schedule(AlarmIdConstant.BILLING_SERVICE_TIMEOUT, BILLING_SERVICE_TIMEOUT_INTERVAL, 0, true, BillingManager.this::onAlarm);
                PrefsHelper.getInstance(mActivity).putBoolean("isServerConnection", true);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Any response, including an error code, counts as success for the timeout alarm
                // and clears both the timeout and pending alarms.
                isServiceSuccess = true;
                PrefsHelper.getInstance(mActivity).putBoolean("isServerConnection", true);
                AlarmScheduler.getInstance(mActivity).cancel(AlarmIdConstant.BILLING_SERVICE_TIMEOUT);
                AlarmScheduler.getInstance(mActivity).cancel(AlarmIdConstant.BILLING_SERVICE_PENDING);
                ServerOrderEntity mServerOrderEntityData = mGson.fromJson(response.body().string(), ServerOrderEntity.class);
                if (mServerOrderEntityData != null) {
                    LogUtil.d(TAG, "ServerCreateAndVerify onResponse getOrderId()--" + purchase.a() + "===getCode:---> " + mServerOrderEntityData.getCode() + "===getErrmsg-->" + mServerOrderEntityData.getErrmsg());
                    if (mServerOrderEntityData.getCode() == 0) {
                        String initiatePurchaseFlowSkuType = PrefsHelper.getInstance(mActivity).getString("initiatePurchaseFlowSkuType");
                        // Handling depends on the SKU type saved by the last successful flow
                        // launch: "subs" goes to acknowledgement handling, "inapp" to consumption
                        // handling, and any other value or an empty one is ignored.
                        if (!TextUtils.isEmpty(initiatePurchaseFlowSkuType) && initiatePurchaseFlowSkuType.equals("subs")) {
                            ServerOnResponseSubs(mServerOrderEntityData, purchase);
                        } else if (!TextUtils.isEmpty(initiatePurchaseFlowSkuType) && initiatePurchaseFlowSkuType.equals("inapp")) {
                            ServerOnResponseInApp(mServerOrderEntityData, purchase);
                        }
                    }
                }
            }
        });
    }

    /**
     * Converts the response data to the subscription entity by serializing it back to JSON and
     * parsing that. It acknowledges only when purchase.f() is 1, the server payment state is 1 and
     * purchase.g() is false; when f() is 2 it reports the pending state and arms the pending
     * alarm.
     */
    private void ServerOnResponseSubs(ServerOrderEntity mServerOrderEntityData, Purchase purchase) {
        String s = mGson.toJson(mServerOrderEntityData.getData());
        LogUtil.d(TAG, "ServerCreateAndVerify onResponse SUBS s:" + s);
        ServerCreateAndVerifySubsEnitiy enitiy = mGson.fromJson(s, ServerCreateAndVerifySubsEnitiy.class);
        LogUtil.d(TAG, "ServerCreateAndVerify onResponse SUBS data:" + mGson.toJson(enitiy));
        if (enitiy != null) {
            LogUtil.d(TAG, "ServerCreateAndVerify mServerOrderEntityData onResponse getData:getPaymentState---> " + enitiy.getPaymentState());
            LogUtil.d(TAG, "ServerCreateAndVerify mServerOrderEntityData onResponse getData:getPurchaseState---> " + purchase.f());
            if (purchase.f() == 1) {
                if (enitiy.getPaymentState() == 1&&!purchase.g()) {
                    LogUtil.d(TAG, "ServerOnResponseSubs purchase.isAcknowledged()");
                    AcknowledgePurchaseParams acknowledgePurchaseParams =
                            AcknowledgePurchaseParams.c()
                                    .a(purchase.e())
                                    .a();

                    // The acknowledge callback notifies the listener and resets the retry delays
                    // whatever result code it receives.
                    AcknowledgePurchaseResponseListener listener = billingResult -> {
                        mBillingUpdatesListener.onConsumeFinished(purchase.e(), billingResult.a());
                        AppsFlyerTrackEventIapGoodsSend(purchase);
                        mBillingUpdatesListener.onSubsPurchasesUpdated(purchase, enitiy);
                        mBillingUpdatesListener.onServicePurchaseState(purchase, 1);
                        BILLING_SERVICE_PENDING_INTERVAL = BILLING_SERVICE_RETRYTIME_5_MINUTES;
                        BILLING_SERVICE_TIMEOUT_INTERVAL = BILLING_SERVICE_RETRYTIME_5_MINUTES;
                    };
                    mBillingClient.a(acknowledgePurchaseParams, listener);
                }
            } else if (purchase.f() == 2) {
                LogUtil.d(TAG, "ServerCreateAndVerify mServerOrderEntityData.getPurchaseState() == PENDING");
                mBillingUpdatesListener.onServicePurchaseState(purchase, 2);
                AlarmScheduler.getInstance(mActivity).schedule(AlarmIdConstant.BILLING_SERVICE_PENDING, BILLING_SERVICE_PENDING_INTERVAL, 0, true, this::onAlarm);
            }
        }
    }

    /**
     * Converts the response data to the in-app entity and tracks success for every saved purchase.
     * Then it branches on the server purchase state: 0 consumes if the consumption state is also 0
     * and reports an error otherwise, 1 reports state 1, 2 reports pending and arms the pending
     * alarm, and other values do nothing.
     */
    private void ServerOnResponseInApp(ServerOrderEntity mServerOrderEntityData, Purchase purchase) {
        String s = mGson.toJson(mServerOrderEntityData.getData());
        LogUtil.d(TAG, "ServerCreateAndVerify onResponse InApp s:" + s);
        ServerCreateAndVerifyInAppEnitiy enitiy = mGson.fromJson(s, ServerCreateAndVerifyInAppEnitiy.class);
        LogUtil.d(TAG, "ServerCreateAndVerify onResponse Inapp data:" + mGson.toJson(enitiy));
        if (enitiy != null) {
            LogUtil.d(TAG, "ServerCreateAndVerify mServerOrderEntityData onResponse getData:getPurchaseState---> " + enitiy.getPurchaseState());
            List<Purchase> purchasesData = getPurchasesSpData();
            if (purchasesData != null) {
                for (Purchase purchase1 : purchasesData) {
                    AppsFlyerTrackEventIapServerResponse(purchase1, AppsFlyerTrackEventConstant.IAP_SERVER_RESPONSE_SUCCESS);
                }
            }
            if (enitiy.getPurchaseState() == 0) {
                LogUtil.d(TAG, "ServerCreateAndVerify mServerOrderEntityData.getPurchaseState() == UNSPECIFIED_STATE");
                if (enitiy.getConsumptionState() == 0) {
                    LogUtil.d(TAG, "ServerCreateAndVerify mServerOrderEntityData.getConsumptionState() == success");
                    // Consumption happens only after the server has confirmed state 0 with
                    // consumption state 0; the consume callback then delivers the purchase to the
                    // listener.
                    consumeAsync(purchase);
                } else {
                    LogUtil.d(TAG, "ServerCreateAndVerify mServerOrderEntityData.getConsumptionState() == error");
                    mBillingUpdatesListener.onPurchaseAnyOtherError(BillingResult
                            .b()
                            .a(BillingResponseCodeConstant.BILLING_SERVICE_CONSUMPTIONSTATE_RESPONSECODE)
                            .a(BillingResponseCodeConstant.BILLING_SERVICE_CONSUMPTIONSTATE_DEBUGMESSAGE)
                            .a());
                }
            } else if (enitiy.getPurchaseState() == 1) {
                LogUtil.d(TAG, "ServerCreateAndVerify mServerOrderEntityData.getPurchaseState() == PURCHASED");
                mBillingUpdatesListener.onServicePurchaseState(purchase, 1);
            } else if (enitiy.getPurchaseState() == 2) {
                LogUtil.d(TAG, "ServerCreateAndVerify mServerOrderEntityData.getPurchaseState() == PENDING");
                mBillingUpdatesListener.onServicePurchaseState(purchase, 2);
                AlarmScheduler.getInstance(mActivity).schedule(AlarmIdConstant.BILLING_SERVICE_PENDING, BILLING_SERVICE_PENDING_INTERVAL, 0, true, this::onAlarm);
            }
        }
    }

    /**
     * Inner class, so onReceive can reach the manager's state. It re-sends on every broadcast it
     * gets, and startServerCreateAndVerify checks whether the network is actually up.
     */
    public class NetWorkBroadcastReceiver extends BroadcastReceiver {
        private static final String TAG = "NetWorkBroadcastReceiver";

        @Override
        public void onReceive(Context context, Intent intent) {
            startServerCreateAndVerify(context);
        }

    }

    /**
     * Re-sends every purchase saved under "purchasesData" in the mode set by
     * NetWorkBroadcastReceiverType. It does nothing while offline and skips the loop when the
     * stored JSON parses to null.
     */
    private void startServerCreateAndVerify(Context context) {
        if (NetworkUtil.isNetworkAvailable(context)) {
            LogUtil.i(TAG, "Network is Connected");
            List<Purchase> purchasesData = getPurchasesSpData();
            if (purchasesData != null) {
                LogUtil.d(TAG, "onReceive--SERVICE_TIMEOUT purchasesData-->" + purchasesData);
                for (Purchase purchase : purchasesData) {
                    // In mode 2 the first ServerCreateAndVerify call unregisters the receiver;
                    // mode 1 leaves it registered, so later connectivity broadcasts send again.
                    if (NetWorkBroadcastReceiverType == 2) {
                        ServerCreateAndVerify(purchase);

                    } else if (NetWorkBroadcastReceiverType == 1) {
                        ServerVerifySubOrder(purchase);
                    }
                }
            }
        } else {
            LogUtil.i(TAG, "Network is not Connected");
        }
    }

    /**
     * Tracks a create-and-verify outcome code with the product id and the saved SKU type.
     */
    private void AppsFlyerTrackEventIapServerResponse(Purchase purchase, int serverResponseCode) {
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("serverResponseCode", serverResponseCode);
        eventValue.put("productId", purchase.c());
        eventValue.put("productType", PrefsHelper.getInstance(mActivity).getString("initiatePurchaseFlowSkuType"));
        AppsFlyerLib.getInstance().trackEvent(mActivity, AppsFlyerTrackEventConstant.getIapServerResponse(), eventValue);
    }

    /**
     * Tracks delivery of goods after a consume or acknowledge callback, with the saved SKU type.
     */
    private void AppsFlyerTrackEventIapGoodsSend(Purchase purchase) {
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("productId", purchase.c());
        eventValue.put("productType", PrefsHelper.getInstance(mActivity).getString("initiatePurchaseFlowSkuType"));
        AppsFlyerLib.getInstance().trackEvent(mActivity, AppsFlyerTrackEventConstant.getIapGoodsSend(), eventValue);
    }

    /**
     * Tracks a subscription verify outcome code together with the product id and purchase token.
     */
    private void AppsFlyerTrackEventIapSubVerify(Purchase purchase, int serverResponseCode) {
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("serverResponseCode", serverResponseCode);
        eventValue.put("productId", purchase.c());
        eventValue.put("purchaseToken", purchase.e());
        AppsFlyerLib.getInstance().trackEvent(mActivity, AppsFlyerTrackEventConstant.getIapSubVerify(), eventValue);
    }


    /**
     * Parses the JSON list saved by onPurchasesUpdated for flow purchases. If nothing is stored,
     * Gson returns null for a null string, which is why callers check for null.
     */
    private List<Purchase> getPurchasesSpData() {
        String purchasesData = PrefsHelper.getInstance(mActivity).getString("purchasesData");
        Type type = new TypeToken<List<Purchase>>() {
        }.getType();
        List<Purchase> purchases = mGson.fromJson(purchasesData, type);
        LogUtil.d(TAG, "getPurchasesSpData purchasesData-->" + purchasesData);
        return purchases;
    }

    /**
     * Same parsing for the list saved from a purchases query, which feeds the subs-verify alarm
     * retry.
     */
    private List<Purchase> getQueryPurchasesSpData() {
        String purchasesData = PrefsHelper.getInstance(mActivity).getString("queryPurchasesData");
        Type type = new TypeToken<List<Purchase>>() {
        }.getType();
        List<Purchase> purchases = mGson.fromJson(purchasesData, type);
        LogUtil.d(TAG, "getPurchasesSpData purchasesData-->" + purchasesData);
        return purchases;
    }

    /**
     * Value sent as "expect" with later create-and-verify requests; an empty string turns the
     * field off.
     */
    public void setTestExpect(String mTestExpect) {
        this.mTestExpect = mTestExpect;
    }

}
