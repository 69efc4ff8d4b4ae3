/*
 * Stand-in for the Tencent TRTC SDK's TRTCCloud: the room, camera, microphone, screen capture and
 * background music client. No network, camera or sound here: every call is logged with its
 * arguments (android.util.Log, tag "TRTCCloud"), state is kept so getters answer what was set,
 * and the events a room and a player would send are posted on the main looper.
 */
package com.tencent.trtc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.tencent.liteav.beauty.TXBeautyManager;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

public class TRTCCloud {
    private static final String TAG = "TRTCCloud";
    /** onEnterRoom's result and onError's code when sdkAppId, userId or userSig is missing. */
    private static final int ERR_ENTER_ROOM_PARAM = -1;
    /** onBGMStart's code when the music file does not exist. */
    private static final int ERR_BGM_FILE = -1;
    /** How long entering a room takes. */
    private static final long CONNECT_MS = 100;
    private static final long BGM_TICK_MS = 1000;

    private static TRTCCloud sInstance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final TXBeautyManager beautyManager = new TXBeautyManager();
    private final Map<String, TXCloudVideoView> remoteViews = new HashMap<>();
    private TRTCCloudListener listener;
    private TXCloudVideoView localView;
    private int captureVolume = 100;
    private int playoutVolume = 100;
    /** Set while a background music is loaded. */
    private Runnable bgmTick;
    private long bgmPosition;
    private long bgmDuration;

    /** Background music events. */
    public interface BGMNotify {
        void onBGMStart(int code);

        void onBGMProgress(long progress, long duration);

        void onBGMComplete(int code);
    }

    /**
     * The context is never read in this stub, unlike the SDK, whose sharedInstance uses it to set
     * up the real engine.
     */
    public static synchronized TRTCCloud sharedInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TRTCCloud();
        }
        return sInstance;
    }

    /** Drops the shared instance and its pending events; the next sharedInstance makes a new one. */
    public static synchronized void destroySharedInstance() {
        if (sInstance != null) {
            sInstance.handler.removeCallbacksAndMessages(null);
            sInstance = null;
        }
    }

    private static void log(String method, Object... args) {
        StringBuilder sb = new StringBuilder(method).append('(');
        for (int i = 0; i < args.length; i++) {
            sb.append(i == 0 ? "" : ", ").append(args[i]);
        }
        Log.i(TAG, sb.append(')').toString());
    }

    public void setListener(TRTCCloudListener listener) {
        log("setListener", listener);
        this.listener = listener;
    }

    public void enterRoom(TRTCCloudDef.TRTCParams params, int scene) {
        log("enterRoom", params, scene);
        final long start = SystemClock.uptimeMillis();
        // Only empty or zero fields are checked here, so any non-empty userSig enters the room;
        // the SDK verifies the signature with its servers and fails a wrong one.
        final String missing = params.sdkAppId == 0 ? "sdkAppId"
                : TextUtils.isEmpty(params.userId) ? "userId"
                : TextUtils.isEmpty(params.userSig) ? "userSig" : null;
        handler.postDelayed(() -> {
            if (listener == null) {
                return;
            }
            if (missing == null) {
                listener.onEnterRoom(SystemClock.uptimeMillis() - start);
            } else {
                listener.onEnterRoom(ERR_ENTER_ROOM_PARAM);
                listener.onError(ERR_ENTER_ROOM_PARAM, missing + " is missing", null);
            }
        }, CONNECT_MS);
    }

    public void exitRoom() {
        log("exitRoom");
        handler.post(() -> {
            if (listener != null) {
                listener.onExitRoom(0);
            }
        });
    }

    public void startLocalAudio() {
        log("startLocalAudio");
    }

    public void stopLocalAudio() {
        log("stopLocalAudio");
    }

    public void muteLocalAudio(boolean mute) {
        log("muteLocalAudio", mute);
    }

    public void setAudioCaptureVolume(int volume) {
        log("setAudioCaptureVolume", volume);
        captureVolume = volume;
    }

    public int getAudioCaptureVolume() {
        log("getAudioCaptureVolume");
        return captureVolume;
    }

    public void setAudioPlayoutVolume(int volume) {
        log("setAudioPlayoutVolume", volume);
        playoutVolume = volume;
    }

    public int getAudioPlayoutVolume() {
        log("getAudioPlayoutVolume");
        return playoutVolume;
    }

    public void enableAudioEarMonitoring(boolean enable) {
        log("enableAudioEarMonitoring", enable);
    }

    public void setAudioRoute(int route) {
        log("setAudioRoute", route);
    }

    public void enableAudioVolumeEvaluation(int intervalMs) {
        log("enableAudioVolumeEvaluation", intervalMs);
    }

    public void setVoiceChangerType(int type) {
        log("setVoiceChangerType", type);
    }

    public void startLocalPreview(boolean frontCamera, TXCloudVideoView view) {
        log("startLocalPreview", frontCamera, view);
        localView = view;
    }

    public void stopLocalPreview() {
        log("stopLocalPreview");
        localView = null;
    }

    public void switchCamera() {
        log("switchCamera");
    }

    public void muteLocalVideo(boolean mute) {
        log("muteLocalVideo", mute);
    }

    public void setLocalViewRotation(int rotation) {
        log("setLocalViewRotation", rotation);
    }

    public void setVideoEncoderRotation(int rotation) {
        log("setVideoEncoderRotation", rotation);
    }

    public void setLocalViewMirror(int mirrorType) {
        log("setLocalViewMirror", mirrorType);
    }

    public void setVideoEncoderMirror(boolean mirror) {
        log("setVideoEncoderMirror", mirror);
    }

    public void setGSensorMode(int mode) {
        log("setGSensorMode", mode);
    }

    public void setLocalViewFillMode(int mode) {
        log("setLocalViewFillMode", mode);
    }

    public void setVideoEncoderParam(TRTCCloudDef.TRTCVideoEncParam param) {
        log("setVideoEncoderParam", param);
    }

    /** Camera features need a running camera: true only while the local preview runs. */
    public boolean isCameraZoomSupported() {
        log("isCameraZoomSupported");
        return localView != null;
    }

    public void setZoom(int distance) {
        log("setZoom", distance);
    }

    public boolean isCameraTorchSupported() {
        log("isCameraTorchSupported");
        return localView != null;
    }

    public void enableTorch(boolean enable) {
        log("enableTorch", enable);
    }

    public boolean isCameraAutoFocusFaceModeSupported() {
        log("isCameraAutoFocusFaceModeSupported");
        return localView != null;
    }

    public void setFocusPosition(int x, int y) {
        log("setFocusPosition", x, y);
    }

    public void startRemoteView(String userId, TXCloudVideoView view) {
        log("startRemoteView", userId, view);
        remoteViews.put(userId, view);
    }

    public void stopRemoteView(String userId) {
        log("stopRemoteView", userId);
        remoteViews.remove(userId);
    }

    public void stopAllRemoteView() {
        log("stopAllRemoteView");
        remoteViews.clear();
    }

    public void muteRemoteVideoStream(String userId, boolean mute) {
        log("muteRemoteVideoStream", userId, mute);
    }

    public void muteAllRemoteVideoStreams(boolean mute) {
        log("muteAllRemoteVideoStreams", mute);
    }

    public void muteRemoteAudio(String userId, boolean mute) {
        log("muteRemoteAudio", userId, mute);
    }

    public void muteAllRemoteAudio(boolean mute) {
        log("muteAllRemoteAudio", mute);
    }

    public void setRemoteViewRotation(String userId, int rotation) {
        log("setRemoteViewRotation", userId, rotation);
    }

    public void setRemoteViewFillMode(String userId, int mode) {
        log("setRemoteViewFillMode", userId, mode);
    }

    /**
     * Draws the local view (empty userId) or that user's remote view into a Bitmap of its size;
     * the listener gets null when there is no such view or it has no size.
     */
    public void snapshotVideo(String userId, int streamType, final TRTCCloudListener.TRTCSnapshotListener listener) {
        log("snapshotVideo", userId, streamType);
        final View view = TextUtils.isEmpty(userId) ? localView : remoteViews.get(userId);
        handler.post(() -> {
            Bitmap bitmap = null;
            // Draws the Android view itself, which holds no video in this stub, whereas the SDK
            // snapshots a video frame.
            if (view != null && view.getWidth() > 0 && view.getHeight() > 0) {
                bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                view.draw(new Canvas(bitmap));
            }
            listener.onSnapshotComplete(bitmap);
        });
    }

    public void startScreenCapture(TRTCCloudDef.TRTCVideoEncParam encParams, TRTCCloudDef.TRTCScreenShareParams shareParams) {
        log("startScreenCapture", encParams, shareParams);
    }

    public void stopScreenCapture() {
        log("stopScreenCapture");
    }

    public void pauseScreenCapture() {
        log("pauseScreenCapture");
    }

    public void resumeScreenCapture() {
        log("resumeScreenCapture");
    }

    /**
     * Plays the file by the clock: start(0), then progress each second up to the file's duration
     * (read where the JDK can, else 0), then complete(0); start(ERR_BGM_FILE) for a missing file.
     * A new call replaces the music loaded before.
     */
    public void playBGM(String path, final BGMNotify notify) {
        log("playBGM", path);
        stopBGMClock();
        File file = new File(path);
        if (!file.isFile()) {
            handler.post(() -> notify.onBGMStart(ERR_BGM_FILE));
            return;
        }
        bgmDuration = readDurationMs(file);
        bgmPosition = 0;
        bgmTick = new Runnable() {
            @Override
            public void run() {
                bgmPosition = Math.min(bgmPosition + BGM_TICK_MS, bgmDuration);
                notify.onBGMProgress(bgmPosition, bgmDuration);
                if (bgmPosition < bgmDuration) {
                    handler.postDelayed(this, BGM_TICK_MS);
                } else {
                    bgmTick = null;
                    notify.onBGMComplete(0);
                }
            }
        };
        handler.post(() -> notify.onBGMStart(0));
        handler.postDelayed(bgmTick, BGM_TICK_MS);
    }

    private static long readDurationMs(File file) {
        try {
            AudioFileFormat format = AudioSystem.getAudioFileFormat(file);
            return Math.max(0, (long) (format.getFrameLength() * 1000L / format.getFormat().getFrameRate()));
        } catch (UnsupportedAudioFileException | IOException e) {
            return 0;
        }
    }

    private void stopBGMClock() {
        if (bgmTick != null) {
            handler.removeCallbacks(bgmTick);
            bgmTick = null;
        }
    }

    public void stopBGM() {
        log("stopBGM");
        stopBGMClock();
    }

    public void pauseBGM() {
        log("pauseBGM");
        if (bgmTick != null) {
            handler.removeCallbacks(bgmTick);
        }
    }

    public void resumeBGM() {
        log("resumeBGM");
        if (bgmTick != null) {
            handler.removeCallbacks(bgmTick);
            handler.postDelayed(bgmTick, BGM_TICK_MS);
        }
    }

    /** 0 while a music is loaded (the position moves there), -1 otherwise. */
    public int setBGMPosition(int pos) {
        log("setBGMPosition", pos);
        if (bgmTick == null) {
            return -1;
        }
        bgmPosition = pos;
        return 0;
    }

    public void setBGMVolume(int volume) {
        log("setBGMVolume", volume);
    }

    public void setBGMPlayoutVolume(int volume) {
        log("setBGMPlayoutVolume", volume);
    }

    public void setBGMPublishVolume(int volume) {
        log("setBGMPublishVolume", volume);
    }

    public TXBeautyManager getBeautyManager() {
        log("getBeautyManager");
        return beautyManager;
    }
}
