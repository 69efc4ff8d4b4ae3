/*
 * Stand-in for the uzmap module engine's UZWebView (host program): the page a module is opened
 * from. The host builds it on an Activity; it holds the layout that modules insert their views into.
 * No web content is rendered here.
 */
package com.uzmap.pkg.uzcore;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

public class UZWebView extends FrameLayout {
    private final RelativeLayout layout;

    public UZWebView(Activity activity) {
        super(activity);
        layout = new RelativeLayout(activity);
        addView(layout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * The layout of the current window that modules insert their views into.
     */
    public RelativeLayout getLayout() {
        return layout;
    }
}
