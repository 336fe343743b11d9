package com.android.billingclient.api;

/** Stand-in for Google Play billing's consume parameters; its builder is the object itself. */
public class ConsumeParams {
    String purchaseToken;

    public static ConsumeParams newBuilder() {
        return new ConsumeParams();
    }

    public ConsumeParams setPurchaseToken(String token) {
        purchaseToken = token;
        return this;
    }

    public ConsumeParams build() {
        return this;
    }
}
