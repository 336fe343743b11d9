/*
 * Result codes handed to OnPayResultListener: the 100s report payment setup, and the 200s report
 * one payment as success, failure, cancel or pending.
 */
package com.zensatra.unitesdk.common;

public class Constants {
    public static final int JZYX_INIT_GOOGLE_PAY_SUCCESS = 100;
    public static final int JZYX_INIT_GOOGLE_PAY_FAIL = 101;
    public static final int JZYX_PAYRESULT_SUCCESS = 200;
    public static final int JZYX_PAYRESULT_FAIL = 201;
    public static final int JZYX_PAYRESULT_CANCEL = 202;
    public static final int JZYX_PAYRESULT_WAITTING = 203;
}
