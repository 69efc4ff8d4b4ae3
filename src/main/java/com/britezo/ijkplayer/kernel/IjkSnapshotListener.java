package com.britezo.ijkplayer.kernel;

import android.graphics.Bitmap;

/**
 * Receives a kernel's snapshot of the picture; null when there is none.
 */
public interface IjkSnapshotListener {
    /**
     * This is a callback that receives the result, even though its name reads like a getter.
     */
    void getBitmap(Bitmap bitmap);
}
