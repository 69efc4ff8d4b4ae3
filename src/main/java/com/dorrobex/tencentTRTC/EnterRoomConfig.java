/*
 * Reads the enterRoom arguments once, in the constructor, into final fields that the getters
 * return as read.
 */
package com.dorrobex.tencentTRTC;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

/**
 * The arguments of enterRoom: sdkAppId, userId, roomId (as text), userSig, privateMapKey and
 * scene (default 0).
 */
public class EnterRoomConfig {
    private final int appId;
    private final String userId;
    private final String roomId;
    private final String userSig;
    private final String privateMapKey;
    private final int scene;

    public EnterRoomConfig(UZModuleContext uzModuleContext) {
        appId = uzModuleContext.optInt("sdkAppId");
        userId = uzModuleContext.optString("userId");
        // Read as text with optString, not parsed as a number like sdkAppId.
        roomId = uzModuleContext.optString("roomId");
        userSig = uzModuleContext.optString("userSig");
        privateMapKey = uzModuleContext.optString("privateMapKey");
        // Only scene names a default here; sdkAppId is read with optInt and gets no default of its
        // own.
        scene = uzModuleContext.optInt("scene", 0);
    }

    public int getAppId() {
        return appId;
    }

    public String getUserId() {
        return userId;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getUserSig() {
        return userSig;
    }

    public String getPrivateMapKey() {
        return privateMapKey;
    }

    /**
     * The scene is passed on as read, and no range is checked here.
     */
    public int getScene() {
        return scene;
    }
}
