/*
 * Draws a full ring in the divider colour with an arc in the accent colour on top, whose sweep
 * follows the stored percentage; setProgress clamps the value and requests a redraw, and onDraw
 * reads it.
 */
package com.jaldatix.storyboardKIWI.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.example.KIWI.R;

/**
 * A ring whose arc, clockwise from the top, shows a download's progress in percent.
 */
public class CircleProgressBar extends View {
    private final Paint track = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arc = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int progress;

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The stroke is 4dp in pixels, e.g. 12px on a density-3 screen.
        float width = 4 * getResources().getDisplayMetrics().density;
        track.setStyle(Paint.Style.STROKE);
        track.setStrokeWidth(width);
        track.setColor(getResources().getColor(R.color.divider));
        arc.setStyle(Paint.Style.STROKE);
        arc.setStrokeWidth(width);
        arc.setColor(getResources().getColor(R.color.colorAccent));
    }

    public void setProgress(int progress) {
        // Clamped to 0..100, so 150 draws a full ring and -5 draws none.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A stroke is centred on its path, so insetting by half its width keeps the ring from
        // being clipped at the view's edges.
        float inset = arc.getStrokeWidth() / 2;
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawOval(bounds, track);
        // -90 degrees starts at twelve o'clock; 45 percent sweeps 162 degrees.
        canvas.drawArc(bounds, -90, 360f * progress / 100, false, arc);
    }
}
