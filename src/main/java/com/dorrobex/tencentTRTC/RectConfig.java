/*
 * Reads the rect once into final fields; BaseMoule.insertView turns each one into pixels.
 */
package com.dorrobex.tencentTRTC;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONObject;

/**
 * The call's rect {x, y, w, h} in dip; what is missing is 0.
 */
public class RectConfig {
    private final int x;
    private final int y;
    private final int w;
    private final int h;

    public RectConfig(UZModuleContext uzModuleContext) {
        JSONObject rect = uzModuleContext.optJSONObject("rect");
        // With no rect object, an empty one makes all four reads give 0, which is a 0x0 rect at
        // the origin.
        if (rect == null) {
            rect = new JSONObject();
        }
        // org.json's optInt also parses numeric text and cuts fractions, so "12" and 12.9 both
        // give 12.
        x = rect.optInt("x");
        y = rect.optInt("y");
        w = rect.optInt("w");
        h = rect.optInt("h");
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getW() {
        return w;
    }

    public int getH() {
        return h;
    }
}
