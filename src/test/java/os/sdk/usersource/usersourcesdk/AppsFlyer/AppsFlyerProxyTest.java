/*
 * Drives AppsFlyerProxy the way a game does: preInit with a dev key and a listener, then
 * conversion data or failures delivered through the AppsFlyerLib stub. The tests check the order
 * of listener calls, the logged event names, the cached attribution and the scheduled game-time
 * alarm. setUp clears the proxy, preference and alarm-registry singletons, the alarm count and the
 * logged events. Without that, the cache, counts and events of one test would leak into the next.
 */
package os.sdk.usersource.usersourcesdk.AppsFlyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static os.sdk.TestSupport.eventNames;
import static os.sdk.TestSupport.setStatic;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.appsflyer.AppsFlyerLib;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import os.sdk.usersource.usersourcesdk.alarm.AlarmRegistry;
import os.sdk.usersource.usersourcesdk.alarm.GameTimeAlarm;
import os.sdk.usersource.usersourcesdk.lintener.AppsFlyerReturnListener;
import os.sdk.usersource.usersourcesdk.params.AppsFlayerQueryParam;
import os.sdk.usersource.usersourcesdk.utils.SharePreferencesProxy;

/**
 * Attribution as a game calls it: preInit from its Application with its own listener, and
 * conversion data handed in through the AppsFlyer stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AppsFlyerProxyTest {
    /**
     * Each listener callback appends one string, so the tests check both which callbacks ran and
     * their order.
     */
    private final List<String> calls = new ArrayList<>();
    private final Application application = RuntimeEnvironment.getApplication();
    /**
     * Turns every callback into a string; success keeps only af_status from the map.
     */
    private final AppsFlyerReturnListener listener = new AppsFlyerReturnListener() {
        @Override
        public void onAppsFlyerReturnSuccess(Map<String, Object> map) {
            calls.add("success " + map.get("af_status"));
        }

        @Override
        public void onAppsFlyerReturnFailure(String err) {
            calls.add("failure " + err);
        }

        @Override
        public void onAppsFlyerReturnAdSet(String adset) {
            calls.add("adset " + adset);
        }

        @Override
        public void onAppsFlayerIsOrganicIsSafeChannel(boolean isOrganic, boolean isSafeChannel, boolean isReturn) {
            calls.add("organic " + isOrganic + " safe " + isSafeChannel + " return " + isReturn);
        }

        @Override
        public void onAppsFlyerReturnChannel(boolean isOrganic, boolean isSafeChannel) {
            calls.add("channel organic " + isOrganic + " safe " + isSafeChannel);
        }

        @Override
        public void onAppsFlyerReturnIsBuyFb(boolean isBuyFb) {
            calls.add("buyFb " + isBuyFb);
        }
    };

    @Before
    public void setUp() throws Exception {
        // The statics are reset by reflection, so every getInstance call in a test builds a new
        // object.
        setStatic(AppsFlyerProxy.class, "sInstance", null);
        setStatic(SharePreferencesProxy.class, "instance", null);
        setStatic(AlarmRegistry.class, "instance", null);
        setStatic(GameTimeAlarm.class, "alarmCount", 0);
        AppsFlyerLib.getInstance().getLoggedEvents().clear();
    }

    @Test
    public void startHandsTheCachedAttributionOnceAndStartsTheGameTime() {
        // The attribution is cached before preInit, so the start itself must report it.
        SharePreferencesProxy.getInstance(application).putHashMapData(facebookData());

        preInit();
        AppsFlyerLib.getInstance().deliverConversionData(facebookData());

        assertEquals("dev-key", AppsFlyerLib.getInstance().getDevKey());
        assertEquals(1, shadowOf((AlarmManager) application.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
        // The cached start reports success, adset, channel, buyFb, once only. The live delivery of
        // the same data adds nothing, unlike the live order in
        // nonOrganicConversionDataIsReportedAndKept.
        assertEquals(Arrays.asList("success Non-organic", "adset adset-7", "channel organic false safe true", "buyFb true"), calls);
    }

    @Test
    public void attributionKeptWithAnEmptyFieldIsHandedOnTheNextStart() throws Exception {
        preInit();
        Map<String, Object> data = facebookData();
        // A null adset is still stored and must not block the next start.
        data.put("adset", null);
        AppsFlyerLib.getInstance().deliverConversionData(data);
        // Calling setUp again drops the singletons but not the preferences Robolectric keeps for
        // this test, so the second preInit reads the stored data.
        setUp();
        calls.clear();

        preInit();

        // No adset entry appears, because the stored adset was null.
        assertEquals(Arrays.asList("success Non-organic", "channel organic false safe true", "buyFb true"), calls);
    }

    @Test
    public void nonOrganicConversionDataIsReportedAndKept() {
        preInit();

        AppsFlyerLib.getInstance().deliverConversionData(facebookData());

        // Live data reports in this order: adset, channel, success, buyFb. The events are logged
        // as safe channel first, then success.
        assertEquals(Arrays.asList("adset adset-7", "channel organic false safe true", "success Non-organic", "buyFb true"), calls);
        assertEquals(Arrays.asList("game_af_safe_channel", "game_af_succ"), eventNames());
        assertTrue(SharePreferencesProxy.getInstance(application).isGetCache());
        // The media source and campaign are joined by "@_@", and only the campaign's last part is
        // kept: "spring_sale_42" gives "42".
        assertEquals("Facebook Ads@_@42", AppsFlyerProxy.getsInstance().getMediaSourceAndCampaign());
    }

    @Test
    public void unknownSourceOrganicAndFailureAreReported() {
        preInit();
        Map<String, Object> unknown = facebookData();
        // tiktokglobal is not a safe channel, so both safe and buyFb come out false.
        unknown.put("media_source", "tiktokglobal");
        Map<String, Object> organic = new HashMap<>();
        // Organic data with only af_status gives no adset callback.
        organic.put("af_status", "Organic");

        AppsFlyerLib.getInstance().deliverConversionData(unknown);
        AppsFlyerLib.getInstance().deliverConversionData(organic);
        AppsFlyerLib.getInstance().deliverConversionFailure("timeout");

        assertEquals(Arrays.asList("adset adset-7", "channel organic false safe false", "success Non-organic", "buyFb false",
                "channel organic true safe false", "success Organic", "buyFb false", "failure timeout"), calls);
        // The failure is the last event logged, after the two data deliveries.
        assertEquals("game_af_fail", eventNames().get(eventNames().size() - 1));
    }

    @Test
    public void organicAndSafeChannelFlagsAreSentInTheListenersOrder() {
        preInit();
        AppsFlyerLib.getInstance().deliverConversionData(facebookData());
        calls.clear();

        // Once data has arrived, the query also calls the listener with return true.
        AppsFlayerQueryParam flags = AppsFlyerProxy.getsInstance().appsFlayerIsOrganicIsSafeChannel();

        assertEquals(Arrays.asList("organic false safe true return true"), calls);
        assertFalse(flags.isOrganic());
        assertTrue(flags.isSafeChannel());
        assertTrue(flags.isAppsFlyerReturn());
    }

    @Test
    public void mediaSourceAndCampaignAreEmptyBeforeAnyData() {
        preInit();

        // Before any data, both parts are empty, so only the separator is left.
        assertEquals("@_@", AppsFlyerProxy.getsInstance().getMediaSourceAndCampaign());
    }

    @Test
    public void luckBalanceIsSentWithItsPaddedLevels() {
        preInit();

        AppsFlyerProxy.getsInstance().trackLuckBalance(5, 23.7f);
        AppsFlyerProxy.getsInstance().trackLuckBalance(150, 1234.5f);

        // Each call logs a plain event and then a padded one. Level 5 becomes 005 and balance 23.7
        // becomes 020; 150 and 1234.5 give 150 and 1230, so the balance is cut down to tens.
        assertEquals(Arrays.asList("game_luck_balance", "game_luck_balance_005_020", "game_luck_balance",
                "game_luck_balance_150_1230"), eventNames());
        assertEquals(23.7f, AppsFlyerLib.getInstance().getLoggedEvents().get(0).values.get("balance"));
    }

    @Test
    public void gameTimeIsSentEachMinuteAndCountedAtTheMarks() {
        // Auto-schedule makes the shadow alarm manager fire alarms as the clock moves forward, so
        // the game-time alarm repeats.
        ShadowAlarmManager.setAutoSchedule(true);
        preInit();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(60));

        List<String> names = eventNames();
        // One game_gametime event per minute over sixty minutes.
        assertEquals(60, names.stream().filter("game_gametime"::equals).count());
        // The numbered events are logged only at minutes 1, 3, 5, 10, 20 and 60.
        assertEquals(Arrays.asList("game_gametime_1", "game_gametime_3", "game_gametime_5", "game_gametime_10",
                "game_gametime_20", "game_gametime_60"), names.stream().filter(name -> name.startsWith("game_gametime_")).collect(Collectors.toList()));
    }

    @Test
    public void everyListedSafeChannelMatchesInAnyCaseAndCampaignKeepsItsLastPart() {
        preInit();
        // The names mix case on purpose (IRONSOURCE, vungle) to show that matching ignores case.
        for (String source : new String[]{"UnityAds", "IRONSOURCE", "applovin_int", "Bytedance", "AdColony", "vungle",
                "Mintegral", "Facebook Ads", "googleadwords_int", "Chartboost", "Tapjoy", "Snapchat", "Twitter"}) {
            Map<String, Object> data = facebookData();
            data.put("media_source", source);
            data.put("campaign", "summer");
            AppsFlyerLib.getInstance().deliverConversionData(data);
        }

        assertEquals(13, calls.stream().filter("channel organic false safe true"::equals).count());
        // The last delivery wins. "summer" has no underscore, so the whole campaign is kept.
        assertEquals("Twitter@_@summer", AppsFlyerProxy.getsInstance().getMediaSourceAndCampaign());
    }

    private void preInit() {
        AppsFlyerProxy.getsInstance().preInit(application, "dev-key", "game", true, listener);
    }

    private static Map<String, Object> facebookData() {
        // A new map on each call, so a test can change it without affecting other tests.
        Map<String, Object> data = new HashMap<>();
        data.put("af_status", "Non-organic");
        data.put("media_source", "Facebook Ads");
        data.put("adset", "adset-7");
        data.put("campaign", "spring_sale_42");
        return data;
    }
}
