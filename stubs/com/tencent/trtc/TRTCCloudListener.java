/*
 * Stand-in for the Tencent TRTC SDK's TRTCCloudListener: the room events TRTCCloud reports, and
 * the snapshot callback.
 */
package com.tencent.trtc;

import android.graphics.Bitmap;
import android.os.Bundle;

public abstract class TRTCCloudListener {

    /** result: time taken to enter in ms when positive, an error code when negative. */
    public void onEnterRoom(long result) {
    }

    public void onExitRoom(int reason) {
    }

    public void onError(int errCode, String errMsg, Bundle extraInfo) {
    }

    public interface TRTCSnapshotListener {
        /** bitmap: the captured frame, null when there is nothing to capture. */
        void onSnapshotComplete(Bitmap bitmap);
    }
}
