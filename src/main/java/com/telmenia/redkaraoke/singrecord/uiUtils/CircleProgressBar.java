package com.telmenia.redkaraoke.singrecord.uiUtils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.telmenia.redkaraoke.R;

/**
 * Round progress indicator: an arc from the top, clockwise, covering progress percent of the circle.
 */
public class CircleProgressBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float progress;

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(getResources().getColor(R.color.redkar));
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    public void updateProgress(int progress) {
        setProgress(progress);
    }

    public void hide() {
        setVisibility(GONE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Stroke is a tenth of the shorter side: a 100 x 80 view draws an 8 px line.
        float stroke = Math.min(getWidth(), getHeight()) / 10f;
        paint.setStrokeWidth(stroke);
        // Inset by half the stroke so the outer edge of the line is not clipped by the view
        // bounds.
        oval.set(stroke / 2, stroke / 2, getWidth() - stroke / 2, getHeight() - stroke / 2);
        // -90 degrees is twelve o'clock; progress is a percent, so 25 sweeps 90 degrees.
        canvas.drawArc(oval, -90, 360 * progress / 100, false, paint);
    }
}
