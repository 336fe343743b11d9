/*
 * One shared instance stores a game id and a channel id in onCreate, and init only logs them under
 * the tag JAdManagerHelper.
 */
package com.zensatra.statistics.ad;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the ad attribution service (not rebuilt here): it keeps the game and channel ids
 * and logs what attribution starts with.
 */
public class JAdManagerHelper {
    private static final String TAG = "JAdManagerHelper";
    private static final JAdManagerHelper instance = new JAdManagerHelper();
    private String gameId;
    private String channelId;

    public static JAdManagerHelper getInstance() {
        return instance;
    }

    /**
     * Must run before init, or init logs null for both ids.
     */
    public void onCreate(Activity activity, String gameId, String channelId) {
        this.gameId = gameId;
        this.channelId = channelId;
    }

    public void init(Activity activity) {
        // MainActivityTest compares this exact text from the log, so changing the wording breaks
        // that assertion.
        Log.i(TAG, "ad attribution started: gameId=" + gameId + " channelId=" + channelId);
    }
}
