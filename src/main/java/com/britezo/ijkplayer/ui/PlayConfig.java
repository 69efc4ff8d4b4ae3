package com.britezo.ijkplayer.ui;

import org.json.JSONObject;

/**
 * What the caller sets for a player service. The defaults play video in a fixed rect, with no
 * logo sizes, no status bar padding and the service's own danmu hint.
 */
public class PlayConfig {

    private boolean playMusic = false;
    private JSONObject logoStyle;
    private boolean mIsStatusBar = false;
    private boolean smallImmerse = false;
    /**
     * Starts non-null, and setRectUtils keeps it so, which lets getRectUtils promise never null.
     */
    private RectUtils rectUtils = new RectUtils();
    /**
     * Null until set; passed on as given, and the service falls back to its own hint for null or
     * empty.
     */
    private String placeholderText;

    public PlayConfig() {
    }

    /** True for audio only: the video service then leaves the screen timeout alone. */
    public boolean isPlayMusic() {
        return playMusic;
    }

    public void setPlayMusic(boolean playMusic) {
        this.playMusic = playMusic;
    }

    /**
     * Logo sizes by corner, each {width, height} in dp: leftTopFull, leftBottomFull, rightTopFull,
     * rightBottomFull and the same four ending in UnFull. Null leaves the layout's sizes.
     */
    public JSONObject getLogoStyle() {
        return logoStyle;
    }

    public void setLogoStyle(JSONObject logoStyle) {
        this.logoStyle = logoStyle;
    }

    /** True when the full-screen top bar must make room for the status bar. */
    public boolean ismIsStatusBar() {
        return mIsStatusBar;
    }

    public void setmIsStatusBar(boolean isStatusBar) {
        this.mIsStatusBar = isStatusBar;
    }

    /** True when the small player lies under the status bar, so its top bar makes room too. */
    public boolean isSmallImmerse() {
        return smallImmerse;
    }

    public void setSmallImmerse(boolean smallImmerse) {
        this.smallImmerse = smallImmerse;
    }

    /** The player's rect settings; never null. */
    public RectUtils getRectUtils() {
        return rectUtils;
    }

    public void setRectUtils(RectUtils rectUtils) {
        // A null argument becomes a fresh default rect, which is fixed, so callers can read
        // isFixed without a null check.
        this.rectUtils = rectUtils == null ? new RectUtils() : rectUtils;
    }

    /** Hint of the danmu inputs; empty or null gives the service's own. */
    public String getPlaceholderText() {
        return placeholderText;
    }

    public void setPlaceholderText(String placeholderText) {
        this.placeholderText = placeholderText;
    }
}
