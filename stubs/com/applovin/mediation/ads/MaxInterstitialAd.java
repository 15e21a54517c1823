/*
 * Stand-in for AppLovin MAX's interstitial: see StandInAd.
 */
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAdListener;

public class MaxInterstitialAd {
    private final StandInAd ad;

    public MaxInterstitialAd(String adUnitId, Activity activity) {
        ad = new StandInAd(adUnitId, "INTER", activity);
    }

    public void setListener(MaxAdListener listener) {
        ad.listener = listener;
    }

    public void loadAd() {
        ad.load();
    }

    public boolean isReady() {
        return ad.ready;
    }

    /**
     * Ignores the placement, which MAX records.
     */
    public void showAd(String placement) {
        ad.show(new Runnable() {
            @Override
            public void run() {
            }
        });
    }
}
