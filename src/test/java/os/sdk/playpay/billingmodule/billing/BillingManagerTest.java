/*
 * Exercises BillingManager and MainActivityViewController as a game drives them, with a
 * MockWebServer as the pay server. Its dispatcher records every request and answers
 * create_and_verify paths with createAnswer and all other paths with verifyAnswer. The static
 * BillingClient calls (reset, addOwnedPurchase, registerSkuDetails, handPurchase) set what the
 * Play client returns. setUp clears the preference and alarm singletons and the client's state,
 * points ApiClient at the server and builds a new GameActivity whose calls list records each
 * callback. Server answers arrive on OkHttp threads, so tests poll with await, which also runs the
 * main looper, and tearDown waits for running calls before it shuts the server down.
 */
package os.sdk.playpay.billingmodule.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static os.sdk.TestSupport.events;
import static os.sdk.TestSupport.networkBack;
import static os.sdk.TestSupport.networkOff;
import static os.sdk.TestSupport.setStatic;

import android.content.Context;
import android.net.NetworkInfo;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.appsflyer.AppsFlyerLib;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import os.sdk.playpay.billingmodule.alarm.AlarmScheduler;
import os.sdk.playpay.billingmodule.row.KeyValue;
import os.sdk.playpay.billingmodule.row.SkuRowData;
import os.sdk.playpay.billingmodule.utils.ApiClient;
import os.sdk.playpay.billingmodule.utils.PrefsHelper;

/**
 * The billing jobs as a game joins them: its Activity, a MainActivityViewController and a
 * BillingManager on the Play stand-in, with MockWebServer as the pay server.
 */
@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest {
    /**
     * The format for create_and_verify answers: the two %d slots take the purchase state and the
     * consumption state, so inApp(2, 0) gives purchaseState 2 and consumptionState 0.
     */
    private static final String INAPP_ANSWER = "{\"code\":0,\"errmsg\":\"\",\"data\":{\"purchaseState\":%d,\"consumptionState\":%d}}";
    private final MockWebServer server = new MockWebServer();
    /**
     * Synchronized because the dispatcher adds to it on MockWebServer's threads while tests read
     * it on the test thread.
     */
    private final List<RecordedRequest> requests = Collections.synchronizedList(new ArrayList<RecordedRequest>());
    /**
     * These fields are read by the dispatcher at each request, so a test can replace an answer
     * before setUpBilling. The default create answer is purchaseState 1, consumptionState 0.
     */
    private MockResponse createAnswer = inApp(1, 0);
    private MockResponse verifyAnswer = new MockResponse()
            .setBody("{\"code\":0,\"data\":{\"usable\":true,\"subscriptionState\":1}}");
    private GameActivity activity;

    @Before
    public void setUp() throws Exception {
        // Cleared so both singletons are built anew on this test's Activity rather than kept from
        // an earlier test.
        setStatic(PrefsHelper.class, "instance", null);
        setStatic(AlarmScheduler.class, "instance", null);
        BillingClient.reset();
        AppsFlyerLib.getInstance().getLoggedEvents().clear();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                requests.add(request);
                // Only paths ending in create_and_verify get createAnswer; verify_sub_order and
                // any other path get verifyAnswer.
                return request.getPath().endsWith("create_and_verify") ? createAnswer : verifyAnswer;
            }
        });
        server.start();
        // Set before the Activity is built, so any request it sends goes to this server.
        ApiClient.getInstance().setBaseUrl(server.url("/").toString());
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        // Waits up to five seconds for OkHttp to finish its calls before the server is shut down
        // under them.
        await(() -> ApiClient.getHttpClient().dispatcher().runningCallsCount() == 0);
        server.shutdown();
    }

    @Test
    public void setupResendsStoredPurchasesAndVerifiesOwnedOnes() throws Exception {
        // A purchase and its type stored in preferences are sent again to create_and_verify on
        // setup, and an owned subscription is checked through verify_sub_order.
        PrefsHelper.getInstance(activity).putString("purchasesData", new Gson().toJson(Collections.singletonList(purchase("GPA.stored", "gas", 0))));
        PrefsHelper.getInstance(activity).putString("initiatePurchaseFlowSkuType", "inapp");
        BillingClient.addOwnedPurchase("subs", purchase("GPA.owned", "gold_monthly", 0));

        setUpBilling();
        awaitCall("verifySubOrder GPA.owned usable true");
        awaitCall("purchaseState 1");

        assertEquals("setupFinished", activity.calls.get(0));
        // The two requests go out on separate threads in no fixed order, so sortedRequests reduces
        // each to its path and orderId and sorts them.
        assertEquals(Arrays.asList("/create_and_verify orderId=GPA.stored", "/verify_sub_order orderId=GPA.owned"),
                sortedRequests());
    }

    @Test
    public void productListComesInTheOrderOfTheList() throws Exception {
        BillingClient.registerSkuDetails("inapp", details("gas", "$0.99"));
        BillingClient.registerSkuDetails("inapp", details("premium", "$2.99"));
        BillingClient.registerSkuDetails("subs", details("gold_monthly", "$4.99"));
        setUpBilling();

        // The rows follow the order of this KeyValue list, not the order of registration or a
        // grouping by type, and one price-list event is logged for each of the three products.
        activity.billingManager.handleManagerAndUiReady(activity, Arrays.asList(new KeyValue("premium", "inapp"),
                new KeyValue("gold_monthly", "subs"), new KeyValue("gas", "inapp")));
        idle();

        List<String> skus = new ArrayList<>();
        for (SkuRowData row : activity.rows) {
            skus.add(row.getSku() + " " + row.getSkuType());
        }
        assertEquals(Arrays.asList("premium inapp", "gold_monthly subs", "gas inapp"), skus);
        assertEquals(3, events("game_iap_price_list").size());
    }

    @Test
    public void unpaidFlowsAreCancelled() throws Exception {
        setUpBilling();

        // No payment was handed to the client, so both overloads report cancelled and the server
        // is never contacted.
        activity.billingManager.initiatePurchaseFlow(row("gas", "inapp"), null);
        activity.billingManager.initiatePurchaseFlow("gas", "inapp");
        idle();

        assertEquals(Arrays.asList("setupFinished", "cancelled", "cancelled"), activity.calls);
        assertTrue(requests.isEmpty());
    }

    @Test
    public void paidInAppPurchaseIsVerifiedAndConsumed() throws Exception {
        // The server answers purchaseState 0 and consumptionState 0, so the purchase is consumed:
        // the tank goes from 2 to 3 (alert 0 3) before purchasesUpdated and purchaseState 0 are
        // reported.
        createAnswer = inApp(0, 0);
        setUpBilling();

        buy(purchase("GPA.1", "gas", 0), "inapp");
        awaitCall("purchaseState 0");

        RecordedRequest request = requests.get(0);
        assertEquals("/create_and_verify", request.getPath());
        String body = request.getBody().readUtf8();
        // The form body must carry each of these fields: the orderId, product, time and token come
        // from purchase(), and appId is expected to be app-1.
        for (String field : new String[]{"appId=app-1", "orderId=GPA.1", "packageName=os.sdk.lib.core",
                "productId=gas", "purchaseTime=1700000000000", "token=token-GPA.1", "productType=inapp"}) {
            assertTrue(body, body.contains(field));
        }
        assertEquals(Arrays.asList("setupFinished", "alert 0 3", "purchasesUpdated gas", "purchaseState 0"), activity.calls);
        // The purchase is kept under purchasesData, the same key that setup reads to send stored
        // purchases again.
        assertTrue(PrefsHelper.getInstance(activity).getString("purchasesData").contains("GPA.1"));
    }

    @Test
    public void alreadyConsumedInAppPurchaseIsAnError() throws Exception {
        // consumptionState 1 from the server ends in error 9 instead of a consumption.
        createAnswer = inApp(0, 1);
        setUpBilling();

        buy(purchase("GPA.1", "gas", 0), "inapp");
        awaitCall("error 9");
    }

    @Test
    public void pendingInAppPurchaseIsAskedAgainByAlarm1001() throws Exception {
        // Play state 4 with server purchaseState 2 is pending. After it is reported, alarm 1001 is
        // set for 5000 ms, and moving the clock 5 s on each poll fires it, which sends a second
        // request.
        createAnswer = inApp(2, 0);
        setUpBilling();

        buy(purchase("GPA.1", "gas", 4), "inapp");
        awaitCall("purchaseState 2");
        awaitAdvancing(Duration.ofSeconds(5), () -> activity.calls.contains("retry 1001 5000"));

        await(() -> requests.size() == 2);
    }

    @Test
    public void paidSubscriptionIsAcknowledged() throws Exception {
        // For a subscription the server's paymentState 1 is passed on with the purchase, and the
        // purchase ends in state 1.
        createAnswer = new MockResponse().setBody("{\"code\":0,\"data\":{\"paymentState\":1}}");
        setUpBilling();

        buy(purchase("GPA.2", "gold_monthly", 0), "subs");
        awaitCall("purchaseState 1");

        assertEquals(Arrays.asList("setupFinished", "alert 0 3", "purchasesUpdated gold_monthly payment 1", "purchaseState 1"),
                activity.calls);
    }

    @Test
    public void failedRequestIsSentAgainByAlarm1002() throws Exception {
        // The connection drops after the request, so the call fails and logs a server-response
        // event. Then alarm 1002 is set for 5000 ms and error 11 is reported, and moving the clock
        // on fires the alarm, which sends the request again.
        createAnswer = new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST);
        setUpBilling();

        buy(purchase("GPA.1", "gas", 0), "inapp");
        await(() -> !events("game_iap_server_response").isEmpty());
        int sent = requests.size();
        awaitAdvancing(Duration.ofSeconds(5), () -> activity.calls.containsAll(Arrays.asList("retry 1002 5000", "error 11")));

        await(() -> requests.size() > sent);
    }

    @Test
    public void withoutNetworkStoredPurchasesGoOutWhenItReturns() throws Exception {
        setUpBilling();
        // With the network off, buying reports error 10 and sends no request. The stored purchase
        // goes out once networkBack wakes the network receiver.
        NetworkInfo network = networkOff(activity);

        buy(purchase("GPA.1", "gas", 0), "inapp");
        assertTrue(activity.calls.contains("error 10"));
        assertTrue(requests.isEmpty());

        networkBack(activity, network);
        awaitCall("purchaseState 1");
        assertEquals("/create_and_verify", requests.get(0).getPath());
    }

    @Test
    public void failedSubscriptionVerificationIsSentAgainByAlarm1003() throws Exception {
        // Only verify_sub_order fails here. After the first verify event, five seconds of looper
        // time fire the retry, which sends that request again.
        verifyAnswer = new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST);
        BillingClient.addOwnedPurchase("subs", purchase("GPA.owned", "gold_monthly", 0));
        setUpBilling();
        await(() -> events("game_iap_sub_verify").size() == 1);
        int sent = requests.size();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        await(() -> requests.size() > sent);
        assertEquals("/verify_sub_order", requests.get(sent).getPath());
    }

    @Test
    public void retryWaitsGrowStepByStep() throws Exception {
        // A second GameActivity keeps these calls apart from those of the Activity setUp built;
        // billing is never set up on it.
        GameActivity release = Robolectric.buildActivity(GameActivity.class).setup().get();
        MainActivityViewController controller = new MainActivityViewController(release, release);
        BillingManager manager = new BillingManager(release, "game", "app-1", false, controller.getUpdateListener());

        for (int i = 0; i < 8; i++) {
            // Eight 1002 alarms in a row: each sets the next wait, 5, 10, 20, 30, 40, 50 and 60
            // minutes and then 120; for example 1200000 ms is 20 minutes.
            manager.onAlarm(1002);
        }

        List<String> retries = new ArrayList<>();
        for (String call : release.calls) {
            if (call.startsWith("retry")) {
                retries.add(call.substring("retry 1002 ".length()));
            }
        }
        assertEquals(Arrays.asList("300000", "600000", "1200000", "1800000", "2400000", "3000000", "3600000", "7200000"), retries);
    }

    @Test
    public void consumingRaisesTheTankUpToFour() throws Exception {
        setUpBilling();

        // Three consumes from a tank of 2: the first raises it to 3, the second to 4, and the
        // third leaves it at 4, which counts as full.
        for (int i = 0; i < 3; i++) {
            BillingClient.addOwnedPurchase("inapp", purchase("GPA." + i, "gas", 0));
            activity.billingManager.consumeAsync("token-GPA." + i);
        }
        idle();

        assertEquals(Arrays.asList("setupFinished", "alert 0 3", "alert 0 4", "alert 0 4"), activity.calls);
        assertTrue(activity.controller.isTankFull());
    }

    @Test
    public void consumingATokenNeverBoughtGivesNothing() {
        setUpBilling();

        // A token with no owned purchase gives alert 0 8, and the tank still reads 2.
        activity.billingManager.consumeAsync("never-bought-token");
        idle();

        assertEquals(Arrays.asList("setupFinished", "alert 0 8"), activity.calls);
        assertEquals(2, activity.getPreferences(Context.MODE_PRIVATE).getInt("tank", 2));
    }

    @Test
    public void gasTankIsKeptInTheActivityPreferences() {
        // A new tank is neither empty nor full. Two useGas calls empty it, and a new controller
        // reads the same empty tank from the Activity's preferences.
        MainActivityViewController controller = new MainActivityViewController(activity, activity);
        assertFalse(controller.isTankEmpty());
        assertFalse(controller.isTankFull());

        controller.useGas();
        controller.useGas();

        assertTrue(controller.isTankEmpty());
        assertTrue(new MainActivityViewController(activity, activity).isTankEmpty());
    }

    @Test
    public void destroyEndsTheClientAndUnregistersTheReceiver() throws Exception {
        setUpBilling();
        networkOff(activity);
        buy(purchase("GPA.1", "gas", 0), "inapp");
        // While a purchase waits for the network, one network receiver is registered. destroy
        // unregisters it and sets mBillingClient to null, which is read here by reflection.
        assertEquals(1, receiverCount());

        activity.billingManager.destroy();

        assertEquals(0, receiverCount());
        Field client = BillingManager.class.getDeclaredField("mBillingClient");
        client.setAccessible(true);
        assertNull(client.get(activity.billingManager));
    }

    private void setUpBilling() {
        activity.setUpBilling();
        idle();
    }

    private void buy(Purchase purchase, String skuType) throws Exception {
        BillingClient.handPurchase(purchase);
        // The purchase is handed to the client first so the flow completes with it; without it the
        // flow reports cancelled, as unpaidFlowsAreCancelled shows.
        activity.billingManager.initiatePurchaseFlow(row(purchase.c(), skuType), null);
        idle();
    }

    private long receiverCount() {
        // Counts only this manager's network receivers among all the receivers registered on the
        // application.
        return shadowOf(activity.getApplication()).getRegisteredReceivers().stream()
                .filter(wrapper -> wrapper.broadcastReceiver instanceof BillingManager.NetWorkBroadcastReceiver).count();
    }

    private List<String> sortedRequests() {
        List<String> found = new ArrayList<>();
        for (RecordedRequest request : requests) {
            String body = request.getBody().readUtf8();
            // Keeps the path and the orderId pair, cut at the next & in the form body.
            found.add(request.getPath() + " " + body.substring(body.indexOf("orderId=")).split("&")[0]);
        }
        Collections.sort(found);
        return found;
    }

    private void awaitCall(String call) throws InterruptedException {
        await(() -> activity.calls.contains(call));
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Duration.ZERO runs the due looper work without moving the clock.
        awaitAdvancing(Duration.ZERO, condition);
    }

    /**
     * Runs the main looper, moving its clock on by clockStep each time, while the pay server's
     * answers arrive on OkHttp's threads.
     */
    private static void awaitAdvancing(Duration clockStep, BooleanSupplier condition) throws InterruptedException {
        // Polls every 10 ms and fails after five seconds of wall time. The sleep lets OkHttp
        // threads deliver answers, and idleFor then runs the callbacks they posted to the main
        // looper.
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(5);
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.nanoTime() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(clockStep);
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MockResponse inApp(int purchaseState, int consumptionState) {
        return new MockResponse().setBody(String.format(INAPP_ANSWER, purchaseState, consumptionState));
    }

    private static Purchase purchase(String orderId, String sku, int playState) throws Exception {
        // The purchase token is token- followed by the order id, which the consume tests pass
        // back. The fixed purchaseTime is the value the request body check expects.
        return new Purchase("{\"orderId\":\"" + orderId + "\",\"packageName\":\"os.sdk.lib.core\",\"productId\":\"" + sku
                + "\",\"purchaseTime\":1700000000000,\"purchaseState\":" + playState
                + ",\"purchaseToken\":\"token-" + orderId + "\"}", "signature");
    }

    private static SkuDetails details(String sku, String price) throws Exception {
        return new SkuDetails("{\"productId\":\"" + sku + "\",\"price\":\"" + price + "\"}");
    }

    private static SkuRowData row(String sku, String skuType) throws Exception {
        return new SkuRowData(details(sku, "$1.00"), 1, skuType);
    }
}
