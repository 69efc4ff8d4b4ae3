/*
 * Stand-in for the uzmap module engine's UZUtility (host program): the helpers modules call.
 */
package com.uzmap.pkg.uzkit;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class UZUtility {

    /**
     * MD5 of the text as 32 lower-case hex digits.
     */
    public static String toMd5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static int dipToPix(int dip) {
        return (int) (dip * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Decodes the image file at path; null when there is none or it is not an image.
     */
    public static Bitmap getLocalImage(String path) {
        return path == null ? null : BitmapFactory.decodeFile(path);
    }
}
