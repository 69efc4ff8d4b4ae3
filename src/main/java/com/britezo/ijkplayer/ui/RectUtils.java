package com.britezo.ijkplayer.ui;

/**
 * The rect settings of a player view. Only whether it is fixed is read: a fixed small player
 * has room for its own danmu input row.
 */
public class RectUtils {

    /**
     * Defaults to fixed, which the default PlayConfig relies on.
     */
    private boolean fixed = true;

    public boolean isFixed() {
        return fixed;
    }

    public void setFixed(boolean fixed) {
        this.fixed = fixed;
    }
}
