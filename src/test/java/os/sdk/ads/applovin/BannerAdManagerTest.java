/*
 * Checks the banner through two entry points: BannerAdManager directly, and MaxAdManager, which
 * takes its banner unit from AdConfig. Each test loads a bottom banner and idles the main looper
 * so the posted view work runs. It then finds the ad view as the first child of the adContainer
 * frame and checks its layout and visibility before and after showing and hiding. The first test
 * also checks the analytics events logged at each step.
 */
package os.sdk.ads.applovin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static os.sdk.TestSupport.eventNames;
import static os.sdk.TestSupport.setStatic;

import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.appsflyer.AppsFlyerLib;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

import os.sdk.ads.AdHostActivity;
import os.sdk.ads.max.AdConfig;
import os.sdk.ads.max.AdUnit;
import os.sdk.ads.max.MaxAdManager;
import os.sdk.lib.core.R;

@RunWith(RobolectricTestRunner.class)
public class BannerAdManagerTest {

    @Test
    public void bannerSitsAtTheChosenEdgeHiddenUntilShown() throws Exception {
        AdHostActivity activity = AdHostActivity.start();
        BannerAdManager banner = BannerAdManager.getInstance(activity);

        banner.loadBanner(activity, MaxAdManager.BannerPosition.Bottom, "banner-1");
        // Loading posts its layout work to the main looper; without idling, the container would
        // still be empty when it is read below.
        shadowOf(Looper.getMainLooper()).idle();

        FrameLayout container = activity.findViewById(R.id.adContainer);
        View adView = container.getChildAt(0);
        // A vertical bias of 1.0 puts the container at the bottom of its ConstraintLayout parent,
        // which is what BannerPosition.Bottom asks for.
        assertEquals(1.0f, ((ConstraintLayout.LayoutParams) container.getLayoutParams()).verticalBias, 0f);
        // The height is 50 dp turned into pixels: at a density of 1.5 that is round(75.0) = 75.
        assertEquals(Math.round(50 * activity.getResources().getDisplayMetrics().density), adView.getLayoutParams().height);
        assertEquals(View.GONE, adView.getVisibility());
        assertEquals(Arrays.asList("game_ad_banner_load", "game_ad_banner_load_al"), eventNames());
        // Cleared so the next assertion lists only the show and click events.
        AppsFlyerLib.getInstance().getLoggedEvents().clear();

        // Clicking the view is expected to log a click event, both the generic one and the
        // AppLovin one, after the show events.
        banner.showBanner(true);
        adView.performClick();
        assertEquals(View.VISIBLE, adView.getVisibility());
        banner.hideBanner();

        assertEquals(View.GONE, adView.getVisibility());
        assertEquals(Arrays.asList("game_ad_banner_show", "game_ad_banner_show_al", "game_ad_banner_click",
                "game_ad_banner_click_al"), eventNames());
    }

    @Test
    public void setBannerVisibleFalseHidesTheShownBanner() throws Exception {
        AdHostActivity activity = AdHostActivity.start();
        AdUnit unit = new AdUnit();
        unit.setAdId("banner-2");
        // MaxAdManager reads its banner unit from AdConfig.bannerUnits, so a single unit fixes the
        // ad id it loads.
        setStatic(AdConfig.class, "bannerUnits", Collections.singletonList(unit));
        // start() cleared this flag; it is set by hand here so showBanner goes ahead.
        setStatic(MaxAdManager.class, "initialized", true);
        MaxAdManager ads = MaxAdManager.getInstance(activity);
        ads.showBanner(activity, MaxAdManager.BannerPosition.Bottom);
        shadowOf(Looper.getMainLooper()).idle();
        View adView = ((FrameLayout) activity.findViewById(R.id.adContainer)).getChildAt(0);

        ads.setBannerVisible(true);
        assertEquals(View.VISIBLE, adView.getVisibility());
        ads.setBannerVisible(false);

        assertEquals(View.GONE, adView.getVisibility());
    }
}
