/*
 * One shared instance holds the settings and pay listener passed to init. JZService reads the
 * server address from it, and SpUtil and JZUser read the context. Before init runs, every getter
 * returns null or false.
 */
package com.zensatra.unitesdk.core;

import android.app.Activity;
import android.content.Context;

/** The payment SDK's settings, handed in once by its caller through init. */
public class JZThirdHelper {
    private static final JZThirdHelper instance = new JZThirdHelper();
    /**
     * Holds the activity itself, not its application context, for as long as the instance lives.
     */
    public Context context;
    private String appKey;
    private boolean debug;
    private String serverUrl;
    private OnPayResultListener payResultListener;

    public static JZThirdHelper getInstance() {
        return instance;
    }

    /** serverUrl is the SDK server's address, e.g. "http://127.0.0.1:8080", with no trailing slash. */
    public void init(Activity activity, String appKey, boolean debug, String serverUrl, OnPayResultListener listener) {
        this.context = activity;
        this.appKey = appKey;
        this.debug = debug;
        this.serverUrl = serverUrl;
        this.payResultListener = listener;
    }

    public Context getContext() {
        return context;
    }

    public boolean isDebug() {
        return debug;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public OnPayResultListener getPayResultListener() {
        return payResultListener;
    }
}
