/*
 * Exposes the TRTC real-time audio and video SDK to page scripts: each jsmethod_ method reads
 * named arguments from its UZModuleContext, calls the matching TRTCCloud or beauty-manager method,
 * and for queries replies through MouleUtil with a small HashMap. The methods share several fields
 * that this class does not declare and so inherits: the cloud instance, the current local preview
 * view, and a map of remote views keyed by user id. They also share one field of their own, the
 * encoder params last applied. Preview and remote-view start calls insert views into the window,
 * and only the matching stop calls remove them. setVoiceChangerType replays the encoder params
 * that setVideoEncoderParam stored earlier.
 */
package com.dorrobex.tencentTRTC;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.dorrobex.tencentTRTC.Utils.LogUtil;
import com.dorrobex.tencentTRTC.Utils.MouleUtil;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.UZUtility;

import java.util.HashMap;

public class TencentTRTCModule extends BaseMoule {
    /** The encoder params last set through setVideoEncoderParam. */
    private TRTCCloudDef.TRTCVideoEncParam videoEncParam = new TRTCCloudDef.TRTCVideoEncParam();

    /**
     * Only passes the web view to BaseMoule. mTRTCCloud, localVideoView, remoteVideoViews and the
     * view helpers are not declared in this class, so they come from its superclass chain.
     */
    public TencentTRTCModule(UZWebView webView) {

        super(webView);

    }

    public void jsmethod_test(UZModuleContext uzModuleContext){
        // Replies success with no payload and touches no SDK state.
        MouleUtil.succes(uzModuleContext);
    }


    /**
     * 进入房间
     */
    public void jsmethod_enterRoom(UZModuleContext uzModuleContext){
        // Each call builds a fresh EnterRoomConfig from the script arguments and stores it in the
        // inherited field, replacing the one from any earlier call.
        enterRoomConfig = new EnterRoomConfig(uzModuleContext);
        TRTCCloudDef.TRTCParams trtcParams = new TRTCCloudDef.TRTCParams();
        trtcParams.sdkAppId = enterRoomConfig.getAppId();
        trtcParams.userId = enterRoomConfig.getUserId();
        // roomId arrives as a string and is parsed here; a non-numeric or empty value is answered
        // with an error before enterRoom is reached.
        try {
            trtcParams.roomId = Integer.parseInt(enterRoomConfig.getRoomId());
        } catch (NumberFormatException e) {
            MouleUtil.error(uzModuleContext, "roomId is not a number");
            return;
        }
        trtcParams.userSig = enterRoomConfig.getUserSig();
        // privateMapKey is copied only when it is non-empty; otherwise the params keep their
        // default value.
        if(!TextUtils.isEmpty(enterRoomConfig.getPrivateMapKey())){
            trtcParams.privateMapKey = enterRoomConfig.getPrivateMapKey();
        }

        // The role is always anchor, whatever the script sends; only the scene comes from the
        // config.
        trtcParams.role = TRTCCloudDef.TRTCRoleAnchor;
        // No reply is sent on this path; only the roomId parse failure above answers the script.
        mTRTCCloud.enterRoom(trtcParams, enterRoomConfig.getScene());

    }

    /**
     * 设置trtc监听
     */
    public void jsmethod_setTRTCListener(UZModuleContext uzModuleContext){
        // Passes this call's context to the shared listener object; the method itself sends no
        // reply.
        listener.setListener(uzModuleContext);

    }

    /**
     * 离开房间
     * @param uzModuleContext
     */
    public void jsmethod_exitRoom(UZModuleContext uzModuleContext) {
        // Only the SDK exits. Views inserted by the preview and remote-view methods stay in the
        // window until their own stop methods run.
        mTRTCCloud.exitRoom();

    }

    /**
     * 开启麦克风
     * @param uzModuleContext
     */
    public void jsmethod_startLocalAudio(UZModuleContext uzModuleContext){
        mTRTCCloud.startLocalAudio();

    }

    /**
     * 关闭麦克风
     * @param uzModuleContext
     */
    public void jsmethod_stopLocalAudio(UZModuleContext uzModuleContext){
        mTRTCCloud.stopLocalAudio();

    }

    /**
     * 开启画面预览
     * @param uzModuleContext
     */
    public void jsmethod_startLocalPreview(UZModuleContext uzModuleContext){
        // A second start first removes the old local view and stops its preview, so at most one
        // local view is held. Without this, the old view would stay in the window with no
        // reference left to remove it.
        if(localVideoView != null){
            removeViewFromCurWindow(localVideoView);
            mTRTCCloud.stopLocalPreview();
        }
        RectConfig rectConfig = new RectConfig(uzModuleContext);
        // Front camera and fixed placement fall back to true when those arguments are absent.
        boolean isFrontCamera = uzModuleContext.optBoolean("isFrontCamera",true);
        String fixedOn = uzModuleContext.optString("fixedOn");
        boolean fixed = uzModuleContext.optBoolean("fixed",true);
        // A new view is created on every start and inserted before startLocalPreview, which is
        // then handed that same view.
        localVideoView = new TXCloudVideoView(context());
        insertView(rectConfig,localVideoView,fixedOn,fixed);
        mTRTCCloud.startLocalPreview(isFrontCamera, localVideoView);

    }

    /**
     * 关闭本地预览
     * @param uzModuleContext
     */
    public void jsmethod_stopLocalPreview(UZModuleContext uzModuleContext){
        // The preview is stopped before its view is removed. The field is nulled so that the next
        // start skips its cleanup branch.
        mTRTCCloud.stopLocalPreview();
        removeViewFromCurWindow(localVideoView);
        localVideoView=null;
    }


    /**
     * 切换摄像头
     * @param uzModuleContext
     */
    public void jsmethod_switchCamera(UZModuleContext uzModuleContext){
        mTRTCCloud.switchCamera();

    }

    /**
     * 开启或关闭本地视频
     * @param uzModuleContext
     */
    public void jsmethod_muteLocalVideo(UZModuleContext uzModuleContext){
        boolean mute = uzModuleContext.optBoolean("mute",true);
        mTRTCCloud.muteLocalVideo(mute);
    }

    /**
     * 开启或关闭本地音频
     * @param uzModuleContext
     */
    public void jsmethod_muteLocalAudio(UZModuleContext uzModuleContext){
        boolean mute = uzModuleContext.optBoolean("mute",true);
        mTRTCCloud.muteLocalAudio(mute);
    }

    /**
     * 开启远端视频预览
     * @param uzModuleContext
     */
    public void jsmethod_startRemoteView(UZModuleContext uzModuleContext){
        RectConfig rectConfig = new RectConfig(uzModuleContext);
        String remoteUid = uzModuleContext.optString("remoteUid");
        String fixedOn = uzModuleContext.optString("fixedOn");
        boolean fixed = uzModuleContext.optBoolean("fixed",true);
        // A new view is built on every call, even when the uid already has one.
        TXCloudVideoView remoteVideoView = new TXCloudVideoView(context());
        // Views are keyed by remoteUid; starting the same uid twice replaces its earlier view.
        removeViewFromCurWindow(remoteVideoViews.get(remoteUid));
        insertView(rectConfig,remoteVideoView,fixedOn,fixed);
        // The map entry is written after the SDK call, so later stop calls find this view under
        // the same uid.
        mTRTCCloud.startRemoteView(remoteUid,remoteVideoView);
        remoteVideoViews.put(remoteUid,remoteVideoView);

    }

    /**
     * 关闭远端视频预览
     * @param uzModuleContext
     */
    public void jsmethod_stopRemoteView(UZModuleContext uzModuleContext){
        String remoteUid = uzModuleContext.optString("remoteUid");
        // The SDK stop runs even when no view is stored for the uid; the window and the map are
        // touched only when one is.
        mTRTCCloud.stopRemoteView(remoteUid);
        TXCloudVideoView remoteVideoView = remoteVideoViews.get(remoteUid);
        if(remoteVideoView != null){
            removeViewFromCurWindow(remoteVideoView);
            remoteVideoViews.remove(remoteUid);
        }

    }

    /**
     * 关闭所有远端预览
     * @param uzModuleContext
     */
    public void jsmethod_stopAllRemoteView(UZModuleContext uzModuleContext){
        mTRTCCloud.stopAllRemoteView();
        // Views are removed while iterating, and the map is cleared in one step afterwards.
        // Removing entries inside a for-each over keySet would throw
        // ConcurrentModificationException.
        for (String key : remoteVideoViews.keySet()) {
            removeViewFromCurWindow(remoteVideoViews.get(key));
        }
        remoteVideoViews.clear();

    }

    /**
     * 暂停/恢复接收指定的远端视频流
     * @param uzModuleContext
     */
    public void jsmethod_muteRemoteVideoStream(UZModuleContext uzModuleContext){
        String remoteUid = uzModuleContext.optString("remoteUid");
        // mute falls back to true, so a call without "mute" pauses the stream rather than resuming
        // it.
        boolean mute = uzModuleContext.optBoolean("mute",true);
        mTRTCCloud.muteRemoteVideoStream(remoteUid,mute);

    }

    /**
     * 暂停/恢复接收所有远端视频流
     * @param uzModuleContext
     */
    public void jsmethod_muteAllRemoteVideoStreams(UZModuleContext uzModuleContext){
        boolean mute = uzModuleContext.optBoolean("mute",true);
        mTRTCCloud.muteAllRemoteVideoStreams(mute);

    }

    /**
     * 暂停/恢复接收指定的远端音频流
     * @param uzModuleContext
     */
    public void jsmethod_muteRemoteAudio(UZModuleContext uzModuleContext){
        String remoteUid = uzModuleContext.optString("remoteUid");
        boolean mute = uzModuleContext.optBoolean("mute",true);
        mTRTCCloud.muteRemoteAudio(remoteUid,mute);

    }

    /**
     * 暂停/恢复接收所有远端音频流
     * @param uzModuleContext
     */
    public void jsmethod_muteAllRemoteAudio(UZModuleContext uzModuleContext){
        boolean mute = uzModuleContext.optBoolean("mute",true);
        mTRTCCloud.muteAllRemoteAudio(mute);

    }

    /**
     * 设置本地画面的顺时针旋转角度
     * @param uzModuleContext
     */
    public void jsmethod_setLocalViewRotation(UZModuleContext uzModuleContext){
        // Rotation goes to the SDK unchecked, with 0 when absent.
        int rotation = uzModuleContext.optInt("rotation",0);
        mTRTCCloud.setLocalViewRotation(rotation);
    }

    /**
     * 设置远端画面的顺时针旋转角度
     * @param uzModuleContext
     */
    public void jsmethod_setRemoteViewRotation(UZModuleContext uzModuleContext){
        String remoteUid = uzModuleContext.optString("remoteUid");
        int rotation = uzModuleContext.optInt("rotation",0);
        mTRTCCloud.setRemoteViewRotation(remoteUid,rotation);

    }

    /**
     * 设置视频采集画面的顺时针旋转角度
     * @param uzModuleContext
     */
    public void jsmethod_setVideoEncoderRotation(UZModuleContext uzModuleContext){
        // Unlike the two view-rotation methods, this optInt call gives no fallback value.
        int rotation = uzModuleContext.optInt("rotation");
        mTRTCCloud.setVideoEncoderRotation(rotation);

    }

    /**
     * 设置本地画面的镜像模式
     * @param uzModuleContext
     */
    public void jsmethod_setLocalViewMirror(UZModuleContext uzModuleContext){
        // The mirror type is passed through as an int, with 0 when absent.
        int type = uzModuleContext.optInt("type",0);
        mTRTCCloud.setLocalViewMirror(type);
    }

    /**
     * 设置视频采集画面的镜像模式
     * @param uzModuleContext
     */
    public void jsmethod_setVideoEncoderMirror(UZModuleContext uzModuleContext){
        // mirror falls back to false, so encoded frames are not mirrored unless the script asks
        // for it.
        boolean mirror = uzModuleContext.optBoolean("mirror",false);
        mTRTCCloud.setVideoEncoderMirror(mirror);
    }

    /**
     * 设置重力感应的适应模式
     * @param uzModuleContext
     */
    public void jsmethod_setGSensorMode(UZModuleContext uzModuleContext){
        // The mode is passed through as an int, with 0 when absent.
        int mode = uzModuleContext.optInt("mode",0);
        mTRTCCloud.setGSensorMode(mode);

    }

    /**
     * 截图
     * @param uzModuleContext
     */
    public void jsmethod_snapshotVideo(final UZModuleContext uzModuleContext){
        String remoteUid = uzModuleContext.optString("remoteUid");
        // streamType falls back to 0; remoteUid is passed exactly as read.
        int streamType = uzModuleContext.optInt("streamType",0);
        mTRTCCloud.snapshotVideo(remoteUid, streamType, new TRTCCloudListener.TRTCSnapshotListener() {
            @Override
            public void onSnapshotComplete(Bitmap bitmap) {
                // The reply is sent from this callback, after jsmethod_snapshotVideo has already
                // returned. The bitmap is saved through MouleUtil.saveBitmap, which yields the
                // path.
                String imgPath = MouleUtil.saveBitmap(bitmap);
                // "" means no frame was taken or it could not be saved.
                if (TextUtils.isEmpty(imgPath)) {
                    MouleUtil.error(uzModuleContext, "snapshot failed");
                    return;
                }
                HashMap<String,Object> par = new HashMap<>();
                par.put("imgPath",imgPath);
                // On success the script receives {"imgPath": path}.
                MouleUtil.succes(uzModuleContext,par,true);
            }
        });

    }

    /**
     * 设置音量
     * @param uzModuleContext
     */
    public void jsmethod_setAudioCaptureVolume(UZModuleContext uzModuleContext){
        // Volume falls back to 50 when not given; no range check is done before the SDK call.
        int volume = uzModuleContext.optInt("volume",50);
        mTRTCCloud.setAudioCaptureVolume(volume);

    }

    public void jsmethod_getAudioCaptureVolume(UZModuleContext uzModuleContext){
        // The current capture volume is read back from the SDK and returned as {"volume": n}.
        int volume = mTRTCCloud.getAudioCaptureVolume();
        HashMap<String,Object> par = new HashMap<>();
        par.put("volume",volume);
        MouleUtil.succes(uzModuleContext,par,true);
    }

    /**
     * 设置音量
     * @param uzModuleContext
     */
    public void jsmethod_setAudioPlayoutVolume(UZModuleContext uzModuleContext){
        // Same fallback of 50 as the capture volume, applied here to playout.
        int volume = uzModuleContext.optInt("volume",50);
        mTRTCCloud.setAudioPlayoutVolume(volume);

    }

    public void jsmethod_getAudioPlayoutVolume(UZModuleContext uzModuleContext){
        int volume = mTRTCCloud.getAudioPlayoutVolume();
        HashMap<String,Object> par = new HashMap<>();
        par.put("volume",volume);
        MouleUtil.succes(uzModuleContext,par,true);
    }

    public void jsmethod_enableAudioEarMonitoring(UZModuleContext uzModuleContext){
        // Ear monitoring stays off unless enable is sent as true.
        boolean enable = uzModuleContext.optBoolean("enable",false);
        mTRTCCloud.enableAudioEarMonitoring(enable);

    }

    public void jsmethod_isCameraZoomSupported(UZModuleContext uzModuleContext){
        // Replies as {"enable": boolean}; the other capability queries below use the same shape.
        boolean enable = mTRTCCloud.isCameraZoomSupported();
        HashMap<String,Object> par = new HashMap<>();
        par.put("enable",enable);
        MouleUtil.succes(uzModuleContext,par,true);

    }

    public void jsmethod_setZoom(UZModuleContext uzModuleContext){
        // This optInt call gives no fallback, and distance goes to the SDK unchanged.
        int distance = uzModuleContext.optInt("distance");
        mTRTCCloud.setZoom(distance);

    }

    public void jsmethod_isCameraTorchSupported(UZModuleContext uzModuleContext){
        boolean enable = mTRTCCloud.isCameraTorchSupported();
        HashMap<String,Object> par = new HashMap<>();
        par.put("enable",enable);
        MouleUtil.succes(uzModuleContext,par,true);
    }

    public void jsmethod_enableTorch(UZModuleContext uzModuleContext){
        // This optBoolean call gives no fallback value.
        boolean enable = uzModuleContext.optBoolean("enable");
        mTRTCCloud.enableTorch(enable);

    }

    public void jsmethod_isCameraFocusSupport(UZModuleContext uzModuleContext){
        // The reply key is "enable" even though the value comes from
        // isCameraAutoFocusFaceModeSupported.
        boolean enable = mTRTCCloud.isCameraAutoFocusFaceModeSupported();
        HashMap<String,Object> par = new HashMap<>();
        par.put("enable",enable);
        MouleUtil.succes(uzModuleContext,par,true);

    }

    public void jsmethod_setFocusPosition(UZModuleContext uzModuleContext){
        // Coordinates are passed as given, with no conversion between view and camera space here.
        int x = uzModuleContext.optInt("x");
        int y = uzModuleContext.optInt("y");
        mTRTCCloud.setFocusPosition(x,y);
    }

    /**
     * 开启录屏
     * @param uzModuleContext
     */
    public void jsmethod_startScreenCapture(UZModuleContext uzModuleContext){
        // Share params stay at their defaults and null is passed as the view argument, so no
        // script arguments are read.
        TRTCCloudDef.TRTCScreenShareParams screenShareParams = new TRTCCloudDef.TRTCScreenShareParams();
        mTRTCCloud.startScreenCapture(null,screenShareParams);

    }

    public void showView(View view, int width, int height) {

        // Adds the view as its own system window of the given size through WindowManager.addView,
        // rather than placing it with insertView.
        WindowManager windowManager = (WindowManager) context().getSystemService(Context.WINDOW_SERVICE);
        // TYPE_TOAST is used up to API 24 (VERSION_CODES.N) and TYPE_PHONE from API 25 on; for
        // example, API 26 takes TYPE_PHONE.
        int windowType = WindowManager.LayoutParams.TYPE_TOAST;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
            windowType = WindowManager.LayoutParams.TYPE_PHONE;
        }
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(windowType);
        // Not focusable, so key input keeps going to the windows beneath. Watch-outside-touch
        // makes the window receive ACTION_OUTSIDE for touches outside its bounds.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        // Width and height are used exactly as passed, in pixels.
        layoutParams.width = width;
        layoutParams.height = height;
        // The translucent format lets transparent pixels of the view show what lies beneath the
        // window.
        layoutParams.format = PixelFormat.TRANSLUCENT;
        windowManager.addView(view, layoutParams);

    }

    /**
     * 停止录屏
     * @param uzModuleContext
     */
    public void jsmethod_stopScreenCapture(UZModuleContext uzModuleContext){
        mTRTCCloud.stopScreenCapture();

    }

    /**
     * 暂停录屏
     * @param uzModuleContext
     */
    public void jsmethod_pauseScreenCapture(UZModuleContext uzModuleContext){
        mTRTCCloud.pauseScreenCapture();

    }

    /**
     * 恢复录屏
     * @param uzModuleContext
     */
    public void jsmethod_resumeScreenCapture(UZModuleContext uzModuleContext){
        mTRTCCloud.resumeScreenCapture();

    }

    /**
     * 播放背景音乐
     * @param uzModuleContext
     */
    public void jsmethod_playBGM(final UZModuleContext uzModuleContext){
        // The script path is resolved through makeRealPath before playback.
        String path = makeRealPath(uzModuleContext.optString("path"));
        // All three callbacks reply on the same context, so one playBGM call can produce several
        // replies, told apart by the "action" key.
        mTRTCCloud.playBGM(path, new TRTCCloud.BGMNotify() {
            @Override
            public void onBGMStart(int code) {
                HashMap<String,Object> par = new HashMap<>();
                par.put("action","start");
                // The start reply carries the SDK's code as startCode.
                par.put("startCode",code);
                MouleUtil.succes(uzModuleContext,par,true);
            }

            @Override
            public void onBGMProgress(long progress, long duration) {
                HashMap<String,Object> par = new HashMap<>();
                par.put("action","progress");
                // Progress replies carry both progress and duration as longs, so the script can
                // compute a fraction itself.
                par.put("duration",duration);
                par.put("progress",progress);
                MouleUtil.succes(uzModuleContext,par,true);
            }

            @Override
            public void onBGMComplete(int code) {
                HashMap<String,Object> par = new HashMap<>();
                par.put("action","complete");
                // The complete reply carries the SDK's code as completeCode.
                par.put("completeCode",code);
                MouleUtil.succes(uzModuleContext,par,true);

            }
        });

    }
    /**
     * 停止播放背景音乐
     * @param uzModuleContext
     */
    public void jsmethod_stopBGM(UZModuleContext uzModuleContext){
        mTRTCCloud.stopBGM();

    }

    /**
     * 暂停播放背景音乐
     * @param uzModuleContext
     */
    public void jsmethod_pauseBGM(UZModuleContext uzModuleContext){
        mTRTCCloud.pauseBGM();

    }

    /**
     * 恢复播放背景音乐
     * @param uzModuleContext
     */
    public void jsmethod_resumeBGM(UZModuleContext uzModuleContext){
        mTRTCCloud.resumeBGM();

    }

    /**
     * 设置背景音乐的播放进度
     * @param uzModuleContext
     */
    public void jsmethod_setBGMPosition(UZModuleContext uzModuleContext){
        int pos = uzModuleContext.optInt("pos");
        // The SDK result decides the reply: 0 sends success, and any other value is sent as error
        // text; for example, a result of 3 becomes the message "3".
        int res = mTRTCCloud.setBGMPosition(pos);
        if(res == 0){
            MouleUtil.succes(uzModuleContext);
        }else{
            MouleUtil.error(uzModuleContext,String.valueOf(res));
        }

    }

    /**
     * 设置背景音乐的音量大小
     * @param uzModuleContext
     */
    public void jsmethod_setBGMVolume(UZModuleContext uzModuleContext){
        int volume = uzModuleContext.optInt("volume");
        // This optInt call has no fallback, and the volume goes to the SDK unchecked; the two BGM
        // volume methods below read their argument the same way.
        mTRTCCloud.setBGMVolume(volume);

    }

    /**
     * 设置背景音乐的本地音量大小
     * @param uzModuleContext
     */
    public void jsmethod_setBGMPlayoutVolume(UZModuleContext uzModuleContext){
        int volume = uzModuleContext.optInt("volume");
        mTRTCCloud.setBGMPlayoutVolume(volume);

    }

    /**
     * 设置背景音乐的远端音量大小，即主播观众对方能够听到的背景音的音量大小。
     * @param uzModuleContext
     */
    public void jsmethod_setBGMPublishVolume(UZModuleContext uzModuleContext){
        int volume = uzModuleContext.optInt("volume");
        mTRTCCloud.setBGMPublishVolume(volume);

    }

    /**
     * 设置变声类型
     * @param uzModuleContext
     */
    public void jsmethod_setVoiceChangerType(UZModuleContext uzModuleContext){
        // The type is passed as read, with no fallback value.
        int type = uzModuleContext.optInt("type");
        mTRTCCloud.setVoiceChangerType(type);
        // After the voice changer type is set, the encoder params last set are applied again.
        mTRTCCloud.setVideoEncoderParam(videoEncParam);
    }

    /**
     * 设置本地画面填充模式
     * @param uzModuleContext
     */
    public void jsmethod_setLocalViewFillMode(UZModuleContext uzModuleContext){
        // The fill mode is passed through as an int, with no fallback value.
        int type = uzModuleContext.optInt("type");
        mTRTCCloud.setLocalViewFillMode(type);

    }

    /**
     * 设置远端画面填充模式
     * @param uzModuleContext
     */
    public void jsmethod_setRemoteViewFillMode(UZModuleContext uzModuleContext){

        String remoteUid = uzModuleContext.optString("remoteUid");
        int type = uzModuleContext.optInt("type");
        // The fill mode is applied per remote uid, independently of the local view's mode.
        mTRTCCloud.setRemoteViewFillMode(remoteUid,type);
    }


    /**
     * 设置视频采集参数
     * @param uzModuleContext
     */
    public void jsmethod_setVideoEncoderParam(UZModuleContext uzModuleContext){
        //判定trtc是否初始化
        if(mTRTCCloud == null){
            // When the cloud instance is null, only a log line is written and the script gets no
            // reply. The success path below also sends none.
            LogUtil.logi("init error");
            return;
        }

        // None of these four optInt calls gives a fallback value; only enableAdjustRes has an
        // explicit default of false.
        int videoResolution = uzModuleContext.optInt("videoResolution"); //视频分辨率枚举
        int resMode = uzModuleContext.optInt("resMode"); //分辨率模式
        int videoFps = uzModuleContext.optInt("videoFps"); //采集帧率
        int videoBitrate = uzModuleContext.optInt("videoBitrate");
        boolean enableAdjustRes = uzModuleContext.optBoolean("enableAdjustRes",false);

        // A fresh params object is filled instead of editing the stored one, so the field is
        // replaced as a whole.
        TRTCCloudDef.TRTCVideoEncParam param = new TRTCCloudDef.TRTCVideoEncParam();
        param.videoResolution = videoResolution;
        param.videoResolutionMode = resMode;
        param.videoFps = videoFps;
        param.videoBitrate = videoBitrate;
        //画面宽高自动调整选项
        param.enableAdjustRes = enableAdjustRes;
        mTRTCCloud.setVideoEncoderParam(param);
        // The params are stored only after they have been applied, so setVoiceChangerType later
        // re-sends exactly these values.
        videoEncParam = param;

    }

    /**
     * 启用音量大小提示
     * @param uzModuleContext
     */
    public void jsmethod_enableAudioVolumeEvaluation(UZModuleContext uzModuleContext){
        //判定trtc是否初始化
        if(mTRTCCloud == null){
            LogUtil.logi("init error");
            return;
        }
        // The interval falls back to 300 when absent and is passed to the SDK unchanged.
        int interval = uzModuleContext.optInt("interval",300);
        mTRTCCloud.enableAudioVolumeEvaluation(interval);

    }

    /**
     * 设置音频的播放模式
     * @param uzModuleContext
     */
    public void jsmethod_setAudioRoute(UZModuleContext uzModuleContext){
        //判定trtc是否初始化
        if(mTRTCCloud == null){
            LogUtil.logi("init error");
            return;
        }
        // 0:扬声器.1:听筒
        int route = uzModuleContext.optInt("route",0);
        // Only 0 selects the speaker; every other value, for example 1 or 2, selects the earpiece.
        mTRTCCloud.setAudioRoute(route == 0 ? TRTCCloudDef.TRTC_AUDIO_ROUTE_SPEAKER:TRTCCloudDef.TRTC_AUDIO_ROUTE_EARPIECE);

    }

    /**
     * 设置美颜风格。
     * @param uzModuleContext
     */
    public void jsmethod_setBeautyStyle(UZModuleContext uzModuleContext) {
        //判定trtc是否初始化
        if(mTRTCCloud == null){
            LogUtil.logi("init error");
            return;
        }

        /**
         * 美颜风格，TRTCBeautyStyleSmooth 光滑，适用于美女秀场，效果比较明显。
         * TRTCBeautyStyleNature 自然，磨皮算法更多地保留了面部细节，主观感受上更加自然。
         */
        int style = uzModuleContext.optInt("style",0);
        // The beauty manager is fetched from the cloud instance on each call, and the style int is
        // passed through unchanged.
        mTRTCCloud.getBeautyManager().setBeautyStyle(style);
    }


    /**
     * 开启滤镜
     * @param uzModuleContext
     */
    public void jsmethod_setFilter(UZModuleContext uzModuleContext){
        //判定trtc是否初始化
        if(mTRTCCloud == null){
            LogUtil.logi("init error");
            return;
        }
        String path = uzModuleContext.optString("path");
        // The path is resolved with makeRealPath and loaded as a Bitmap. A null result is reported
        // as "not found image" and no filter is applied.
        Bitmap bitmap = UZUtility.getLocalImage(makeRealPath(path));
        if(bitmap == null){
            MouleUtil.error(uzModuleContext,"not found image");
        }else{
            // The success path sends no reply to the script.
            mTRTCCloud.getBeautyManager().setFilter(bitmap);
        }

    }


    /**
     * 设置滤镜浓度
     * @param uzModuleContext
     */
    public void jsmethod_setFilterStrength(UZModuleContext uzModuleContext) {
        //判定trtc是否初始化
        if(mTRTCCloud == null){
            LogUtil.logi("init error");
            return;
        }
        // The double argument is narrowed to float, with 0.5 when absent.
        float strength = (float) uzModuleContext.optDouble("strength",0.5);
        mTRTCCloud.getBeautyManager().setFilterStrength(strength);
    }

    /**
     * 设置美颜程度
     * @param uzModuleContext
     */
    public void jsmethod_setBeautyLevel(UZModuleContext uzModuleContext){
        //判定trtc是否初始化
        if(mTRTCCloud == null){
            LogUtil.logi("init error");
            return;
        }
        // The beauty level falls back to 5 when absent and is not range-checked here.
        int beautyLevel = uzModuleContext.optInt("beautyLevel",5);
        mTRTCCloud.getBeautyManager().setBeautyLevel(beautyLevel);

    }

    /**
     * 设置美白程度
     * @param uzModuleContext
     */
    public void jsmethod_setWhitenessLevel(UZModuleContext uzModuleContext){
        //判定trtc是否初始化
        if(mTRTCCloud == null){
            LogUtil.logi("init error");
            return;
        }
        // The whiteness level falls back to 5, like the beauty level.
        int whitenessLevel = uzModuleContext.optInt("whitenessLevel",5);
        mTRTCCloud.getBeautyManager().setWhitenessLevel(whitenessLevel);
    }

    /**
     * 锐化开启
     * @param uzModuleContext
     */
    public void jsmethod_enableSharpnessEnhancement(UZModuleContext uzModuleContext){
        //判定trtc是否初始化
        if(mTRTCCloud == null){
            LogUtil.logi("init error");
            return;
        }
        // Sharpness enhancement is turned on when enable is absent.
        boolean enable = uzModuleContext.optBoolean("enable",true);
        mTRTCCloud.getBeautyManager().enableSharpnessEnhancement(enable);
    }

    /**
     * 设置红润程度
     * @param uzModuleContext
     */
    public void jsmethod_setRuddyLevel(UZModuleContext uzModuleContext){
        //判定trtc是否初始化
        if(mTRTCCloud == null){
            LogUtil.logi("init error");
            return;
        }
        // The ruddy level falls back to 5, matching the other beauty levels.
        int ruddyLevel = uzModuleContext.optInt("ruddyLevel",5);
        mTRTCCloud.getBeautyManager().setRuddyLevel(ruddyLevel);
    }

}
