package com.britezo.ijkplayer.ui;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

/**
 * Turns a drag on the player into one of three gestures, picked by the first move after reset:
 * a horizontal move seeks, a vertical move on the left half sets the window brightness and on the
 * right half the music stream volume. Vertical moves are measured against the height passed to
 * check: a move up by that height goes from nothing to full.
 */
public class VideoGestureUtil {

    /**
     * A horizontal move across the whole view width seeks by this many ms (100 s).
     */
    private static final int SEEK_SPAN_MS = 100 * 1000;

    private static final int NONE = 0;
    private static final int SEEK = 1;
    private static final int BRIGHTNESS = 2;
    private static final int VOLUME = 3;

    private Activity mActivity;
    private AudioManager mAudioManager;
    private VideoGestureListener mVideoGestureListener;
    private int mScrollMode = NONE;
    private int mViewWidth;
    private int mProgress;
    private float mStartBrightness;
    private int mStartVolume;

    public VideoGestureUtil(Activity activity) {
        this.mActivity = activity;
        this.mAudioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
    }

    public void setVideoGestureListener(VideoGestureListener listener) {
        this.mVideoGestureListener = listener;
    }

    /**
     * Starts a new gesture; a seek moves from progressMs.
     */
    public void reset(int viewWidth, int progressMs) {
        mScrollMode = NONE;
        mViewWidth = viewWidth;
        mProgress = progressMs;
    }

    /**
     * Moves are measured from downEvent, not summed from the distances, so each call sets an
     * absolute value from the start.
     */
    public void check(int height, MotionEvent downEvent, MotionEvent moveEvent, float distanceX, float distanceY) {
        float moveX = moveEvent.getX() - downEvent.getX();
        // Down minus move, so a move up is positive and raises brightness or volume.
        float moveY = downEvent.getY() - moveEvent.getY();

        if (mScrollMode == NONE) {
            // The mode is picked once, from the first call after reset, and holds until the next
            // reset; equal moves, zero included, count as vertical.
            if (Math.abs(moveX) > Math.abs(moveY)) {
                mScrollMode = SEEK;
            } else if (downEvent.getX() < mViewWidth / 2) {
                mScrollMode = BRIGHTNESS;
                mStartBrightness = mActivity.getWindow().getAttributes().screenBrightness;
                if (mStartBrightness < 0) {
                    // The window follows the system setting (0..255) until it sets its own.
                    mStartBrightness = Settings.System.getInt(mActivity.getContentResolver(),
                            Settings.System.SCREEN_BRIGHTNESS, 128) / 255f;
                }
            } else {
                mScrollMode = VOLUME;
                mStartVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            }
        }

        switch (mScrollMode) {
            case SEEK:
                // Width 1000 and a 250 px move seek 25 000 ms: from 60 000 to 85 000. A move left
                // can go below 0.
                int progress = mProgress + (int) (moveX / mViewWidth * SEEK_SPAN_MS);
                if (mVideoGestureListener != null) {
                    mVideoGestureListener.onSeekGesture(progress);
                }
                break;
            case BRIGHTNESS:
                // Height 800 and a move up of 200 add 0.25 to the start, clamped to 0..1.
                float brightness = Math.min(1, Math.max(0, mStartBrightness + moveY / height));
                Window window = mActivity.getWindow();
                WindowManager.LayoutParams params = window.getAttributes();
                params.screenBrightness = brightness;
                // Only this window's brightness changes; the system setting is left as it is.
                window.setAttributes(params);
                if (mVideoGestureListener != null) {
                    mVideoGestureListener.onBrightnessGesture(brightness);
                }
                break;
            case VOLUME:
                int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                // Max 15, height 800, a move up of 400: round(7.5) = 8 steps added, clamped to
                // 0..15.
                int volume = Math.min(max, Math.max(0, mStartVolume + Math.round(moveY / height * max)));
                // Flags 0: no system volume panel and no sound.
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
                if (mVideoGestureListener != null) {
                    // 8 of 15 gives 53.3.
                    mVideoGestureListener.onVolumeGesture(volume * 100f / max);
                }
                break;
        }
    }

    public interface VideoGestureListener {
        /**
         * @param newBrightness the window brightness set, 0..1
         */
        void onBrightnessGesture(float newBrightness);

        /**
         * @param volumeProgress the music stream volume set, 0..100 of its maximum
         */
        void onVolumeGesture(float volumeProgress);

        /**
         * @param seekProgress the target position in ms, not clamped to the duration
         */
        void onSeekGesture(int seekProgress);
    }
}
