package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

/** Stand-in for Google Play billing's purchase: one product, its state, token and account ids. */
public class Purchase {
    public static final class PurchaseState {
        public static final int UNSPECIFIED_STATE = 0;
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }

    private final int purchaseState;
    private final String productId;
    private final String purchaseToken;
    private final AccountIdentifiers accountIdentifiers;

    /**
     * Built from fields here, while the Play class is built from a purchase's JSON and its
     * signature.
     */
    Purchase(int purchaseState, String productId, String purchaseToken, AccountIdentifiers accountIdentifiers) {
        this.purchaseState = purchaseState;
        this.productId = productId;
        this.purchaseToken = purchaseToken;
        this.accountIdentifiers = accountIdentifiers;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public List<String> getProducts() {
        return Collections.singletonList(productId);
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public AccountIdentifiers getAccountIdentifiers() {
        return accountIdentifiers;
    }
}
