// Stand-in for the SpinKit library's FadingCircle (com.github.ybq.android.spinkit), which no registry
// serves: written for this project from how the app uses it. A drawable spinner: twelve dots on a
// ring, the brightest one stepping round while the dots behind it fade.
package com.github.ybq.android.spinkit.style;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

public class FadingCircle extends Drawable implements Animatable {

    private static final int DOTS = 12;
    private static final long STEP_MILLIS = 100;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mColor = Color.WHITE;
    private int mAlpha = 255;
    private int mStep;
    private boolean mRunning;
    /** One animation step: the brightest dot moves on by one. */
    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            mStep = (mStep + 1) % DOTS;
            invalidateSelf();
            if (mRunning) {
                scheduleSelf(this, SystemClock.uptimeMillis() + STEP_MILLIS);
            }
        }
    };

    public void setColor(int color) {
        mColor = color;
        invalidateSelf();
    }

    @Override
    public void start() {
        if (mRunning) {
            return;
        }
        mRunning = true;
        scheduleSelf(mTick, SystemClock.uptimeMillis() + STEP_MILLIS);
        invalidateSelf();
    }

    @Override
    public void stop() {
        if (!mRunning) {
            return;
        }
        mRunning = false;
        unscheduleSelf(mTick);
        invalidateSelf();
    }

    @Override
    public boolean isRunning() {
        return mRunning;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float size = Math.min(bounds.width(), bounds.height());
        if (size <= 0) {
            return;
        }
        float dotRadius = size / 12f;
        float ringRadius = size / 2f - dotRadius;
        float cx = bounds.exactCenterX();
        float cy = bounds.exactCenterY();
        for (int i = 0; i < DOTS; i++) {
            // How many steps this dot is behind the brightest one: 0 is full, then fading.
            int behind = (mStep - i + DOTS) % DOTS;
            int dotAlpha = mAlpha * (DOTS - behind) / DOTS;
            mPaint.setColor(mColor);
            mPaint.setAlpha(Color.alpha(mColor) * dotAlpha / 255);
            double angle = 2 * Math.PI * i / DOTS - Math.PI / 2;
            canvas.drawCircle(cx + (float) (ringRadius * Math.cos(angle)),
                    cy + (float) (ringRadius * Math.sin(angle)), dotRadius, mPaint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        mAlpha = alpha;
        invalidateSelf();
    }

    @Override
    public int getAlpha() {
        return mAlpha;
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
