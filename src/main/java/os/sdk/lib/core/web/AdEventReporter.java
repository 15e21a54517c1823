package os.sdk.lib.core.web;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;

import os.sdk.lib.core.util.AdHost;

/**
 * Talks to the web game in AdHost's WebView. The page reports its state through the JavaScript
 * interface "AdEventReporter", for example AdEventReporter.report("isShowing", true); AdHost.setWebHost
 * adds the interface, before the game loads its page.
 */
public class AdEventReporter {
    public static final String INTERFACE_NAME = "AdEventReporter";
    /**
     * One instance for the process, shared by every WebView that AdHost is given.
     */
    private static AdEventReporter instance;
    private final Map<String, Boolean> reported = new HashMap<>();

    private AdEventReporter() {
    }

    /**
     * The context is not used: the page is reached through AdHost's web host.
     */
    public static synchronized AdEventReporter getInstance(Context ignoredContext) {
        if (instance == null) {
            instance = new AdEventReporter();
        }
        return instance;
    }

    /**
     * Calls the page's callback target with the event, for example onAdEvent('rewardVideoClose').
     */
    public void sendEvent(String event) {
        evaluate(AdHost.getCallbackTarget() + "('" + event + "')");
    }

    /**
     * Calls the page's function with no arguments.
     */
    public void invoke(String function) {
        evaluate(function + "()");
    }

    /**
     * The value the page last reported for the key; false with no web host or no value.
     */
    public boolean queryBoolean(String key) {
        // The web host is read outside the lock. A value reported before the host was removed
        // still gives false.
        WebView webView = AdHost.getWebHost();
        // Locked because report arrives on the WebView's JavaBridge thread, not the main thread.
        synchronized (reported) {
            return webView != null && Boolean.TRUE.equals(reported.get(key));
        }
    }

    /**
     * Only methods with this annotation are visible to the page's script.
     */
    @JavascriptInterface
    public void report(String key, boolean value) {
        synchronized (reported) {
            reported.put(key, value);
        }
    }

    private void evaluate(String script) {
        WebView webView = AdHost.getWebHost();
        // Events and calls are dropped while AdHost has no web host.
        if (webView != null) {
            // evaluateJavascript must run on the WebView's thread, and its result is ignored.
            webView.evaluateJavascript(script, null);
        }
    }
}
