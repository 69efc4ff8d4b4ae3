package com.britezo.ijkplayer.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The loading view over the player: a spinning ProgressBar with the network speed text below it.
 */
public class TCVideoLoaddingLayout extends LinearLayout {

    private TextView mSpeedText;

    public TCVideoLoaddingLayout(Context context) {
        this(context, null);
    }

    public TCVideoLoaddingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // Half-transparent black (alpha 0x80) behind the spinner and the text.
        setBackgroundColor(0x80000000);

        addView(new ProgressBar(context));
        mSpeedText = new TextView(context);
        mSpeedText.setTextColor(Color.WHITE);
        // setTextSize(float) takes sp, so this is 12 sp.
        mSpeedText.setTextSize(12);
        addView(mSpeedText);
    }

    /**
     * Shows the view, with the speed text only when showSpeed is true.
     */
    public void startLoading(boolean showSpeed) {
        // GONE rather than INVISIBLE, so the spinner centers alone with no empty row below it.
        mSpeedText.setVisibility(showSpeed ? VISIBLE : GONE);
        setVisibility(VISIBLE);
    }

    public void stopLoading() {
        // The speed text is kept as is; the next updateLoading replaces it.
        setVisibility(GONE);
    }

    public void updateLoading(String speed) {
        mSpeedText.setText(speed);
    }
}
