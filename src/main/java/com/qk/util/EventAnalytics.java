/*
 * init stores the application context of the given activity, not the activity itself, in a static
 * field and does nothing more.
 */
package com.qk.util;

import android.app.Activity;
import android.content.Context;

/** Stand-in for the game's event analytics front: the service is not served here and is not rebuilt. */
public class EventAnalytics {
    static Context context;

    public static void init(Activity activity) {
        context = activity.getApplicationContext();
    }
}
