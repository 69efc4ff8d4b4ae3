/*
 * Stand-in for the uzmap module engine's UZCoreUtil (host program): the helpers modules call.
 */
package com.uzmap.pkg.uzcore;

import android.content.res.Resources;
import android.graphics.Color;

public class UZCoreUtil {

    public static int pixToDip(int pix) {
        return (int) (pix / Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int parseColor(String color) {
        return Color.parseColor(color);
    }
}
