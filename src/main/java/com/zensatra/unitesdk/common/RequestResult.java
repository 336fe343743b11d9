/*
 * The two outcomes JZService reports; every kind of failure maps to FAIL.
 */
package com.zensatra.unitesdk.common;

public enum RequestResult {
    JZYX_ACTION_RET_RECHARGE_SUCCESS,
    JZYX_ACTION_RET_RECHARGE_FAIL
}
