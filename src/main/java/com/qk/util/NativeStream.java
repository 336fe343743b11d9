/*
 * Holds one AssetManager in a public static field; each setAssetManager call replaces it, and
 * readers use the field directly.
 */
package com.qk.util;

import android.content.res.AssetManager;

public class NativeStream {
    /** Kept for the game's native code, which reads its assets through it. */
    public static AssetManager assetManager;

    public static void setAssetManager(AssetManager manager) {
        assetManager = manager;
    }
}
