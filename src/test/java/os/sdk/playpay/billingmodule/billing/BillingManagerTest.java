package os.sdk.playpay.billingmodule.billing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest {
    private GameActivity activity;

    @Before
    public void setUp() {
        BillingClient.reset();
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    @Test
    public void setupReachesTheGame() {
        activity.setUpBilling();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Collections.singletonList("setupFinished"), activity.calls);
    }
}
