package os.sdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.appsflyer.AppsFlyerLib;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the example game under Robolectric, its host here, and prints what came back. JUnit's
 * runner is only the way into Robolectric's sandbox: nothing is asserted.
 */
public class ExampleMain {

    public static void main(String[] args) {
        // Robolectric's sandbox is entered only through a JUnit runner, so main runs Game as a
        // test.
        Result result = new JUnitCore().run(Game.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // The exit code is 1 when play threw and 0 otherwise.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Game {

        @Test
        public void play() throws Exception {
            // The Play store that the billing stand-in plays: two products.
            BillingClient.registerSkuDetails("inapp", new SkuDetails("{\"productId\":\"gas\",\"price\":\"$0.99\"}"));
            BillingClient.registerSkuDetails("subs", new SkuDetails("{\"productId\":\"gold_monthly\",\"price\":\"$4.99\"}"));

            // setup() drives create, start and resume, so the products must be registered before
            // it.
            Robolectric.buildActivity(ExampleGameActivity.class).setup();
            // Runs what setup posted to the main looper, so those callbacks have happened before
            // the events are read.
            shadowOf(Looper.getMainLooper()).idle();

            System.out.println("events the stand-ins logged:");
            for (AppsFlyerLib.TrackedEvent event : AppsFlyerLib.getInstance().getLoggedEvents()) {
                System.out.println("  " + event.name + " " + (event.values == null ? "" : event.values));
            }
        }
    }
}
