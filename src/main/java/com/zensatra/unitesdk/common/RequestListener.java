/*
 * JZService calls onResult once per request, with the body or an error text.
 */
package com.zensatra.unitesdk.common;

/** Answered on the main thread with the result of a request to the SDK's server. */
public interface RequestListener {
    void onResult(RequestResult result, String message);
}
