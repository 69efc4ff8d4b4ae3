/*
 * Builds both children in code and keeps one pending hide task: each show drops the last one and
 * posts a new one a second ahead, so the overlay stays up while calls keep coming and hides a
 * second after the last call.
 */
package com.britezo.ijkplayer.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The seek overlay of a gesture: the time text over a bar of 0..100. show() makes it visible for
 * a second. It hides as INVISIBLE, so it keeps its height, which the gestures use as their scale.
 */
public class TCVideoProgressLayout extends LinearLayout {

    private static final int HIDE_DELAY_MS = 1000;

    private TextView mTimeText;
    private ProgressBar mProgressBar;
    private final Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            setVisibility(INVISIBLE);
        }
    };

    public TCVideoProgressLayout(Context context) {
        this(context, null);
    }

    public TCVideoProgressLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(0x80000000);
        // Ten dp in pixels, 20 px on a density of 2; the bar below gets ten times that, 100 dp.
        int padding = (int) (10 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);

        mTimeText = new TextView(context);
        mTimeText.setTextColor(Color.WHITE);
        // Stays GONE until setTimeText, so an overlay that never gets a time shows only the bar.
        mTimeText.setVisibility(GONE);
        addView(mTimeText);
        mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        mProgressBar.setMax(100);
        addView(mProgressBar, new LayoutParams(10 * padding, LayoutParams.WRAP_CONTENT));
        setVisibility(INVISIBLE);
    }

    /**
     * The bar's max is 100, and ProgressBar clamps anything outside 0..100.
     */
    public void setProgress(int progress) {
        mProgressBar.setProgress(progress);
    }

    public void setTimeText(String text) {
        mTimeText.setText(text);
        mTimeText.setVisibility(VISIBLE);
    }

    public void show() {
        setVisibility(VISIBLE);
        removeCallbacks(mHideRunnable);
        postDelayed(mHideRunnable, HIDE_DELAY_MS);
    }
}
