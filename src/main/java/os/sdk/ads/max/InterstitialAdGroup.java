/*
 * Builds an interstitial group for one placement from configured units. It adds one adapter for
 * each unit that has a non-empty id and whose platform matches the AppLovin label. It reports a
 * request for every unit that has an id, then starts all adapters.
 */
package os.sdk.ads.max;

import android.app.Activity;

import java.util.List;

import os.sdk.analytics.AnalyticsManager;
import os.sdk.ads.applovin.InterstitialAdManager;
import os.sdk.ads.base.AdManager;
import os.sdk.lib.core.util.DeviceUtils;
import os.sdk.lib.core.util.Logger2;

public class InterstitialAdGroup extends AdManager {
    /**
     * 广告是否已加载
     */
    private boolean ready = false;

    private boolean paused = false;

    private int pendingCount = 0;

    public InterstitialAdGroup(Activity activity, final List<AdUnit> adUnits, boolean autoShow) {
        super(activity, true);

        // Returns before `startAll`, so a null or empty list leaves a group with no adapters and
        // nothing started.
        if (adUnits == null || adUnits.size() == 0) {
            return;
        }

        for (int i = 0; i < adUnits.size(); i++) {
            AdUnit adUnit = adUnits.get(i);
            String partner = adUnit.getPlatform();

            if (DeviceUtils.isEmpty(adUnit.getAdId())) {
                continue;
            }

            if (partner.equalsIgnoreCase(AdConfig.AdPlatform.APPLOVIN.getLabel())) {
                // `adapters.size()` is read before the add, so the adapters get indices 0, 1, 2…
                // in list order.
                adapters.add(new InterstitialAdManager(activity, this, adUnit.getAdId(), adapters.size()));
            }
            // Reported for every unit with an id, including platforms that got no adapter above.
            AnalyticsManager.getInstance().reportAdRequest("1", partner, adUnit.getAdId());
        }
        Logger2.verbose("Intersitial size ", adapters.size() + " ");

        // Queued before `startAll`, so the show request is registered before loading begins.
        if (autoShow) {
            showOrQueue();
        }

        startAll();
    }
}
