package com.britezo.ijkplayer.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * The danmu layer: comments that scroll from the right edge to the left, one per line in turn.
 * A tick every frame brings in the comments that are due and drops those that have left the
 * view. While the layer is switched off, comments that come due are dropped.
 */
public class TCDanmuView extends View {

    /**
     * One tick every 16 ms, about 60 a second, but only while something is queued or shown.
     */
    private static final int FRAME_MS = 16;
    /**
     * Scroll speed, in dp per ms (100 dp a second).
     */
    private static final float SPEED_DP_PER_MS = 0.1f;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mSpeed;
    private final List<Danmu> mPending = new ArrayList<Danmu>();
    private final List<Danmu> mShown = new ArrayList<Danmu>();
    /**
     * The items given to sendDanmu, queued again when all have passed if mLoop is set.
     */
    private final List<HashMap<String, String>> mItems = new ArrayList<HashMap<String, String>>();
    private boolean mLoop = false;
    private boolean mShow = false;
    /**
     * Counts every comment placed and is never reset; modulo the line count it gives lines in
     * turn.
     */
    private int mLine = 0;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            step();
        }
    };

    public TCDanmuView(Context context) {
        this(context, null);
    }

    public TCDanmuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
        mPaint.setShadowLayer(2, 1, 1, Color.BLACK);
        // In px per ms: at density 2 this is 0.2 px/ms, so a 1000 px wide view is crossed in 5 s
        // plus the text's own width.
        mSpeed = SPEED_DP_PER_MS * getResources().getDisplayMetrics().density;
    }

    public boolean isShowDanmu() {
        return mShow;
    }

    public void toggle(boolean show) {
        mShow = show;
        if (!show) {
            // Only shown comments are cleared; queued ones stay and are dropped by step as they
            // come due while off.
            mShown.clear();
        }
        // A tick is needed either way: it redraws the emptied layer and drops due comments while
        // off.
        schedule();
    }

    /**
     * Shows one comment now. isSelf draws a frame around it.
     */
    public void addDanmaku(String text, String color, boolean isSelf) {
        // Due now, so it enters at the right edge on the next tick; if the layer is off it is
        // dropped then.
        mPending.add(new Danmu(text, color, isSelf, SystemClock.uptimeMillis()));
        schedule();
    }

    /**
     * Queues items with keys "text", "color" and "time" (ms after this call). clearFirst drops
     * what is queued or shown; loop queues the items again once all have passed.
     */
    public void sendDanmu(boolean clearFirst, boolean loop, List<HashMap<String, String>> items) {
        if (clearFirst) {
            mPending.clear();
            mShown.clear();
            mItems.clear();
        }
        mLoop = loop;
        // Items add up until a clearFirst call, so a loop repeats everything sent since the last
        // clear; the loop flag itself is replaced each call.
        mItems.addAll(items);
        queue(items, SystemClock.uptimeMillis());
        schedule();
    }

    public void release() {
        removeCallbacks(mTick);
        mPending.clear();
        mShown.clear();
        mItems.clear();
        mLoop = false;
    }

    private void queue(List<HashMap<String, String>> items, long now) {
        for (HashMap<String, String> item : items) {
            long time;
            try {
                // A missing or non-numeric "time" (Long.parseLong also throws this for null) makes
                // the item due at once. A negative time puts it partway in: -1000 at 0.2 px/ms
                // starts 200 px left of the right edge.
                time = Long.parseLong(item.get("time"));
            } catch (NumberFormatException e) {
                time = 0;
            }
            mPending.add(new Danmu(item.get("text"), item.get("color"), false, now + time));
        }
    }

    private void schedule() {
        // Removing first keeps a single tick in the chain however often this is called, instead of
        // several per frame.
        removeCallbacks(mTick);
        post(mTick);
    }

    private void step() {
        long now = SystemClock.uptimeMillis();
        float lineHeight = mPaint.getFontSpacing();
        // At least one line, so the modulo below works while the view has no height yet or is
        // shorter than a line.
        int lines = Math.max(1, (int) (getHeight() / lineHeight));

        Iterator<Danmu> it = mPending.iterator();
        while (it.hasNext()) {
            Danmu d = it.next();
            if (d.due <= now) {
                it.remove();
                if (mShow) {
                    d.line = mLine++ % lines;
                    mShown.add(d);
                }
            }
        }
        it = mShown.iterator();
        while (it.hasNext()) {
            Danmu d = it.next();
            // Dropped once its right end has passed the left edge.
            if (x(d, now) + d.width < 0) {
                it.remove();
            }
        }
        // Refills only when everything has passed; times count from now, so the sequence restarts
        // with its original spacing.
        if (mLoop && mPending.isEmpty() && mShown.isEmpty()) {
            queue(mItems, now);
        }

        invalidate();
        // The chain stops when nothing is queued or shown; schedule restarts it.
        if (!mPending.isEmpty() || !mShown.isEmpty()) {
            postDelayed(mTick, FRAME_MS);
        }
    }

    private float x(Danmu d, long now) {
        // Width 1000, speed 0.2 px/ms, 2 s after due: x = 1000 - 2000 * 0.2 = 600.
        return getWidth() - (now - d.due) * mSpeed;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        long now = SystemClock.uptimeMillis();
        float lineHeight = mPaint.getFontSpacing();
        for (Danmu d : mShown) {
            float x = x(d, now);
            float top = d.line * lineHeight;
            mPaint.setColor(d.color);
            mPaint.setStyle(Paint.Style.FILL);
            // drawText takes a baseline and ascent is negative, so top - ascent puts the text's
            // top on the line's top.
            canvas.drawText(d.text, x, top - mPaint.ascent(), mPaint);
            if (d.isSelf) {
                mPaint.setStyle(Paint.Style.STROKE);
                // The frame is 4 px wider on each side and one line high, stroked in the comment's
                // color.
                canvas.drawRect(x - 4, top, x + d.width + 4, top + lineHeight, mPaint);
            }
        }
    }

    private class Danmu {
        final String text;
        final int color;
        final boolean isSelf;
        final float width;
        /**
         * When it enters at the right edge, in uptime ms.
         */
        final long due;
        int line;

        Danmu(String text, String color, boolean isSelf, long due) {
            // Null text becomes "" so measureText and drawText always get a string.
            this.text = text == null ? "" : text;
            this.color = parseColor(color);
            this.isSelf = isSelf;
            // Measured once with the paint's text size at creation.
            this.width = mPaint.measureText(this.text);
            this.due = due;
        }
    }

    private static int parseColor(String color) {
        // Empty or unparseable colors both fall back to white.
        if (TextUtils.isEmpty(color)) {
            return Color.WHITE;
        }
        try {
            return Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            return Color.WHITE;
        }
    }
}
