package com.soha.sdk;

/** Stand-in for the Soha sign-in SDK's logout callback. */
public interface LogoutCallback {
    void onLogout();
}
