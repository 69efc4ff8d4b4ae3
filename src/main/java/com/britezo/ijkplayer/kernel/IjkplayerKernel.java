/*
 * Wraps a BDCloudVideoView in a RelativeLayout that fills and centres it, and exposes playback
 * control and status as plain methods that delegate to that view. Player events from the view's
 * listeners are funnelled into a single IjkKernelListener and dropped while none is set. Live
 * mode, headers, multitrack and options are kept in fields and pushed to the view together only
 * when startVideo runs, so they must be set before that call. The cache flag and path are passed
 * as startVideo arguments instead.
 */
package com.britezo.ijkplayer.kernel;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.britezo.ijkplayer.kernel.widget.BDCloudVideoView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class IjkplayerKernel extends RelativeLayout {
    /**
     * Created once by initVideoView from every constructor and not reassigned anywhere else, so
     * the methods below use it without a null check.
     */
    private BDCloudVideoView ijkPlayer;
    private boolean isPlayerLive;
    /**
     * Header map built from the JSON given to setHeaders; null until that call, and handed to the
     * view as is by startVideo.
     */
    private Map<String, String> headers;
    private JSONObject options;
    private boolean isMultitrack;
    /**
     * Target of all relayed player events; every callback checks it for null, so events raised
     * before setCustomListener are lost.
     */
    private IjkKernelListener customListener;

    public IjkplayerKernel(@NonNull Context context) {
        super(context);
        initVideoView(context);
    }

    public IjkplayerKernel(Context context, AttributeSet attrs) {
        super(context, attrs);
        initVideoView(context);
    }

    public IjkplayerKernel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initVideoView(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public IjkplayerKernel(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initVideoView(context);
    }

    /**
     * Runs from each constructor: adds the video view as a full-size, centred child and registers
     * one listener per event type, each relaying to customListener.
     */
    private void initVideoView(Context context) {
        ijkPlayer = new BDCloudVideoView(context);
        RelativeLayout.LayoutParams videoViewParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        videoViewParams.addRule(CENTER_IN_PARENT);
        ijkPlayer.setLayoutParams(videoViewParams);
        addView(ijkPlayer);

        ijkPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                if (customListener != null)
                    customListener.onPrepared();
            }
        });
        ijkPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                if (customListener != null) {
                    customListener.onError(what, extra);
                }
                // Returns true to report the error as handled, whether or not a listener is set.
                return true;
            }
        });
        ijkPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                if (customListener != null)
                    customListener.onCompletion();
            }
        });
        ijkPlayer.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                // Only the rendering-start and buffering start/end info codes are relayed; every
                // other code is ignored, yet true is still returned.
                if (what == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    if (customListener != null)
                        customListener.onRenderingView();
                } else if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    if (customListener != null)
                        customListener.onBufferStart();
                } else if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    if (customListener != null)
                        customListener.onBufferEnd();
                }
                return true;
            }
        });
        ijkPlayer.setOnSeekCompleteListener(new IMediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(IMediaPlayer mp) {
                if (customListener != null)
                    customListener.onSeekComplete();
            }
        });
        ijkPlayer.setOnBufferingUpdateListener(new IMediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(IMediaPlayer mp, int percent) {
                if (customListener != null)
                    customListener.onBufferingUpdate(percent);
            }
        });
    }

    public void setPlayerLive(boolean playerLive) {
        isPlayerLive = playerLive;
    }

    public void setHeaders(JSONObject obj) {
        // Converted to a String map at once, so later edits to the JSON object do not reach the
        // stored headers.
        headers = getMapFromJSON(obj);
    }

    public void setOptions(JSONObject obj) {
        // Kept as the same object reference, unlike headers, and read only when startVideo runs.
        options = obj;
    }

    public void setMultitrack(boolean multitrack) {
        isMultitrack = multitrack;
    }

    /**
     * Pushes the stored settings and the given cache flag and path to the view, then sets the path
     * and starts playback; setter calls made after this reach the view only on the next
     * startVideo.
     */
    public void startVideo(String videoUrl, boolean isCache, String cacheLocalPath) {
        ijkPlayer.setPlayerLive(isPlayerLive);
        ijkPlayer.setHeaders(headers);
        ijkPlayer.setMultitrack(isMultitrack);
        ijkPlayer.setOptions(options);
        ijkPlayer.setLocalCache(isCache);
        ijkPlayer.setLocalCachePath(cacheLocalPath);
        ijkPlayer.setVideoPath(videoUrl);
        ijkPlayer.start();
    }

    public void setLooping(boolean isLooping) {
        ijkPlayer.setLooping(isLooping);
    }

    public void setMute(boolean isMute) {
        // Muting sets both channels to 0; unmuting sets both to 100 whatever level setVolume gave
        // before.
        if (isMute)
            ijkPlayer.setVolume(0f, 0f);
        else
            ijkPlayer.setVolume(100f, 100f);
    }

    public void setVolume(float volume) {
        // The same level goes to the left and right channels.
        ijkPlayer.setVolume(volume, volume);
    }

    /**
     * Maps the caller's ratio codes to the view's own modes: 2 to fit, 3 to fill, 4 to match, 5 to
     * 16:9 fit, 6 to 4:3 fit; any other value, including 0, 1 and negatives, gives wrap.
     */
    public void setAspectRatio(int ratio) {
        if (ratio == 2) {
            ijkPlayer.setAspectRatio(BDCloudVideoView.AR_FIT);
        } else if (ratio == 3) {
            ijkPlayer.setAspectRatio(BDCloudVideoView.AR_FILL);
        } else if (ratio == 4) {
            ijkPlayer.setAspectRatio(BDCloudVideoView.AR_MATCH);
        } else if (ratio == 5) {
            ijkPlayer.setAspectRatio(BDCloudVideoView.AR_16_9_FIT);
        } else if (ratio == 6) {
            ijkPlayer.setAspectRatio(BDCloudVideoView.AR_4_3_FIT);
        } else {
            ijkPlayer.setAspectRatio(BDCloudVideoView.AR_WRAP);
        }
    }

    public void start() {
        ijkPlayer.start();
    }

    public void pause() {
        ijkPlayer.pause();
    }

    public int getDuration() {
        return ijkPlayer.getDuration();
    }

    public int getCurrentPosition() {
        return ijkPlayer.getCurrentPosition();
    }

    public int getPlayableDuration() {
        // Reports the view's buffer percentage.
        return ijkPlayer.getBufferPercentage();
    }

    public void setSpeed(float speed) {
        ijkPlayer.setSpeed(speed);
    }

    public void seekTo(int ms) {
        // Any exception from the view's seek is printed and swallowed, so callers get no signal
        // that the seek failed.
        try {
            ijkPlayer.seekTo(ms);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public long getTcpSpeed() {
        return ijkPlayer.getTcpSpeed();
    }

    public float getSpeed() {
        return ijkPlayer.getSpeed();
    }

    public boolean isPlaying() {
        return ijkPlayer.isPlaying();
    }

    public boolean isCompleted() {
        // True in the error state as well as after playback completes, so callers cannot tell the
        // two apart through this method.
        return ijkPlayer.getCurrentPlayerState() == BDCloudVideoView.PlayerState.STATE_ERROR ||
                ijkPlayer.getCurrentPlayerState() == BDCloudVideoView.PlayerState.STATE_PLAYBACK_COMPLETED;
    }

    public void stopPlayback() {
        ijkPlayer.stopPlayback();
    }

    public Bundle getMediaMetaInfo() {
        return ijkPlayer.getMediaMetaInfo();
    }

    public void setAudioTrack(int index, int toTrack) {
        ijkPlayer.setAudioTrack(index, toTrack);
    }

    public int getAudioTrack() {
        return ijkPlayer.getAudioTrack();
    }

    public void takeSnapshot(IjkSnapshotListener snapshotListener) {
        // The snapshot is taken and handed to the listener on the calling thread; the listener
        // must not be null.
        Bitmap bitmap = ijkPlayer.takeSnapshot();
        snapshotListener.getBitmap(bitmap);
    }

    public void setCustomListener(IjkKernelListener customListener) {
        this.customListener = customListener;
    }

    /**
     * Copies each top-level key into a HashMap, turning the value into text by string
     * concatenation, e.g. a value of 8 becomes "8". A null object yields an empty map; if a
     * JSONException is thrown part-way, the entries copied so far are kept and the rest are
     * dropped.
     */
    public Map<String, String> getMapFromJSON(JSONObject data) {
        Map<String, String> mapHeader;
        if (data == null) {
            mapHeader = new HashMap<>();
        } else {
            Iterator<String> sIterator = data.keys();
            mapHeader = new HashMap<>();
            try {
                while (sIterator.hasNext()) {
                    String key = sIterator.next();
                    Object value = data.get(key);
                    mapHeader.put(key, value + "");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return mapHeader;
    }
}
