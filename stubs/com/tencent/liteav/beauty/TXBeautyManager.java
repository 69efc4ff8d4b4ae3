/*
 * Stand-in for the Tencent TRTC SDK's TXBeautyManager: beauty and filter settings of the local
 * video. Logs every call with its arguments (tag "TRTCCloud").
 */
package com.tencent.liteav.beauty;

import android.graphics.Bitmap;
import android.util.Log;

public class TXBeautyManager {
    private static final String TAG = "TRTCCloud";

    public void setBeautyStyle(int style) {
        Log.i(TAG, "setBeautyStyle(" + style + ")");
    }

    public void setFilter(Bitmap image) {
        Log.i(TAG, "setFilter(" + image.getWidth() + "x" + image.getHeight() + ")");
    }

    public void setFilterStrength(float strength) {
        Log.i(TAG, "setFilterStrength(" + strength + ")");
    }

    public void setBeautyLevel(int level) {
        Log.i(TAG, "setBeautyLevel(" + level + ")");
    }

    public void setWhitenessLevel(int level) {
        Log.i(TAG, "setWhitenessLevel(" + level + ")");
    }

    public void setRuddyLevel(int level) {
        Log.i(TAG, "setRuddyLevel(" + level + ")");
    }

    public void enableSharpnessEnhancement(boolean enable) {
        Log.i(TAG, "enableSharpnessEnhancement(" + enable + ")");
    }
}
