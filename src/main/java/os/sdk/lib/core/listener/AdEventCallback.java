package os.sdk.lib.core.listener;

/**
 * Implemented by the game's Activity in AdHost: an interstitial opens and closes.
 */
public interface AdEventCallback {
    /**
     * Paired with onInterstitialAdClosed, which follows when the ad closes.
     */
    void onInterstitialAdStarted();

    void onInterstitialAdClosed();
}
