package com.dorrobex.tencentTRTC;

import android.view.View;
import android.widget.RelativeLayout;

import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzkit.UZUtility;

import java.util.HashMap;

/**
 * The module's TRTC instance with its listener, and the video views it has put on the page.
 */
public class BaseMoule extends UZModule {
    protected EnterRoomConfig enterRoomConfig;
    protected TRTCCloud mTRTCCloud;
    protected TRTCListener listener;
    protected TXCloudVideoView localVideoView;
    /** Remote video views by user id. */
    protected HashMap<String, TXCloudVideoView> remoteVideoViews = new HashMap<>();

    public BaseMoule(UZWebView webView) {
        super(webView);
        // The listener is set here, so setTRTCListener only has to give it a callback.
        mTRTCCloud = TRTCCloud.sharedInstance(context());
        listener = new TRTCListener();
        mTRTCCloud.setListener(listener);
    }

    /**
     * Puts the view on the page at the rect, converted from dip to pixels.
     */
    public void insertView(RectConfig rectConfig, View view, String fixedOn, boolean fixed) {
        // At density 2, w 100 dip gives a 200 px wide view and x 10 dip a 20 px left margin.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                UZUtility.dipToPix(rectConfig.getW()), UZUtility.dipToPix(rectConfig.getH()));
        params.leftMargin = UZUtility.dipToPix(rectConfig.getX());
        params.topMargin = UZUtility.dipToPix(rectConfig.getY());
        // fixedOn and fixed go to the page's window unchanged.
        insertViewToCurWindow(view, params, fixedOn, fixed);
    }
}
