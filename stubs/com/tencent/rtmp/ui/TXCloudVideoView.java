/*
 * Stand-in for the Tencent TRTC SDK's TXCloudVideoView: the view a local or remote video is
 * rendered into. Here a plain FrameLayout; nothing is rendered into it.
 */
package com.tencent.rtmp.ui;

import android.content.Context;
import android.widget.FrameLayout;

public class TXCloudVideoView extends FrameLayout {

    public TXCloudVideoView(Context context) {
        super(context);
    }
}
