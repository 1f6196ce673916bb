/*
 * Radar sweep view. startSearch posts a runnable that advances the sweep angle and redraws every
 * 40 ms while searching and visible. A visibility change reposts the runnable, so the sweep
 * resumes when the view is shown again.
 */
package com.zaldevel.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 录音中的雷达扫描动画，startSearch() 开始转动
 */
public class RadarView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int angle = 0;
    /**
     * Set by startSearch; while it is false, the runnable neither redraws nor reschedules itself.
     */
    private boolean searching = false;

    // 只在显示时转动，隐藏后停止，再显示时继续
    private final Runnable sweep = new Runnable() {
        @Override
        public void run() {
            if (searching && isShown()) {
                // 6 degrees every 40 ms is 60 steps per turn, so one full sweep takes 2.4 seconds.
                angle = (angle + 6) % 360;
                invalidate();
                postDelayed(this, 40);
            }
        }
    };

    public RadarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startSearch() {
        searching = true;
        // Removing first keeps a single pending runnable, so repeated calls do not speed up the
        // sweep.
        removeCallbacks(sweep);
        post(sweep);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // The runnable checks isShown itself, so reposting when the view is hidden just ends the
        // loop.
        removeCallbacks(sweep);
        post(sweep);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // A 2-pixel inset keeps the stroke inside the view bounds.
        float r = Math.min(cx, cy) - 2;
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.parseColor("#00BCD4"));
        canvas.drawCircle(cx, cy, r, paint);
        canvas.drawCircle(cx, cy, r / 2, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setAlpha(120);
        oval.set(cx - r, cy - r, cx + r, cy + r);
        // A 60-degree wedge starting at the current angle, filled at alpha 120 of 255.
        canvas.drawArc(oval, angle, 60, true, paint);
    }
}
