/*
 * Stand-in for AppLovin MAX's rewarded ad: see StandInAd. One instance per unit; a show plays
 * the video to its end and rewards the user before the ad is hidden.
 */
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

import java.util.HashMap;
import java.util.Map;

public class MaxRewardedAd {
    private static final Map<String, MaxRewardedAd> instances = new HashMap<>();
    private final StandInAd ad;

    private MaxRewardedAd(String adUnitId, Activity activity) {
        ad = new StandInAd(adUnitId, "REWARDED", activity);
    }

    public static synchronized MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        MaxRewardedAd rewardedAd = instances.get(adUnitId);
        if (rewardedAd == null) {
            rewardedAd = new MaxRewardedAd(adUnitId, activity);
            instances.put(adUnitId, rewardedAd);
        }
        return rewardedAd;
    }

    public void setListener(MaxRewardedAdListener listener) {
        ad.listener = listener;
    }

    public void loadAd() {
        ad.load();
    }

    public boolean isReady() {
        return ad.ready;
    }

    public void showAd() {
        // Always completes and rewards here; a MAX user can close early without reward.
        ad.show(new Runnable() {
            @Override
            public void run() {
                MaxRewardedAdListener listener = (MaxRewardedAdListener) ad.listener;
                listener.onRewardedVideoStarted(ad);
                listener.onRewardedVideoCompleted(ad);
                listener.onUserRewarded(ad, new MaxReward() {
                });
            }
        });
    }
}
