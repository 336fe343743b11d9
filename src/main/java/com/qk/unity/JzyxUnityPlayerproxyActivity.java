/*
 * Base activity for the game: on creation it builds a UnityPlayer with itself as context, makes it
 * the whole content view and gives it focus. Subclasses must supply a product code and key.
 */
package com.qk.unity;

import android.app.Activity;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

/**
 * The game's base activity: it makes the Unity player from itself and shows it as its content.
 */
public abstract class JzyxUnityPlayerproxyActivity extends Activity {
    protected UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
        // Focus is requested so that key input goes to the Unity view from the start.
        mUnityPlayer.requestFocus();
    }

    public abstract String getProductCode();

    public abstract String getProductKey();
}
