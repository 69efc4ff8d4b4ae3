package com.dorrobex.tencentTRTC.Utils;

import android.graphics.Bitmap;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

/**
 * Results sent back to the script, and saving images for it.
 */
public class MouleUtil {

    /** {status:true}; the call ends. */
    public static void succes(UZModuleContext uzModuleContext) {
        succes(uzModuleContext, null, false);
    }

    /**
     * {status:true} plus the entries of par.
     * @param keep true keeps the callback for further results of the same call
     */
    public static void succes(UZModuleContext uzModuleContext, Map<String, Object> par, boolean keep) {
        JSONObject ret = new JSONObject();
        try {
            ret.put("status", true);
            if (par != null) {
                for (Map.Entry<String, Object> entry : par.entrySet()) {
                    // An entry keyed "status" replaces the true set above.
                    ret.put(entry.getKey(), entry.getValue());
                }
            }
        } catch (JSONException e) {
            // JSONObject.put rejects non-finite doubles; that comes out unchecked here.
            throw new IllegalArgumentException(e);
        }
        // The platform flag is the opposite of keep: true ends the callback.
        uzModuleContext.success(ret, !keep);
    }

    /** {status:false} with {msg}; the call ends. */
    public static void error(UZModuleContext uzModuleContext, String msg) {
        try {
            uzModuleContext.error(new JSONObject().put("status", false), new JSONObject().put("msg", msg), true);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Writes the bitmap as a PNG into the temporary files folder (the app's cache on a device).
     * @return the file's path, "" for no bitmap
     */
    public static String saveBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return "";
        }
        try {
            // Each call gets a new unique name, so snapshots never overwrite each other; nothing
            // here deletes them.
            File file = File.createTempFile("snapshot", ".png");
            // try-with-resources closes the stream before the path is returned.
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            // A write failure is logged and returns "", the same as no bitmap.
            LogUtil.logi("saveBitmap: " + e);
            return "";
        }
    }
}
