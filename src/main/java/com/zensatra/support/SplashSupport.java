/*
 * Inflates the loading layout into the Unity view and keeps the one live instance in mInstance.
 * CSharpEnd detaches that view and clears mInstance, so each instance ends once.
 */
package com.zensatra.support;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorvinex.sg423.resources.R;
import com.unity3d.player.UnityPlayer;

/** The game's loading view, shown over the Unity view until the game's scripts end it. */
public class SplashSupport {
    public static SplashSupport mInstance;
    private final View loadingView;

    private SplashSupport(View loadingView) {
        this.loadingView = loadingView;
    }

    public static void Create(Activity activity, UnityPlayer unityPlayer) {
        // Passing the parent with attach false gives the inflated root the parent's layout params
        // without attaching it; addView attaches it below.
        View view = LayoutInflater.from(activity).inflate(R.layout.qk_game_view_loading, unityPlayer, false);
        unityPlayer.addView(view);
        mInstance = new SplashSupport(view);
    }

    public void CSharpEnd() {
        ((ViewGroup) loadingView.getParent()).removeView(loadingView);
        // mInstance stays null from here until Create runs again.
        mInstance = null;
    }
}
