/*
 * Stand-in for AppLovin MAX's banner view: a plain solid placeholder. See StandInAd for loading.
 * A loaded banner that is visible reports onAdDisplayed; a tap reports onAdClicked; while auto
 * refresh is on, a loaded banner loads again every 30 seconds.
 */
package com.applovin.mediation.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAdViewAdListener;

public class MaxAdView extends FrameLayout {
    private static final long REFRESH_MILLIS = 30000;
    private final StandInAd ad;
    /**
     * Starts off here, so a banner reloads only after startAutoRefresh; real MAX banners refresh
     * by default.
     */
    private boolean autoRefresh;
    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            if (autoRefresh) {
                ad.load();
            }
        }
    };

    public MaxAdView(String adUnitId, Activity activity) {
        super(activity);
        ad = new StandInAd(adUnitId, "BANNER", activity);
        ad.afterLoad = new Runnable() {
            @Override
            public void run() {
                if (getVisibility() == VISIBLE) {
                    ad.listener.onAdDisplayed(ad);
                }
                ad.post(refresh, REFRESH_MILLIS);
            }
        };
        setBackgroundColor(Color.rgb(0x1E, 0x88, 0xE5));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ad.listener.onAdClicked(ad);
            }
        });
    }

    public void setListener(MaxAdViewAdListener listener) {
        ad.listener = listener;
    }

    public void loadAd() {
        ad.load();
    }

    public void startAutoRefresh() {
        autoRefresh = true;
    }

    public void stopAutoRefresh() {
        autoRefresh = false;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == VISIBLE && ad.ready) {
            ad.listener.onAdDisplayed(ad);
        }
    }
}
