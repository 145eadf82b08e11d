// Stand-in for the ImageBadgeView library (ru.nikartm.support), which no registry serves: written for
// this project from how the app uses it. An image view that draws a counter badge in one corner.
package ru.nikartm.support;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatImageView;

public class ImageBadgeView extends AppCompatImageView {

    /** Corners for setBadgePosition. */
    public static final int POSITION_TOP_LEFT = 0;
    public static final int POSITION_TOP_RIGHT = 1;
    public static final int POSITION_BOTTOM_LEFT = 2;
    public static final int POSITION_BOTTOM_RIGHT = 3;

    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mValue;
    private int mMaxValue = 99;
    private boolean mOvalAfterFirst = true;
    private boolean mShowCounter = true;
    private Drawable mBadgeBackground;
    private int mPosition = POSITION_TOP_RIGHT;
    private float mPadding;

    public ImageBadgeView(Context context) {
        this(context, null);
    }

    public ImageBadgeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageBadgeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(sp(10f));
        mBackgroundPaint.setColor(Color.RED);
        mPadding = dp(3f);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private float sp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
    }

    public ImageBadgeView setBadgeValue(int value) {
        mValue = value;
        invalidate();
        return this;
    }

    /** True lets the badge stretch into an oval for two digits or more; false keeps it round. */
    public ImageBadgeView setBadgeOvalAfterFirst(boolean ovalAfterFirst) {
        mOvalAfterFirst = ovalAfterFirst;
        invalidate();
        return this;
    }

    /** Text size in sp. */
    public ImageBadgeView setBadgeTextSize(float size) {
        mTextPaint.setTextSize(sp(size));
        invalidate();
        return this;
    }

    /** Values above this show as the maximum followed by "+". */
    public ImageBadgeView setMaxBadgeValue(int maxValue) {
        mMaxValue = maxValue;
        invalidate();
        return this;
    }

    /** Drawn behind the number, stretched to the badge; null draws a red circle or oval. */
    public ImageBadgeView setBadgeBackground(Drawable background) {
        mBadgeBackground = background;
        invalidate();
        return this;
    }

    /** One of the POSITION_ constants. */
    public ImageBadgeView setBadgePosition(int position) {
        mPosition = position;
        invalidate();
        return this;
    }

    /** A Typeface style such as Typeface.NORMAL or Typeface.BOLD. */
    public ImageBadgeView setBadgeTextStyle(int style) {
        mTextPaint.setTypeface(Typeface.defaultFromStyle(style));
        invalidate();
        return this;
    }

    /** False hides the badge. */
    public ImageBadgeView setShowCounter(boolean showCounter) {
        mShowCounter = showCounter;
        invalidate();
        return this;
    }

    /** Space around the number inside the badge, in dp. */
    public ImageBadgeView setBadgePadding(int padding) {
        mPadding = dp(padding);
        invalidate();
        return this;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!mShowCounter || mValue <= 0) {
            return;
        }
        String text = mValue > mMaxValue ? mMaxValue + "+" : String.valueOf(mValue);
        Paint.FontMetrics metrics = mTextPaint.getFontMetrics();
        float textHeight = metrics.descent - metrics.ascent;
        float textWidth = mTextPaint.measureText(text);
        float minSide = textHeight + 2 * mPadding;
        float contentWidth = textWidth + 2 * mPadding;
        float width = Math.max(minSide, contentWidth);
        // A round badge grows in both directions to hold the whole number.
        float height = mOvalAfterFirst ? minSide : width;
        width = Math.min(width, getWidth());
        height = Math.min(height, getHeight());

        boolean right = mPosition == POSITION_TOP_RIGHT || mPosition == POSITION_BOTTOM_RIGHT;
        boolean bottom = mPosition == POSITION_BOTTOM_LEFT || mPosition == POSITION_BOTTOM_RIGHT;
        float left = right ? getWidth() - width : 0f;
        float top = bottom ? getHeight() - height : 0f;

        if (mBadgeBackground != null) {
            mBadgeBackground.setBounds(Math.round(left), Math.round(top),
                    Math.round(left + width), Math.round(top + height));
            mBadgeBackground.draw(canvas);
        } else {
            float radius = Math.min(width, height) / 2f;
            canvas.drawRoundRect(left, top, left + width, top + height, radius, radius, mBackgroundPaint);
        }
        float baseline = top + height / 2f - (metrics.ascent + metrics.descent) / 2f;
        canvas.drawText(text, left + width / 2f, baseline, mTextPaint);
    }
}
