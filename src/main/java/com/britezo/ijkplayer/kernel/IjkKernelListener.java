package com.britezo.ijkplayer.kernel;

/**
 * Receives a kernel's player events.
 */
public interface IjkKernelListener {
    void onPrepared();

    /**
     * what and extra are passed on as the player reports them.
     */
    void onError(int what, int extra);

    void onCompletion();

    /** The first frame is shown. */
    void onRenderingView();

    /**
     * Paired with onBufferEnd around a stall.
     */
    void onBufferStart();

    void onBufferEnd();

    /**
     * Called once a seek has been carried out.
     */
    void onSeekComplete();

    /** percent: how much of the source is buffered, 0 to 100. */
    void onBufferingUpdate(int percent);
}
