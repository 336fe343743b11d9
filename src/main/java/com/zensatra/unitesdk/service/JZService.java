/*
 * Builds a parameter map for a recharge or a purchase-token check, adds a signature over it,
 * encodes it as a form body and posts it on a new thread to the address from JZThirdHelper. The
 * reply is parsed as JSON and the verdict is posted through a main-looper Handler, so the listener
 * always runs on the main thread, whether the request succeeded, the server refused it or the
 * network failed. Each call starts its own thread; nothing is queued or cancelled.
 */
package com.zensatra.unitesdk.service;

import android.os.Handler;
import android.os.Looper;

import com.zensatra.unitesdk.billing.OrderInfo;
import com.zensatra.unitesdk.common.RequestListener;
import com.zensatra.unitesdk.common.RequestResult;
import com.zensatra.unitesdk.core.JZThirdHelper;
import com.zensatra.unitesdk.utils.Util;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Client of the SDK's server at JZThirdHelper's address: signed form posts, sent off the main
 * thread and answered on it. A reply with code 0 succeeds with its body as the message.
 */
public class JZService {
    /**
     * Built with the main looper, so it delivers to the UI thread even if JZService is created on
     * a worker thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void recharge(RequestListener listener, OrderInfo order) {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", order.getUserId());
        params.put("product_id", order.getProductId());
        // A float amount of 6f is sent as "6.0".
        params.put("amount", String.valueOf(order.getAmount()));
        params.put("device_id", Util.getUniqueId());
        params.put("pack_version", Util.getPackVersion());
        params.put("os_version", Util.getOSVersion());
        params.put("brand", Util.getBrand());
        post("/recharge", params, listener);
    }

    /**
     * The order must already carry an orderNo, which goes out with the product id and the token.
     */
    public void rechargeCheckToken(RequestListener listener, OrderInfo order, String purchaseToken) {
        Map<String, String> params = new HashMap<>();
        params.put("order_no", order.getOrderNo());
        params.put("product_id", order.getProductId());
        params.put("purchase_token", purchaseToken);
        post("/recharge/check_token", params, listener);
    }

    private void post(String path, Map<String, String> params, final RequestListener listener) {
        // The signature covers the map as it is at this point, then joins it; a parameter added
        // after this line would be sent unsigned.
        params.put("sign", Util.sign(params));
        // The body is built after sign is in the map, so the signature travels with the other
        // fields.
        final String body = Util.generateGetString(params);
        // Plain concatenation: a server URL with a trailing slash yields a double slash before the
        // path.
        final String url = JZThirdHelper.getInstance().getServerUrl() + path;
        new Thread(new Runnable() {
            public void run() {
                // Starts as failure, so every path except a code-0 reply reports FAIL.
                RequestResult result = RequestResult.JZYX_ACTION_RET_RECHARGE_FAIL;
                String message;
                try {
                    String reply = send(url, body);
                    JSONObject json = new JSONObject(reply);
                    // A missing code counts as -1, so only an explicit 0 succeeds; e.g.
                    // {"code":3,"msg":"no stock"} reports FAIL with "no stock".
                    if (json.optInt("code", -1) == 0) {
                        result = RequestResult.JZYX_ACTION_RET_RECHARGE_SUCCESS;
                        message = reply;
                    } else {
                        // Without msg, the whole reply becomes the message.
                        message = json.optString("msg", reply);
                    }
                } catch (Exception e) {
                    Util.logE("request failed: " + url, e);
                    message = e.toString();
                }
                // The inner Runnable needs effectively final copies, since result and message are
                // assigned on several paths.
                final RequestResult finalResult = result;
                final String finalMessage = message;
                mainHandler.post(new Runnable() {
                    public void run() {
                        listener.onResult(finalResult, finalMessage);
                    }
                });
            }
        }).start();
    }

    /**
     * Blocks until the reply is read; only the worker thread in post calls it.
     */
    private static String send(String url, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Ten-second limits on connecting and on each read, so a dead server fails the request
            // instead of holding the worker indefinitely.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // try-with-resources closes the stream once the whole UTF-8 body is written.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            // Replies with status 400 or more come on the error stream, so a 500 reply with
            // {"code":1,"msg":"x"} is still parsed and reports FAIL with "x".
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // A null error stream gives an empty reply, which JSONObject rejects, so the request
            // fails with the parse error.
            for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                reply.write(buffer, 0, n);
            }
            return reply.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
