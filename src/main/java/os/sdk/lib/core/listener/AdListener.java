package os.sdk.lib.core.listener;

/**
 * The game's answer to MaxAdManager.setAdListener: whether a rewarded video is ready now, and
 * when one becomes ready later.
 */
public interface AdListener {
    /**
     * Gives false when no rewarded video is loaded at the time of asking.
     */
    void isReady(boolean ready);

    void rewardVideoReady();
}
