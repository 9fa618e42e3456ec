package com.tencent.mtt.game.api;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;

/**
 * The hosting activity as the game view sees it: its platform type and its orientation.
 * Platform 0: the game owns the activity; 1: the game sits in another page and can float over the
 * activity's decor view; 2: the display mode is fixed.
 */
public class DeviceInfo {
    private Context context;
    private int platformType;
    /** -1 none, 1 reset, 2 landscape, 3 portrait */
    private int gameOrientation = -1;

    /**
     * Platform 0 means the game owns the activity.
     */
    public DeviceInfo(Context context) {
        this(context, 0);
    }

    public DeviceInfo(Context context, int platformType) {
        this.context = context;
        this.platformType = platformType;
    }

    public int getPlatformType() {
        return platformType;
    }

    public Context getActivityContext() {
        return context;
    }

    /**
     * Sets the activity's requested orientation, one of ActivityInfo's SCREEN_ORIENTATION values.
     */
    public void setRequestedOrientation(int orientation) {
        // Any other context ignores the request, so a plain Context never turns the screen.
        if (context instanceof Activity) {
            ((Activity) context).setRequestedOrientation(orientation);
        }
    }

    /**
     * Turns the activity to the game's orientation: 2 landscape, 3 portrait. 1 (reset) and -1 keep
     * the requested orientation.
     */
    public void setGameOrientation(int orientation) {
        // Stored even for 1 and -1, so a later handleOrientationChanged requests nothing.
        gameOrientation = orientation;
        if (orientation == 2) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else if (orientation == 3) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }

    /**
     * The activity turned: the game's orientation is applied again.
     */
    public void handleOrientationChanged() {
        // Requests the stored orientation again; with 2 stored, this is SENSOR_LANDSCAPE once
        // more.
        setGameOrientation(gameOrientation);
    }
}
