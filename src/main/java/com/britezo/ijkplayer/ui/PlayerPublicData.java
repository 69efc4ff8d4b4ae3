package com.britezo.ijkplayer.ui;

/**
 * Image paths of the four logos, set by the caller before the player view is built and handed
 * to IControlPLayer.onShowLogo.
 */
public class PlayerPublicData {

    /**
     * Static, so one set of paths is shared by every player in the process; each is null until
     * set.
     */
    public static String logoleft1;
    public static String logoRight1;
    public static String logoleft2;
    public static String logoRight2;
}
