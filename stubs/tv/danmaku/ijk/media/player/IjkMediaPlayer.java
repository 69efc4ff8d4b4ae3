/*
 * Stand-in for ijkplayer's IjkMediaPlayer (an FFmpeg-based player whose native code cannot load
 * on a JVM). Every option and the data source with its headers are logged (android.util.Log, tag
 * "IjkMediaPlayer"). prepareAsync opens the source on the main looper: a local file (a path or a
 * file:// URI, also behind the "ijkio:cache:ffio:" prefix) that javax.sound.sampled reads (WAV) is
 * prepared with its real duration and format; a local file it cannot read gives
 * MEDIA_ERROR_UNSUPPORTED, anything it cannot open (a missing file, a network URL: there is no
 * network here) MEDIA_ERROR_IO. Playback runs by the clock: position = elapsed uptime x speed from
 * the last start or seek point.
 */
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.Surface;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

public class IjkMediaPlayer implements IMediaPlayer {
    public static final int IJK_LOG_SILENT = 8;

    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_SWS = 3;
    public static final int OPT_CATEGORY_PLAYER = 4;

    private static final String TAG = "IjkMediaPlayer";
    private static final String CACHE_PREFIX = "ijkio:cache:ffio:";

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnPreparedListener mOnPreparedListener;
    private OnCompletionListener mOnCompletionListener;
    private OnBufferingUpdateListener mOnBufferingUpdateListener;
    private OnSeekCompleteListener mOnSeekCompleteListener;
    private OnErrorListener mOnErrorListener;
    private OnInfoListener mOnInfoListener;

    private Uri mUri;
    /** What was read from the source; null until prepared. */
    private Bundle mMeta;
    private long mDuration;
    private long mBytesPerSecond;
    private boolean mPlaying;
    private boolean mRendered;
    private boolean mLooping;
    private float mSpeed = 1f;
    /** Position at mStartTime (uptime ms); while playing the clock moves it on. */
    private long mPosition;
    private long mStartTime;

    /** Ends playback at the source's end, or restarts it when looping. */
    private final Runnable mEnd = new Runnable() {
        @Override
        public void run() {
            mPosition = mLooping ? 0 : mDuration;
            mStartTime = SystemClock.uptimeMillis();
            if (mLooping) {
                scheduleEnd();
            } else {
                mPlaying = false;
                if (mOnCompletionListener != null) {
                    mOnCompletionListener.onCompletion(IjkMediaPlayer.this);
                }
            }
        }
    };

    /** There is no native code here, so there is no native log to set. */
    public void native_setLogLevel(int level) {
    }

    public void setLogEnabled(boolean enable) {
    }

    /**
     * Options are only logged and change nothing here, unlike ijkplayer, which passes them on to
     * FFmpeg.
     */
    public void setOption(int category, String name, long value) {
        Log.i(TAG, "option " + category + " " + name + "=" + value);
    }

    public void setOption(int category, String name, String value) {
        Log.i(TAG, "option " + category + " " + name + "=" + value);
    }

    /**
     * The headers are only logged, whereas ijkplayer sends them with network requests.
     */
    public void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException {
        mUri = uri;
        Log.i(TAG, "data source " + uri + " headers " + headers);
    }

    /**
     * The surface is ignored, whereas ijkplayer renders video onto it.
     */
    public void setSurface(Surface surface) {
    }

    public void prepareAsync() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                open();
            }
        });
    }

    private void open() {
        String source = String.valueOf(mUri);
        if (source.startsWith(CACHE_PREFIX)) {
            source = source.substring(CACHE_PREFIX.length());
        }
        File file = new File(source.startsWith("file://") ? Uri.parse(source).getPath() : source);
        try {
            AudioFileFormat fileFormat = AudioSystem.getAudioFileFormat(file);
            AudioFormat format = fileFormat.getFormat();
            long durationUs = (long) (fileFormat.getFrameLength() * 1000000.0 / format.getFrameRate());
            mDuration = durationUs / 1000;
            mBytesPerSecond = (long) (format.getFrameRate() * format.getFrameSize());
            mMeta = new Bundle();
            mMeta.putString("format", fileFormat.getType().getExtension());
            mMeta.putLong("duration_us", durationUs);
            mMeta.putInt("sample_rate", (int) format.getSampleRate());
            mMeta.putInt("channels", format.getChannels());
        } catch (UnsupportedAudioFileException e) {
            error(MEDIA_ERROR_UNSUPPORTED);
            return;
        } catch (IOException e) {
            error(MEDIA_ERROR_IO);
            return;
        }
        if (mOnPreparedListener != null) {
            mOnPreparedListener.onPrepared(this);
        }
        if (mOnBufferingUpdateListener != null) {
            mOnBufferingUpdateListener.onBufferingUpdate(this, 100);
        }
    }

    /**
     * The listener's return value is ignored, while ijkplayer calls onCompletion when onError
     * returns false; extra is always 0 here.
     */
    private void error(int what) {
        if (mOnErrorListener != null) {
            mOnErrorListener.onError(this, what, 0);
        }
    }

    private void info(final int what) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mOnInfoListener != null) {
                    mOnInfoListener.onInfo(IjkMediaPlayer.this, what, 0);
                }
            }
        });
    }

    private void scheduleEnd() {
        mHandler.removeCallbacks(mEnd);
        mHandler.postDelayed(mEnd, (long) Math.ceil((mDuration - mPosition) / mSpeed));
    }

    /** Moves the clock's anchor to now, keeping the position. */
    private void anchor() {
        mPosition = getCurrentPosition();
        mStartTime = SystemClock.uptimeMillis();
    }

    public void start() {
        if (mMeta == null || mPlaying) {
            return;
        }
        if (mPosition >= mDuration) {
            mPosition = 0;
        }
        mStartTime = SystemClock.uptimeMillis();
        mPlaying = true;
        scheduleEnd();
        if (!mRendered) {
            mRendered = true;
            info(MEDIA_INFO_VIDEO_RENDERING_START);
        }
    }

    public void pause() {
        if (mPlaying) {
            anchor();
            mPlaying = false;
            mHandler.removeCallbacks(mEnd);
        }
    }

    public void stop() {
        pause();
    }

    public void release() {
        mPlaying = false;
        mHandler.removeCallbacksAndMessages(null);
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    public long getDuration() {
        return mDuration;
    }

    public long getCurrentPosition() {
        if (!mPlaying) {
            return mPosition;
        }
        return Math.min(mDuration, mPosition + (long) ((SystemClock.uptimeMillis() - mStartTime) * mSpeed));
    }

    /** Reports buffering start and end, then the seek's completion. */
    public void seekTo(long msec) {
        mPosition = Math.max(0, Math.min(msec, mDuration));
        mStartTime = SystemClock.uptimeMillis();
        if (mPlaying) {
            scheduleEnd();
        }
        info(MEDIA_INFO_BUFFERING_START);
        info(MEDIA_INFO_BUFFERING_END);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mOnSeekCompleteListener != null) {
                    mOnSeekCompleteListener.onSeekComplete(IjkMediaPlayer.this);
                }
            }
        });
    }

    public void setSpeed(float speed) {
        anchor();
        mSpeed = speed;
        if (mPlaying) {
            scheduleEnd();
        }
    }

    public void setLooping(boolean looping) {
        mLooping = looping;
    }

    /**
     * Volume is only logged and changes no output, unlike ijkplayer.
     */
    public void setVolume(float left, float right) {
        Log.i(TAG, "volume " + left + " " + right);
    }

    /** The source's bytes per second while playing, else 0. */
    public long getTcpSpeed() {
        // ijkplayer reports the network download speed here instead.
        return mPlaying ? mBytesPerSecond : 0;
    }

    public Bundle getMediaMeta() {
        return mMeta;
    }

    /** The number of audio tracks: one in a WAV file. */
    public int getAudioTrack() {
        return mMeta == null ? 0 : 1;
    }

    public void setAudioTrack(int track, int decoderType) {
        Log.i(TAG, "audio track " + track + " decoder " + decoderType);
    }

    /** A WAV source has no picture. */
    public int getVideoWidth() {
        return 0;
    }

    public int getVideoHeight() {
        return 0;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        mOnBufferingUpdateListener = listener;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        mOnSeekCompleteListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        mOnInfoListener = listener;
    }
}
