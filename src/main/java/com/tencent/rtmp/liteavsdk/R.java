package com.tencent.rtmp.liteavsdk;

public final class R {

    public final static class string {
        public final static int app_name = com.tencent.rtmp.liteavsdk.R.string.app_name;
    }
}
