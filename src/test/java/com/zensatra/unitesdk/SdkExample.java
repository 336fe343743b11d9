/*
 * Runs one unpaid purchase of gem_60 through the SDK and prints the answers without asserting
 * anything, so it shows the callbacks rather than checking them. The listener given to init counts
 * pay results in results, and the polling loop reads that count while idling the main looper so
 * that callbacks posted there get to run. The server's URL is passed to init, so the server must
 * exist first; it is stopped after the wait whether or not a result came.
 */
package com.zensatra.unitesdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.zensatra.unitesdk.billing.OrderInfo;
import com.zensatra.unitesdk.core.JZThirdHelper;
import com.zensatra.unitesdk.core.OnPayResultListener;
import com.zensatra.unitesdk.server.SdkServer;
import com.zensatra.unitesdk.service.JZGoogleBillingProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/**
 * The SDK caller's part, run by `mvn -q test -Dtest=SdkExample`: starts the server stand-in, puts
 * one product in the billing stand-in's catalog (left unpaid), inits the SDK, starts billing and
 * buys that product, printing what the SDK answers.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {
    private int results;

    @Test
    public void buyOneProduct() throws Exception {
        SdkServer server = new SdkServer("example-key");
        // 990000 micros is 0.99 USD, which matches the amount set on the order below.
        BillingClient.addProduct("gem_60", 990000, "USD");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        JZThirdHelper.getInstance().init(activity, "example-key", false, server.getUrl(), new OnPayResultListener() {
            public void onInitResult(int code, String message) {
                System.out.println("onInitResult " + code + " " + message);
            }

            public void onResult(int code, String message, OrderInfo order) {
                System.out.println("onResult " + code + " " + message + " order " + order.getOrderNo()
                        + " " + order.getProductId() + " " + order.getPriceAmountMicros() + " " + order.getPriceCurrencyCode());
                results++;
            }
        });
        JZGoogleBillingProxy proxy = new JZGoogleBillingProxy();
        proxy.initGoogleBillingServer(Collections.singletonList("gem_60"), activity);
        OrderInfo order = new OrderInfo();
        order.setProductId("gem_60");
        order.setUserId("player-1");
        order.setAmount(0.99f);
        proxy.purchases(order, activity);
        // Waits at most 500 rounds of 10 ms, about 5 s, and stops early at the first pay result;
        // if none comes, the method still goes on and stops the server.
        for (int i = 0; i < 500 && results == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The method has no assertion, so it passes whether or not a result arrived.
        server.stop();
    }
}
