package com.britezo.ijkplayer.ui;

import android.app.Activity;
import android.os.Handler;
import android.view.OrientationEventListener;
import android.view.Surface;

/**
 * Watches the device angle and sends the handler the screen rotation it implies, as the message
 * what (Surface.ROTATION_0/90/180/270 = 0/1/2/3), each time that rotation changes. The angle is
 * how far the device is turned clockwise from its natural position, so about 270 degrees gives
 * ROTATION_90 (what 1) and about 90 degrees gives ROTATION_270 (what 3), as Android rotates the
 * screen.
 */
public class OrientationSensorUtils extends OrientationEventListener {

    private Handler mHandler;
    private int mRotation = -1;

    public OrientationSensorUtils(Activity activity, Handler handler) {
        super(activity);
        this.mHandler = handler;
    }

    @Override
    public void onOrientationChanged(int orientation) {
        // The device lies flat, so it implies no rotation.
        if (orientation == ORIENTATION_UNKNOWN) {
            return;
        }
        // The nearest quarter turn: 315..44 -> 0, 45..134 -> 1, 135..224 -> 2, 225..314 -> 3.
        int quarter = ((orientation + 45) / 90) % 4;
        int rotation = (4 - quarter) % 4;
        if (rotation != mRotation) {
            mRotation = rotation;
            mHandler.sendEmptyMessage(rotation);
        }
    }

    public void onResume() {
        enable();
    }

    public void destory() {
        disable();
    }
}
