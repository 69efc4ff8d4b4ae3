package com.britezo.ijkplayer.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The volume or brightness overlay of a gesture: an icon over a bar of 0..100, shown like the
 * seek overlay.
 */
public class TCVolumeBrightnessProgressLayout extends TCVideoProgressLayout {

    private ImageView mImageView;

    public TCVolumeBrightnessProgressLayout(Context context) {
        this(context, null);
    }

    public TCVolumeBrightnessProgressLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mImageView = new ImageView(context);
        // Index 0 puts the icon above the time text and bar that the super constructor added.
        addView(mImageView, 0);
    }

    /**
     * No icon shows until this is called; the same overlay can swap icons per gesture.
     */
    public void setImageResource(int resId) {
        mImageView.setImageResource(resId);
    }
}
