/*
 * init keeps only the activity's application context, which outlives the activity, in a static
 * field; no other work is done.
 */
package com.qk.util;

import android.app.Activity;
import android.content.Context;

/** Stand-in for Facebook's ad measurement: the service is not served here and is not rebuilt. */
public class FacebookAnalytics {
    static Context context;

    public static void init(Activity activity) {
        context = activity.getApplicationContext();
    }
}
