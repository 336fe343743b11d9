package com.unity3d.player;

import android.app.Activity;
import android.util.Log;
import android.widget.FrameLayout;

/**
 * Stand-in for the Unity engine's player (the engine is not rebuilt here): a plain view that the
 * game's content would be drawn in, and a log of each message sent to the game's objects.
 */
public class UnityPlayer extends FrameLayout {
    public static final String TAG = "UnitySendMessage";

    public UnityPlayer(Activity activity) {
        super(activity);
    }

    /**
     * This only logs, while Unity delivers the message to the named object's method.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i(TAG, gameObject + "." + method + "(" + message + ")");
    }
}
