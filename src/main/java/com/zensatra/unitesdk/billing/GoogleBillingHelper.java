/*
 * Wraps the Play Billing client in one process-wide instance that connects, loads in-app product
 * details, starts purchases and consumes completed ones. init stores the product IDs, builds the
 * client once with InitListener as its purchase listener, then calls connection. A successful
 * connection runs queryPurchasesInApp and queryInventory, and queryInventory fills
 * productDetailsList. purchase reuses that cached list when it holds the requested ID; otherwise
 * it queries that one product before launching the flow. Purchase results reach InitListener,
 * which re-queries owned purchases so that each PURCHASED one is consumed, and every outcome goes
 * to the single GoogleBillingListener, which must be set before init.
 */
package com.zensatra.unitesdk.billing;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.zensatra.unitesdk.utils.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * description: 谷歌支付封装第一部
 */
public class GoogleBillingHelper {
    /**
     * 本类的单例
     */
    private final static GoogleBillingHelper googleBillingHelper = new GoogleBillingHelper();
    /**
     * 支付 Sdk 的builder 避免重复初始化
     */
    private static BillingClient.Builder builder;

    /**
     * Null until init builds it, so every entry point checks it first; after that the same client
     * is reused for the life of the process.
     */
    private BillingClient billingClient;

    /**
     * Replaced as a whole, never merged: queryInventory stores the full result, and purchase's
     * fallback query stores a one-item list. It starts empty, so a purchase before inventory
     * arrives goes through that fallback query.
     */
    private List<ProductDetails> productDetailsList = new ArrayList<>();

    public List<ProductDetails> getProductDetailsList() {
        return productDetailsList;
    }

    /**
     * 谷歌支付商品ID
     */
    private static List<String> productIds = new ArrayList<>();

    private static List<QueryProductDetailsParams.Product> productList;

    private GoogleBillingHelper() {
    }

    /**
     * One instance, registered as the client's purchases-updated listener, so every purchase-flow
     * result comes back through it.
     */
    private final InitListener initListener = new InitListener();

    private GoogleBillingListener googleBillingListener;

    /**
     * Stores the list without copying it; init calls this every time, even when the client already
     * exists.
     */
    public static void setProductId(List<String> productId) {
        GoogleBillingHelper.productIds = productId;
    }

    public static GoogleBillingHelper getInstance() {
        return googleBillingHelper;
    }

    public BillingClient getBillingClient() {
        return billingClient;
    }

    public void setProductDetailsList(List<ProductDetails> productDetailsList) {
        this.productDetailsList = productDetailsList;
    }

    public void setGoogleBillingListener(GoogleBillingListener googleBillingListener) {
        this.googleBillingListener = googleBillingListener;
    }

    /**
     * setGoogleBillingListener must be called before this, because connection and all async
     * callbacks use the listener without a null check.
     */
    public void init(List<String> productIds, Context activity) {
        setProductId(productIds);
        // Double-checked creation: the outer test skips the lock once the client exists, and the
        // inner test under the lock stops two concurrent init calls from building two clients.
        if (billingClient == null) {
            Util.logD("初始化谷歌服务Google Pay");
            synchronized (googleBillingHelper) {
                if (billingClient == null) {
                    builder = BillingClient.newBuilder(activity);
                    // Pending purchases are enabled, so purchases can come back in PENDING state;
                    // queryPurchasesInApp leaves those unconsumed until they become PURCHASED.
                    billingClient = builder.setListener(initListener)
                            .enablePendingPurchases()
                            .build();
                } else {
                    builder.setListener(initListener);
                }
            }
        } else {
            Util.logD("初始化谷歌服务Google Pay，已经初始化");
            builder.setListener(initListener);
        }
        // Runs on every init, so calling init again on a ready client triggers onSetupSuccess and
        // a fresh inventory query.
        synchronized (googleBillingHelper) {
            connection();
        }

    }

    /**
     * If the client is not ready, this starts an async connection and the outcome arrives later in
     * the listener; if it is ready, it reports success at once.
     */
    public void connection() {
        if (billingClient == null) {
            googleBillingListener.onSetupError("连接谷歌服务失败:billingClient==null");
            return;
        }
        if (!billingClient.isReady()) {
            Util.logD("开始连接Google");
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        Util.logD("连接谷歌服务成功");
                        // Leftover owned purchases are consumed first, then product details are
                        // requested; both are async, so onSetupSuccess fires before either result
                        // comes back.
                        queryPurchasesInApp();
                        queryInventory();
                        googleBillingListener.onSetupSuccess();
                    } else {
                        Util.logD("连接谷歌服务失败:" + "onSetupFail:code=" + billingResult.getResponseCode() + "| msg" + billingResult.getDebugMessage());
                        googleBillingListener.onSetupFail("连接谷歌服务失败:" + "onSetupFail:code=" + billingResult.getResponseCode() + "| msg" + billingResult.getDebugMessage());
                    }
                }

                // No reconnect is attempted here; the next connection call, for example from
                // queryPurchasesInApp, starts a new connection.
                @Override
                public void onBillingServiceDisconnected() {
//                    连接谷歌服务失败
                    Util.logD("连接谷歌服务失败:" + "onBillingServiceDisconnected");
                    // A dropped connection is reported through onSetupFail, not through the
                    // listener's onBillingServiceDisconnected.
                    googleBillingListener.onSetupFail("连接谷歌服务失败:" + "onBillingServiceDisconnected");
                }
            });
        } else {
            Util.logD("连接谷歌服务成功:" + "billing Client is ready");
            googleBillingListener.onSetupSuccess();
            // This ready path refreshes product details but does not run queryPurchasesInApp,
            // unlike the fresh-connection path.
            queryInventory();
        }
    }


    /**
     * 获取所有可售卖的商品
     */
    private void queryInventory() {

        if (billingClient == null) {
            googleBillingListener.onQueryError("展示可供购买的商品:" + "billingClient null");
            Util.logD("初始化失败-查询商品失败:" + "billingClient null");
        }
        // With no IDs configured the query is skipped and the listener gets no query callback, so
        // productDetailsList keeps its previous contents.
        if (productIds.size() == 0) {
            Util.logE("请初始化时候，传入产品ID", null);
            return;
        }
        // Local list; the static field of the same name is left untouched.
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        // Every ID is requested as an INAPP product, so an ID for any other product type comes
        // back without details.
        for (String str : productIds) {
            productList.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(str)
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build());
        }
        Util.logD("开始查询可展示物品");
        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();
        billingClient.queryProductDetailsAsync(
                queryProductDetailsParams,
                new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(
                            BillingResult billingResult,
                            List<ProductDetails> productDetailsList) {
                        // On a non-OK code the result is only logged: the cache is kept and
                        // onQueryFail is not called.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            Util.logD("查询成功:" + productDetailsList.toString());
                            setProductDetailsList(productDetailsList);
                            googleBillingListener.onQuerySuccess(productDetailsList);
                        } else {
                            Util.logD(billingResult.getDebugMessage());
                        }
                    }
                }
        );
    }

    /**
     * 支付
     */
    public void purchase(final Activity activity, final String productId, final String accountId, final String profileId) {

        // With no client the call only logs and returns, and the listener hears nothing.
        if (billingClient == null) {
            Util.logE("请初始化 billingClient", null);
            return;
        }
        // A client that is not ready is reported as a purchase failure; no reconnect is started
        // from here.
        if (billingClient.isReady()) {

            // 查看 ProductDetailsList 是否 null，可以根据你之前保存的对象
            if (productDetailsList != null && productDetailsList.size() > 0) {
                // The first cached entry whose product ID equals the requested one is used, and
                // the method returns right after launching, so the fallback query runs only on a
                // cache miss.
                for (ProductDetails productDetails : productDetailsList) {
                    if (productDetails.getProductId().equals(productId)) {
                        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                                new ArrayList<>();
                        productDetailsParamsList.add(
                                BillingFlowParams.ProductDetailsParams.newBuilder()
                                        // retrieve a value for "productDetails" by calling queryProductDetailsAsync()
                                        .setProductDetails(productDetails)
                                        .build()
                        );
                        // The account and profile IDs travel with the purchase and come back
                        // through getAccountIdentifiers, where queryPurchasesInApp reads them
                        // before consuming.
                        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                .setObfuscatedAccountId(accountId)
                                .setObfuscatedProfileId(profileId)
                                .setProductDetailsParamsList(productDetailsParamsList)
                                .build();

                        // The launch result is not checked here; the user's outcome arrives later
                        // in InitListener.onPurchasesUpdated.
                        billingClient.launchBillingFlow(activity, billingFlowParams);
                        return;
                    }
                }
            }
            // Cache miss: that one product is queried, and the flow launches from the callback
            // once its details arrive.
            List<QueryProductDetailsParams.Product> products = new ArrayList<>();
            products.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(productId)
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build());
            QueryProductDetailsParams queryProductDetailsParams =
                    QueryProductDetailsParams.newBuilder()
                            .setProductList(products)
                            .build();
            billingClient.queryProductDetailsAsync(
                    queryProductDetailsParams,
                    new ProductDetailsResponseListener() {
                        public void onProductDetailsResponse(BillingResult billingResult,
                                                             List<ProductDetails> productDetailsList) {
                            // check billingResult
                            // process returned productDetailsList
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                // Only one ID was requested, so at most the first element is the
                                // match; an empty list means the store does not know that ID.
                                if (productDetailsList.size() > 0) {
                                    List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                                            new ArrayList<>();
                                    productDetailsParamsList.add(
                                            BillingFlowParams.ProductDetailsParams.newBuilder()
                                                    // retrieve a value for "productDetails" by calling queryProductDetailsAsync()
                                                    .setProductDetails(productDetailsList.get(0))
                                                    .build()
                                    );
                                    BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                            .setObfuscatedAccountId(accountId)
                                            .setObfuscatedProfileId(profileId)
                                            .setProductDetailsParamsList(productDetailsParamsList)
                                            .build();
                                    // Overwrites the cache with this one entry: if it held
                                    // products A and B and C is bought, it now holds only C, so a
                                    // later purchase of A queries again.
                                    setProductDetailsList(productDetailsList);
                                    billingClient.launchBillingFlow(activity, billingFlowParams);
                                } else {
                                    Util.logD("该商品不存在");
                                    googleBillingListener.onPurchaseFail("该商品不存在");
                                }
                            } else {
                                Util.logD(billingResult.getDebugMessage());
                                googleBillingListener.onPurchaseFail("支付时候查询商品" + " code = " + billingResult.getResponseCode() + " ,  " + "msg = " + billingResult.getDebugMessage());
                            }
                        }
                    }
            );
        }else {
            // Reached whenever the client exists but is not connected, for example after
            // onBillingServiceDisconnected.
            googleBillingListener.onPurchaseFail("billingClient is not ready");
        }
    }

    /**
     * 查询 新进过 支付 但是 没有处理的 订单
     */
    public void queryPurchasesInApp() {
        //        查询期内支付操作动态商品
        Util.logD("查询历史未消费商品");
        if (billingClient == null) {
            Util.logE("请初始化 billingClient", null);
            return;
        }
        // When not connected this only reconnects; a successful reconnect calls this method again
        // from onBillingSetupFinished, which then runs the query.
        if (!billingClient.isReady()) {
            connection();
        } else {
            // Returns the INAPP purchases the account still owns, meaning those not yet consumed,
            // including ones from earlier sessions.
            billingClient.queryPurchasesAsync(
                    QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                    new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(
                                BillingResult billingResult,
                                List<Purchase> purchases
                        ) {
                            if (purchases.size() > 0) {
                                for (Purchase purchase : purchases) {
                                    // Absent for a purchase made outside this app's purchase flow.
                                    AccountIdentifiers ids = purchase.getAccountIdentifiers();
                                    // Only PURCHASED entries are consumed; PENDING and unspecified
                                    // ones are left for a later query after their state changes.
                                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
//                                                订单支付成功，消耗掉订单
                                        Util.logD("开始消费订单");
                                        // Null identifiers are passed when the purchase carries
                                        // none.
                                        consumeAsync(purchase, ids != null ? ids.getObfuscatedAccountId() : null, ids != null ? ids.getObfuscatedProfileId() : null);
                                    } else {
//                                                未完成支付的订单不处理[ Purchase.PurchaseState.PENDING或者 UNSPECIFIED_STATE ]
                                        Util.logD("未支付的订单:" + (ids != null ? ids.getObfuscatedProfileId() : null));

                                    }
                                }
                            } else {
                                Util.logD("无未支付的订单");

                            }
                        }
                    }
            );

        }

    }

    /**
     * 订单消耗
     *
     * @param purchase 订单
     */
    private void consumeAsync(Purchase purchase, String accountId, String profileId) {
        if (billingClient == null) {
            googleBillingListener.onConsumeFail("billingClient is null");
            return;
        }

        // Consumption is keyed only by the purchase token; once it is consumed the same in-app
        // product can be bought again and drops out of later queryPurchasesInApp results.
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
        billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String s) {
                // On success the listener gets the original Purchase object; on failure it gets
                // only the code and debug message, so the caller must map the failure back to a
                // purchase by itself.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                    googleBillingListener.onConsumeSuccess(purchase);
                else {
                    googleBillingListener.onConsumeFail(billingResult.getResponseCode() + "-" + billingResult.getDebugMessage());
                }
            }
        });
    }

    /**
     * Inner class, so it reaches the helper's listener and queryPurchasesInApp; every result of
     * launchBillingFlow is routed here.
     */
    private class InitListener implements PurchasesUpdatedListener {

        @Override
        public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
            // Both tests must pass: an OK result with an empty list falls to the last branch and
            // is reported through onPurchaseFail with the OK code.
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK &&
                    purchases.size() > 0) {
                for (Purchase purchase : purchases) {
                    // Called for every purchase in the update whatever its state, PENDING
                    // included, and its boolean return value is ignored.
                    googleBillingListener.onPurchaseSuccess(purchase);
                    if (purchase.getPurchaseState() ==
                            Purchase.PurchaseState.PURCHASED) {
//                        谷歌商品订单的处理
                        Util.logD("处理购买交易商品成功");
                        // Consumption is not done on this purchase directly; the owned-purchase
                        // query runs instead, once for each PURCHASED entry, and consumes
                        // everything owned that is PURCHASED.
                        queryPurchasesInApp();
                    }
                }
            } else if (result.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                // User cancellation is separated from other failures so it can be handled without
                // an error message.
                googleBillingListener.onPurchaseCanceled("用户取消支付");
            } else {
                // Any other code, including an OK with no purchases, ends here with both the code
                // and the debug message.
                googleBillingListener.onPurchaseFail("responseCode:" + result.getResponseCode() + ",msg:" + result.getDebugMessage());
                Util.logD("处理购买交易" + ",responseCode:" + result.getResponseCode() + ",msg:" + result.getDebugMessage());
            }
        }
    }

}
