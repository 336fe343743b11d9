package com.android.billingclient.api;

/** Stand-in for Google Play billing's purchase query parameters; its builder is the object itself. */
public class QueryPurchasesParams {
    public static QueryPurchasesParams newBuilder() {
        return new QueryPurchasesParams();
    }

    /**
     * The type is ignored, and every unconsumed purchase is returned, unlike Play's per-type
     * query.
     */
    public QueryPurchasesParams setProductType(String type) {
        return this;
    }

    public QueryPurchasesParams build() {
        return this;
    }
}
