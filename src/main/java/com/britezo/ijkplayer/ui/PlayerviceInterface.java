/*
 * Declares what a player implementation offers its host: paired getters and setters for screen,
 * control and gesture flags and for playback settings such as headers, options, caching, looping,
 * auto-play and a start position, plus calls that load a URL list, drive playback, take lifecycle
 * calls, switch audio tracks, send danmu and take snapshots. Callers set configuration first and
 * then call playUrl or initVideoView, passing an IControlPLayer that receives playback events; the
 * shown audio implementation reads its settings only when building its player in those calls.
 */
package com.britezo.ijkplayer.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.britezo.ijkplayer.kernel.IjkSnapshotListener;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 播放接口的定义
 */
public interface PlayerviceInterface {
    boolean isScreenFull();

    PlayConfig getConfig();

    boolean isSmallShowQxd();

    void setSmallShowQxd(boolean isSmallShowQxd);

    boolean isSmallShowSpeed();

    void setSmallShowSpeed(boolean isSmallShowSpeed);

    JSONObject getDefaultSpeed();

    void setDefaultSpeed(JSONObject defSpeed);

    JSONArray getSpeedDatas();

    void setSpeedDatas(JSONArray speedDatas);

    boolean isDefaultBtn();

    void setDefaultBtn(boolean isDefautBtn);

    boolean isTopView();

    void setTopView(boolean isTopView);

    boolean isFullBtn();

    void setFullBtn(boolean isFullBtn);

    boolean isBackBtn();

    void setBackBtn(boolean isBackBtn);

    int getScalingMode();

    void setScalingMode(int scalingMode);

    boolean isShowSpeed();

    void setShowSpeed(boolean isShowSpeed);

    boolean isShowDanmu();

    void setShowDanmu(boolean isShowDanmu);

    boolean isLongShowCtrol();

    void setLongShowCtrol(boolean isLongShowCtrol);

    boolean isLocalCache();

    void setLocalCache(boolean isLocalCache);

    String getLocalCachePath();

    void setLocalCachePath(String localCachePath);

    boolean isMute();

    void setMute(boolean isPlayMute);

    boolean isNoDefaultBtnTouch();

    void setNoDefaultBtnTouch(boolean isNoDefaultBtnTouch);

    boolean isReplayView();

    void setReplayView(boolean isReplayView);

    boolean isShowProcessView();

    void setShowProcessView(boolean isShowProcessView);

    boolean isShowTimeLable();

    void setShowTimeLable(boolean isShowTimeLable);

    boolean isUiLive();

    void setUiLive(boolean isUiLive);

    boolean isAutoPlay();

    void setAutoPlay(boolean isAutoPlay);

    boolean isLoop();

    void setLoop(boolean isLoop);

    boolean isSmallOpenGesture();

    void setSmallOpenGesture(boolean isOpen);

    boolean isOpenGesture();

    void setOpenGesture(boolean isOpen);

    JSONObject getHeaders();

    void setHeaders(JSONObject heads);

    JSONObject getOptions();

    void setOptions(JSONObject options);

    int getProcess();

    /**
     * In IjkMusicService this is a position applied at the next start rather than an immediate
     * seek.
     */
    void setProcess(int process);

    void selectVrView(IControlPLayer mControl);

    void selectVrView(int index, IControlPLayer mControl);

    /**
     * key selects the entry of urlDatas to play; IjkMusicService treats an out-of-range key as 0
     * and reads each entry's url field.
     */
    void playUrl(String title, JSONArray urlDatas, int key, IControlPLayer mControl);

    boolean updateUrlDatas(JSONArray urlDatas);

    /**
     * Returns the View the host should show; the audio implementation returns an empty placeholder
     * and starts loading at once.
     */
    View initVideoView(String title, JSONArray urlDatas, int key, IControlPLayer mControl);

    void pause();

    void start();

    /**
     * IjkMusicService maps positions beyond the duration, and negative ones, to 0.
     */
    void seekTo(int process);

    void setSpeed(float speed);

    long getCurrentPosition();

    long getDuration();

    void onDestroy();

    void onPause();

    void onResume();

    long getCurrentTime();

    void syncScreenFullState(boolean isfull, boolean isGone);

    void sendDanmu(boolean isCleanCache, boolean isLoop, List<HashMap<String, String>> data);

    void sendDanmu(String text, String color);

    Bundle getMediaMetaInfo();

    int getAudioTrack();

    /**
     * Returns whether a switch was made; IjkMusicService switches only when at least two tracks
     * exist and tracksNum lies between 1 and the track count.
     */
    boolean setAudioTrack(int tracksNum, int position);

    /**
     * The flag is the mute state to apply: in IjkMusicService, true mutes.
     */
    void setIsMuteOff(boolean isMuteOff);

    void setShowFenxiang(boolean isShowFenxiang);

    void setShowMore(boolean isShowMore);

    void setShowTouping(boolean isShowTouping);

    void setShowXuanji(boolean isShowXuanji);

    void setShowNext(boolean isShowNext);

    void setShowPre(boolean isShowPre);

    void addRootViewByChildview(View mPolyView);

    FrameLayout getRootView();

    void setLongShowBackBtn(boolean isLongShowBackBtn);

    void setSmallShowFenxiang(boolean isSmallShowFenxiang);

    void setSmallShowMore(boolean isSmallShowMore);

    void setSmallShowTouping(boolean isSmallShowTouping);

    void setOpenDanmu(boolean isOpenDanmu);

    void setShowLockUI(boolean isShowLockUI);

    void setNetworkSpeed(boolean isNetworkSpeed);

    void takeSnapshot(IjkSnapshotListener snapshotListener);

    float getCurrentSpeed();
}
