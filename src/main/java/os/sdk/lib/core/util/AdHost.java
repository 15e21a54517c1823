package os.sdk.lib.core.util;

import android.app.Activity;
import android.webkit.WebView;

import os.sdk.lib.core.web.AdEventReporter;

/**
 * What the game hands in: its Activity (which implements AdEventCallback and
 * RewardVideoViewManager), its RewardListener, the name of the page's JavaScript function that
 * receives ad events, and the WebView that runs a web game.
 */
public class AdHost {
    /**
     * All state is process-wide, and each setter replaces what an earlier caller set.
     */
    private static Activity host;
    private static Object listener;
    private static String callbackTarget;
    private static WebView webHost;

    public static Activity getHost() {
        return host;
    }

    public static void setHost(Activity host) {
        AdHost.host = host;
    }

    public static Object getListener() {
        return listener;
    }

    /**
     * Expected to be the game's RewardListener, but the type is not checked here.
     */
    public static void setListener(Object listener) {
        AdHost.listener = listener;
    }

    public static String getCallbackTarget() {
        return callbackTarget;
    }

    public static void setCallbackTarget(String callbackTarget) {
        AdHost.callbackTarget = callbackTarget;
    }

    public static WebView getWebHost() {
        return webHost;
    }

    /**
     * Adds the page's "AdEventReporter" interface, which the page sees only once it is loaded
     * after this call.
     */
    public static void setWebHost(WebView webHost) {
        // Passing null only forgets the host; the earlier WebView keeps its interface.
        AdHost.webHost = webHost;
        if (webHost != null) {
            // Every WebView shares the one AdEventReporter, so reported values outlast a change of
            // web host.
            webHost.addJavascriptInterface(AdEventReporter.getInstance(webHost.getContext()), AdEventReporter.INTERFACE_NAME);
        }
    }
}
