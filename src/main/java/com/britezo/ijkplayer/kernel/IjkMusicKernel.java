/*
 * Wraps one IjkMediaPlayer for audio playback and forwards its native callbacks to one optional
 * IjkKernelListener. The live flag, headers, options JSON and multitrack flag are only stored by
 * their setters, so they take effect only if set before startVideo reads them. startVideo applies
 * either built-in defaults chosen by the stream type or the caller's JSON option groups, then adds
 * the cache and multitrack options, sets the data source and calls prepareAsync. Playback is then
 * driven by start, pause, seekTo and setSpeed. A completion flag, set by the completion callback
 * and cleared by start and seekTo, backs isCompleted. The player field is assigned only in the
 * constructor, and stopPlayback stops and releases it.
 */
package com.britezo.ijkplayer.kernel;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.uzmap.pkg.uzkit.UZUtility;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class IjkMusicKernel {
    /**
     * Every control and query method delegates to this one native player.
     */
    private IjkMediaPlayer ijkPlayer;
    private Context mContext;
    /**
     * Last value passed to setSpeed. getSpeed returns it without asking the player, so it reads
     * 1.0 until setSpeed is called.
     */
    private float playSpeed = 1.0f;
    /**
     * Read only by startVideo, where it turns off caching for rtmp, rtsp and m3u8 paths.
     */
    private boolean isPlayerLive;
    /**
     * Null until setHeaders is called, and passed to setDataSource as it is. setHeaders(null)
     * stores an empty map instead.
     */
    private Map<String, String> headers;
    /**
     * When non-null, startVideo applies none of its built-in defaults and reads the "Player",
     * "Format", "Codec" and "Sws" groups from this object instead.
     */
    private JSONObject options;
    private boolean isMultitrack;
    private boolean isPlayCompleted;
    /**
     * Every callback checks this for null, so events that fire before setCustomListener is called
     * are dropped.
     */
    private IjkKernelListener customListener;

    /**
     * @param context
     * @describe :在构造方法里实例化播放器，并设置监听
     */
    public IjkMusicKernel(Context context) {
        this.mContext = context;
        ijkPlayer = new IjkMediaPlayer();
        ijkPlayer.native_setLogLevel(IjkMediaPlayer.IJK_LOG_SILENT);
        ijkPlayer.setLogEnabled(true);

        // Each native listener reads customListener when the event fires, so a listener set after
        // construction still gets later events.
        ijkPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer iMediaPlayer) {
                if (customListener != null) {
                    customListener.onPrepared();
                }
            }
        });
        ijkPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
                if (customListener != null) {
                    customListener.onError(what, extra);
                }
                // Returning true marks the error as handled, so the player does not follow it with
                // a completion callback that would set isPlayCompleted.
                return true;
            }
        });
        ijkPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer iMediaPlayer) {
                // The flag is set before the listener runs, so a listener calling isCompleted from
                // onCompletion already sees true.
                isPlayCompleted = true;
                if (customListener != null) {
                    customListener.onCompletion();
                }
            }
        });
        ijkPlayer.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
                // Only rendering start, buffering start and buffering end are forwarded. Other
                // info codes are still consumed, because true is returned.
                if (what == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    if (customListener != null) {
                        customListener.onRenderingView();
                    }
                } else if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    if (customListener != null) {
                        customListener.onBufferStart();
                    }
                } else if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    if (customListener != null) {
                        customListener.onBufferEnd();
                    }
                }
                return true;
            }
        });
        ijkPlayer.setOnSeekCompleteListener(new IMediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(IMediaPlayer iMediaPlayer) {
                if (customListener != null) {
                    customListener.onSeekComplete();
                }
            }
        });
        ijkPlayer.setOnBufferingUpdateListener(new IMediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(IMediaPlayer iMediaPlayer, int per) {
                if (customListener != null) {
                    customListener.onBufferingUpdate(per);
                }
            }
        });
    }

    public void setPlayerLive(boolean isPlayerLive) {
        this.isPlayerLive = isPlayerLive;
    }

    public void setHeaders(JSONObject obj) {
        headers = getMapFromJSON(obj);
    }

    public void setOptions(JSONObject obj) {
        options = obj;
    }

    public void setMultitrack(boolean isMul) {
        isMultitrack = isMul;
    }

    /**
     * @param videoPath
     * @param cacheEnable
     * @param cachePath
     * @describe 开始播放
     */
    public void startVideo(String videoPath, boolean cacheEnable, String cachePath) {
        // Local copies let the live check turn off caching for this call only, leaving the
        // caller's arguments unchanged.
        boolean isEnableCache = cacheEnable;
        String realPath = cachePath;
        // setMultitrack turns it on; the mkv, mpg and vob suffixes turn it on as well.
        boolean isMultitrack = this.isMultitrack;

        //1.判断是否为多音轨
        if (videoPath.endsWith("mkv") || videoPath.endsWith("MKV") ||
                videoPath.endsWith("MPG") || videoPath.endsWith("mpg") ||
                videoPath.endsWith("vob") || videoPath.endsWith("VOB")) {
            // The suffix match is exact and case-sensitive, so "a.mkv" and "a.MKV" match but
            // "a.Mkv" does not. No dot is required, so "xmkv" matches too.
            isMultitrack = true;
        } else if ((videoPath.startsWith("rtmp") || videoPath.startsWith("rtsp") || videoPath.endsWith("m3u8")) && isPlayerLive) {
            //2.直播流不缓存
            isEnableCache = false;
        }
        //3.启用缓存时生成缓存路径和缓存播放地址
        String realVideoPath = videoPath;
        // The live check is an else-if, so a path with a multitrack suffix keeps caching on. A
        // rtmp path also keeps caching on when isPlayerLive is false.
        if (isEnableCache) {
            // The MD5 of the unprefixed path is appended straight to cachePath, so the same source
            // maps to the same cache files. With cachePath "/c/" the files become "/c/<md5>A.tmp"
            // and "/c/<md5>B.tmp".
            realPath = realPath + UZUtility.toMd5(videoPath);
            // The ijkio cache prefix routes reads through the cache layer. Only the data source
            // changes, and the hash above still uses the plain path.
            realVideoPath = "ijkio:cache:ffio:" + videoPath;
        }
        //4.设置options（普通视频）
        if (options == null) {
            /* ijkplayer options */
            ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 1);
            ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-auto-rotate", 0);
            ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "opensles", 0);
            // This stream test ignores isPlayerLive, so rtmp, rtsp and m3u8 paths get the
            // streaming tuning even when they are not flagged as live.
            if (videoPath.startsWith("rtmp") || videoPath.startsWith("rtsp") || videoPath.endsWith("m3u8")) {
                if (videoPath.startsWith("rtsp")) {
                    // Forces RTSP over TCP.
                    ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "rtsp_transport", "tcp");
                }
                // Streaming tuning: an infinite buffer with packet buffering turned off.
                ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", 0);
                ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_frame", 0);
                ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "max_cached_duration", 2000);
                ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "infbuf", 1);
                ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "packet-buffering", 0);
            } else {
                /*
                 * 设置连接超时
                 */
                ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "timeout", 10000000);

                /*
                 * 设置自动重连次数
                 */
                ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "reconnect", 5);
                /**
                 * 启用精确seek
                 */
                ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "enable-accurate-seek", 1);

                // Files get the opposite settings: infinite buffer off and packet buffering on.
                ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "max_cached_duration", 0);

                ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "infbuf", 0);
                ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "packet-buffering", 1);
                /**
                 * 设置是否开启变调
                 */
                ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "soundtouch", 1);
            }
        } else {
            // A group that is absent or not an object is skipped. Each value is read with getLong,
            // so only numeric options can be set this way. A value that is not a number throws, is
            // printed, and only that key is skipped.
            JSONObject jsonPlayer = options.optJSONObject("Player");
            JSONObject jsonFormat = options.optJSONObject("Format");
            JSONObject jsonCodec = options.optJSONObject("Codec");
            JSONObject jsonSws = options.optJSONObject("Sws");
            if (jsonPlayer != null) {
                Iterator<String> iterator = jsonPlayer.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    try {
                        ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, key, jsonPlayer.getLong(key));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (jsonFormat != null) {
                Iterator<String> iterator = jsonFormat.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    try {
                        ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, key, jsonFormat.getLong(key));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (jsonCodec != null) {
                Iterator<String> iterator = jsonCodec.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    try {
                        ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, key, jsonCodec.getLong(key));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (jsonSws != null) {
                Iterator<String> iterator = jsonSws.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    try {
                        ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_SWS, key, jsonSws.getLong(key));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Applied after either options branch, so caller options cannot turn off the cache files.
        // A.tmp holds the data and B.tmp the map of cached ranges.
        if (isEnableCache) {// 启用缓存
            ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "cache_file_path", realPath + "A.tmp");    //缓存文件路径
            ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "cache_map_path", realPath + "B.tmp");    //缓存文件路径(存放缓存到那个位置以及可以用的位置)
            ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "parse_cache_map", 1);    // 是否解析已缓存的文件
            ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "auto_save_map", 1);    // 是否自动保存缓存的文件
        }
        // Added regardless of which options branch ran, whether the flag came from setMultitrack
        // or from the file suffix.
        if (isMultitrack) {
            ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "min-frames", 2);
        }
        boolean isSourceSet = false;
        try {
            // A failure is printed and reported to the listener as an I/O error, without preparing.
            ijkPlayer.setDataSource(mContext, Uri.parse(realVideoPath), headers);
            isSourceSet = true;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (isSourceSet) {
            // Preparation runs asynchronously and onPrepared fires later. startVideo never calls
            // start itself.
            ijkPlayer.prepareAsync();
        } else if (customListener != null) {
            // Without a listener, a failed data source is only printed.
            customListener.onError(IMediaPlayer.MEDIA_ERROR_IO, 0);
        }
    }

    /**
     * @param isLooping
     * @describe 是否循环播放
     */
    public void setLooping(boolean isLooping) {
        ijkPlayer.setLooping(isLooping);
    }

    /**
     * @param isMuted
     * @describe 静音最大音量
     */
    public void setMute(boolean isMuted) {
        if (isMuted) {
            ijkPlayer.setVolume(0f, 0f);
        } else {
            // Unmuting sets 100 on both channels rather than restoring a level given earlier to
            // setVolume.
            ijkPlayer.setVolume(100f, 100f);
        }
    }

    /**
     * @param volume
     * @describe 设置0-100音量
     */
    public void setVolume(float volume) {
        // The same value goes to both channels.
        ijkPlayer.setVolume(volume, volume);
    }

    /**
     * @param type
     * @describe 设置画面比例（音频内核不做处理）
     */
    public void setAspectRatio(int type) {
    }

    /**
     * @describe 开始/继续播放
     */
    public void start() {
        // The flag is cleared before starting, so isCompleted turns false as soon as playback
        // resumes.
        isPlayCompleted = false;
        ijkPlayer.start();
    }

    /**
     * @describe 暂停播放
     */
    public void pause() {
        ijkPlayer.pause();
    }

    /**
     * @return 视频总时长
     * @describe 获取视频总时长(ms)
     */
    public int getDuration() {
        // The player's long millisecond value is narrowed to int, which wraps for durations above
        // Integer.MAX_VALUE milliseconds.
        return (int) ijkPlayer.getDuration();
    }

    /**
     * @return 播放进度
     * @describe 获取当前播放进度(ms)
     */
    public int getCurrentPosition() {
        return (int) ijkPlayer.getCurrentPosition();
    }

    /**
     * @param speed
     * @describe 设置倍速播放(1=正常播放)
     */
    public void setSpeed(float speed) {
        // The speed is cached so getSpeed can report it without querying the player.
        playSpeed = speed;
        ijkPlayer.setSpeed(speed);
    }

    /**
     * @param msec
     * @describe 跳转指定位置开始播放(ms)
     */
    public void seekTo(int msec) {
        // The flag is cleared before the seek is attempted, so it stays cleared even if seekTo
        // throws.
        isPlayCompleted = false;
        try {
            // Any exception is printed and swallowed, so callers get no failure signal. Completion
            // is reported later through onSeekComplete.
            ijkPlayer.seekTo(msec);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @return TCP下载速度
     */
    public long getTcpSpeed() {
        return ijkPlayer.getTcpSpeed();
    }

    /**
     * @return 播放倍速
     */
    public float getSpeed() {
        return playSpeed;
    }

    /**
     * @return 播放状态
     * @describe 是否正在播放
     */
    public boolean isPlaying() {
        return ijkPlayer.isPlaying();
    }

    /**
     * @return 播放完毕状态
     * @describe 是否已播放完毕
     */
    public boolean isCompleted() {
        // True only after the player reported completion, until start or seekTo plays again.
        if (ijkPlayer.isPlaying() || !isPlayCompleted) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * @describe 结束播放释放资源
     */
    public void stopPlayback() {
        // After release the player is not recreated, because only the constructor assigns it.
        ijkPlayer.stop();
        ijkPlayer.release();
    }

    /**
     * @return 获取视频信息
     * @describe 获取视频信息
     */
    public Bundle getMediaMetaInfo() {
        return ijkPlayer.getMediaMeta();
    }

    /**
     * @param audiostream
     * @describe 视频多音轨切换通道
     */
    public void setAudioTrack(int audiostream, int decoderType) {
        // decoderType is passed through unchanged.
        ijkPlayer.setAudioTrack(audiostream, decoderType);
    }

    /**
     * @describe 获取音轨
     */
    public int getAudioTrack() {
        return ijkPlayer.getAudioTrack();
    }

    /**
     * @param param
     * @describe 视频截图
     */
    public void takeSnapshot(IjkSnapshotListener param) {
        param.getBitmap(null);
    }

    /**
     * @param kernelListener
     * @describe 添加外部监听
     */
    public void setCustomListener(IjkKernelListener kernelListener) {
        // Replaces any earlier listener. Passing null silences all forwarded events.
        this.customListener = kernelListener;
    }

    /**
     * @param headers
     * @return 返回Map数据
     * @describe 将jsonobject转map
     */
    public Map<String, String> getMapFromJSON(JSONObject headers) {
        if (headers == null) {
            // Null input gives an empty map, so headers is never null after setHeaders.
            return new HashMap<>();
        }
        Iterator<String> keys = headers.keys();
        Map<String, String> mapResult = new HashMap<String, String>();
        try {
            while (keys.hasNext()) {
                String key = keys.next();
                // Values are turned into strings by concatenation: 5 becomes "5", JSONObject.NULL
                // becomes "null", and a nested object becomes its JSON text.
                mapResult.put(key, "" + headers.get(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mapResult;
    }
}
