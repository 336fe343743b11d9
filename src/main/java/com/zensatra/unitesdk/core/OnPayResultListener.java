/*
 * onInitResult reports payment setup, and onResult reports one purchase together with its order.
 */
package com.zensatra.unitesdk.core;

import com.zensatra.unitesdk.billing.OrderInfo;

/** Handed in by the SDK's caller; codes are those of com.zensatra.unitesdk.common.Constants. */
public interface OnPayResultListener {
    void onInitResult(int code, String message);

    void onResult(int code, String message, OrderInfo order);
}
