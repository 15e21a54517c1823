package os.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.applovin.mediation.MaxAd;
import com.appsflyer.AppsFlyerLib;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * What the tests share: the events the AppsFlyer stand-in logged, the device's network, an
 * AppLovin ad, and resetting the SDK's process-wide singletons, which outlive one Robolectric test.
 */
public final class TestSupport {

    /**
     * Every logged event name, in order, with duplicates included.
     */
    public static List<String> eventNames() {
        List<String> names = new ArrayList<>();
        for (AppsFlyerLib.TrackedEvent event : AppsFlyerLib.getInstance().getLoggedEvents()) {
            names.add(event.name);
        }
        return names;
    }

    /**
     * Events with exactly this name, in logged order; the list is empty when none match.
     */
    public static List<AppsFlyerLib.TrackedEvent> events(String name) {
        List<AppsFlyerLib.TrackedEvent> found = new ArrayList<>();
        for (AppsFlyerLib.TrackedEvent event : AppsFlyerLib.getInstance().getLoggedEvents()) {
            if (event.name.equals(name)) {
                found.add(event);
            }
        }
        return found;
    }

    /**
     * Works on static fields only, and a static final field cannot be set this way. Used to null
     * the SDK's singletons between tests.
     */
    public static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Takes the device's network away; hand the result to networkBack. */
    public static NetworkInfo networkOff(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        // With no active network, NetworkUtils.isConnected reports false.
        shadowOf(manager).setActiveNetworkInfo(null);
        // The earlier network, possibly null, so that networkBack can restore it.
        return network;
    }

    /** Gives the network back and tells the receivers. */
    public static void networkBack(Context context, NetworkInfo network) {
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
        // Setting the shadow notifies no one; this broadcast reaches the CONNECTIVITY_ACTION
        // receivers.
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** An ad of the unit filled by AppLovin, as the ad callbacks receive it. */
    public static MaxAd maxAd(final String adUnitId) {
        // Only the unit id, network name and format are answered here.
        return new MaxAd() {
            @Override
            public String getAdUnitId() {
                return adUnitId;
            }

            @Override
            public String getNetworkName() {
                return "AppLovin";
            }

            @Override
            public String getFormat() {
                return "INTER";
            }
        };
    }
}
