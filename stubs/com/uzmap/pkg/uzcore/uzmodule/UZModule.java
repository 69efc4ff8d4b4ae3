/*
 * Stand-in for the uzmap module engine's UZModule (host program): the base class the engine
 * creates a module from, with the page's context, path mapping and the current window's views.
 */
package com.uzmap.pkg.uzcore.uzmodule;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.uzmap.pkg.uzcore.UZWebView;

import java.io.File;

public class UZModule {
    private final UZWebView webView;

    public UZModule(UZWebView webView) {
        this.webView = webView;
    }

    public Context context() {
        return webView.getContext();
    }

    /**
     * Maps the widget's own schemes onto the app's files folder; any other path is returned as it is.
     */
    public String makeRealPath(String path) {
        if (path == null) {
            return null;
        }
        for (String scheme : new String[]{"fs://", "widget://", "cache://"}) {
            if (path.startsWith(scheme)) {
                File dir = new File(context().getFilesDir(), scheme.substring(0, scheme.length() - 3));
                return new File(dir, path.substring(scheme.length())).getAbsolutePath();
            }
        }
        return path;
    }

    /**
     * Adds the view to the current window's layout; fixedOn names a frame of the page and fixed
     * whether the view scrolls with it, neither of which changes anything on this single layout.
     */
    public void insertViewToCurWindow(View view, RelativeLayout.LayoutParams params, String fixedOn, boolean fixed) {
        webView.getLayout().addView(view, params);
    }

    public void removeViewFromCurWindow(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
