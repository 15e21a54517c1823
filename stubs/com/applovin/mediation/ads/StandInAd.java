/*
 * Stand-in for one AppLovin MAX ad unit, shared by the interstitial, rewarded and banner
 * stand-ins. loadAd answers on the main looper: onAdLoaded (network "AppLovin") while the device
 * has a network, else onAdLoadFailed(unit, -103). The ad is ready after a load until shown; a
 * show plays it to its end.
 */
package com.applovin.mediation.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;

class StandInAd implements MaxAd {
    static final int ERROR_NO_NETWORK = -103;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private final String format;
    private final Context context;
    MaxAdListener listener;
    /**
     * Run after each onAdLoaded, when set.
     */
    Runnable afterLoad;
    boolean ready;

    StandInAd(String adUnitId, String format, Context context) {
        this.adUnitId = adUnitId;
        this.format = format;
        this.context = context;
    }

    void load() {
        main.post(new Runnable() {
            @Override
            public void run() {
                ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = manager.getActiveNetworkInfo();
                if (info != null && info.isConnected()) {
                    ready = true;
                    listener.onAdLoaded(StandInAd.this);
                    if (afterLoad != null) {
                        afterLoad.run();
                    }
                } else {
                    listener.onAdLoadFailed(adUnitId, ERROR_NO_NETWORK);
                }
            }
        });
    }

    /**
     * Plays the ad: onAdDisplayed, then what the format plays in between, then onAdHidden.
     */
    void show(final Runnable playing) {
        ready = false;
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onAdDisplayed(StandInAd.this);
                playing.run();
                listener.onAdHidden(StandInAd.this);
            }
        });
    }

    void post(Runnable runnable, long delayMillis) {
        main.postDelayed(runnable, delayMillis);
    }

    @Override
    public String getAdUnitId() {
        return adUnitId;
    }

    @Override
    public String getNetworkName() {
        // Fixed here; in MAX this names whichever mediated network filled the ad.
        return "AppLovin";
    }

    @Override
    public String getFormat() {
        return format;
    }
}
