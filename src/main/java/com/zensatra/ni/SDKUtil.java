/*
 * Keeps the last activity passed to init in a public static field; every init call replaces it.
 */
package com.zensatra.ni;

import android.app.Activity;

public class SDKUtil {
    /** The activity that the game's SDK calls run on. */
    public static Activity activity;

    public static void init(Activity activity) {
        SDKUtil.activity = activity;
    }
}
