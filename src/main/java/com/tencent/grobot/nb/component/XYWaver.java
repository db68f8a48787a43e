/*
 * Draws a waveform as a Hippy view. Each onDraw builds three paths from a sine wave damped to zero
 * at both edges, each line fainter and lower than the one before. While animated, each frame
 * advances phase and schedules the next frame, so the wave keeps moving until setAnimated(false).
 * The gesture dispatcher is only stored for Hippy to read back.
 */
package com.tencent.grobot.nb.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextUtils;
import android.view.View;

import com.tencent.mtt.hippy.uimanager.HippyViewBase;
import com.tencent.mtt.hippy.uimanager.NativeGestureDispatcher;

/**
 * A voice waveform: three sine lines across the view in the wave colour (then fainter), moving
 * while animated and flat at rest.
 */
public class XYWaver extends View implements HippyViewBase {
    private static final int LINES = 3;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private NativeGestureDispatcher gestureDispatcher;
    private int lineColor = Color.WHITE;
    private boolean animated;
    private float phase;

    public XYWaver(Context context) {
        super(context);
        paint.setStyle(Paint.Style.STROKE);
        // The stroke is 2 dp; on a screen of density 3 that is 6 px.
        paint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    /** A colour as Color.parseColor reads it ("#RRGGBB", "#AARRGGBB", a name); an unreadable one is ignored. */
    public void setLineColor(String color) {
        if (TextUtils.isEmpty(color)) {
            return;
        }
        try {
            lineColor = Color.parseColor(color);
            invalidate();
        } catch (IllegalArgumentException ignore) {
            // keeps the colour it has
        }
    }

    public int getLineColor() {
        return lineColor;
    }

    public void setAnimated(boolean animated) {
        this.animated = animated;
        invalidate();
    }

    public boolean isAnimated() {
        return animated;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        float middle = getHeight() / 2f;
        float amplitude = animated ? getHeight() * 0.4f : 0f;
        for (int line = 0; line < LINES; line++) {
            paint.setColor(lineColor);
            paint.setAlpha(255 >> line);
            path.reset();
            path.moveTo(0, middle);
            // Points are 4 px apart, so the last point can stop short of the right edge: a width
            // of 10 gives x = 0, 4, 8.
            for (int x = 0; x <= width; x += 4) {
                // Math.max keeps a zero-width view from dividing by zero.
                double t = (double) x / Math.max(1, width);
                // sin(πt) is 0 at both ends and 1 in the middle, pinning each line's ends to the
                // middle.
                float damping = (float) Math.sin(Math.PI * t);
                float y = middle + amplitude / (line + 1) * damping
                        * (float) Math.sin(2 * Math.PI * (2 * t) + phase + line);
                path.lineTo(x, y);
            }
            canvas.drawPath(path, paint);
        }
        if (animated) {
            // Each frame moves the wave by 0.15 radians, and postInvalidateOnAnimation asks for
            // the next frame. The loop keeps running only while animated stays true.
            phase += 0.15f;
            postInvalidateOnAnimation();
        }
    }

    @Override
    public NativeGestureDispatcher getGestureDispatcher() {
        return gestureDispatcher;
    }

    @Override
    public void setGestureDispatcher(NativeGestureDispatcher dispatcher) {
        this.gestureDispatcher = dispatcher;
    }
}
