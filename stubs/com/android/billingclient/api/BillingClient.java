package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for Google Play billing (not served here). It keeps a small store: a product catalog
 * that the one who runs it fills with addProduct, and the purchases not yet consumed. A billing
 * flow answers unpaid (USER_CANCELED) unless a test's own call to setPurchaseState has set it to
 * hand out a purchase. Listeners are answered at once, on the caller's thread.
 */
public class BillingClient {
    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
    }

    private static final Map<String, ProductDetails> catalog = new LinkedHashMap<>();
    private static final List<Purchase> unconsumed = new ArrayList<>();
    private static int purchaseState = Purchase.PurchaseState.UNSPECIFIED_STATE;

    public static void addProduct(String productId, long priceAmountMicros, String priceCurrencyCode) {
        catalog.put(productId, new ProductDetails(productId, priceAmountMicros, priceCurrencyCode));
    }

    /** PURCHASED or PENDING makes each later billing flow hand out a purchase; anything else leaves it unpaid. */
    public static void setPurchaseState(int state) {
        purchaseState = state;
    }

    /** Empties the catalog and the purchases, and leaves the store unpaid. */
    public static void clearStore() {
        catalog.clear();
        unconsumed.clear();
        purchaseState = Purchase.PurchaseState.UNSPECIFIED_STATE;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * This does nothing, and build never checks anything; the Play library's build throws when
         * pending purchases are not enabled or no listener is set.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.purchasesUpdatedListener = listener;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * This never reports a disconnect, so onBillingServiceDisconnected is never called here, while
     * Play can call it.
     */
    public void startConnection(BillingClientStateListener listener) {
        ready = true;
        listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            if (catalog.containsKey(product.productId)) {
                found.add(catalog.get(product.productId));
            }
        }
        listener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), found);
    }

    /**
     * This returns the same result it passes to the listener, so an unpaid flow returns
     * USER_CANCELED; in Play, the return value only tells whether the flow launched, and a cancel
     * reaches only the listener.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        List<Purchase> purchases = new ArrayList<>();
        BillingResult result = new BillingResult(BillingResponseCode.USER_CANCELED, "unpaid");
        if (purchaseState == Purchase.PurchaseState.PURCHASED || purchaseState == Purchase.PurchaseState.PENDING) {
            String productId = params.productDetailsParamsList.get(0).productDetails.getProductId();
            // A flow that set neither obfuscated id gives a purchase without account identifiers.
            AccountIdentifiers ids = params.obfuscatedAccountId == null && params.obfuscatedProfileId == null
                    ? null : new AccountIdentifiers(params.obfuscatedAccountId, params.obfuscatedProfileId);
            purchases.add(new Purchase(purchaseState, productId, UUID.randomUUID().toString(), ids));
            unconsumed.addAll(purchases);
            result = new BillingResult(BillingResponseCode.OK, "");
        }
        purchasesUpdatedListener.onPurchasesUpdated(result, purchases);
        return result;
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""), new ArrayList<>(unconsumed));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        for (Purchase purchase : unconsumed) {
            if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                unconsumed.remove(purchase);
                listener.onConsumeResponse(new BillingResult(BillingResponseCode.OK, ""), params.purchaseToken);
                return;
            }
        }
        listener.onConsumeResponse(new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "not owned"), params.purchaseToken);
    }
}
