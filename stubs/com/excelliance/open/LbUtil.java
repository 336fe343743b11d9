package com.excelliance.open;

import android.app.Activity;
import android.util.Log;

/** Stand-in for the Lebian SDK (not rebuilt here): it only notes that it was started. */
public class LbUtil {
    public static void init(Activity activity) {
        Log.i("LbUtil", "Lebian init " + activity.getPackageName());
    }
}
