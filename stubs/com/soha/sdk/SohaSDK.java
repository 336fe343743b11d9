package com.soha.sdk;

import android.app.Activity;

/**
 * Stand-in for the Soha sign-in SDK (not rebuilt here). It keeps the language and the logout
 * callback; logout() stands for the player signing out in Soha's own screens.
 */
public class SohaSDK {
    private static final SohaSDK instance = new SohaSDK();
    private String language;
    private LogoutCallback logoutCallback;

    public static SohaSDK getInstance() {
        return instance;
    }

    public void setLanguage(Activity activity, String language) {
        this.language = language;
    }

    public String getLanguage() {
        return language;
    }

    public void init(Activity activity, LogoutCallback callback) {
        this.logoutCallback = callback;
    }

    public void logout() {
        if (logoutCallback != null) {
            logoutCallback.onLogout();
        }
    }
}
