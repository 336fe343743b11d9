/*
 * Saves OrderInfo objects as Gson JSON strings in the JZOrders preferences file and reads them
 * back. The product-id and order-number methods use the same keys, so an order number equal to a
 * product id overwrites that entry.
 */
package com.zensatra.unitesdk.billing;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/** Orders kept across restarts as JSON, under product ids and order numbers in one key space. */
public class JZOrderStore {
    private final SharedPreferences preferences;
    private final Gson gson = new Gson();

    public JZOrderStore(Context context) {
        preferences = context.getSharedPreferences("JZOrders", Context.MODE_PRIVATE);
    }

    public void saveOrder(String productId, OrderInfo order) {
        // apply writes to disk in the background, but getOrder sees the new value at once.
        preferences.edit().putString(productId, gson.toJson(order)).apply();
    }

    public void saveOrderWithOrderNo(String orderNo, OrderInfo order) {
        saveOrder(orderNo, order);
    }

    public OrderInfo getOrder(String productId) {
        // With no entry, getString returns null and Gson turns null into null, so a missing order
        // reads as null.
        return gson.fromJson(preferences.getString(productId, null), OrderInfo.class);
    }

    public OrderInfo getOrderWithOrderNo(String orderNo) {
        return getOrder(orderNo);
    }

    /**
     * Removes an entry under either kind of key.
     */
    public void delOrder(String key) {
        preferences.edit().remove(key).apply();
    }
}
