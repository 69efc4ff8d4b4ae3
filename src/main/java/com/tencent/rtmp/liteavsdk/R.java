package com.tencent.rtmp.liteavsdk;

public final class R {

    public final static class string {
        public final static int app_name = com.britezo.ijkplayer.ui.R.string.app_name;
    }
}
