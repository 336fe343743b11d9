/*
 * Sends every Java-to-Unity message through one call aimed at the object named in
 * MainActivity.addressee, so callers pass only the method and its text.
 */
package com.qk.util;

import com.qk.game.MainActivity;
import com.unity3d.player.UnityPlayer;

public class UnityCallJava {
    /** Sends a message to the game's Unity object that answers Java. */
    public static void CallUnity(String method, String message) {
        UnityPlayer.UnitySendMessage(MainActivity.addressee, method, message);
    }
}
