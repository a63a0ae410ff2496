/*
 * Draws a circular progress ring sized to the view. setMax and setProgress clamp their inputs and
 * request a redraw with postInvalidate, so a timer thread can call them. onDraw paints a full grey
 * track, then a teal arc whose sweep is the progress fraction of 360 degrees.
 */
package com.melviro.orangediary.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the top by progress / max (seconds recorded or played).
 */
public class RoundProgressBar extends View {

    /**
     * Reused for both arcs; only the colour and stroke width change on each draw.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    /**
     * Starts at 100 with progress at 0, so a new view draws an empty ring.
     */
    private int max = 100;
    private int progress = 0;

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    /**
     * 0 is allowed (a one-second recording); the ring then stays empty.
     */
    public synchronized void setMax(int max) {
        // Negative values become 0, and progress is pulled down so it never exceeds the new max.
        this.max = Math.max(max, 0);
        if (progress > this.max) {
            progress = this.max;
        }
        postInvalidate();
    }

    /**
     * Values above max are kept at max, since the timer can run over.
     */
    public synchronized void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(progress, max));
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is a twelfth of the shorter side but at least 4px, so a 120px view gets 10px.
        // The oval is inset by half the stroke so the line is not clipped at the edges.
        float stroke = Math.max(4f, Math.min(getWidth(), getHeight()) / 12f);
        paint.setStrokeWidth(stroke);
        float half = stroke / 2;
        oval.set(half, half, getWidth() - half, getHeight() - half);

        paint.setColor(Color.parseColor("#DDDDDD"));
        canvas.drawArc(oval, 0, 360, false, paint);
        // Skipped when max is 0 to avoid dividing by zero. For example, progress 15 of max 60
        // sweeps 90 degrees starting from -90, that is from 12 o'clock to 3 o'clock.
        if (max > 0) {
            paint.setColor(Color.parseColor("#00B8BB"));
            canvas.drawArc(oval, -90, 360f * progress / max, false, paint);
        }
    }
}
