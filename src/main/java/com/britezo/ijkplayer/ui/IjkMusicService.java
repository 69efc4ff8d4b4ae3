/*
 * Plays audio from a list of JSON URL entries through an IjkMusicKernel with no visible surface,
 * implementing the player interface for a host that drives it through IControlPLayer. playUrl or
 * initVideoView records the list, the chosen key and the control, then viewPublic builds a fresh
 * kernel from the stored options, headers, cache, loop and speed settings and starts it, so those
 * settings must be set before either call. Kernel events come back through the IjkKernelListener
 * methods here and are relayed to the control tagged with this player's index. Most screen and UI
 * members of the interface are no-ops here that return false, 0 or null.
 */
package com.britezo.ijkplayer.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;

import com.britezo.ijkplayer.kernel.IjkKernelListener;
import com.britezo.ijkplayer.kernel.IjkMusicKernel;
import com.britezo.ijkplayer.kernel.IjkSnapshotListener;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class IjkMusicService implements PlayerviceInterface, IjkKernelListener {
    /**
     * Identifies this player in every callback to mControl.
     */
    private int index = 0;
    private JSONObject defaultSpeed;
    private JSONObject headers;
    private JSONObject options;
    private String localCachePath;
    private Context mContext;
    /**
     * Set by playUrl or initVideoView; pause, start and the listener callbacks call it without a
     * null check, so one of those must run first.
     */
    private IControlPLayer mControl;
    private PlayConfig mConfig;
    /**
     * Position in mUrlDatas of the entry being played.
     */
    private Integer mKey = 0;
    private JSONArray mUrlDatas;
    /**
     * Null until viewPublic runs and again after onDestroy; playUrl replaces it with a new kernel
     * rather than reusing it.
     */
    private IjkMusicKernel musicKernel = null;
    private boolean isLocalCache = false;
    private boolean isAutoPlay = true;
    private boolean isLoop = true;
    /**
     * Pending start position, applied once by the next start and then cleared; seekTo compares it
     * with the kernel's duration, so it uses the same unit.
     */
    private int mProcess = 0;
    /**
     * Kept so each new kernel built by viewPublic starts at the last speed set.
     */
    private float playSpeed = 1;

    public IjkMusicService(int index, PlayConfig mConfig, Context context) {
        this.index = index;
        this.mConfig = mConfig;
        this.mContext = context;
    }

    @Override
    public boolean isScreenFull() {
        return false;
    }

    @Override
    public PlayConfig getConfig() {
        return this.mConfig;
    }

    @Override
    public boolean isSmallShowQxd() {
        return false;
    }

    /**
     * Ignored, like the other UI flag setters here; the matching getter keeps returning false.
     */
    @Override
    public void setSmallShowQxd(boolean isSmallShowQxd) {

    }

    @Override
    public boolean isSmallShowSpeed() {
        return false;
    }

    @Override
    public void setSmallShowSpeed(boolean isSmallShowSpeed) {

    }

    @Override
    public JSONObject getDefaultSpeed() {
        return defaultSpeed;
    }

    @Override
    public void setDefaultSpeed(JSONObject defSpeed) {
        this.defaultSpeed = defSpeed;
    }

    @Override
    public JSONArray getSpeedDatas() {
        // Always null, and setSpeedDatas ignores its input.
        return null;
    }

    @Override
    public void setSpeedDatas(JSONArray speedDatas) {

    }

    @Override
    public boolean isDefaultBtn() {
        return false;
    }

    @Override
    public void setDefaultBtn(boolean isDefautBtn) {

    }

    @Override
    public boolean isTopView() {
        return false;
    }

    @Override
    public void setTopView(boolean isTopView) {

    }

    @Override
    public boolean isFullBtn() {
        return false;
    }

    @Override
    public void setFullBtn(boolean isFullBtn) {

    }

    @Override
    public boolean isBackBtn() {
        return false;
    }

    @Override
    public void setBackBtn(boolean isBackBtn) {

    }

    @Override
    public int getScalingMode() {
        return 0;
    }

    @Override
    public void setScalingMode(int scalingMode) {

    }

    @Override
    public boolean isShowSpeed() {
        return false;
    }

    @Override
    public void setShowSpeed(boolean isShowSpeed) {

    }

    @Override
    public boolean isShowDanmu() {
        return false;
    }

    @Override
    public void setShowDanmu(boolean isShowDanmu) {

    }

    @Override
    public boolean isLongShowCtrol() {
        return false;
    }

    @Override
    public void setLongShowCtrol(boolean isLongShowCtrol) {

    }

    @Override
    public boolean isLocalCache() {
        return isLocalCache;
    }

    @Override
    public void setLocalCache(boolean localCache) {
        isLocalCache = localCache;
    }

    @Override
    public String getLocalCachePath() {
        return localCachePath;
    }

    @Override
    public void setLocalCachePath(String localCachePath) {
        this.localCachePath = localCachePath;
    }

    @Override
    public boolean isMute() {
        return false;
    }

    /**
     * Ignored, and isMute stays false; muting goes through setIsMuteOff instead.
     */
    @Override
    public void setMute(boolean isMute) {

    }

    @Override
    public boolean isNoDefaultBtnTouch() {
        return false;
    }

    @Override
    public void setNoDefaultBtnTouch(boolean isNoDefaultBtnTouch) {

    }

    @Override
    public boolean isReplayView() {
        return false;
    }

    @Override
    public void setReplayView(boolean isReplayView) {

    }

    @Override
    public boolean isShowProcessView() {
        return false;
    }

    @Override
    public void setShowProcessView(boolean isShowProcessView) {

    }

    @Override
    public boolean isShowTimeLable() {
        return false;
    }

    @Override
    public void setShowTimeLable(boolean isShowTimeLable) {

    }

    @Override
    public boolean isUiLive() {
        return false;
    }

    @Override
    public void setUiLive(boolean isUiLive) {

    }

    @Override
    public boolean isAutoPlay() {
        return isAutoPlay;
    }

    @Override
    public void setAutoPlay(boolean isAutoPlay) {
        this.isAutoPlay = isAutoPlay;
    }

    @Override
    public boolean isLoop() {
        return isLoop;
    }

    @Override
    public void setLoop(boolean isLoop) {
        this.isLoop = isLoop;
    }

    @Override
    public boolean isSmallOpenGesture() {
        return false;
    }

    @Override
    public void setSmallOpenGesture(boolean isOpen) {

    }

    @Override
    public boolean isOpenGesture() {
        return false;
    }

    @Override
    public void setOpenGesture(boolean isOpen) {

    }

    @Override
    public JSONObject getHeaders() {
        return headers;
    }

    @Override
    public void setHeaders(JSONObject headers) {
        this.headers = headers;
    }

    @Override
    public JSONObject getOptions() {
        return options;
    }

    @Override
    public void setOptions(JSONObject options) {
        this.options = options;
    }

    @Override
    public int getProcess() {
        return mProcess;
    }

    @Override
    public void setProcess(int process) {
        // Only stored; it takes effect at the next start rather than as an immediate seek.
        this.mProcess = process;
    }

    @Override
    public void selectVrView(IControlPLayer mControl) {

    }

    @Override
    public void selectVrView(int index, IControlPLayer mControl) {

    }

    @Override
    public void playUrl(String title, JSONArray urlDatas, int key, final IControlPLayer control) {
        // An out-of-range key falls back to the first entry, e.g. key 5 with three entries plays
        // entry 0; urlDatas must not be null.
        if (key < 0 || key >= urlDatas.length()) {
            key = 0;
        }
        mKey = key;
        mUrlDatas = urlDatas;
        mControl = control;
        // A running kernel is stopped and dropped before the replacement is built, so the old and
        // new kernels do not play together here.
        if (musicKernel != null) {
            musicKernel.stopPlayback();
            musicKernel = null;
            viewPublic();
        } else {
            viewPublic();
        }
    }

    @Override
    public boolean updateUrlDatas(JSONArray urlDatas) {
        return false;
    }

    @Override
    public View initVideoView(String title, JSONArray urlDatas, int key, final IControlPLayer control) {
        if (key < 0 || key >= urlDatas.length()) {
            key = 0;
        }
        mKey = key;
        mControl = control;
        mUrlDatas = urlDatas;
        viewPublic();
        // The returned View is an empty placeholder; the audio kernel is not attached to it.
        return new View(mContext);
    }

    public void viewPublic() {
        // The entry at mKey must be a JSON object, otherwise optJSONObject returns null and this
        // line throws.
        String url = mUrlDatas.optJSONObject(mKey).optString("url");
        musicKernel = new IjkMusicKernel(mContext);
        musicKernel.setCustomListener(this);
        // Settings are read from the fields at build time, so later changes reach only the next
        // kernel, except speed, which setSpeed also applies live.
        musicKernel.setOptions(options);
        musicKernel.setHeaders(headers);
        musicKernel.setLooping(isLoop);
        musicKernel.setSpeed(playSpeed);
        musicKernel.startVideo(url, isLocalCache, localCachePath);
    }

    @Override
    public void pause() {
        if (musicKernel != null) {
            musicKernel.pause();
            // The control is told only when a kernel exists; with none, the call does nothing.
            mControl.clickPauseBtn(index);
        }
    }

    @Override
    public void start() {
        if (musicKernel != null) {
            musicKernel.start();
            mControl.clickPlayBtn(index);
            // A pending position is applied after starting, then cleared so later starts do not
            // seek again; e.g. setProcess(30000) followed by start seeks to 30000 once.
            if (mProcess > 0) {
                seekTo(mProcess);
                mProcess = 0;
            }
        }
    }

    @Override
    public void seekTo(int process) {
        if (musicKernel != null) {
            // Positions past the duration and negative ones both become 0: with a duration of
            // 200000, both 250000 and -5 seek to 0, while 150000 seeks as given.
            if (process > musicKernel.getDuration()) {
                process = 0;
            }
            if (process <= 0) {
                process = 0;
            }
            musicKernel.seekTo(process);
        }
    }

    @Override
    public void setSpeed(float speed) {
        playSpeed = speed;
        if (musicKernel != null) {
            musicKernel.setSpeed(speed);
        }
    }

    @Override
    public long getCurrentPosition() {
        // 0 when no kernel exists, as in getDuration.
        return musicKernel == null ? 0 : musicKernel.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        return musicKernel == null ? 0 : musicKernel.getDuration();
    }

    @Override
    public void onDestroy() {
        if (musicKernel != null) {
            musicKernel.stopPlayback();
            musicKernel = null;
        }
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public long getCurrentTime() {
        return 0;
    }

    @Override
    public void syncScreenFullState(boolean isfull, boolean isGone) {

    }

    @Override
    public void sendDanmu(boolean isCleanCache, boolean isLoop, List<HashMap<String, String>> data) {

    }

    @Override
    public void sendDanmu(String text, String color) {

    }

    @Override
    public Bundle getMediaMetaInfo() {
        // Null when no kernel exists.
        return musicKernel == null ? null : musicKernel.getMediaMetaInfo();
    }

    @Override
    public int getAudioTrack() {
        // Call only after a kernel exists: musicKernel is used directly here.
        return musicKernel.getAudioTrack();
    }

    @Override
    public boolean setAudioTrack(int tracksNum, int position) {
        boolean isSetAudio = false;
        // The kernel's getAudioTrack result is used as the number of available tracks.
        int tracksCount = musicKernel.getAudioTrack();
        // A switch is made only when tracksCount exceeds 1 and tracksNum lies between 1 and
        // tracksCount. For example, tracksCount = 3 allows tracksNum 1 to 3, while tracksCount = 1
        // allows none.
        if (tracksCount > 1) {//至少存在两个音轨才可以切换
            if (tracksNum > 0 && tracksNum <= tracksCount) {
                musicKernel.setAudioTrack(tracksNum, position);
                isSetAudio = true;
            }
        }
        return isSetAudio;
    }

    @Override
    public void onPrepared() {
        // The control hears of preparation first; then playback starts after 300 ms on a Handler
        // bound to the calling thread, which needs a Looper, or is paused right away when
        // auto-play is off.
        mControl.onPrepared(index);
        if (isAutoPlay) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Goes through this class's start, so the control is notified and any pending
                    // position applied; if onDestroy ran during the delay and no new kernel was
                    // built, musicKernel is null and nothing happens.
                    start();
                }
            }, 300);
        } else {
            // pause also reports clickPauseBtn to the control.
            pause();
        }
    }

    @Override
    public void onCompletion() {
        mControl.playerCompletion(index);
    }

    @Override
    public void onBufferingUpdate(int percent) {

    }

    @Override
    public void onError(int what, int extra) {
        // Only the what code is forwarded; extra is dropped.
        mControl.playerErrorEnd(index, what);
    }

    @Override
    public void onRenderingView() {

    }

    @Override
    public void onBufferStart() {
        mControl.bufferingStart(index);
    }

    @Override
    public void onBufferEnd() {
        mControl.bufferingEnd(index);
    }

    @Override
    public void onSeekComplete() {

    }

    @Override
    public void setIsMuteOff(boolean isMute) {
        // Call only after a kernel exists; the flag goes straight to the kernel's setMute.
        musicKernel.setMute(isMute);
    }

    @Override
    public void setShowFenxiang(boolean isShowFenxiang) {

    }

    @Override
    public void setShowMore(boolean isShowMore) {

    }

    @Override
    public void setShowTouping(boolean isShowTouping) {

    }

    @Override
    public void setShowXuanji(boolean isShowXuanji) {

    }

    @Override
    public void setShowNext(boolean isShowNext) {

    }

    @Override
    public void setShowPre(boolean isShowPre) {

    }

    @Override
    public void addRootViewByChildview(View mPolyView) {

    }

    @Override
    public FrameLayout getRootView() {
        // A new empty FrameLayout on each call, neither kept nor filled by this class.
        return new FrameLayout(mContext);
    }

    @Override
    public void setLongShowBackBtn(boolean isLongShowBackBtn) {

    }

    @Override
    public void setSmallShowFenxiang(boolean isSmallShowFenxiang) {

    }

    @Override
    public void setSmallShowMore(boolean isSmallShowMore) {

    }

    @Override
    public void setSmallShowTouping(boolean isSmallShowTouping) {

    }

    @Override
    public void setOpenDanmu(boolean isOpenDanmu) {

    }

    @Override
    public void setShowLockUI(boolean isShowLockUI) {

    }

    @Override
    public void setNetworkSpeed(boolean isNetworkSpeed) {

    }

    @Override
    public void takeSnapshot(IjkSnapshotListener snapshotListener) {

    }

    @Override
    public float getCurrentSpeed() {
        // Call only after a kernel exists: musicKernel is used directly here.
        return musicKernel.getSpeed();
    }
}
