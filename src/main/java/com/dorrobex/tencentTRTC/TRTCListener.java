/*
 * Each override calls send with its event name and its key and value pairs, and send builds one
 * result map per event for the script.
 */
package com.dorrobex.tencentTRTC;

import android.os.Bundle;

import com.dorrobex.tencentTRTC.Utils.MouleUtil;
import com.tencent.trtc.TRTCCloudListener;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.HashMap;

/**
 * Passes the room events on to the script's setTRTCListener call, each tagged by "action";
 * events are dropped while no call is set.
 */
public class TRTCListener extends TRTCCloudListener {
    private UZModuleContext uzModuleContext;

    public void setListener(UZModuleContext uzModuleContext) {
        this.uzModuleContext = uzModuleContext;
    }

    /**
     * keysAndValues must alternate a String key with its value, so the count is even; onError(5,
     * "x", b) gives {status:true, action:onError, errCode:5, errMsg:x}.
     */
    private void send(String action, Object... keysAndValues) {
        if (uzModuleContext == null) {
            return;
        }
        HashMap<String, Object> par = new HashMap<>();
        par.put("action", action);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            par.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        // keep is true, so the script's callback stays open and each later event reaches it.
        MouleUtil.succes(uzModuleContext, par, true);
    }

    @Override
    public void onEnterRoom(long result) {
        send("onEnterRoom", "result", result);
    }

    @Override
    public void onExitRoom(int reason) {
        send("onExitRoom", "reason", reason);
    }

    @Override
    public void onError(int errCode, String errMsg, Bundle extraInfo) {
        send("onError", "errCode", errCode, "errMsg", errMsg);
    }
}
