package os.sdk.lib.core.listener;

/**
 * Implemented by the game's listener in AdHost: the reward is granted, then the video closes.
 */
public interface RewardListener {
    /**
     * Comes before rewardVideoClose for the same video.
     */
    void rewardVideoReward();

    void rewardVideoClose();
}
