package com.caldanix.biblequiz.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring with a progress arc that runs clockwise from 12 o'clock. An optional thumb dot sits at
 * the end of the arc, and an optional marker line crosses the ring at 12 o'clock.
 */
public class HoloCircularProgressBar extends View
{
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint;
    private final Paint thumbPaint;
    private final RectF arcRect = new RectF();
    private final float stroke;
    private float progress;
    private boolean thumbEnabled = true;
    private boolean markerEnabled = true;

    public HoloCircularProgressBar(Context context)
    {
        this(context, null);
    }

    public HoloCircularProgressBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        stroke = 10 * getResources().getDisplayMetrics().density;
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeWidth(stroke);
        backgroundPaint.setColor(0xFFDDDDDD);
        progressPaint = new Paint(backgroundPaint);
        progressPaint.setColor(0xFF33B5E5);
        thumbPaint = new Paint(progressPaint);
        thumbPaint.setStyle(Paint.Style.FILL);
        thumbPaint.setStrokeWidth(stroke / 3);
    }

    /**
     * Sets the filled fraction of the ring, clamped to 0..1, and redraws.
     */
    public void setProgress(float progress)
    {
        this.progress = Math.max(0f, Math.min(1f, progress));
        invalidate();
    }

    public void setThumbEnabled(boolean enabled)
    {
        thumbEnabled = enabled;
        invalidate();
    }

    public void setMarkerEnabled(boolean enabled)
    {
        markerEnabled = enabled;
        invalidate();
    }

    /**
     * The ring is the largest centred circle that fits, inset by one stroke width so the thumb
     * is not clipped.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        float half = Math.min(w, h) / 2f - stroke;
        arcRect.set(w / 2f - half, h / 2f - half, w / 2f + half, h / 2f + half);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        float sweep = 360 * progress;
        float r = arcRect.width() / 2;
        float cx = arcRect.centerX();
        float cy = arcRect.centerY();
        canvas.drawArc(arcRect, 0, 360, false, backgroundPaint);
        canvas.drawArc(arcRect, -90, sweep, false, progressPaint);
        if (markerEnabled)
        {
            canvas.drawLine(cx, cy - r - stroke, cx, cy - r + stroke, thumbPaint);
        }
        if (thumbEnabled)
        {
            double angle = Math.toRadians(sweep - 90);
            canvas.drawCircle(cx + r * (float) Math.cos(angle), cy + r * (float) Math.sin(angle),
                    stroke, thumbPaint);
        }
    }
}
