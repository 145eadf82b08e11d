// Stand-in for the SwipeRevealLayout library (com.chauthai.swipereveallayout), which no registry serves:
// written for this project from how the app uses it. Two children: the first lies behind, at the
// right edge (at the left edge if its android:layout_gravity says start or left); the second covers
// the row and can be dragged sideways to reveal the first, by at most the first child's width.
package com.chauthai.swipereveallayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

public class SwipeRevealLayout extends FrameLayout {

    private final ViewDragHelper mDragHelper;
    /** How far the main child is moved from its closed place, in pixels (negative: to the left). */
    private int mOffset;

    public SwipeRevealLayout(Context context) {
        this(context, null);
    }

    public SwipeRevealLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeRevealLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mDragHelper = ViewDragHelper.create(this, 1f, new DragCallback());
    }

    /** Hides the revealed child again, sliding the main child back when animate is true. */
    public void close(boolean animate) {
        View main = getMainView();
        if (main == null) {
            mOffset = 0;
            return;
        }
        if (animate) {
            mDragHelper.smoothSlideViewTo(main, closedLeft(), main.getTop());
            ViewCompat.postInvalidateOnAnimation(this);
        } else {
            mDragHelper.abort();
            main.offsetLeftAndRight(closedLeft() - main.getLeft());
            mOffset = 0;
            invalidate();
        }
    }

    private View getSecondaryView() {
        return getChildCount() > 1 ? getChildAt(0) : null;
    }

    private View getMainView() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    private boolean revealsFromLeft() {
        View secondary = getSecondaryView();
        if (secondary == null) {
            return false;
        }
        int gravity = ((LayoutParams) secondary.getLayoutParams()).gravity;
        if (gravity == LayoutParams.UNSPECIFIED_GRAVITY) {
            return false;
        }
        int absolute = Gravity.getAbsoluteGravity(gravity, getLayoutDirection());
        return (absolute & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.LEFT;
    }

    /** The left edge of the main child when closed. */
    private int closedLeft() {
        View main = getMainView();
        int margin = main == null ? 0 : ((LayoutParams) main.getLayoutParams()).leftMargin;
        return getPaddingLeft() + margin;
    }

    /** How far the main child may move: the width of the child behind it. */
    private int revealRange() {
        View secondary = getSecondaryView();
        if (secondary == null) {
            return 0;
        }
        LayoutParams lp = (LayoutParams) secondary.getLayoutParams();
        return secondary.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        View secondary = getSecondaryView();
        View main = getMainView();
        if (secondary == null || main == null) {
            super.onLayout(changed, left, top, right, bottom);
            return;
        }
        LayoutParams slp = (LayoutParams) secondary.getLayoutParams();
        int sTop = getPaddingTop() + slp.topMargin;
        int sLeft = revealsFromLeft()
                ? getPaddingLeft() + slp.leftMargin
                : right - left - getPaddingRight() - slp.rightMargin - secondary.getMeasuredWidth();
        secondary.layout(sLeft, sTop, sLeft + secondary.getMeasuredWidth(), sTop + secondary.getMeasuredHeight());

        LayoutParams mlp = (LayoutParams) main.getLayoutParams();
        int mTop = getPaddingTop() + mlp.topMargin;
        int mLeft = closedLeft() + mOffset;
        main.layout(mLeft, mTop, mLeft + main.getMeasuredWidth(), mTop + main.getMeasuredHeight());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (getMainView() == null) {
            return super.onInterceptTouchEvent(ev);
        }
        return mDragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getMainView() == null) {
            return super.onTouchEvent(event);
        }
        mDragHelper.processTouchEvent(event);
        return true;
    }

    @Override
    public void computeScroll() {
        if (mDragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return child == getMainView();
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return revealRange();
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            int closed = closedLeft();
            if (revealsFromLeft()) {
                return Math.max(closed, Math.min(left, closed + revealRange()));
            }
            return Math.max(closed - revealRange(), Math.min(left, closed));
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            return child.getTop();
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            mOffset = left - closedLeft();
            invalidate();
        }

        @Override
        public void onViewDragStateChanged(int state) {
            if (state == ViewDragHelper.STATE_DRAGGING && getParent() != null) {
                // A list around the row must not take the sideways drag as a scroll.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            int range = revealRange();
            boolean fromLeft = revealsFromLeft();
            float openingVelocity = fromLeft ? xvel : -xvel;
            boolean open;
            if (Math.abs(openingVelocity) > mDragHelper.getMinVelocity()) {
                open = openingVelocity > 0;
            } else {
                open = Math.abs(mOffset) > range / 2;
            }
            int target = closedLeft() + (open ? (fromLeft ? range : -range) : 0);
            mDragHelper.settleCapturedViewAt(target, releasedChild.getTop());
            ViewCompat.postInvalidateOnAnimation(SwipeRevealLayout.this);
        }
    }
}
