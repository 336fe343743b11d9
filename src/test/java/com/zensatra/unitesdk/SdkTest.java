/*
 * Exercises the SDK's init and purchase paths against a new SdkServer and an emptied BillingClient
 * store for each test, and also covers its token store and helpers. setUp resets the store and
 * adds gem_60 before initSdk runs. initSdk's listener appends every init and pay answer as "code
 * message" to results, and each pay order to orders, so tests read those lists in arrival order.
 * awaitResults adds the waiting, and buy adds the billing-start-then-purchase sequence, on top of
 * that.
 */
package com.zensatra.unitesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.zensatra.unitesdk.billing.GoogleBillingHelper;
import com.zensatra.unitesdk.billing.JZOrderStore;
import com.zensatra.unitesdk.billing.OrderInfo;
import com.zensatra.unitesdk.common.Constants;
import com.zensatra.unitesdk.core.JZThirdHelper;
import com.zensatra.unitesdk.core.OnPayResultListener;
import com.zensatra.unitesdk.server.SdkServer;
import com.zensatra.unitesdk.service.JZGoogleBillingProxy;
import com.zensatra.unitesdk.service.JZUser;
import com.zensatra.unitesdk.utils.JZStoreToken;
import com.zensatra.unitesdk.utils.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SdkTest {
    /**
     * The server and initSdk share this key, so sign checks pass only while both use it;
     * refusedOrUnansweredRechargeFails re-initialises with wrong-key to make them fail.
     */
    private static final String KEY = "test-key";
    private final List<String> results = new ArrayList<>();
    private final List<OrderInfo> orders = new ArrayList<>();
    private Activity activity;
    private SdkServer server;

    @Before
    public void setUp() throws Exception {
        server = new SdkServer(KEY);
        // BillingClient's catalog, purchases and purchase state are static and outlive a test, so
        // without this reset a PURCHASED state left by one test would make the next test's flow
        // pay.
        BillingClient.clearStore();
        BillingClient.addProduct("gem_60", 990000, "USD");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        initSdk(KEY);
    }

    @After
    public void tearDown() {
        // Each test gets its own server on a free port, and this stops the one bound in setUp.
        server.stop();
    }

    private void initSdk(String appKey) {
        // Init and pay answers go into the same list, which is why pay results follow the init
        // answer in it.
        JZThirdHelper.getInstance().init(activity, appKey, true, server.getUrl(), new OnPayResultListener() {
            public void onInitResult(int code, String message) {
                results.add(code + " " + message);
            }

            public void onResult(int code, String message, OrderInfo order) {
                results.add(code + " " + message);
                orders.add(order);
            }
        });
    }

    private void awaitResults(int count) throws InterruptedException {
        // Polls for up to 500 rounds of 10 ms, about 5 s, and returns quietly on timeout, so the
        // caller's next get or assertion is what fails.
        for (int i = 0; i < 500 && results.size() < count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Starts billing, buys gem_60 and waits for the pay result; returns it. */
    private String buy() throws InterruptedException {
        JZGoogleBillingProxy proxy = new JZGoogleBillingProxy();
        proxy.initGoogleBillingServer(Collections.singletonList("gem_60"), activity);
        OrderInfo order = new OrderInfo();
        order.setProductId("gem_60");
        order.setUserId("player-1");
        order.setAmount(0.99f);
        proxy.purchases(order, activity);
        // Two entries are expected: the answer from initGoogleBillingServer first, then the pay
        // result.
        awaitResults(2);
        assertEquals(Constants.JZYX_INIT_GOOGLE_PAY_SUCCESS + " Google Pay is ready", results.get(0));
        return results.get(1);
    }

    @Test
    public void initGoogleBillingReportsSuccess() {
        // The assertion follows with no waiting, so the init answer must arrive before the call
        // returns; BillingClient answers connection and product query at once.
        new JZGoogleBillingProxy().initGoogleBillingServer(Collections.singletonList("gem_60"), activity);
        assertEquals(Collections.singletonList(Constants.JZYX_INIT_GOOGLE_PAY_SUCCESS + " Google Pay is ready"), results);
    }

    @Test
    public void unpaidPurchaseIsCanceledAndOrderStaysStored() throws Exception {
        // With the store left unpaid, the flow ends as a cancel, yet the order stays findable both
        // by product id and by order number.
        assertTrue(buy().startsWith(Constants.JZYX_PAYRESULT_CANCEL + " "));
        String orderNo = orders.get(0).getOrderNo();
        assertTrue(orderNo.startsWith("JZ"));
        JZOrderStore store = new JZOrderStore(activity);
        assertEquals(orderNo, store.getOrder("gem_60").getOrderNo());
        // The order is stored with the price string "990" for the catalog's 990000 micros.
        assertEquals("990", store.getOrderWithOrderNo(orderNo).getPriceAmountMicros());
    }

    @Test
    public void paidPurchaseIsConsumedCheckedAndOrderDeleted() throws Exception {
        // A PURCHASED state makes the flow hand out a purchase, and success must remove the stored
        // order under both keys.
        BillingClient.setPurchaseState(Purchase.PurchaseState.PURCHASED);
        assertEquals(Constants.JZYX_PAYRESULT_SUCCESS + " Payment successful", buy());
        OrderInfo order = orders.get(0);
        assertTrue(order.getOrderNo().startsWith("JZ"));
        assertEquals("USD", order.getPriceCurrencyCode());
        JZOrderStore store = new JZOrderStore(activity);
        assertNull(store.getOrder("gem_60"));
        assertNull(store.getOrderWithOrderNo(order.getOrderNo()));
        // No dialog may be left showing once the pay result has come.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void purchaseWithoutAccountIdsIsConsumedWithoutCrash() {
        new JZGoogleBillingProxy().initGoogleBillingServer(Collections.singletonList("gem_60"), activity);
        BillingClient.setPurchaseState(Purchase.PurchaseState.PURCHASED);
        // Bought outside this app's purchase flow: no account ids, and no stored order to match.
        GoogleBillingHelper.getInstance().purchase(activity, "gem_60", null, null);
        // Index 1, because index 0 is the init answer; there is no wait, so the failure must be
        // reported before purchase returns.
        assertEquals(Constants.JZYX_PAYRESULT_FAIL + " 请联系客服人员", results.get(1));
    }

    @Test
    public void purchasesConsumedTogetherEachReportTheirOwnOrder() throws Exception {
        // Two unpaid purchases leave two stored orders, each with its own number.
        buy();
        results.clear();
        buy();
        List<String> issued = Arrays.asList(orders.get(0).getOrderNo(), orders.get(1).getOrderNo());
        results.clear();
        orders.clear();
        BillingClient.setPurchaseState(Purchase.PurchaseState.PURCHASED);
        // Both are consumed before either token check answers.
        for (String orderNo : issued) {
            // SdkServer accepts one token check per issued order, so both succeed only if each
            // check sends its own order number.
            GoogleBillingHelper.getInstance().purchase(activity, "gem_60", "player-1", orderNo + "|0.99");
        }
        awaitResults(2);
        assertEquals(Collections.nCopies(2, Constants.JZYX_PAYRESULT_SUCCESS + " Payment successful"), results);
        // Compared as sets because the two results may arrive in either order.
        assertEquals(new HashSet<>(issued), new HashSet<>(Arrays.asList(orders.get(0).getOrderNo(), orders.get(1).getOrderNo())));
        assertNull(new JZOrderStore(activity).getOrderWithOrderNo(issued.get(0)));
    }

    @Test
    public void pendingPurchaseIsWaiting() throws Exception {
        BillingClient.setPurchaseState(Purchase.PurchaseState.PENDING);
        // A PENDING purchase gives the waiting code rather than success or cancel.
        assertTrue(buy().startsWith(Constants.JZYX_PAYRESULT_WAITTING + " "));
    }

    @Test
    public void refusedOrUnansweredRechargeFails() throws Exception {
        // SdkServer still signs with test-key, so every request fails its sign check and gets code
        // 1, "bad sign".
        initSdk("wrong-key");
        assertEquals(Constants.JZYX_PAYRESULT_FAIL + " bad sign", buy());
        results.clear();
        server.stop();
        // With the server stopped, the request cannot connect, and the message begins with the
        // exception's class name.
        assertTrue(buy().startsWith(Constants.JZYX_PAYRESULT_FAIL + " java.net.ConnectException"));
    }

    @Test
    public void tokenStoreKeepsUserAndTokenExpiry() {
        JZStoreToken tokens = new JZStoreToken(activity);
        // A fresh store has no token, and that counts as expired.
        assertTrue(tokens.isExpire());
        tokens.saveUser(new JZUser("CODE-7"));
        tokens.setUserId("u1");
        // Expiry is in seconds since the epoch; now plus 3600 puts it one hour ahead.
        tokens.setToken("t1", (int) (System.currentTimeMillis() / 1000) + 3600);
        // A second instance reads the same values, so they are persisted rather than kept per
        // instance.
        JZStoreToken again = new JZStoreToken(activity);
        assertEquals("u1", again.getUserId());
        assertEquals("t1", again.getToken());
        assertEquals("CODE-7", JZUser.getLoginCodeExt());
        assertFalse(again.isExpire());
        // An expiry one second in the past counts as expired.
        again.setToken("t1", (int) (System.currentTimeMillis() / 1000) - 1);
        assertTrue(again.isExpire());
        again.setToken("t2", Integer.MAX_VALUE);
        again.cleanToken();
        // Integer.MAX_VALUE would never expire, so expiry here shows that cleanToken removed the
        // token from storage.
        assertTrue(new JZStoreToken(activity).isExpire());
    }

    @Test
    public void helpersSignIdentifyWelcomeAndShowLoading() {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("b", "x y");
        params.put("a", "1");
        // Keys are signed in sorted order even though b was put first, spaces are dropped from
        // values ("x y" becomes "xy"), and key=KEY is appended before the MD5, which is the same
        // text SdkServer.sign builds.
        assertEquals(Util.getMd5("a=1&b=xy&key=" + KEY), Util.sign(params));
        assertEquals("0cc175b9c0f1b6a831c399e269772661", Util.getMd5("a"));
        // The query string is sorted too, and the space is URL-encoded as "+".
        assertEquals("a=1&b=x+y", Util.generateGetString(params));
        String id = Util.getUniqueId();
        assertEquals(32, id.length());
        // The id has 32 characters and stays the same from call to call.
        assertEquals(id, Util.getUniqueId());
        assertEquals("2.007.110402", Util.getPackVersion());
        // Rounds 1/3 to two decimal places, which gives 0.33.
        assertEquals(0.33, Util.div(1, 3, 2), 0);
        assertEquals(com.lorvinex.sg423.resources.R.string.app_name, Util.getResourceId("app_name", "string"));

        new JZStoreToken(activity).saveUser(new JZUser("CODE-7"));
        Util.showWelcome();
        // The welcome toast shows the login code of the user saved just above.
        assertEquals("Welcome back, CODE-7", ShadowToast.getTextOfLatestToast());

        Util.showLoading();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Util.hideLoading();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
