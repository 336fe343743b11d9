package com.android.billingclient.api;

import java.util.List;

/** Stand-in for Google Play billing's purchase query listener. */
public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
