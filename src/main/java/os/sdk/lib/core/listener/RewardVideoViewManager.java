package os.sdk.lib.core.listener;

/**
 * Implemented by the game's Activity in AdHost: the loading view shown while a rewarded video
 * that was asked for is still loading.
 */
public interface RewardVideoViewManager {
    void showLoading();

    void hideLoading();

    /**
     * True between showLoading and hideLoading, while the loading view is up.
     */
    boolean isLoadingShowing();
}
