package com.britezo.ijkplayer.kernel.widget;

import static tv.danmaku.ijk.media.player.IjkMediaPlayer.OPT_CATEGORY_CODEC;
import static tv.danmaku.ijk.media.player.IjkMediaPlayer.OPT_CATEGORY_FORMAT;
import static tv.danmaku.ijk.media.player.IjkMediaPlayer.OPT_CATEGORY_PLAYER;
import static tv.danmaku.ijk.media.player.IjkMediaPlayer.OPT_CATEGORY_SWS;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import com.uzmap.pkg.uzkit.UZUtility;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * A video view: a TextureView the player draws into, laid out by the aspect ratio mode, and one
 * IjkMediaPlayer per setVideoPath. Live flag, headers, options and local cache are read when the
 * path is set; looping, volume and speed also carry over to the next player.
 */
public class BDCloudVideoView extends FrameLayout {

    /**
     * Only PREPARED, PLAYING, PAUSED and PLAYBACK_COMPLETED count as playback states in
     * isInPlaybackState.
     */
    public enum PlayerState {
        STATE_ERROR, STATE_IDLE, STATE_PREPARING, STATE_PREPARED, STATE_PLAYING, STATE_PAUSED,
        STATE_PLAYBACK_COMPLETED
    }

    /** Aspect ratio modes of setAspectRatio, 0 to 5. */
    public static final int AR_FIT = 0;
    public static final int AR_FILL = 1;
    public static final int AR_WRAP = 2;
    public static final int AR_MATCH = 3;
    public static final int AR_16_9_FIT = 4;
    public static final int AR_4_3_FIT = 5;

    /**
     * Put in front of the path only when the local cache applies.
     */
    private static final String CACHE_PREFIX = "ijkio:cache:ffio:";
    /** The option objects of setOptions, and the player's category of each. */
    private static final String[] OPTION_CATEGORIES = {"Player", "Format", "Codec", "Sws"};
    /**
     * Same order as OPTION_CATEGORIES. Index i of one array goes with index i of the other.
     */
    private static final int[] OPTION_CATEGORY_NUMBERS = {
            OPT_CATEGORY_PLAYER, OPT_CATEGORY_FORMAT, OPT_CATEGORY_CODEC, OPT_CATEGORY_SWS};
    /** Options set when none are given, as {category, name, value}: for every source... */
    private static final Object[][] DEFAULT_OPTIONS = {
            {OPT_CATEGORY_PLAYER, "mediacodec", 1},
            {OPT_CATEGORY_PLAYER, "mediacodec-auto-rotate", 0},
            {OPT_CATEGORY_PLAYER, "opensles", 0}};
    /** ...then for rtmp, rtsp and m3u8 streams: a short cache and no pausing to refill... */
    private static final Object[][] STREAM_OPTIONS = {
            {OPT_CATEGORY_CODEC, "skip_loop_filter", 0},
            {OPT_CATEGORY_CODEC, "skip_frame", 0},
            {OPT_CATEGORY_FORMAT, "max_cached_duration", 2000},
            {OPT_CATEGORY_FORMAT, "infbuf", 1},
            {OPT_CATEGORY_FORMAT, "packet-buffering", 0}};
    /** ...or for other sources: timeout, reconnects, accurate seek, buffering, pitch kept. */
    private static final Object[][] FILE_OPTIONS = {
            {OPT_CATEGORY_FORMAT, "timeout", 10000000},
            {OPT_CATEGORY_PLAYER, "reconnect", 5},
            {OPT_CATEGORY_PLAYER, "enable-accurate-seek", 1},
            {OPT_CATEGORY_FORMAT, "max_cached_duration", 0},
            {OPT_CATEGORY_FORMAT, "infbuf", 0},
            {OPT_CATEGORY_FORMAT, "packet-buffering", 1},
            {OPT_CATEGORY_PLAYER, "soundtouch", 1}};

    private final TextureView mRenderView;
    /**
     * Null until the texture is available and again after it is destroyed. setVideoPath may hand
     * the player null; the texture listener attaches the surface later.
     */
    private Surface mSurface;
    /**
     * Null before the first setVideoPath and after release, so every call through it checks for
     * null first.
     */
    private IjkMediaPlayer mMediaPlayer;
    private PlayerState mCurrentState = PlayerState.STATE_IDLE;
    /** The state asked for, reached once the player is prepared. */
    private PlayerState mTargetState = PlayerState.STATE_IDLE;
    /**
     * Reset to 0 for each new player.
     */
    private int mBufferPercentage;
    private int mAspectRatio = AR_FIT;
    private boolean mLooping;
    /** Left and right volume; null until set. */
    private float[] mVolume;
    /**
     * Looping, volume and speed are kept here and given to each new player.
     */
    private float mSpeed = 1f;
    private boolean mPlayerLive;
    private boolean mMultitrack;
    private Map<String, String> mHeaders;
    private JSONObject mOptions;
    private boolean mLocalCache;
    /**
     * Needs its own trailing separator, because the MD5 is appended directly after it.
     */
    private String mLocalCachePath;

    private IMediaPlayer.OnPreparedListener mOnPreparedListener;
    private IMediaPlayer.OnCompletionListener mOnCompletionListener;
    private IMediaPlayer.OnErrorListener mOnErrorListener;
    private IMediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener;
    /**
     * The info and seek-complete listeners are handed only to a player created later. Setting them
     * after setVideoPath affects only the next path.
     */
    private IMediaPlayer.OnInfoListener mOnInfoListener;
    private IMediaPlayer.OnSeekCompleteListener mOnSeekCompleteListener;

    private final IMediaPlayer.OnPreparedListener mPreparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer mp) {
            // The state is set before the caller's listener runs, so isInPlaybackState is already
            // true inside it.
            mCurrentState = PlayerState.STATE_PREPARED;
            // The video size is known now.
            requestLayout();
            if (mOnPreparedListener != null) {
                mOnPreparedListener.onPrepared(mp);
            }
            // A start() asked for before preparing finished is carried out here, after the
            // caller's listener.
            if (mTargetState == PlayerState.STATE_PLAYING) {
                start();
            }
        }
    };

    private final IMediaPlayer.OnCompletionListener mCompletionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer mp) {
            mCurrentState = PlayerState.STATE_PLAYBACK_COMPLETED;
            // A completed target means a later player does not start by itself unless start() is
            // called again.
            mTargetState = PlayerState.STATE_PLAYBACK_COMPLETED;
            if (mOnCompletionListener != null) {
                mOnCompletionListener.onCompletion(mp);
            }
        }
    };

    private final IMediaPlayer.OnErrorListener mErrorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            mCurrentState = PlayerState.STATE_ERROR;
            mTargetState = PlayerState.STATE_ERROR;
            // With no caller listener the error counts as handled. As with Android's MediaPlayer,
            // a false return makes the player also report completion.
            return mOnErrorListener == null || mOnErrorListener.onError(mp, what, extra);
        }
    };

    private final IMediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener = new IMediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(IMediaPlayer mp, int percent) {
            // Kept even without a caller listener, for getBufferPercentage.
            mBufferPercentage = percent;
            if (mOnBufferingUpdateListener != null) {
                mOnBufferingUpdateListener.onBufferingUpdate(mp, percent);
            }
        }
    };

    public BDCloudVideoView(Context context) {
        super(context);
        mRenderView = new TextureView(context);
        mRenderView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
                // A player created before the texture existed got a null surface; it receives this
                // one now.
                mSurface = new Surface(texture);
                if (mMediaPlayer != null) {
                    mMediaPlayer.setSurface(mSurface);
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
                if (mMediaPlayer != null) {
                    // Detached before the surface is released, so the player never draws into a
                    // released surface.
                    mMediaPlayer.setSurface(null);
                }
                mSurface.release();
                mSurface = null;
                // true lets the TextureView release the texture itself.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture texture) {
            }
        });
        // Given as MATCH_PARENT, but onMeasure measures it exactly at the computed size. CENTER
        // then centres a smaller picture.
        addView(mRenderView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public void setOnBufferingUpdateListener(IMediaPlayer.OnBufferingUpdateListener listener) {
        mOnBufferingUpdateListener = listener;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    public void setOnSeekCompleteListener(IMediaPlayer.OnSeekCompleteListener listener) {
        mOnSeekCompleteListener = listener;
    }

    /** A live rtmp, rtsp or m3u8 stream is never cached. */
    public void setPlayerLive(boolean playerLive) {
        mPlayerLive = playerLive;
    }

    /** Several audio tracks: the player waits for min-frames 2, as it does for mkv, mpg and vob. */
    public void setMultitrack(boolean multitrack) {
        mMultitrack = multitrack;
    }

    public void setHeaders(Map<String, String> headers) {
        mHeaders = headers;
    }

    /**
     * Options by category: {"Player": {name: number}, "Format": ..., "Codec": ..., "Sws": ...};
     * null sets the default options.
     */
    public void setOptions(JSONObject options) {
        mOptions = options;
    }

    public void setLocalCache(boolean localCache) {
        mLocalCache = localCache;
    }

    /** The cache files are this path followed by the URL's MD5 and A.tmp or B.tmp. */
    public void setLocalCachePath(String localCachePath) {
        mLocalCachePath = localCachePath;
    }

    /**
     * Releases the current player and prepares a new one for path with the settings made so far.
     */
    public void setVideoPath(String path) {
        // Only one player exists at a time; release also resets the state to IDLE.
        release();
        mMediaPlayer = new IjkMediaPlayer();
        mMediaPlayer.setOnPreparedListener(mPreparedListener);
        mMediaPlayer.setOnCompletionListener(mCompletionListener);
        mMediaPlayer.setOnErrorListener(mErrorListener);
        mMediaPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
        mMediaPlayer.setOnInfoListener(mOnInfoListener);
        mMediaPlayer.setOnSeekCompleteListener(mOnSeekCompleteListener);
        // Set before preparing; it may still be null at this point.
        mMediaPlayer.setSurface(mSurface);
        mMediaPlayer.setLooping(mLooping);
        if (mVolume != null) {
            mMediaPlayer.setVolume(mVolume[0], mVolume[1]);
        }
        mMediaPlayer.setSpeed(mSpeed);
        mBufferPercentage = 0;
        // Options must reach the player before prepareAsync to take effect.
        String source = applyOptions(path);
        try {
            mMediaPlayer.setDataSource(getContext(), Uri.parse(source), mHeaders);
            mMediaPlayer.prepareAsync();
            // Set only once prepareAsync has returned. On IOException the error listener sets
            // ERROR instead.
            mCurrentState = PlayerState.STATE_PREPARING;
        } catch (IOException e) {
            // Reported through the same listener as player errors, so the state and the caller
            // treat it the same way.
            mErrorListener.onError(mMediaPlayer, IMediaPlayer.MEDIA_ERROR_IO, 0);
        }
    }

    /**
     * Hands the new player its options for path and returns the source to open: path, or path
     * behind the cache prefix when the local cache applies.
     */
    private String applyOptions(String path) {
        // Anything after m3u8, such as a query string, makes the source count as a file.
        boolean stream = path.startsWith("rtmp") || path.startsWith("rtsp") || path.endsWith("m3u8");
        if (mOptions == null) {
            setOptionRows(DEFAULT_OPTIONS);
            // TCP transport for rtsp is set only with the default options.
            if (path.startsWith("rtsp")) {
                mMediaPlayer.setOption(OPT_CATEGORY_FORMAT, "rtsp_transport", "tcp");
            }
            setOptionRows(stream ? STREAM_OPTIONS : FILE_OPTIONS);
        } else {
            // Custom options replace every default, including the stream or file rows and
            // rtsp_transport.
            for (int i = 0; i < OPTION_CATEGORIES.length; i++) {
                // A category that is missing or is not an object is skipped.
                JSONObject category = mOptions.optJSONObject(OPTION_CATEGORIES[i]);
                if (category == null) {
                    continue;
                }
                Iterator<String> names = category.keys();
                while (names.hasNext()) {
                    String name = names.next();
                    try {
                        // getLong also takes a numeric string such as "5", and truncates 2.7 to 2.
                        mMediaPlayer.setOption(OPTION_CATEGORY_NUMBERS[i], name, category.getLong(name));
                    } catch (JSONException e) {
                        // Not a number: this option is skipped.
                    }
                }
            }
        }
        // A live stream is never cached. A stream not marked live, or a file marked live, is still
        // cached.
        boolean cache = mLocalCache && !(stream && mPlayerLive);
        // After the custom options, so these win over cache options given there.
        if (cache) {
            // The MD5 is taken of the plain path, not of the prefixed source.
            String cacheFile = mLocalCachePath + UZUtility.toMd5(path);
            mMediaPlayer.setOption(OPT_CATEGORY_FORMAT, "cache_file_path", cacheFile + "A.tmp");
            mMediaPlayer.setOption(OPT_CATEGORY_FORMAT, "cache_map_path", cacheFile + "B.tmp");
            mMediaPlayer.setOption(OPT_CATEGORY_FORMAT, "parse_cache_map", 1);
            mMediaPlayer.setOption(OPT_CATEGORY_FORMAT, "auto_save_map", 1);
        }
        // mkv, mpg and vob sources may hold several audio tracks.
        if (mMultitrack || path.matches("(?s).*(mkv|MKV|mpg|MPG|vob|VOB)")) {
            // Matches paths ending in mkv, mpg or vob in all-lower or all-upper case, so "a.Mkv"
            // does not match; no dot is required before the ending.
            mMediaPlayer.setOption(OPT_CATEGORY_PLAYER, "min-frames", 2);
        }
        return cache ? CACHE_PREFIX + path : path;
    }

    private void setOptionRows(Object[][] rows) {
        for (Object[] row : rows) {
            // Every value in these tables must be an Integer; any other type throws
            // ClassCastException here.
            mMediaPlayer.setOption((Integer) row[0], (String) row[1], (Integer) row[2]);
        }
    }

    private boolean isInPlaybackState() {
        return mMediaPlayer != null && mCurrentState != PlayerState.STATE_ERROR
                && mCurrentState != PlayerState.STATE_IDLE && mCurrentState != PlayerState.STATE_PREPARING;
    }

    /** Plays now, or once prepared. */
    public void start() {
        // Before the player is prepared only the target is recorded; the prepared listener starts
        // playback later.
        if (isInPlaybackState()) {
            mMediaPlayer.start();
            mCurrentState = PlayerState.STATE_PLAYING;
        }
        mTargetState = PlayerState.STATE_PLAYING;
    }

    public void pause() {
        // The target becomes PAUSED even when nothing is playing yet, which cancels a pending
        // start.
        if (isInPlaybackState() && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            mCurrentState = PlayerState.STATE_PAUSED;
        }
        mTargetState = PlayerState.STATE_PAUSED;
    }

    public void seekTo(int msec) {
        // A seek made before preparing is dropped, not remembered.
        if (isInPlaybackState()) {
            mMediaPlayer.seekTo(msec);
        }
    }

    public boolean isPlaying() {
        return isInPlaybackState() && mMediaPlayer.isPlaying();
    }

    public PlayerState getCurrentPlayerState() {
        return mCurrentState;
    }

    public void stopPlayback() {
        release();
        mTargetState = PlayerState.STATE_IDLE;
    }

    private void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        // IDLE even when no player existed.
        mCurrentState = PlayerState.STATE_IDLE;
    }

    public int getDuration() {
        return mMediaPlayer == null ? 0 : (int) mMediaPlayer.getDuration();
    }

    public int getCurrentPosition() {
        return mMediaPlayer == null ? 0 : (int) mMediaPlayer.getCurrentPosition();
    }

    /** The last buffering percentage the player reported. */
    public int getBufferPercentage() {
        return mBufferPercentage;
    }

    public long getTcpSpeed() {
        return mMediaPlayer == null ? 0 : mMediaPlayer.getTcpSpeed();
    }

    public void setLooping(boolean looping) {
        mLooping = looping;
        if (mMediaPlayer != null) {
            mMediaPlayer.setLooping(looping);
        }
    }

    public void setVolume(float left, float right) {
        // A new array on each call, so the values outlive the current player.
        mVolume = new float[]{left, right};
        if (mMediaPlayer != null) {
            mMediaPlayer.setVolume(left, right);
        }
    }

    public void setSpeed(float speed) {
        mSpeed = speed;
        if (mMediaPlayer != null) {
            mMediaPlayer.setSpeed(speed);
        }
    }

    /** The speed last set. */
    public float getSpeed() {
        return mSpeed;
    }

    public Bundle getMediaMetaInfo() {
        return mMediaPlayer == null ? null : mMediaPlayer.getMediaMeta();
    }

    public void setAudioTrack(int track, int decoderType) {
        if (mMediaPlayer != null) {
            mMediaPlayer.setAudioTrack(track, decoderType);
        }
    }

    /** The number of audio tracks. */
    public int getAudioTrack() {
        return mMediaPlayer == null ? 0 : mMediaPlayer.getAudioTrack();
    }

    /**
     * 0 fit (the whole picture inside), 1 fill (covers the view, cropped), 2 wrap (the video's own
     * size), 3 match (stretched to the view), 4 fit at 16:9, 5 fit at 4:3. Without a video size
     * the first three match the view.
     */
    public void setAspectRatio(int aspectRatio) {
        mAspectRatio = aspectRatio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super measures this view's own size first. The render view is then measured again at
        // exact sizes, which overrides its MATCH_PARENT.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        int videoWidth = mMediaPlayer == null ? 0 : mMediaPlayer.getVideoWidth();
        int videoHeight = mMediaPlayer == null ? 0 : mMediaPlayer.getVideoHeight();
        boolean videoSize = videoWidth > 0 && videoHeight > 0;
        // The picture's width over its height; 0 when the render view takes the size as it is.
        float ratio = 0;
        if (mAspectRatio == AR_16_9_FIT) {
            ratio = 16f / 9;
        } else if (mAspectRatio == AR_4_3_FIT) {
            ratio = 4f / 3;
        } else if (mAspectRatio == AR_WRAP && videoSize) {
            width = videoWidth;
            height = videoHeight;
        } else if (mAspectRatio != AR_MATCH && videoSize) {
            ratio = (float) videoWidth / videoHeight;
        }
        // Example: a 1920x1080 view and a 4:3 video. Fit gives 1440x1080; fill gives 1920x1440,
        // cropped.
        if (ratio > 0) {
            // In a view wider than the picture, fit keeps the height and fill the width.
            boolean viewWider = width > height * ratio;
            if (viewWider == (mAspectRatio == AR_FILL)) {
                height = Math.round(width / ratio);
            } else {
                width = Math.round(height * ratio);
            }
        }
        // EXACTLY forces the computed size, even when it is larger than this view.
        mRenderView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    /**
     * The render view's picture in a bitmap of its size; null while it has no size.
     */
    public Bitmap takeSnapshot() {
        int width = mRenderView.getWidth();
        int height = mRenderView.getHeight();
        // Width and height are 0 until the first layout.
        if (width == 0 || height == 0) {
            return null;
        }
        return mRenderView.getBitmap(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
    }
}
