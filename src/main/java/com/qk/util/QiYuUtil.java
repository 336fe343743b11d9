/*
 * init keeps only the activity's application context in a static field; no other work is done.
 */
package com.qk.util;

import android.app.Activity;
import android.content.Context;

/** Stand-in for QiYu's customer service: the service is not served here and is not rebuilt. */
public class QiYuUtil {
    static Context context;

    public static void init(Activity activity) {
        context = activity.getApplicationContext();
    }
}
