/*
 * Stand-in for the Tencent TRTC SDK's TRTCCloudDef: the parameter types and constants the module
 * hands to TRTCCloud. toString shows the fields, so a logged call shows what it was given.
 */
package com.tencent.trtc;

public class TRTCCloudDef {

    public static final int TRTCRoleAnchor = 20;

    public static final int TRTC_AUDIO_ROUTE_SPEAKER = 0;
    public static final int TRTC_AUDIO_ROUTE_EARPIECE = 1;

    public static class TRTCParams {
        public int sdkAppId;
        public String userId;
        public int roomId;
        public String userSig;
        public String privateMapKey;
        public int role;

        @Override
        public String toString() {
            return "TRTCParams{sdkAppId=" + sdkAppId + ", userId=" + userId + ", roomId=" + roomId
                    + ", userSig=" + userSig + ", privateMapKey=" + privateMapKey + ", role=" + role + "}";
        }
    }

    public static class TRTCVideoEncParam {
        public int videoResolution;
        public int videoResolutionMode;
        public int videoFps;
        public int videoBitrate;
        public boolean enableAdjustRes;

        @Override
        public String toString() {
            return "TRTCVideoEncParam{videoResolution=" + videoResolution + ", videoResolutionMode="
                    + videoResolutionMode + ", videoFps=" + videoFps + ", videoBitrate=" + videoBitrate
                    + ", enableAdjustRes=" + enableAdjustRes + "}";
        }
    }

    public static class TRTCScreenShareParams {
        @Override
        public String toString() {
            return "TRTCScreenShareParams{}";
        }
    }
}
