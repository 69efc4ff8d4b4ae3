/*
 * Hosts one video player inside a black FrameLayout and drives its on-screen controls, passing
 * each button press and playback event to an IControlPLayer along with the index given at
 * construction. Callers set options through the many setters, then call initVideoView or playUrl,
 * or selectVrView to switch entries. Each of these inflates a layout and runs viewPublic, which
 * binds the views, configures an IjkplayerKernel and starts loading the entry of the URL array
 * picked by mKey. Kernel callbacks such as onPrepared, onBufferStart and onError update the
 * loading view and back button, and operatorPanl recomputes which bars and buttons show from the
 * boolean flags and the full-screen state. A main-looper handler refreshes progress about once a
 * second, polls network speed while loading, commits gesture seeks and acts on landscape
 * rotations, and AutoHideRunnable hides the panel five seconds after it is shown.
 */
package com.britezo.ijkplayer.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.uzmap.pkg.uzcore.UZCoreUtil;
import com.uzmap.pkg.uzkit.UZUtility;
import com.britezo.ijkplayer.kernel.IjkKernelListener;
import com.britezo.ijkplayer.kernel.IjkSnapshotListener;
import com.britezo.ijkplayer.kernel.IjkplayerKernel;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

/**
 * Implements IjkKernelListener because viewPublic registers this object on each new kernel through
 * setCustomListener(this), so prepared, buffering, error and completion events come back here.
 */
public class IjkPlayerService implements IjkKernelListener, PlayerviceInterface {

    /**
     * Recreated in every viewPublic call after the previous one is destroyed, resumed at the end
     * of that setup, and destroyed again in onDestroy.
     */
    protected OrientationSensorUtils mOrientationSensorUtils;
    private IControlPLayer mControl;
    /**
     * Entry list. Each element is read as an object whose "name" labels the qingxidu button and
     * menu and whose "url" is the stream path. mKey picks the entry that plays.
     */
    private JSONArray mUrlDatas;
    private String mTitle;
    private Activity mActivity;
    private PlayConfig mConfig;
    private FrameLayout rootView;
    /**
     * The service's own slot, fixed at construction and passed to every mControl callback. It is
     * separate from the entry position in mKey; the index parameter of playUrl and initVideoView
     * only sets mKey.
     */
    private int index = 0;
    private boolean isLock = false;
    /**
     * Null between a teardown and the next viewPublic. Many methods check it, and mHandler drops
     * every message while it is null.
     */
    private IjkplayerKernel playerKernel;
    /**
     * Position in mUrlDatas of the entry being played. Set by playUrl, initVideoView and
     * selectVrView before viewPublic reads it.
     */
    private Integer mKey = 0;
    private boolean isDragging = false;
    /**
     * Whether the panel counts as shown. operatorPanl flips it in most cases, so code that wants
     * the panel to appear clears it first and then calls operatorPanl, directly or through
     * syncScreenFullState.
     */
    private boolean isShowControlPanl = false;
    private boolean isScreenFull = false;
    protected TCVolumeBrightnessProgressLayout mGestureVolumeBrightnessProgressLayout;
    protected TCVideoProgressLayout mGestureVideoProgressLayout;
    protected VideoGestureUtil mVideoGestureUtil;
    private EditText danmuTextearefull;
    private EditText danmuTexteareUnfull;
    private View videoView;
    private RelativeLayout topBar;
    private LinearLayout bottomBar;
    private LinearLayout qingxudBox;
    private LinearLayout llbg;
    private ImageView danmuBtn;
    private ImageView fullBtn;
    private ImageView videoPre;
    private ImageView videoNext;
    private ImageView videoPlay;
    private ImageView videoLock;
    private ImageView backBtn;
    private TextView backBtnCopy;
    private RelativeLayout processPanBar2;
    private LinearLayout processPanBar1;
    private TextView currentTime1;
    private TextView endTime1;
    private TextView currentTime2;
    private TextView endTime2;
    private TCVideoLoaddingLayout loaddingLayout;
    private TextView qingxiduBtn;
    private TextView speedBtn;
    /**
     * Custom speed list, read only in viewPublic when the speed slots are filled; changes take
     * effect with the next built view.
     */
    private JSONArray speedDatas;
    private boolean isSmallShowQxd;
    private boolean isSmallShowSpeed;
    private TextView menuItem0;
    private TextView menuItem1;
    private TextView menuItem2;
    private TextView menuItem3;
    private View menuLine1;
    private View menuLine2;
    private View menuLine3;
    private TextView speedItem0;
    private TextView speedItem1;
    private TextView speedItem2;
    private TextView speedItem3;
    private TextView speedItem4;
    private ImageView fengxiangBtn;
    private ImageView moreBtn;
    private ImageView toupingBtn;
    private TextView xuanjiBtn;
    private SeekBar seekBar1;
    private SeekBar seekBar2;
    /**
     * Setup guard: set when a switch starts and cleared at the end of viewPublic, so a second
     * playUrl, selectVrView or initVideoView during setup returns at once.
     */
    private boolean isStoping;
    private AutoHideRunnable mAutoHideRunnable = new AutoHideRunnable();
    /**
     * Last percentage from onBufferingUpdate. syncProgress scales it by the duration for the
     * secondary bar.
     */
    private int mCurrentBufferPercentage = 0;
    /**
     * True only after selectVrView, so onPrepared starts at once instead of applying the
     * isAutoPlay rule and its delay.
     */
    private boolean isSelectQingxidu = false;
    /**
     * Picks the full-control layout in playUrl and initVideoView. It also gates drag gestures and
     * the rotation handling in mHandler.
     */
    private boolean defaultBtn = true;
    private boolean isTopView = true;
    private boolean isFullBtn = true;
    private boolean isBackBtn = false;
    /**
     * scalingMode, headers, options and isLoop are read only in viewPublic, just before
     * startVideo, so changes reach the player only when the next view is built.
     */
    private int scalingMode = 1;
    private boolean isShowSpeed = false;
    private boolean isShowFenxiang = false;
    private boolean isShowMore = false;
    private boolean isShowTouping = false;
    private boolean isShowXuanji = false;
    private boolean isShowNext = false;
    private boolean isShowPre = false;
    /**
     * Starts equal to isShowDanmu through setShowDanmu, then follows the open or closed state of
     * the danmu view. operatorPanl uses it to choose the bottom-bar height and which input field
     * shows.
     */
    private boolean isDanmuLayout = false;
    private boolean isShowDanmu = false;
    /**
     * When true, operatorPanl keeps the panel shown instead of flipping it. The danmu input fields
     * set it while they hold focus and clear it when they lose focus.
     */
    private boolean isLongShowCtrol = false;
    private boolean isLongShowBackBtn = false;
    private TCDanmuView mDanmuView;
    public boolean isSmallShowFenxiang = false;
    public boolean isSmallShowMore = false;
    public boolean isSmallShowTouping = false;
    private boolean isOpenDanmu = true;
    /**
     * Controls only the full-screen lock icon when the panel is shown; small mode always hides the
     * lock icon.
     */
    private boolean isShowLockUI = true;
    /**
     * Passed to the loading view on each start and also gates the speed text built by the speed
     * poll in mHandler.
     */
    private boolean isNetworkSpeed = true;
    private boolean isLocalCache = false;
    private String localCachePath;
    private boolean isMute = false;
    private boolean isNoDefaultBtnTouch = false;
    private boolean isReplayView = false;
    private boolean isShowProcessView = true;
    private boolean isShowTimeLable = true;
    private boolean isUiLive = false;
    private boolean isAutoPlay = true;
    private boolean isLoop = true;
    private boolean isSmallOpenGesture = false;
    private boolean isOpenGesture = true;
    private JSONObject headers;
    private JSONObject options;
    /**
     * Start position in milliseconds. start() applies it once and resets it to 0. selectVrView
     * fills it from currentPosition, and setProcess sets it directly.
     */
    private int mProcess = 0;
    /**
     * Read only in viewPublic, and only when the layout has a speed button; missing fields fall
     * back to "X1" and 1.0.
     */
    private JSONObject defaultSpeed;
    /**
     * Position cached by setCurrentTimeCache or getCurrentTime. selectVrView reads it after the
     * old kernel is stopped, when the live position can no longer be asked for.
     */
    private long currentPosition;


    /**
     * Only stores the arguments and builds the black container. No layout is inflated and no
     * kernel exists until initVideoView, playUrl or selectVrView runs.
     */
    public IjkPlayerService(int index, PlayConfig playConfig, Activity activity) {
        this.index = index;
        mConfig = playConfig;
        mActivity = activity;

        rootView = new FrameLayout(mActivity);
        rootView.setBackgroundColor(Color.BLACK);
        // Consumes every touch on the container, so touches on the player area never pass through
        // to views behind it.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        isStoping = false;
    }

    @Override
    public boolean isScreenFull() {
        return isScreenFull;
    }


    @Override
    public PlayConfig getConfig() {
        return mConfig;
    }


    @Override
    public FrameLayout getRootView() {
        return rootView;
    }

    @Override
    public void addRootViewByChildview(final View v) {
        // new Handler() binds to the calling thread's Looper, so this must be called on a thread
        // that has one. The child swap runs on a later pass of that loop, after the caller has
        // returned.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // Only one child is kept: the previous layout, with its kernel view, is removed
                // before the new one is added with WRAP_CONTENT size.
                rootView.removeAllViews();
                ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                v.setLayoutParams(lp);
                rootView.addView(v);
            }
        });

    }

    @Override
    public boolean isSmallShowQxd() {
        return isSmallShowQxd;
    }

    @Override
    public void setSmallShowQxd(boolean smallShowQxd) {
        isSmallShowQxd = smallShowQxd;
    }

    @Override
    public boolean isSmallShowSpeed() {
        return isSmallShowSpeed;
    }

    @Override
    public void setSmallShowSpeed(boolean smallShowSpeed) {
        isSmallShowSpeed = smallShowSpeed;
    }

    @Override
    public JSONObject getDefaultSpeed() {
        return defaultSpeed;
    }

    @Override
    public void setDefaultSpeed(JSONObject defaultSpeed) {
        this.defaultSpeed = defaultSpeed;
    }

    @Override
    public JSONArray getSpeedDatas() {
        return speedDatas;
    }

    @Override
    public void setSpeedDatas(JSONArray speedDatas) {
        this.speedDatas = speedDatas;
    }

    @Override
    public boolean isDefaultBtn() {
        return defaultBtn;
    }

    @Override
    public void setDefaultBtn(boolean defaultBtn) {
        this.defaultBtn = defaultBtn;
    }

    @Override
    public boolean isTopView() {
        return isTopView;
    }

    @Override
    public void setTopView(boolean topView) {
        isTopView = topView;
    }

    @Override
    public boolean isFullBtn() {
        return isFullBtn;
    }

    @Override
    public void setFullBtn(boolean fullBtn) {
        isFullBtn = fullBtn;
    }

    @Override
    public boolean isBackBtn() {
        return isBackBtn;
    }

    @Override
    public void setBackBtn(boolean backBtn) {
        isBackBtn = backBtn;
    }

    @Override
    public int getScalingMode() {
        return scalingMode;
    }

    @Override
    public void setScalingMode(int scalingMode) {
        this.scalingMode = scalingMode;
    }

    @Override
    public boolean isShowSpeed() {
        return isShowSpeed;
    }

    @Override
    public void setShowSpeed(boolean showSpeed) {
        isShowSpeed = showSpeed;
    }

    @Override
    public void setShowFenxiang(boolean showFenxiang) {
        isShowFenxiang = showFenxiang;
    }

    @Override
    public void setShowMore(boolean showMore) {
        isShowMore = showMore;
    }

    @Override
    public void setShowTouping(boolean showTouping) {
        isShowTouping = showTouping;
    }

    @Override
    public void setShowXuanji(boolean showXuanji) {
        isShowXuanji = showXuanji;
    }

    @Override
    public void setShowNext(boolean showNext) {
        isShowNext = showNext;
    }

    @Override
    public void setShowPre(boolean showPre) {
        isShowPre = showPre;
    }

    @Override
    public boolean isShowDanmu() {
        return isShowDanmu;
    }

    /**
     * isDanmuLayout is reset too, so the bottom-bar layout starts from the same state as the
     * feature switch.
     */
    @Override
    public void setShowDanmu(boolean showDanmu) {
        isShowDanmu = showDanmu;
        isDanmuLayout = showDanmu;
    }

    @Override
    public boolean isLongShowCtrol() {
        return isLongShowCtrol;
    }

    @Override
    public void setLongShowCtrol(boolean longShowCtrol) {
        isLongShowCtrol = longShowCtrol;
    }

    @Override
    public void setLongShowBackBtn(boolean longShowBackBtn) {
        isLongShowBackBtn = longShowBackBtn;
    }

    @Override
    public void setSmallShowFenxiang(boolean smallShowFenxiang) {
        isSmallShowFenxiang = smallShowFenxiang;
    }

    @Override
    public void setSmallShowMore(boolean smallShowMore) {
        isSmallShowMore = smallShowMore;
    }

    @Override
    public void setSmallShowTouping(boolean smallShowTouping) {
        isSmallShowTouping = smallShowTouping;
    }

    @Override
    public void setOpenDanmu(boolean openDanmu) {
        isOpenDanmu = openDanmu;
    }

    @Override
    public void setShowLockUI(boolean showLockUI) {
        isShowLockUI = showLockUI;
    }

    @Override
    public void setNetworkSpeed(boolean networkSpeed) {
        isNetworkSpeed = networkSpeed;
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
        return isMute;
    }

    @Override
    public void setMute(boolean mute) {
        isMute = mute;
    }

    @Override
    public boolean isNoDefaultBtnTouch() {
        return isNoDefaultBtnTouch;
    }

    @Override
    public void setNoDefaultBtnTouch(boolean noDefaultBtnTouch) {
        isNoDefaultBtnTouch = noDefaultBtnTouch;
    }

    @Override
    public boolean isReplayView() {
        return isReplayView;
    }

    @Override
    public void setReplayView(boolean replayView) {
        isReplayView = replayView;
    }

    @Override
    public boolean isShowProcessView() {
        return isShowProcessView;
    }

    @Override
    public void setShowProcessView(boolean showProcessView) {
        isShowProcessView = showProcessView;
    }

    @Override
    public boolean isShowTimeLable() {
        return isShowTimeLable;
    }

    @Override
    public void setShowTimeLable(boolean showTimeLable) {
        isShowTimeLable = showTimeLable;
    }

    @Override
    public boolean isUiLive() {
        return isUiLive;
    }

    @Override
    public void setUiLive(boolean uiLive) {
        isUiLive = uiLive;
    }

    @Override
    public boolean isAutoPlay() {
        return isAutoPlay;
    }

    @Override
    public void setAutoPlay(boolean autoPlay) {
        isAutoPlay = autoPlay;
    }

    @Override
    public boolean isLoop() {
        return isLoop;
    }

    @Override
    public void setLoop(boolean loop) {
        isLoop = loop;
    }

    @Override
    public boolean isSmallOpenGesture() {
        return isSmallOpenGesture;
    }

    @Override
    public void setSmallOpenGesture(boolean smallOpenGesture) {
        isSmallOpenGesture = smallOpenGesture;
    }

    @Override
    public boolean isOpenGesture() {
        return isOpenGesture;
    }

    @Override
    public void setOpenGesture(boolean openGesture) {
        isOpenGesture = openGesture;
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
    public void setProcess(int mProcess) {
        this.mProcess = mProcess;
    }

    /**
     * Stores the current position so a later selectVrView can resume from it. Without a kernel the
     * earlier cached value stays.
     */
    public void setCurrentTimeCache() {
        if (playerKernel != null) {
            currentPosition = playerKernel.getCurrentPosition();
        }
    }

    /**
     * Reloads the entry already selected by mKey through the index form below.
     */
    @Override
    public void selectVrView(IControlPLayer control) {
        selectVrView(mKey, control);
    }

    /**
     * Stops the current kernel and rebuilds the view on entry index of the existing mUrlDatas,
     * resuming at the cached position. The full-control layout is inflated whatever defaultBtn
     * says, and the new view is added to rootView on a later loop pass.
     */
    @Override
    public void selectVrView(int index, IControlPLayer control) {
        if (isStoping) {
            return;
        }

        isStoping = true;
        mControl = control;

        // The progress loop and the auto-hide timer are stopped before the kernel is released, so
        // steps queued for the old view do not run against the new one.
        mHandler.removeMessages(MESSAGE_SHOW_PROGRESS);
        mAutoHideRunnable.stop();

        if (playerKernel != null) {
            playerKernel.stopPlayback();
            playerKernel = null;
        }

        // Example: a cached currentPosition of 42500 becomes mProcess 42500, and start() seeks
        // there once the new kernel plays. Only a value cached through setCurrentTimeCache or
        // getCurrentTime is used here, so the position must be cached before this call.
        mProcess = (int) currentPosition;

        mKey = index;
        // Makes onPrepared start playback at once, with no auto-play delay and no pause.
        isSelectQingxidu = true;

        LayoutInflater inflater = LayoutInflater.from(mActivity);
        // Inflated without a parent; addRootViewByChildview supplies the layout params when it
        // adds the view.
        videoView = inflater.inflate(R.layout.mo_playmodule_using_full_player, null);

        viewPublic();

        addRootViewByChildview(videoView);

    }

    /**
     * Replaces the entry list and title, stops any current kernel and builds a fresh layout that
     * starts loading the chosen entry. Callbacks still report the constructor index, not this
     * index parameter.
     */
    @Override
    public void playUrl(String title, JSONArray urlDatas, int index, IControlPLayer control) {
        if (isStoping) {
            return;
        }
        isStoping = true;

        // Indexes out of range fall back to the first entry; with three entries, index 5 or -1
        // both give mKey 0.
        if (index >= 0 && index < urlDatas.length()) {
            mKey = index;
        } else {
            mKey = 0;
        }

        mUrlDatas = urlDatas;
        mTitle = title;
        mControl = control;

        mHandler.removeMessages(MESSAGE_SHOW_PROGRESS);
        mAutoHideRunnable.stop();

        if (playerKernel != null) {
            playerKernel.stopPlayback();
            playerKernel = null;
        }


        // Clears the flag that selectVrView may have set, so onPrepared follows isAutoPlay again.
        isSelectQingxidu = false;
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        // defaultBtn wins; otherwise isNoDefaultBtnTouch chooses between the two layouts without
        // default buttons. These flags must be set before this call to affect the layout.
        if (defaultBtn) {
            videoView = inflater.inflate(R.layout.mo_playmodule_using_full_player, null);
        } else if (isNoDefaultBtnTouch) {
            videoView = inflater.inflate(R.layout.mo_playmodule_using_noui_player_touch, null);
        } else {
            videoView = inflater.inflate(R.layout.mo_playmodule_using_noui_player, null);
        }
        viewPublic();

        addRootViewByChildview(videoView);

    }

    /**
     * Swaps the list without reloading or rechecking mKey. The new list is used the next time the
     * qingxidu menu is filled, the panel is redrawn or start() reloads after completion.
     */
    @Override
    public boolean updateUrlDatas(JSONArray urlDatas) {
        mUrlDatas = urlDatas;
        return true;
    }

    /**
     * Like playUrl, but returns the view for the caller to place instead of adding it to rootView,
     * and does not stop an existing kernel or clear the progress loop. Returns null while another
     * setup holds the guard.
     */
    @Override
    public View initVideoView(String title, JSONArray urlDatas, int index, IControlPLayer control) {
        if (isStoping) {
            return null;
        }
        isStoping = true;

        if (index >= 0 && index < urlDatas.length()) {
            mKey = index;
        } else {
            mKey = 0;
        }

        mControl = control;
        mUrlDatas = urlDatas;
        mTitle = title;

        isSelectQingxidu = false;
        // The guard is cleared before viewPublic; viewPublic clears it again at its end.
        isStoping = false;
        LayoutInflater inflater = LayoutInflater.from(mActivity);

        if (defaultBtn) {
            videoView = inflater.inflate(R.layout.mo_playmodule_using_full_player, null);
        } else if (isNoDefaultBtnTouch) {
            videoView = inflater.inflate(R.layout.mo_playmodule_using_noui_player_touch, null);
        } else {
            videoView = inflater.inflate(R.layout.mo_playmodule_using_noui_player, null);
        }
        viewPublic();
        return videoView;
    }

    /**
     * Binds the freshly inflated videoView. The caller must have set mControl, mUrlDatas, mKey and
     * videoView. It configures and starts the kernel, wires each optional control (most are looked
     * up and skipped when the layout lacks them), fills the speed and logo slots, then resets the
     * panel through syncScreenFullState and builds the gesture helper.
     */
    public void viewPublic() {

        // The screen is kept on for video; music playback leaves it alone. onDestroy undoes this
        // under the same condition.
        if (mConfig != null && !mConfig.isPlayMusic()) {
            mControl.keepScreenOn(true);
        }

        // The previous sensor helper is destroyed before it is replaced, so only one helper feeds
        // mHandler.
        if (mOrientationSensorUtils != null) {
            mOrientationSensorUtils.destory();
        }
        mOrientationSensorUtils = new OrientationSensorUtils(mActivity, mHandler);

        // The kernel is the surfaceView inside the layout, so each inflate yields a new kernel;
        // the listener routes its events back to this class.
        playerKernel = videoView.findViewById(R.id.surfaceView);
        playerKernel.setCustomListener(this);

        final GestureDetector gestureDetector = new GestureDetector(mActivity, new PlayerGestureListener());
        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // A new touch cancels the auto-hide timer, and with it the open speed or qingxidu
                // box, so the panel stays up during the gesture.
                switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        mAutoHideRunnable.stop();
                        break;
                }

                // An ACTION_UP that the detector does not report as handled ends a drag:
                // endGesture commits any pending gesture seek and restarts the auto-hide timer.
                // The listener returns true so the view keeps getting the rest of each touch.
                if (!gestureDetector.onTouchEvent(motionEvent)) {
                    switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_UP:
                            endGesture();
                            break;
                    }
                }

                return true;
            }
        });

        // The entry chosen by mKey supplies both the qingxidu button label and the stream path.
        JSONObject obj = mUrlDatas.optJSONObject(mKey);
        String qingxiduTitle = obj.optString("name");

        String videoPath = obj.optString("url");

        videoLock = videoView.findViewById(R.id.app_video_lock);
        if (videoLock != null) {
            videoLock.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The lock flips and isShowControlPanl is cleared, so the syncScreenFullState
                    // below has operatorPanl flip the flag from a known state: locked, this
                    // normally leaves only the lock icon shown; unlocked, the full panel.
                    isLock = !isLock;
                    isShowControlPanl = false;

                    if (isLock) {
                        videoLock.setImageResource(R.drawable.mo_playmodule_player_landscape_screen_off_normal);
                    } else {
                        videoLock.setImageResource(R.drawable.mo_playmodule_player_landscape_screen_on_normal);
                    }

                    mAutoHideRunnable.start();
                    syncScreenFullState(isScreenFull, true);
                }
            });
        }

        loaddingLayout = videoView.findViewById(R.id.app_video_loading);
        if (loaddingLayout != null) {
            // The loading overlay swallows touches, so taps during loading do not reach the video
            // view's gesture handling.
            loaddingLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(final View v, MotionEvent event) {
                    return true;
                }
            });
            mControl.onShowLoading(loaddingLayout);
        }

        // All kernel settings are applied before startVideo, so the stream is opened with them in
        // place.
        playerKernel.setAspectRatio(scalingMode);
        playerKernel.setPlayerLive(isUiLive);
        playerKernel.setHeaders(headers);
        playerKernel.setOptions(options);
        playerKernel.setLooping(isLoop);
        playerKernel.setMute(isMute);

        playerKernel.startVideo(videoPath, isLocalCache, localCachePath);


        topBar = videoView.findViewById(R.id.app_video_top_box);
        if (topBar != null) {
            topBar.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            backBtn = videoView.findViewById(R.id.app_video_finish);
            backBtnCopy = videoView.findViewById(R.id.app_video_finish_copy);
            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // index here is the service's constructor index, as in every other callback
                    // wired below.
                    mControl.clickBackBtn(index, isScreenFull);
                }
            });
            TextView titleView = videoView.findViewById(R.id.app_video_title);
            mControl.setTextStyle(titleView);
            if (!TextUtils.isEmpty(mTitle)) {
                titleView.setText(mTitle);
            }
        }

        qingxudBox = videoView.findViewById(R.id.qingxud_box);
        bottomBar = videoView.findViewById(R.id.ll_bottom_bar);
        processPanBar1 = videoView.findViewById(R.id.app_video_process_panl);
        processPanBar2 = videoView.findViewById(R.id.app_video_process_buttom);
        if (qingxudBox != null) {
            qingxudBox.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }
        if (bottomBar != null) {
            bottomBar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }
        videoPlay = videoView.findViewById(R.id.app_video_play);
        if (videoPlay != null) {
            videoPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Chooses on the kernel's own state; start and pause then update the icon and
                    // notify the controller.
                    if (!playerKernel.isPlaying()) {
                        IjkPlayerService.this.start();
                    } else {
                        IjkPlayerService.this.pause();
                    }
                }
            });
        }
        videoPre = videoView.findViewById(R.id.app_video_pre);
        if (videoPre != null) {
            videoPre.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mControl.clickPreBtn(index);
                }
            });
        }

        videoNext = videoView.findViewById(R.id.app_video_next);
        if (videoNext != null) {
            videoNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mControl.clickNextBtn(index);
                }
            });
        }

        qingxiduBtn = videoView.findViewById(R.id.app_video_qingxidu);
        if (qingxiduBtn != null) {
            mControl.setTextStyle(qingxiduBtn);
            qingxiduBtn.setText(qingxiduTitle);
            qingxiduBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both menus share qingxudBox. This shows the qingxidu menu, hides the speed
                    // menu, refills the slots from mUrlDatas and moves the box to the button's
                    // left edge plus UZCoreUtil.pixToDip(70).
                    videoView.findViewById(R.id.speed_view).setVisibility(View.GONE);
                    videoView.findViewById(R.id.menu_view).setVisibility(View.VISIBLE);

                    setQingXiDuList();
                    qingxudBox.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams boxParams = (RelativeLayout.LayoutParams) qingxudBox.getLayoutParams();
                    boxParams.leftMargin = v.getLeft() + UZCoreUtil.pixToDip(70);
                    qingxudBox.setLayoutParams(boxParams);
                }
            });
        }

        speedBtn = videoView.findViewById(R.id.app_video_speed);
        if (speedBtn != null) {
            mControl.setTextStyle(speedBtn);
            // Falls back to name "X1" and speed 1.0 when no default speed is set or a field is
            // missing. This speed reaches the kernel only when the layout has a speed button.
            String speedName = "X1";
            Double speed = 1.0;
            if (defaultSpeed != null) {
                speedName = defaultSpeed.optString("name", "X1");
                speed = defaultSpeed.optDouble("speed", 1.0);
            }

            this.playerKernel.setSpeed(speed.floatValue());

            speedBtn.setText(speedName);
            speedBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    videoView.findViewById(R.id.speed_view).setVisibility(View.VISIBLE);
                    videoView.findViewById(R.id.menu_view).setVisibility(View.GONE);

                    qingxudBox.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams boxParams = (RelativeLayout.LayoutParams) qingxudBox.getLayoutParams();
                    boxParams.leftMargin = v.getLeft() + UZCoreUtil.pixToDip(70);
                    qingxudBox.setLayoutParams(boxParams);
                }
            });
        }

        // The danmu view shows only when the feature is on; later panel passes switch it by
        // isDanmuLayout.
        mDanmuView = videoView.findViewById(R.id.danmakuView);
        if (mDanmuView != null) {
            if (isShowDanmu) {
                mDanmuView.setVisibility(View.VISIBLE);
            } else {
                mDanmuView.setVisibility(View.GONE);
            }
        }

        danmuBtn = videoView.findViewById(R.id.app_video_danmu);
        if (danmuBtn != null) {
            danmuBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateDanmuOpen();
                }
            });
            // Applies the initial open or closed state. Clearing the pin and the panel flag before
            // syncScreenFullState lets operatorPanl lay out the bottom bar for that state from a
            // known starting point.
            if (mDanmuView != null && isShowDanmu) {
                if (isOpenDanmu) {
                    danmuBtn.setImageResource(R.drawable.mo_playmodule_player_icon_danmu_open);
                    isDanmuLayout = true;
                    isLongShowCtrol = false;
                    isShowControlPanl = false;
                    syncScreenFullState(isScreenFull, true);
                    mDanmuView.toggle(true);
                } else {
                    danmuBtn.setImageResource(R.drawable.mo_playmodule_player_icon_danmu_close);
                    isDanmuLayout = false;
                    isLongShowCtrol = false;
                    isShowControlPanl = false;
                    syncScreenFullState(isScreenFull, true);
                    mDanmuView.toggle(false);
                }
            }
        }

        toupingBtn = videoView.findViewById(R.id.app_video_touping);
        if (toupingBtn != null) {
            toupingBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mControl.clickToupingBtn(index);
                }
            });
        }

        fengxiangBtn = videoView.findViewById(R.id.app_video_fengxiang);
        if (fengxiangBtn != null) {
            fengxiangBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mControl.clickFenxiangBtn(index);
                }
            });
        }

        moreBtn = videoView.findViewById(R.id.app_video_more);
        if (moreBtn != null) {
            moreBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mControl.clickMoreBtn(index);
                }
            });
        }

        // Both input fields get the same style and listeners; either may be missing from the
        // layout.
        danmuTexteareUnfull = videoView.findViewById(R.id.app_video_texterae_unfull);
        setEditTextStyle(danmuTexteareUnfull);

        danmuTextearefull = videoView.findViewById(R.id.app_video_texterae_full);
        setEditTextStyle(danmuTextearefull);

        xuanjiBtn = videoView.findViewById(R.id.app_video_xuanji);
        if (xuanjiBtn != null) {
            xuanjiBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mControl.clickXuanJiBtn(index);
                }
            });
        }


        fullBtn = videoView.findViewById(R.id.app_video_full);
        if (fullBtn != null) {
            fullBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Entering or leaving full screen clears the lock. Only the flag flips here
                    // and is reported; this handler does not redraw the panel.
                    isLock = false;
                    isScreenFull = !isScreenFull;

                    mControl.clickFullBtn(index, isScreenFull);

                }
            });
        }
        seekBar1 = videoView.findViewById(R.id.app_video_seekBar);
        seekBar2 = videoView.findViewById(R.id.app_video_seekBar1);
        // Both seek bars share one listener, so dragging either one seeks the same kernel.
        if (seekBar1 != null) {
            seekBar1.setOnSeekBarChangeListener(mSeekListener);
        }
        if (seekBar2 != null) {
            seekBar2.setOnSeekBarChangeListener(mSeekListener);
        }

        currentTime1 = videoView.findViewById(R.id.app_video_currentTime_left);
        currentTime2 = videoView.findViewById(R.id.app_video_currentTime_left1);
        mControl.setTextStyle(currentTime1);
        mControl.setTextStyle(currentTime2);

        endTime1 = videoView.findViewById(R.id.app_video_endTime_left);
        endTime2 = videoView.findViewById(R.id.app_video_endTime_left1);
        mControl.setTextStyle(endTime1);
        mControl.setTextStyle(endTime2);

        // Four logo slots, each handed to the controller with its own PlayerPublicData value.
        ImageView logoLeft1Image = videoView.findViewById(R.id.app_video_logoimage_left1);
        if (logoLeft1Image != null) {
            mControl.onShowLogo(logoLeft1Image, PlayerPublicData.logoleft1);
        }

        ImageView logoRight1Image = videoView.findViewById(R.id.app_video_logoimage_right1);
        if (logoRight1Image != null) {
            mControl.onShowLogo(logoRight1Image, PlayerPublicData.logoRight1);
        }

        ImageView logoLeft2Image = videoView.findViewById(R.id.app_video_logoimage_left2);
        if (logoLeft2Image != null) {
            mControl.onShowLogo(logoLeft2Image, PlayerPublicData.logoleft2);
        }

        ImageView logoRight2Image = videoView.findViewById(R.id.app_video_logoimage_right2);
        if (logoRight2Image != null) {
            mControl.onShowLogo(logoRight2Image, PlayerPublicData.logoRight2);
        }

        // The thumbnail is passed to the controller only when the background container exists.
        llbg = videoView.findViewById(R.id.app_video_ll_bg);
        if (llbg != null) {
            GifImageView ivThumbnail = videoView.findViewById(R.id.app_video_iv_trumb);
            mControl.onShowThumbnail(ivThumbnail, mConfig);
        }

        menuItem0 = videoView.findViewById(R.id.menu_item0);
        menuItem1 = videoView.findViewById(R.id.menu_item1);
        menuItem2 = videoView.findViewById(R.id.menu_item2);
        menuItem3 = videoView.findViewById(R.id.menu_item3);
        menuLine1 = videoView.findViewById(R.id.menu_line1);
        menuLine2 = videoView.findViewById(R.id.menu_line2);
        menuLine3 = videoView.findViewById(R.id.menu_line3);

        // Custom speeds fill up to five slots in order, and entries past the fifth are ignored. A
        // missing field falls back per slot: "X1.0"/1.0, "X1.25"/1.25, "X1.5"/1.5, "X1.75"/1.75,
        // "X2.0"/2.0. Only the first slot has no separator line.
        if (speedDatas != null && speedDatas.length() > 0) {
            for (int i = 0; i < speedDatas.length(); i++) {
                JSONObject speedJson = speedDatas.optJSONObject(i);
                if (i == 0) {
                    speedItem0 = videoView.findViewById(R.id.speed_item0);
                    if (speedItem0 != null) {
                        Double defalut = 1.0;
                        String name = speedJson.optString("name", "X"+defalut);
                        Double speed = speedJson.optDouble("speed", defalut);
                        showSpeedView(speedItem0, name, speed.floatValue(), null);
                    }
                } else if (i == 1) {
                    speedItem1 = videoView.findViewById(R.id.speed_item1);
                    if (speedItem1 != null) {
                        Double defalut = 1.25;
                        String name = speedJson.optString("name", "X"+defalut);
                        Double speed = speedJson.optDouble("speed", defalut);
                        showSpeedView(speedItem1, name, speed.floatValue(), videoView.findViewById(R.id.speed_line1));
                    }
                } else if (i == 2) {
                    speedItem2 = videoView.findViewById(R.id.speed_item2);
                    if (speedItem2 != null) {
                        Double defalut = 1.5;
                        String name = speedJson.optString("name", "X"+defalut);
                        Double speed = speedJson.optDouble("speed", defalut);
                        showSpeedView(speedItem2, name, speed.floatValue(), videoView.findViewById(R.id.speed_line2));
                    }
                } else if (i == 3) {
                    speedItem3 = videoView.findViewById(R.id.speed_item3);
                    if (speedItem3 != null) {
                        Double defalut = 1.75;
                        String name = speedJson.optString("name", "X"+defalut);
                        Double speed = speedJson.optDouble("speed", defalut);
                        showSpeedView(speedItem3, name, speed.floatValue(), videoView.findViewById(R.id.speed_line3));
                    }
                } else if (i == 4) {
                    speedItem4 = videoView.findViewById(R.id.speed_item4);
                    if (speedItem4 != null) {
                        Double defalut = 2.0;
                        String name = speedJson.optString("name", "X"+defalut);
                        Double speed = speedJson.optDouble("speed", defalut);
                        showSpeedView(speedItem4, name, speed.floatValue(), videoView.findViewById(R.id.speed_line4));
                    }
                    // Leaves the loop after the fifth slot.
                    break;
                }
            }
        } else {
            // Without custom speeds, four fixed slots show 1, 1.25, 1.5 and 2.0; the fifth slot is
            // left as the layout defines it.
            speedItem0 = videoView.findViewById(R.id.speed_item0);
            if (speedItem0 != null) {
                showSpeedView(speedItem0, "X1", 1.0f, null);
            }

            speedItem1 = videoView.findViewById(R.id.speed_item1);
            if (speedItem1 != null) {
                showSpeedView(speedItem1, "X1.25", 1.25f, videoView.findViewById(R.id.speed_line1));
            }

            speedItem2 = videoView.findViewById(R.id.speed_item2);
            if (speedItem2 != null) {
                showSpeedView(speedItem2, "X1.5", 1.5f, videoView.findViewById(R.id.speed_line2));
            }

            speedItem3 = videoView.findViewById(R.id.speed_item3);
            if (speedItem3 != null) {
                showSpeedView(speedItem3, "X2.0", 2.0f, videoView.findViewById(R.id.speed_line3));
            }
        }


        if (llbg != null) {
            llbg.setVisibility(View.VISIBLE);
        }

        // The loading view starts, and the speed poll begins repeating every 500 ms until
        // onBufferEnd removes it.
        if (loaddingLayout != null) {
            loaddingLayout.startLoading(isNetworkSpeed);
            mHandler.sendEmptyMessage(MESSAGE_START_DOWNLOAD_SPEED);
        }

        if (topBar != null) {
            topBar.setVisibility(View.GONE);
        }

        // Either isLongShowBackBtn or isBackBtn shows both back views; otherwise both hide.
        // backBtnCopy always changes together with backBtn.
        if (backBtn != null) {
            if (isLongShowBackBtn) {
                backBtn.setVisibility(View.VISIBLE);
                backBtnCopy.setVisibility(View.VISIBLE);
            } else if (isBackBtn) {
                backBtn.setVisibility(View.VISIBLE);
                backBtnCopy.setVisibility(View.VISIBLE);
            } else {
                backBtn.setVisibility(View.GONE);
                backBtnCopy.setVisibility(View.GONE);
            }

        }


        if (bottomBar != null) {
            bottomBar.setVisibility(View.GONE);
        }

        // Redraws the panel for the current mode without hiding the keyboard, then resumes the
        // sensor helper.
        syncScreenFullState(isScreenFull, false);
        mOrientationSensorUtils.onResume();
        // Released here, before the gesture helper is built, so a new switch is accepted from this
        // point.
        isStoping = false;

        mGestureVolumeBrightnessProgressLayout = videoView.findViewById(R.id.gesture_progress);
        mGestureVideoProgressLayout = videoView.findViewById(R.id.video_progress_layout);


        // A fresh helper per view; its callbacks show the overlays and record a gesture seek
        // target.
        mVideoGestureUtil = new VideoGestureUtil(mActivity);
        mVideoGestureUtil.setVideoGestureListener(new VideoGestureUtil.VideoGestureListener() {
            @Override
            public void onBrightnessGesture(float newBrightness) {
                if (mGestureVolumeBrightnessProgressLayout != null) {
                    // Brightness arrives as a fraction; 0.45 shows as 45.
                    mGestureVolumeBrightnessProgressLayout.setProgress((int) (100 * newBrightness));
                    mGestureVolumeBrightnessProgressLayout.setImageResource(R.drawable.mo_playmodule_player_brightness_6_white_36dp);
                    mGestureVolumeBrightnessProgressLayout.show();
                }
            }

            @Override
            public void onVolumeGesture(float volumeProgress) {
                if (mGestureVolumeBrightnessProgressLayout != null) {
                    mGestureVolumeBrightnessProgressLayout.setImageResource(R.drawable.mo_playmodule_player_volume_up_white_36dp);
                    // The volume value is passed through unscaled.
                    mGestureVolumeBrightnessProgressLayout.setProgress((int) volumeProgress);
                    mGestureVolumeBrightnessProgressLayout.show();
                }
            }

            @Override
            public void onSeekGesture(int progress) {
                // Drag-to-seek is ignored in live mode.
                if (isUiLive) {
                    return;
                }

                // Marks a drag, so syncProgress stops overwriting the bars until the seek is
                // committed.
                isDragging = true;

                if (mGestureVideoProgressLayout != null) {
                    // Clamped to [0, duration]. With a 120000 ms video, a drag to 130000 becomes
                    // 120000 and shows 100 and "02:00 / 02:00"; a drag to 30000 shows 25 and
                    // "00:30 / 02:00".
                    if (progress > playerKernel.getDuration()) {
                        progress = playerKernel.getDuration();
                    }
                    if (progress < 0) {
                        progress = 0;
                    }

                    // Recorded only here, so ACTION_UP commits a gesture seek only when the layout
                    // has the progress view.
                    newPosition = progress;
                    float percentage = ((float) progress) / playerKernel.getDuration();

                    mGestureVideoProgressLayout.setProgress((int) (percentage * 100));
                    mGestureVideoProgressLayout.show();
                    mGestureVideoProgressLayout.setTimeText(generateTime(progress) + " / " + generateTime(playerKernel.getDuration()));

                }

                // The bars follow the drag even when the progress view is missing.
                if (seekBar1 != null) {
                    seekBar1.setProgress(progress);
                }
                if (seekBar2 != null) {
                    seekBar2.setProgress(progress);
                }
            }
        });
    }

    /**
     * The kernel calls this once the stream is ready. It sets the seek range, ends the loading
     * view, lays out the back button, then starts or pauses depending on how the load was
     * triggered.
     */
    @Override
    public void onPrepared() {

        mControl.onPrepared(index);

        if (seekBar1 != null) {
            // Seek bar units are milliseconds, so max is the duration.
            seekBar1.setMax(playerKernel.getDuration());
        }
        if (seekBar2 != null) {
            seekBar2.setMax(playerKernel.getDuration());
        }

        if (loaddingLayout != null) {
            loaddingLayout.stopLoading();
            mHandler.sendEmptyMessage(MESSAGE_START_DOWNLOAD_SPEED);
        }

        // In full screen with isBackBtn, backBtn matches the top bar, which shows only with the
        // panel, while the copy stays visible.
        if (backBtn != null) {
            if (isLongShowBackBtn) {
                backBtn.setVisibility(View.VISIBLE);
                backBtnCopy.setVisibility(View.VISIBLE);
            } else if (isBackBtn) {
                if (isScreenFull) {
                    backBtn.setVisibility(topBar.getVisibility());
                    backBtnCopy.setVisibility(View.VISIBLE);
                } else {
                    backBtn.setVisibility(View.VISIBLE);
                    backBtnCopy.setVisibility(View.VISIBLE);
                }
            } else {
                backBtn.setVisibility(View.GONE);
                backBtnCopy.setVisibility(View.GONE);
            }
        }

        // A switch from selectVrView resumes at once; otherwise playback starts after 300 ms when
        // auto-play is on, or the kernel is paused with the background shown.
        if (isSelectQingxidu) {
            this.start();
        } else {
            if (isAutoPlay) {
                // Bound to the calling thread's Looper, so the delayed start runs on the thread
                // that delivered onPrepared.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        IjkPlayerService.this.start();
                    }
                }, 300);
            } else {
                if (llbg != null) {
                    llbg.setVisibility(View.VISIBLE);
                }
                playerKernel.pause();
            }
        }
    }

    /**
     * Shows the background, resets the play icon, reports completion and stops the progress loop
     * and auto-hide. A later start() sees isCompleted and reloads from the first entry.
     */
    @Override
    public void onCompletion() {

        if (llbg != null) {
            llbg.setVisibility(View.VISIBLE);
        }
        if (videoPlay != null) {
            videoPlay.setImageResource(R.drawable.mo_playmodule_player_icon_media_play);
        }

        mControl.playerCompletion(index);

        mHandler.removeMessages(MESSAGE_SHOW_PROGRESS);
        mAutoHideRunnable.stop();
    }

    @Override
    public void onBufferingUpdate(int percent) {
        // Kept for the secondary bar: 40 with a 200000 ms duration gives a secondary progress of
        // 80000.
        mCurrentBufferPercentage = percent;
    }

    /**
     * Shows the background and the loading view again, restarts the speed poll and passes what,
     * not extra, to the controller. No retry is made here.
     */
    @Override
    public void onError(int what, int extra) {

        if (llbg != null) {
            llbg.setVisibility(View.VISIBLE);
        }

        if (loaddingLayout != null) {
            loaddingLayout.startLoading(isNetworkSpeed);
            mHandler.sendEmptyMessage(MESSAGE_START_DOWNLOAD_SPEED);
        }

        if (backBtn != null) {
            if (isLongShowBackBtn) {
                backBtn.setVisibility(View.VISIBLE);
                backBtnCopy.setVisibility(View.VISIBLE);
            } else if (isBackBtn) {
                backBtn.setVisibility(View.VISIBLE);
                backBtnCopy.setVisibility(View.VISIBLE);
            } else {
                backBtn.setVisibility(View.GONE);
                backBtnCopy.setVisibility(View.GONE);
            }
        }

        mControl.playerErrorEnd(index, what);

    }

    @Override
    public void onRenderingView() {
    }

    /**
     * A stall reuses the loading view and the speed poll and tells the controller.
     */
    @Override
    public void onBufferStart() {
        if (loaddingLayout != null) {
            loaddingLayout.startLoading(isNetworkSpeed);
            mHandler.sendEmptyMessage(MESSAGE_START_DOWNLOAD_SPEED);
        }

        if (backBtn != null) {
            if (isLongShowBackBtn) {
                backBtn.setVisibility(View.VISIBLE);
                backBtnCopy.setVisibility(View.VISIBLE);
            } else if (isBackBtn) {
                backBtn.setVisibility(View.VISIBLE);
                backBtnCopy.setVisibility(View.VISIBLE);
            } else {
                backBtn.setVisibility(View.GONE);
                backBtnCopy.setVisibility(View.GONE);
            }
        }

        mControl.bufferingStart(index);
    }

    /**
     * Ends the loading view and the speed poll; the back-button rule matches onPrepared.
     */
    @Override
    public void onBufferEnd() {
        if (loaddingLayout != null) {
            loaddingLayout.stopLoading();
            mHandler.removeMessages(MESSAGE_START_DOWNLOAD_SPEED);
        }

        if (backBtn != null) {
            if (isLongShowBackBtn) {
                backBtn.setVisibility(View.VISIBLE);
                backBtnCopy.setVisibility(View.VISIBLE);
            } else if (isBackBtn) {
                if (isScreenFull) {
                    backBtn.setVisibility(topBar.getVisibility());
                    backBtnCopy.setVisibility(View.VISIBLE);
                } else {
                    backBtn.setVisibility(View.VISIBLE);
                    backBtnCopy.setVisibility(View.VISIBLE);
                }
            } else {
                backBtn.setVisibility(View.GONE);
                backBtnCopy.setVisibility(View.GONE);
            }
        }

        mControl.bufferingEnd(index);
    }

    @Override
    public void onSeekComplete() {
        if (loaddingLayout != null) {
            loaddingLayout.stopLoading();
        }
        // Any pending progress message is removed before one is queued, since each message
        // reschedules itself and two would make two loops; the 100 ms delay lets the bars pick up
        // the new position.
        mHandler.removeMessages(MESSAGE_SHOW_PROGRESS);
        isDragging = false;
        mHandler.sendEmptyMessageDelayed(MESSAGE_SHOW_PROGRESS, 100);
    }

    /**
     * Makes one speed slot visible with its label and, when given, its separator. A tap sets the
     * kernel speed, copies the label to speedBtn and closes the shared box.
     */
    private void showSpeedView(final TextView speedView, final String speedName, final float speed, final View lineView) {
        if (lineView != null) {
            lineView.setVisibility(View.VISIBLE);
        }

        speedView.setVisibility(View.VISIBLE);
        speedView.setText(speedName);
        speedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playerKernel.setSpeed(speed);
                speedBtn.setText(speedName);
                qingxudBox.setVisibility(View.GONE);
            }
        });
    }

    public void setQingXiDuList() {
        TextView itemView;
        View line;
        for (int i = 0; i < mUrlDatas.length(); i++) {
            JSONObject json = mUrlDatas.optJSONObject(i);
            String name = json.optString("name");

            itemView = null;
            line = null;
            if (i == 0) {
                itemView = menuItem0;
            } else if (i == 1) {
                itemView = menuItem1;
                line = menuLine1;
            } else if (i == 2) {
                itemView = menuItem2;
                line = menuLine2;
            } else if (i == 3) {
                itemView = menuItem3;
                line = menuLine3;
            }

            if (itemView != null) {
                mControl.setTextStyle(itemView);
                itemView.setText(name);
                // The slot's view id becomes its entry index, which the click handler reads back
                // through v.getId(). After this the slots are reached through the menuItem fields,
                // not their layout ids.
                itemView.setId(i);
                itemView.setVisibility(View.VISIBLE);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mControl.onSelectQingxidu(index, v.getId());
                    }
                });
                if (line != null) {
                    line.setVisibility(View.VISIBLE);
                }
            }
        }
        if (mUrlDatas.length() < 4) {
            for (int i = mUrlDatas.length(); i < 4; i++) {
                itemView = null;
                line = null;
                if (i == 0) {
                    itemView = menuItem0;
                } else if (i == 1) {
                    itemView = menuItem1;
                    line = menuLine1;
                } else if (i == 2) {
                    itemView = menuItem2;
                    line = menuLine2;
                } else if (i == 3) {
                    itemView = menuItem3;
                    line = menuLine3;
                }
                if (itemView != null) {
                    itemView.setVisibility(View.GONE);
                }
                if (line != null) {
                    line.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Pauses, resets the icon and reports to the controller; nothing happens before a kernel
     * exists.
     */
    @Override
    public void pause() {
        if (playerKernel != null) {
            if (llbg != null) {
                llbg.setVisibility(View.GONE);
            }
            if (videoPlay != null) {
                videoPlay.setImageResource(R.drawable.mo_playmodule_player_icon_media_play);
            }
            playerKernel.pause();
            mControl.clickPauseBtn(index);
        }
    }

    /**
     * Resumes playback, or reloads when the last play completed. The background is hidden either
     * way.
     */
    @Override
    public void start() {
        if (playerKernel != null) {
            if (llbg != null) {
                llbg.setVisibility(View.GONE);
            }
            if (playerKernel.isCompleted()) {
                // playUrl rebuilds the layout and kernel with index 0, so a finished video
                // restarts from the first entry, not from mKey.
                playUrl(mTitle, mUrlDatas, 0, mControl);
            } else {
                playerKernel.start();
                if (videoPlay != null) {
                    videoPlay.setImageResource(R.drawable.mo_playmodule_player_icon_media_pause);
                    // The progress loop is started here only when the layout has a play button.
                    mHandler.sendEmptyMessage(MESSAGE_SHOW_PROGRESS);
                }

                mControl.clickPlayBtn(index);

                // A pending start position is used once. Live mode drops it; otherwise 42500 seeks
                // to 42.5 s and is reset to 0, so a later start() does not seek again.
                if (isUiLive) {
                    mProcess = 0;
                } else if (mProcess > 0) {
                    seekTo(mProcess);
                    mProcess = 0;
                }
                // With the panel pinned, operatorPanl shows it at once.
                if (isLongShowCtrol) {
                    operatorPanl();
                }
            }
        }
    }

    /**
     * Positions beyond the duration and negative ones both go to 0. With a 60000 ms duration,
     * 70000 and -5 seek to 0 while 30000 seeks to 30000.
     */
    @Override
    public void seekTo(int process) {
        if (playerKernel != null) {
            if (process > playerKernel.getDuration()) {
                process = 0;
            }
            if (process <= 0) {
                process = 0;
            }
            playerKernel.seekTo(process);
        }

    }

    @Override
    public void setSpeed(float playSpeed) {
        if (playerKernel != null) {
            playerKernel.setSpeed(playSpeed);
        }
    }

    @Override
    public long getCurrentPosition() {
        // 0 while no kernel exists.
        return playerKernel == null ? 0 : playerKernel.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        return playerKernel == null ? 0 : playerKernel.getDuration();
    }

    /**
     * Recomputes control visibility and sizes and flips the panel. Three cases in order: while the
     * loading view is visible and the panel is not pinned, everything is hidden; while locked,
     * only the lock icon flips; otherwise the full panel flips, or stays shown when
     * isLongShowCtrol is set. Each case ends by reporting isShowControlPanl to the controller.
     */
    public void operatorPanl() {
        // The loading view's visibility decides the first case, so nothing is recomputed without
        // it.
        if (loaddingLayout == null) {
            return;
        }

        // Logo sizes come from the full or small variant of the style for the current mode; a
        // missing variant leaves that logo unchanged.
        JSONObject logoStyle = mConfig.getLogoStyle();
        if (logoStyle != null) {
            if (isScreenFull) {
                JSONObject leftTopFull = logoStyle.optJSONObject("leftTopFull");
                JSONObject leftBottomFull = logoStyle.optJSONObject("leftBottomFull");
                JSONObject rightTopFull = logoStyle.optJSONObject("rightTopFull");
                JSONObject rightBottomFull = logoStyle.optJSONObject("rightBottomFull");

                showLogoWidth(R.id.app_video_logoimage_left1, leftTopFull);
                showLogoWidth(R.id.app_video_logoimage_left2, leftBottomFull);
                showLogoWidth(R.id.app_video_logoimage_right1, rightTopFull);
                showLogoWidth(R.id.app_video_logoimage_right2, rightBottomFull);

            } else {
                JSONObject leftTopUnFull = logoStyle.optJSONObject("leftTopUnFull");
                JSONObject leftBottomUnFull = logoStyle.optJSONObject("leftBottomUnFull");
                JSONObject rightTopUnFull = logoStyle.optJSONObject("rightTopUnFull");
                JSONObject rightBottomUnFull = logoStyle.optJSONObject("rightBottomUnFull");

                showLogoWidth(R.id.app_video_logoimage_left1, leftTopUnFull);
                showLogoWidth(R.id.app_video_logoimage_left2, leftBottomUnFull);
                showLogoWidth(R.id.app_video_logoimage_right1, rightTopUnFull);
                showLogoWidth(R.id.app_video_logoimage_right2, rightBottomUnFull);
            }
        }

        int top = 0;
        // && binds tighter than ||, so the status-bar inset applies in full screen with the
        // status-bar flag, or in any mode with small immersion. With a 24 px status bar in full
        // screen, the top view is dipToPix(48) + 24 high.
        if (mConfig.ismIsStatusBar() && isScreenFull || mConfig.isSmallImmerse()) {
            int resourceid = mActivity.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceid > 0) {
                top = mActivity.getResources().getDimensionPixelSize(resourceid);
            }
        }
        RelativeLayout topRootView = videoView.findViewById(R.id.app_video_top_view);
        RelativeLayout.LayoutParams topParams = (RelativeLayout.LayoutParams) topRootView.getLayoutParams();

        if (isScreenFull) {
            topParams.height = UZUtility.dipToPix(48) + top;
        } else {
            topParams.height = UZUtility.dipToPix(38) + top;
        }

        topRootView.setLayoutParams(topParams);

        // Spacer text views are 40 dp wide in full screen and 10 dp in small mode.
        if (isScreenFull) {
            TextView topleft = videoView.findViewById(R.id.app_video_topleft);
            showTextAutoWidth(topleft, 40);

            TextView topleft1 = videoView.findViewById(R.id.app_video_topleft1);
            showTextAutoWidth(topleft1, 40);

            TextView topright = videoView.findViewById(R.id.app_video_topright);
            showTextAutoWidth(topright, 40);

        } else {
            TextView topleft = videoView.findViewById(R.id.app_video_topleft);
            showTextAutoWidth(topleft, 10);

            TextView topleft1 = videoView.findViewById(R.id.app_video_topleft1);
            showTextAutoWidth(topleft1, 10);

            TextView topright = videoView.findViewById(R.id.app_video_topright);
            showTextAutoWidth(topright, 10);
        }

        // Loading and not pinned: the panel is forced hidden and the back button keeps a rule of
        // its own, showing in full screen too.
        if (loaddingLayout.getVisibility() == View.VISIBLE && !isLongShowCtrol) {
            if (isLongShowBackBtn) {
                backBtn.setVisibility(View.VISIBLE);
                backBtnCopy.setVisibility(View.VISIBLE);
            } else if (isScreenFull) {
                backBtn.setVisibility(View.VISIBLE);
                backBtnCopy.setVisibility(View.VISIBLE);
            } else if (isBackBtn) {
                backBtn.setVisibility(View.VISIBLE);
                backBtnCopy.setVisibility(View.VISIBLE);
            } else {
                backBtn.setVisibility(View.GONE);
                backBtnCopy.setVisibility(View.GONE);
            }

            isShowControlPanl = false;
            topBar.setVisibility(View.GONE);
            bottomBar.setVisibility(View.GONE);
            qingxudBox.setVisibility(View.GONE);
            videoLock.setVisibility(View.GONE);
            mHandler.removeMessages(MESSAGE_SHOW_PROGRESS);
            mAutoHideRunnable.stop();
            if (isScreenFull) {
                mControl.onHideTopButton(index);
            }
            if (isScreenFull) {
                mControl.hideActionBar();
            } else {
                mControl.showActionBar();
            }

            if (mDanmuView != null) {
                if (isShowDanmu) {
                    mDanmuView.setVisibility(View.VISIBLE);
                } else {
                    mDanmuView.setVisibility(View.GONE);
                }
            }
            mControl.isShowControlView(index, isShowControlPanl);
        } else if (isLock) {
            isShowControlPanl = !isShowControlPanl;

            if (isShowControlPanl) {
                videoLock.setVisibility(View.VISIBLE);
            } else {
                videoLock.setVisibility(View.INVISIBLE);
            }

            if (isLongShowBackBtn) {
                backBtn.setVisibility(View.GONE);
                backBtnCopy.setVisibility(View.VISIBLE);
            } else if (isScreenFull) {
                backBtn.setVisibility(View.GONE);
                backBtnCopy.setVisibility(View.VISIBLE);
            } else if (isBackBtn) {
                if (backBtn.getVisibility() == View.VISIBLE) {
                    backBtn.setVisibility(View.GONE);
                }
                backBtnCopy.setVisibility(View.VISIBLE);
            } else {
                backBtn.setVisibility(View.GONE);
                backBtnCopy.setVisibility(View.GONE);
            }

            if (topBar.getVisibility() == View.VISIBLE) {
                topBar.setVisibility(View.GONE);
            }

            bottomBar.setVisibility(View.GONE);
            qingxudBox.setVisibility(View.GONE);

            mHandler.sendEmptyMessage(MESSAGE_SHOW_PROGRESS);
            mAutoHideRunnable.start();
            if (isScreenFull) {
                mControl.onHideTopButton(index);
            }
            if (isScreenFull) {
                mControl.hideActionBar();
            } else {
                mControl.showActionBar();
            }

            if (mDanmuView != null) {
                if (isShowDanmu) {
                    mDanmuView.setVisibility(View.VISIBLE);
                } else {
                    mDanmuView.setVisibility(View.GONE);
                }
            }

            mControl.isShowControlView(index, isShowControlPanl);

        } else {
            // A pinned panel stays shown; otherwise the panel flips.
            if (isLongShowCtrol) {
                isShowControlPanl = true;
            } else {
                isShowControlPanl = !isShowControlPanl;
            }

            RelativeLayout edittextButtom1 = videoView.findViewById(R.id.app_video_edittext_buttom);
            RelativeLayout.LayoutParams buttomParams = (RelativeLayout.LayoutParams) bottomBar.getLayoutParams();

            // Full screen: 58 dp with the danmu input field, 48 dp with the single progress row.
            // Small: 76 dp with the inline input when the danmu layout is active and
            // getRectUtils().isFixed() is true, else 38 dp.
            if (isScreenFull) {
                videoPre.setVisibility(View.VISIBLE);
                videoNext.setVisibility(View.VISIBLE);
                edittextButtom1.setVisibility(View.GONE);
                if (isDanmuLayout) {
                    buttomParams.height = UZUtility.dipToPix(58);
                    danmuTextearefull.setVisibility(View.VISIBLE);
                    processPanBar1.setVisibility(View.GONE);
                    processPanBar2.setVisibility(View.VISIBLE);

                } else {
                    buttomParams.height = UZUtility.dipToPix(48);
                    danmuTextearefull.setVisibility(View.GONE);
                    processPanBar1.setVisibility(View.VISIBLE);
                    processPanBar2.setVisibility(View.GONE);
                }
            } else {
                videoPre.setVisibility(View.GONE);
                videoNext.setVisibility(View.GONE);
                processPanBar2.setVisibility(View.GONE);
                danmuTextearefull.setVisibility(View.GONE);
                processPanBar1.setVisibility(View.VISIBLE);

                if (isDanmuLayout && mConfig.getRectUtils().isFixed()) {
                    buttomParams.height = UZUtility.dipToPix(76);
                    edittextButtom1.setVisibility(View.VISIBLE);
                } else {
                    buttomParams.height = UZUtility.dipToPix(38);
                    edittextButtom1.setVisibility(View.GONE);
                }
            }

            bottomBar.setLayoutParams(buttomParams);
            if (isScreenFull) {
                TextView buttomleft1 = videoView.findViewById(R.id.app_video_buttomleft1);
                showTextAutoWidth(buttomleft1, 40);

                TextView buttomright1 = videoView.findViewById(R.id.app_video_buttomright1);
                showTextAutoWidth(buttomright1, 40);

                TextView buttomleft2 = videoView.findViewById(R.id.app_video_buttomleft2);
                showTextAutoWidth(buttomleft2, 40);

                TextView buttomright2 = videoView.findViewById(R.id.app_video_buttomright2);
                showTextAutoWidth(buttomright2, 40);

                TextView buttomleft3 = videoView.findViewById(R.id.app_video_buttomleft3);
                showTextAutoWidth(buttomleft3, 40);

                TextView buttomright3 = videoView.findViewById(R.id.app_video_buttomright3);
                showTextAutoWidth(buttomright3, 40);
            } else {
                TextView buttomleft1 = videoView.findViewById(R.id.app_video_buttomleft1);
                showTextAutoWidth(buttomleft1, 10);

                TextView buttomright1 = videoView.findViewById(R.id.app_video_buttomright1);
                showTextAutoWidth(buttomright1, 10);

                TextView buttomleft2 = videoView.findViewById(R.id.app_video_buttomleft2);
                showTextAutoWidth(buttomleft2, 10);

                TextView buttomright2 = videoView.findViewById(R.id.app_video_buttomright2);
                showTextAutoWidth(buttomright2, 10);

                TextView buttomleft3 = videoView.findViewById(R.id.app_video_buttomleft3);
                showTextAutoWidth(buttomleft3, 10);

                TextView buttomright3 = videoView.findViewById(R.id.app_video_buttomright3);
                showTextAutoWidth(buttomright3, 10);
            }
            // Shown: full-screen buttons follow the isShow flags and small-mode buttons the
            // isSmallShow flags.
            if (isShowControlPanl) {
                if (isScreenFull) {
                    mControl.onShowTopButton(index);
                }
                if (isTopView) {
                    topBar.setVisibility(View.VISIBLE);
                } else {
                    topBar.setVisibility(View.GONE);
                }

                if (isScreenFull) {
                    backBtn.setVisibility(View.VISIBLE);
                    backBtnCopy.setVisibility(View.VISIBLE);

                    if (isShowLockUI) {
                        videoLock.setVisibility(View.VISIBLE);
                    } else {
                        videoLock.setVisibility(View.INVISIBLE);
                    }

                    if (isShowPre) {
                        videoPre.setVisibility(View.VISIBLE);
                    } else {
                        videoPre.setVisibility(View.GONE);
                    }

                    if (isShowNext) {
                        videoNext.setVisibility(View.VISIBLE);
                    } else {
                        videoNext.setVisibility(View.GONE);
                    }

                    // With a single entry the qingxidu button hides; in small mode it also needs
                    // isSmallShowQxd.
                    if (mUrlDatas.length() == 1) {
                        qingxiduBtn.setVisibility(View.GONE);
                    } else {
                        qingxiduBtn.setVisibility(View.VISIBLE);
                    }

                    if (isShowSpeed) {
                        speedBtn.setVisibility(View.VISIBLE);
                    } else {
                        speedBtn.setVisibility(View.GONE);
                    }

                    if (isShowFenxiang) {
                        fengxiangBtn.setVisibility(View.VISIBLE);
                    } else {
                        fengxiangBtn.setVisibility(View.GONE);
                    }

                    // In full screen the xuanji button and the full-screen button exclude each
                    // other.
                    if (isShowXuanji) {
                        xuanjiBtn.setVisibility(View.VISIBLE);
                        fullBtn.setVisibility(View.GONE);
                    } else {
                        xuanjiBtn.setVisibility(View.GONE);
                        fullBtn.setVisibility(View.VISIBLE);
                    }

                    if (isShowMore) {
                        moreBtn.setVisibility(View.VISIBLE);
                    } else {
                        moreBtn.setVisibility(View.GONE);
                    }

                    if (isShowTouping) {
                        toupingBtn.setVisibility(View.VISIBLE);
                    } else {
                        toupingBtn.setVisibility(View.GONE);
                    }


                } else {

                    if (isLongShowBackBtn) {
                        backBtn.setVisibility(View.VISIBLE);
                        backBtnCopy.setVisibility(View.VISIBLE);
                    } else if (isBackBtn) {
                        backBtn.setVisibility(View.VISIBLE);
                        backBtnCopy.setVisibility(View.VISIBLE);
                    } else {
                        backBtn.setVisibility(View.GONE);
                        backBtnCopy.setVisibility(View.GONE);
                    }

                    videoLock.setVisibility(View.GONE);
                    videoPre.setVisibility(View.GONE);
                    videoNext.setVisibility(View.GONE);
                    if (isSmallShowQxd) {
                        if (mUrlDatas.length() == 1) {
                            qingxiduBtn.setVisibility(View.GONE);
                        } else {
                            qingxiduBtn.setVisibility(View.VISIBLE);
                        }
                    } else {
                        qingxiduBtn.setVisibility(View.GONE);
                    }


                    if (isSmallShowSpeed) {
                        speedBtn.setVisibility(View.VISIBLE);
                    } else {
                        speedBtn.setVisibility(View.GONE);
                    }


                    if (isFullBtn) {
                        fullBtn.setVisibility(View.VISIBLE);
                    } else {
                        fullBtn.setVisibility(View.GONE);
                    }

                    if (isSmallShowFenxiang) {
                        fengxiangBtn.setVisibility(View.VISIBLE);
                    } else {
                        fengxiangBtn.setVisibility(View.GONE);
                    }

                    if (isSmallShowMore) {
                        moreBtn.setVisibility(View.VISIBLE);
                    } else {
                        moreBtn.setVisibility(View.GONE);
                    }

                    if (isSmallShowTouping) {
                        toupingBtn.setVisibility(View.VISIBLE);
                    } else {
                        toupingBtn.setVisibility(View.GONE);
                    }

                    xuanjiBtn.setVisibility(View.GONE);
                }

                // Live mode hides the seek row with INVISIBLE, keeping its space, and the time
                // labels with GONE; otherwise isShowProcessView and isShowTimeLable decide.
                if (isUiLive) {
                    videoView.findViewById(R.id.app_video_ll_seek).setVisibility(View.INVISIBLE);
                    videoView.findViewById(R.id.app_video_lift).setVisibility(View.GONE);
                } else {
                    if (isUiLive) {
                        videoView.findViewById(R.id.app_video_ll_seek).setVisibility(View.INVISIBLE);
                        videoView.findViewById(R.id.app_video_lift).setVisibility(View.GONE);
                    } else {
                        if (isShowProcessView) {
                            videoView.findViewById(R.id.app_video_ll_seek).setVisibility(View.VISIBLE);
                        } else {
                            videoView.findViewById(R.id.app_video_ll_seek).setVisibility(View.INVISIBLE);
                        }

                        if (isShowTimeLable) {
                            videoView.findViewById(R.id.app_video_lift).setVisibility(View.VISIBLE);
                        } else {
                            videoView.findViewById(R.id.app_video_lift).setVisibility(View.GONE);
                        }
                    }
                }
                // With danmu on, the seek row is shown whatever was set above, live mode included.
                if (isShowDanmu) {
                    videoView.findViewById(R.id.app_video_ll_seek).setVisibility(View.VISIBLE);
                }
                bottomBar.setVisibility(View.VISIBLE);
                qingxudBox.setVisibility(View.GONE);
                // The icons are refreshed, then the progress loop and the auto-hide timer start
                // with the panel.
                updatePausePlay();

                mHandler.sendEmptyMessage(MESSAGE_SHOW_PROGRESS);
                mAutoHideRunnable.start();
            } else {
                // Hidden: in full screen only the back copy stays, unless isLongShowBackBtn keeps
                // both; in small mode both follow isBackBtn.
                if (isScreenFull) {
                    mControl.onHideTopButton(index);
                }

                if (isLongShowBackBtn) {
                    backBtn.setVisibility(View.VISIBLE);
                    backBtnCopy.setVisibility(View.VISIBLE);
                } else if (isScreenFull) {
                    backBtn.setVisibility(View.GONE);
                    backBtnCopy.setVisibility(View.VISIBLE);
                } else if (isBackBtn) {
                    backBtn.setVisibility(View.VISIBLE);
                    backBtnCopy.setVisibility(View.VISIBLE);
                } else {
                    backBtn.setVisibility(View.GONE);
                    backBtnCopy.setVisibility(View.GONE);
                }
                topBar.setVisibility(View.GONE);
                bottomBar.setVisibility(View.GONE);
                qingxudBox.setVisibility(View.GONE);
                videoLock.setVisibility(View.GONE);
                mHandler.removeMessages(MESSAGE_SHOW_PROGRESS);
                mAutoHideRunnable.stop();
            }

            // Here the danmu view follows isDanmuLayout, while the first two cases follow
            // isShowDanmu.
            if (mDanmuView != null) {
                if (isDanmuLayout) {
                    mDanmuView.setVisibility(View.VISIBLE);
                } else {
                    mDanmuView.setVisibility(View.GONE);
                }
            }

            if (isShowDanmu) {
                danmuBtn.setVisibility(View.VISIBLE);
            } else {
                danmuBtn.setVisibility(View.GONE);
            }

            if (isScreenFull) {
                mControl.hideActionBar();
            } else {
                mControl.showActionBar();
            }

            mControl.isShowControlView(index, isShowControlPanl);
        }

    }

    /**
     * Refreshes the play/pause and full-screen icons. It runs on each progress tick while the
     * panel is shown, so the icons catch up with state changed elsewhere.
     */
    private void updatePausePlay() {
        if (playerKernel != null) {
            if (playerKernel.isPlaying()) {
                videoPlay.setImageResource(R.drawable.mo_playmodule_player_icon_media_pause);

            } else {
                videoPlay.setImageResource(R.drawable.mo_playmodule_player_icon_media_play);
            }

            if (isScreenFull) {
                fullBtn.setImageResource(R.drawable.mo_playmodule_player_icon_media_small);
            } else {
                fullBtn.setImageResource(R.drawable.mo_playmodule_player_icon_media_max);
            }
        }
    }

    /**
     * Undoes what viewPublic set up: restores the action bar, stops the timers and the sensor
     * helper, stops the kernel, drops keep-screen-on for video and releases the danmu view.
     */
    @Override
    public void onDestroy() {
        mControl.showActionBar();
        mHandler.removeMessages(MESSAGE_SHOW_PROGRESS);
        mAutoHideRunnable.stop();
        mOrientationSensorUtils.destory();

        if (playerKernel != null) {
            playerKernel.stopPlayback();
            playerKernel = null;
        }

        if (mConfig != null && !mConfig.isPlayMusic()) {
            mControl.keepScreenOn(false);
        }

        if (mDanmuView != null) {
            mDanmuView.release();
            mDanmuView = null;
        }
    }

    /**
     * Passes straight to the kernel; the icon and the controller are not updated, unlike pause().
     */
    @Override
    public void onPause() {

        if (playerKernel != null) {
            playerKernel.pause();
        }
    }

    /**
     * Restarts the kernel directly, without the seek or icon steps of start().
     */
    @Override
    public void onResume() {
        if (playerKernel != null) {
            playerKernel.start();
        }
    }

    /**
     * Also refreshes the cached position that selectVrView resumes from.
     */
    @Override
    public long getCurrentTime() {
        if (playerKernel == null) {
            return 0;
        }
        currentPosition = playerKernel.getCurrentPosition();
        return currentPosition;
    }


    /**
     * Applies a full-screen change and redraws the panel. isutouch hides the soft keyboard; with
     * danmu on and isutouch false, the input fields lose focus instead, which through their focus
     * listener unpins the panel and starts auto-hide. Leaving full screen clears the lock, and the
     * closing operatorPanl flips the panel, so several callers clear isShowControlPanl first.
     */
    @Override
    public void syncScreenFullState(boolean full, boolean isutouch) {
        isScreenFull = full;

        if (isShowDanmu) {
            if (isutouch) {
                InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mActivity.getWindow().getDecorView().getWindowToken(), 0);
            } else {
                if (danmuTextearefull != null) {
                    danmuTextearefull.clearFocus();
                }

                if (danmuTexteareUnfull != null) {
                    danmuTexteareUnfull.clearFocus();
                }
            }
        } else {
            if (full) {
                if (isutouch) {
                    InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mActivity.getWindow().getDecorView().getWindowToken(), 0);
                }
            }
        }


        if (isScreenFull) {
            mControl.hideActionBar();
        } else {
            isLock = false;
            mControl.showActionBar();
        }
        operatorPanl();
    }


    /**
     * newPosition is -1 unless a seek gesture recorded a target. The pending seek message is
     * replaced rather than queued twice, and auto-hide restarts after every gesture.
     */
    private void endGesture() {
        if (newPosition >= 0) {
            mHandler.removeMessages(MESSAGE_SEEK_NEW_POSITION);
            mHandler.sendEmptyMessage(MESSAGE_SEEK_NEW_POSITION);
        }
        mAutoHideRunnable.start();
    }


    /**
     * Copies the kernel position to both bars and time labels and returns it for tick scheduling.
     * Returns 0 without touching anything while dragging or when a bar is missing. Position 61000,
     * duration 180000 and 50 percent buffered give progress 61000, secondary 90000, "01:01" and
     * "03:00".
     */
    private long syncProgress() {
        if (isDragging || playerKernel == null || seekBar1 == null || seekBar2 == null) {
            return 0;
        }
        long position = playerKernel.getCurrentPosition();

        long duration = playerKernel.getDuration();

        // A position past the end is shown as the duration.
        if (position > duration) {
            position = duration;
        }

        seekBar1.setProgress((int) position);
        seekBar1.setSecondaryProgress((int) (mCurrentBufferPercentage * duration / 100));

        seekBar2.setProgress((int) position);
        seekBar2.setSecondaryProgress((int) (mCurrentBufferPercentage * duration / 100));

        currentTime1.setText(generateTime(position));
        currentTime2.setText(generateTime(position));

        endTime1.setText(generateTime(duration));
        endTime2.setText(generateTime(duration));

        return position;
    }

    /**
     * Milliseconds to mm:ss, or hh:mm:ss from one hour on; 125000 gives "02:05" and 3725000 gives
     * "01:02:05". Fractions of a second are dropped, and hours are not wrapped.
     */
    @SuppressLint("DefaultLocale")
    private String generateTime(long time) {
        int totalSeconds = (int) (time / 1000);
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        return hours > 0 ? String.format("%02d:%02d:%02d", hours, minutes, seconds) : String.format("%02d:%02d", minutes, seconds);
    }

    /**
     * Passes a batch to the danmu view; nothing happens when the layout has none.
     */
    @Override
    public void sendDanmu(boolean isCleanCache, boolean isLoop, List<HashMap<String, String>> data) {
        if (mDanmuView != null) {
            mDanmuView.sendDanmu(isCleanCache, isLoop, data);
        }
    }

    /**
     * Adds one item with its color to the danmu view, if the layout has one.
     */
    @Override
    public void sendDanmu(String text, String color) {
        if (mDanmuView != null) {
            mDanmuView.addDanmaku(text, color, false);
        }
    }

    /**
     * Toggles on the view's own state and reports the new state. It unpins the panel and clears
     * isShowControlPanl, so the following operatorPanl lays out the bottom bar for the new danmu
     * layout from a known state.
     */
    private void updateDanmuOpen() {
        if (mDanmuView != null) {
            if (mDanmuView.isShowDanmu()) {
                mDanmuView.toggle(false);

                danmuBtn.setImageResource(R.drawable.mo_playmodule_player_icon_danmu_close);
                isDanmuLayout = false;
                isLongShowCtrol = false;
                isShowControlPanl = false;
                mControl.danmuBtnClick(index, false);
                operatorPanl();
            } else {
                mDanmuView.toggle(true);
                danmuBtn.setImageResource(R.drawable.mo_playmodule_player_icon_danmu_open);
                isDanmuLayout = true;
                isLongShowCtrol = false;
                isShowControlPanl = false;
                mControl.danmuBtnClick(index, true);
                operatorPanl();
            }

        }
    }

    /**
     * These codes must differ from Surface.ROTATION_90 and ROTATION_270, which are 1 and 3,
     * because mHandler also handles those values as messages.
     */
    private static final int MESSAGE_SHOW_PROGRESS = 1001;
    private static final int MESSAGE_SEEK_NEW_POSITION = 1003;
    private static final int MESSAGE_START_DOWNLOAD_SPEED = 9999;

    /**
     * Main-looper handler that drives every timed UI step. Besides the named messages, it handles
     * the screen rotations Surface.ROTATION_90 and ROTATION_270, the landscape turns.
     * OrientationSensorUtils is built with this handler in viewPublic. Every message is dropped
     * while playerKernel is null, so nothing runs against a stopped player.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (playerKernel == null) {
                return;
            }
            long pos;
            switch (msg.what) {
                // Each tick reschedules itself only while the panel is shown and no drag is
                // active. The delay lands the next tick on the next whole second of playback:
                // position 12340 waits 660 ms, and a 0 from syncProgress waits 1000 ms.
                case MESSAGE_SHOW_PROGRESS:
                    pos = syncProgress();
                    if (!isDragging && isShowControlPanl) {
                        msg = obtainMessage(MESSAGE_SHOW_PROGRESS);
                        sendMessageDelayed(msg, 1000 - (pos % 1000));
                        updatePausePlay();
                    }
                    break;
                // Commits a gesture seek once, then clears the target and the drag flag; ignored
                // in live mode.
                case MESSAGE_SEEK_NEW_POSITION:
                    if (!isUiLive) {
                        if (newPosition >= 0) {
                            playerKernel.seekTo((int) newPosition);
                            newPosition = -1;
                            isDragging = false;
                        }
                    }
                    break;
                // Repeats every 500 ms as long as the loading view exists. With no speed or
                // display off, the loading view gets no speed text.
                case MESSAGE_START_DOWNLOAD_SPEED:
                    if (loaddingLayout != null) {
                        long tcpSpeed = playerKernel.getTcpSpeed();
                        String sTcpSpeed = "";
                        if (tcpSpeed > 0 && isNetworkSpeed) {
                            // The value is used as bytes per second. Units step by 1000, not
                            // 1024. For example, 1500000 shows "1.50 MB/s", 2500 shows "2.5 KB/s"
                            // and 800 shows "800.0  B/s".
                            float bytesPerSec = tcpSpeed;           //设置 1秒 byte
                            if (bytesPerSec >= 1000 * 1000) {
                                sTcpSpeed = String.format("%.2f MB/s", bytesPerSec / 1000 / 1000);
                            } else if (bytesPerSec >= 1000) {
                                sTcpSpeed = String.format("%.1f KB/s", bytesPerSec / 1000);
                            } else {
                                sTcpSpeed = bytesPerSec + "  B/s";
                            }
                        }
                        loaddingLayout.updateLoading(sTcpSpeed);
                        sendEmptyMessageDelayed(MESSAGE_START_DOWNLOAD_SPEED, 500);
                    }
                    break;
                // Rotation codes act only in full screen with the default UI and no lock.
                case Surface.ROTATION_90:
                    if (isScreenFull && defaultBtn && !isLock) {
                        mControl.landscapeRight();
                    }
                    break;
                case Surface.ROTATION_270:
                    if (isScreenFull && defaultBtn && !isLock) {
                        mControl.landscapeLeft();
                    }
                    break;
            }
        }
    };
    /**
     * -1 means no gesture seek is pending; onSeekGesture sets it and the seek message clears it.
     */
    private long newPosition = -1;
    /**
     * Shared by both seek bars. A drag stops the progress loop, moves only the time labels while
     * the finger moves and seeks on release; live mode ignores all three.
     */
    private final SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            if (isUiLive) {
                return;
            }
            isDragging = true;

            mHandler.removeMessages(MESSAGE_SHOW_PROGRESS);

        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
            if (isUiLive) {
                return;
            }
            // Updates made by syncProgress are skipped, so the labels track only the finger.
            if (!fromuser) {
                return;
            }
            currentTime1.setText(generateTime(progress));
            currentTime2.setText(generateTime(progress));
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            if (isUiLive) {
                return;
            }
            playerKernel.seekTo(bar.getProgress());
            mHandler.removeMessages(MESSAGE_SHOW_PROGRESS);
            isDragging = false;
            // Progress resumes after one second, after the seek has been handed to the kernel.
            mHandler.sendEmptyMessageDelayed(MESSAGE_SHOW_PROGRESS, 1000);
        }
    };

    @Override
    public void takeSnapshot(IjkSnapshotListener listener) {
        playerKernel.takeSnapshot(listener);
    }


    /**
     * Turns touches on the video view into drags, double taps and single taps. Drags need the
     * default UI or the touch layout, no lock, and the gesture flag for the current mode:
     * isOpenGesture in full screen, isSmallOpenGesture otherwise.
     */
    public class PlayerGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {

            if (defaultBtn || isNoDefaultBtnTouch) {
                if (!isLock) {
                    if (isScreenFull) {
                        if (isOpenGesture) {
                            if (mVideoGestureUtil != null) {
                                // The gesture tool is reset with the view width and the current
                                // playback position, the base for seek drags.
                                mVideoGestureUtil.reset(videoView.getWidth(), (int) getCurrentPosition());
                            }
                            return true;
                        }
                    } else {
                        if (isSmallOpenGesture) {
                            if (mVideoGestureUtil != null) {
                                mVideoGestureUtil.reset(videoView.getWidth(), (int) getCurrentPosition());
                            }
                            return true;
                        }
                    }
                }
            }
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

            if (defaultBtn || isNoDefaultBtnTouch) {
                if (!isLock) {
                    if (isScreenFull) {
                        if (isOpenGesture) {
                            if (mVideoGestureUtil != null && mGestureVolumeBrightnessProgressLayout != null) {
                                // The helper reports through the brightness, volume and seek
                                // callbacks set in viewPublic, given the overlay's height; without
                                // the overlay the drag is consumed but does nothing.
                                mVideoGestureUtil.check(mGestureVolumeBrightnessProgressLayout.getHeight(), e1, e2, distanceX, distanceY);
                            }
                            return true;
                        }
                    } else {
                        if (isSmallOpenGesture) {
                            if (mVideoGestureUtil != null && mGestureVolumeBrightnessProgressLayout != null) {
                                mVideoGestureUtil.check(mGestureVolumeBrightnessProgressLayout.getHeight(), e1, e2, distanceX, distanceY);
                            }
                            return true;
                        }
                    }
                }
            }
            return false;
        }


        /**
         * Locked players ignore double taps; otherwise the controller is told, and a pinned panel
         * with danmu on drops input focus.
         */
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (isLock) {
                return false;
            }
            mControl.onDoubleTap(index);

            if (isLongShowCtrol) {
                if (isShowDanmu) {
                    if (danmuTextearefull != null) {
                        danmuTextearefull.clearFocus();
                    }
                    if (danmuTexteareUnfull != null) {
                        danmuTexteareUnfull.clearFocus();
                    }
                }
            }

            return true;
        }


        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // operatorPanl runs before the lock check, which is how a tap shows or hides the lock
            // icon on a locked player; the controller hears of the tap only when unlocked.
            operatorPanl();
            if (isLock) {
                return false;
            }
            mControl.onSingleTapUp(index);

            // With the panel pinned and danmu on, a tap drops input focus, which unpins the panel
            // and restarts auto-hide through the focus listener.
            if (isLongShowCtrol) {
                if (isShowDanmu) {
                    if (danmuTextearefull != null) {
                        danmuTextearefull.clearFocus();
                    }
                    if (danmuTexteareUnfull != null) {
                        danmuTexteareUnfull.clearFocus();
                    }
                }
            }
            return true;
        }

    }


    /**
     * Auto-hide timer. Five seconds after start(), it hides the panel if it is still shown.
     * mShouldAutoHide keeps repeated start() calls from pushing the deadline back.
     */
    private class AutoHideRunnable implements Runnable {
        /**
         * Delay in milliseconds between start() and the hide.
         */
        private int AUTO_HIDE_INTERVAL = 5 * 1000;

        public AutoHideRunnable() {
        }

        private boolean mShouldAutoHide = false;

        /**
         * Also sends a progress tick, so the bars are current when the panel appears.
         */
        public void start() {
            mHandler.sendEmptyMessage(MESSAGE_SHOW_PROGRESS);
            if (!mShouldAutoHide) {
                mShouldAutoHide = true;
                mHandler.removeCallbacks(this);
                mHandler.postDelayed(this, AUTO_HIDE_INTERVAL);
            }
        }

        /**
         * Also closes the shared speed and qingxidu box, even when no hide is pending.
         */
        public void stop() {
            if (qingxudBox != null) {
                qingxudBox.setVisibility(View.GONE);
            }
            if (mShouldAutoHide) {
                mHandler.removeCallbacks(this);
                mShouldAutoHide = false;
            }
        }

        @Override
        public void run() {
            // operatorPanl flips the panel, so it is called only while the panel is shown:
            // normally that hides it, and when locked the lock icon goes. mShouldAutoHide stays
            // true afterwards, so a later start() posts again only after stop() has cleared it.
            if (mShouldAutoHide) {
                mHandler.removeCallbacks(this);
                if (isShowControlPanl) {
                    operatorPanl();
                }
            }
        }

    }

    /**
     * This and the following kernel pass-throughs call the kernel without a null check, so they
     * need a built view.
     */
    @Override
    public Bundle getMediaMetaInfo() {
        return playerKernel.getMediaMetaInfo();
    }

    @Override
    public int getAudioTrack() {
        return playerKernel.getAudioTrack();
    }

    /**
     * The value from getAudioTrack is used as the track count. A switch needs more than one track
     * and tracksNum in 1..count; the kernel is paused for it and restarted 400 ms later if it
     * still exists. With 3 tracks, tracksNum 2 returns true, while 0 or 4 return false.
     */
    @Override
    public boolean setAudioTrack(int tracksNum, int position) {
        boolean result = false;

        int tracksCount = playerKernel.getAudioTrack();
        if (tracksCount > 1) {
            if (tracksNum > 0 && tracksNum <= tracksCount) {
                playerKernel.pause();
                playerKernel.setAudioTrack(tracksNum, position);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (playerKernel != null) {
                            playerKernel.start();
                        }
                    }
                }, 400);
                result = true;
            }
        }

        return result;
    }


    /**
     * The flag is stored too, so kernels built later by viewPublic start with the same mute state.
     */
    @Override
    public void setIsMuteOff(boolean isMute) {
        this.isMute = isMute;
        playerKernel.setMute(isMute);
    }

    @Override
    public float getCurrentSpeed() {
        return playerKernel.getSpeed();
    }


    /**
     * Styles a danmu input: one line of 10 sp white text, at most 30 characters, hint from the
     * config placeholder or a fixed default. Focus pins the panel, and losing focus unpins it and
     * starts auto-hide. The editor action sends non-empty text to the controller and always clears
     * the field.
     */
    public void setEditTextStyle(final EditText danmuTexteare) {
        if (danmuTexteare != null) {
            danmuTexteare.setInputType(InputType.TYPE_CLASS_TEXT);
            danmuTexteare.setGravity(Gravity.LEFT | Gravity.FILL_VERTICAL);
            danmuTexteare.setSingleLine(true);
            danmuTexteare.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            danmuTexteare.setTextColor(Color.WHITE);
            danmuTexteare.setBackgroundColor(Color.TRANSPARENT);
            danmuTexteare.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
            if (TextUtils.isEmpty(mConfig.getPlaceholderText())) {
                danmuTexteare.setHint("我要吐槽...");
            } else {
                danmuTexteare.setHint(mConfig.getPlaceholderText());
            }
            danmuTexteare.setHintTextColor(UZCoreUtil.parseColor("#D4D4D4"));
            danmuTexteare.setGravity(Gravity.FILL_VERTICAL);
            danmuTexteare.setBackgroundResource(R.drawable.mo_playmodule_inputtext);

            danmuTexteare.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        isLongShowCtrol = true;
                    } else {
                        isLongShowCtrol = false;
                        mAutoHideRunnable.start();
                    }
                }
            });
            danmuTexteare.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    String message = v.getText().toString();
                    if (!TextUtils.isEmpty(message)) {
                        mControl.sendDanmuMessage(message);
                    }
                    v.setText("");
                    // Returning false leaves the action unconsumed, so the default handling for it
                    // still runs.
                    return false;
                }
            });
        }
    }

    /**
     * The width is given in dp and converted with UZUtility.dipToPix.
     */
    private void showTextAutoWidth(TextView textView, int width) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) textView.getLayoutParams();
        params.width = UZUtility.dipToPix(width);
        textView.setLayoutParams(params);
    }

    /**
     * A null style leaves the logo unchanged; a missing width or height defaults to 60 dp.
     */
    private void showLogoWidth(int id, JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        ImageView imageView = videoView.findViewById(id);
        int width = jsonObject.optInt("width", 60);
        int height = jsonObject.optInt("height", 60);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        params.width = UZUtility.dipToPix(width);
        params.height = UZUtility.dipToPix(height);
        imageView.setLayoutParams(params);
    }


}
