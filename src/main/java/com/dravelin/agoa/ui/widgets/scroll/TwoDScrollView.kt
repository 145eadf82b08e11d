/*
 * Keeps one child, possibly larger than the view, and holds every scroll position inside the range
 * that child's size allows. Measuring gives the child unspecified specs, the two range methods
 * compare the laid-out child plus its margins with the inner size, and the scrollTo override
 * clamps each move to those ranges, whether it comes from a drag, a fling frame in computeScroll
 * or a position held until layout. The intercept and touch handlers share the last finger
 * position, the active pointer id, the dragging flag and the velocity tracker, and endDrag resets
 * these after each gesture.
 */
package com.dravelin.agoa.ui.widgets.scroll

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import android.widget.OverScroller
import kotlin.math.abs
import kotlin.math.max

/**
 * Scrolls its single child both ways: the child is measured without limits, a drag moves it
 * under the finger and a fling carries on with the finger's speed. Taps still reach the child:
 * the drag starts only once the finger has moved past the touch slop.
 */
class TwoDScrollView : FrameLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Runs flings only; computeScroll reads its position on each frame until it reports it is
     * finished.
     */
    private val mScroller = OverScroller(context)
    private val mTouchSlop: Int
    private val mMinimumVelocity: Int
    private val mMaximumVelocity: Int

    /**
     * Obtained on the first event of a gesture and recycled in endDrag, so it is null between
     * gestures.
     */
    private var mVelocityTracker: VelocityTracker? = null
    private var mIsDragging = false
    private var mLastX = 0f
    private var mLastY = 0f
    /**
     * The pointer whose coordinates drive the drag; moves are ignored while findPointerIndex finds
     * no index for it.
     */
    private var mActivePointerId = INVALID_POINTER

    /**
     * A position asked for before the layout, applied once the child has its size.
     */
    private var mPendingX: Int? = null
    private var mPendingY: Int? = null

    private var mScrollChangeListener: ((TwoDScrollView, Int, Int, Int, Int) -> Unit)? = null

    init {
        val configuration = ViewConfiguration.get(context)
        mTouchSlop = configuration.scaledTouchSlop
        mMinimumVelocity = configuration.scaledMinimumFlingVelocity
        mMaximumVelocity = configuration.scaledMaximumFlingVelocity
    }

    /**
     * Called with (this view, x, y, old x, old y) each time the scroll position changes.
     */
    fun setScrollChangeListner(listener: (TwoDScrollView, Int, Int, Int, Int) -> Unit) {
        mScrollChangeListener = listener
    }

    /**
     * Scrolls to (x, y), kept within the child's bounds. Before the layout the position is kept
     * and applied once the child is laid out.
     */
    fun scrollToPosition(x: Int, y: Int) {
        if (!mScroller.isFinished) mScroller.abortAnimation()
        // Before layout the child's size can be 0, so the ranges would be 0 and the clamp in
        // scrollTo would turn a request for x 500 into 0; the position waits in the pending fields
        // instead.
        if (isLaidOut && !isLayoutRequested) {
            mPendingX = null
            mPendingY = null
            scrollTo(x, y)
        } else {
            mPendingX = x
            mPendingY = y
        }
    }

    //region Measure and layout

    override fun measureChild(child: View, parentWidthMeasureSpec: Int, parentHeightMeasureSpec: Int) {
        // UNSPECIFIED lets the child take any size it wants; the size passed is only a hint, the
        // parent's size minus padding, never below 0 (400 with 16 on each side gives 368).
        child.measure(
            unlimited(parentWidthMeasureSpec, paddingLeft + paddingRight),
            unlimited(parentHeightMeasureSpec, paddingTop + paddingBottom)
        )
    }

    /**
     * Same as measureChild, but the child's margins and the space already used are also taken off
     * the hint.
     */
    override fun measureChildWithMargins(child: View, parentWidthMeasureSpec: Int, widthUsed: Int,
                                         parentHeightMeasureSpec: Int, heightUsed: Int) {
        val lp = child.layoutParams as MarginLayoutParams
        child.measure(
            unlimited(parentWidthMeasureSpec, paddingLeft + paddingRight + lp.leftMargin + lp.rightMargin + widthUsed),
            unlimited(parentHeightMeasureSpec, paddingTop + paddingBottom + lp.topMargin + lp.bottomMargin + heightUsed)
        )
    }

    private fun unlimited(parentSpec: Int, used: Int): Int {
        return MeasureSpec.makeMeasureSpec(max(0, MeasureSpec.getSize(parentSpec) - used), MeasureSpec.UNSPECIFIED)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)

        // A pending position wins over the current one, and clearing it afterwards makes it apply
        // once.
        val x = mPendingX ?: scrollX
        val y = mPendingY ?: scrollY
        mPendingX = null
        mPendingY = null
        // Also brings the position back within a child that got smaller.
        scrollTo(x, y)
    }

    /**
     * Example: child 1000 wide with margins of 10 each, view 400 wide with padding of 20 each:
     * 1020 - 360 gives 660, the largest scrollX. A child that fits gives 0, which turns off
     * scrolling on that axis.
     */
    private fun scrollRangeX(): Int {
        if (childCount == 0) return 0
        val child = getChildAt(0)
        val lp = child.layoutParams as MarginLayoutParams
        return max(0, child.width + lp.leftMargin + lp.rightMargin - (width - paddingLeft - paddingRight))
    }

    private fun scrollRangeY(): Int {
        if (childCount == 0) return 0
        val child = getChildAt(0)
        val lp = child.layoutParams as MarginLayoutParams
        return max(0, child.height + lp.topMargin + lp.bottomMargin - (height - paddingTop - paddingBottom))
    }

    //endregion

    //region Scrolling

    override fun scrollTo(x: Int, y: Int) {
        // Every scroll, from drags, flings, pending positions or outside calls, passes through
        // this clamp, so the position stays between 0 and the range.
        super.scrollTo(x.coerceIn(0, scrollRangeX()), y.coerceIn(0, scrollRangeY()))
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        mScrollChangeListener?.invoke(this, l, t, oldl, oldt)
    }

    /**
     * While the scroller runs, each frame moves to its position and posts the next frame, until
     * computeScrollOffset returns false.
     */
    override fun computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.currX, mScroller.currY)
            postInvalidateOnAnimation()
        }
    }

    private fun fling(velocityX: Int, velocityY: Int) {
        // The fling is bounded by the same ranges, so it stops at the edges instead of running
        // past them.
        mScroller.fling(scrollX, scrollY, velocityX, velocityY, 0, scrollRangeX(), 0, scrollRangeY())
        postInvalidateOnAnimation()
    }

    private fun canScroll() = scrollRangeX() > 0 || scrollRangeY() > 0

    //endregion

    //region Touch

    override fun shouldDelayChildPressedState() = true

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                mLastX = ev.x
                mLastY = ev.y
                mActivePointerId = ev.getPointerId(0)
                obtainVelocityTracker().addMovement(ev)
                // A finger landing on a fling stops it and takes over the scroll.
                mIsDragging = !mScroller.isFinished
                if (mIsDragging) {
                    mScroller.abortAnimation()
                    parent?.requestDisallowInterceptTouchEvent(true)
                }
            }
            MotionEvent.ACTION_MOVE -> {
                val index = ev.findPointerIndex(mActivePointerId)
                // Here a drag starts only on an axis that can scroll: with a touch slop of 8, a
                // move of 10 sideways starts nothing when the scrollRangeX is 0, leaving the
                // gesture to the child or an outer scrolling view.
                if (index >= 0 && canScroll()) {
                    val x = ev.getX(index)
                    val y = ev.getY(index)
                    val movedX = abs(x - mLastX) > mTouchSlop && scrollRangeX() > 0
                    val movedY = abs(y - mLastY) > mTouchSlop && scrollRangeY() > 0
                    if (movedX || movedY) {
                        startDrag(x, y)
                    }
                }
                // Uses ?. because the tracker exists only if this gesture's down event came
                // through here.
                mVelocityTracker?.addMovement(ev)
            }
            MotionEvent.ACTION_POINTER_UP -> onSecondaryPointerUp(ev)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> endDrag()
        }
        // Returning true takes the rest of the gesture from the child, and the later events come
        // to onTouchEvent.
        return mIsDragging
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        // With no child there is nothing to scroll, so the events are refused and go back to the
        // parent.
        if (childCount == 0) return false
        obtainVelocityTracker().addMovement(ev)

        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                if (!mScroller.isFinished) mScroller.abortAnimation()
                mLastX = ev.x
                mLastY = ev.y
                mActivePointerId = ev.getPointerId(0)
            }
            MotionEvent.ACTION_MOVE -> {
                val index = ev.findPointerIndex(mActivePointerId)
                if (index >= 0) {
                    val x = ev.getX(index)
                    val y = ev.getY(index)
                    // Unlike the intercept, either axis passing the slop starts the drag, even one
                    // whose range is 0; the clamp in scrollTo then keeps that axis still.
                    if (!mIsDragging && (abs(x - mLastX) > mTouchSlop || abs(y - mLastY) > mTouchSlop)) {
                        startDrag(x, y)
                    }
                    if (mIsDragging) {
                        // Whole pixels are scrolled; the fraction left stays in the last position
                        // so slow drags are not lost.
                        val deltaX = (mLastX - x).toInt()
                        val deltaY = (mLastY - y).toInt()
                        // Example: mLastX 100.0 and x 97.6 give deltaX 2 (2.4 cut down), and
                        // mLastX becomes 98.0, so the 0.4 left is added to the next move.
                        mLastX -= deltaX
                        mLastY -= deltaY
                        scrollTo(scrollX + deltaX, scrollY + deltaY)
                    }
                }
            }
            MotionEvent.ACTION_UP -> {
                val tracker = mVelocityTracker
                if (mIsDragging && tracker != null) {
                    // Velocity in pixels per second, capped at the device's maximum fling speed.
                    tracker.computeCurrentVelocity(1000, mMaximumVelocity.toFloat())
                    val velocityX = tracker.getXVelocity(mActivePointerId).toInt()
                    val velocityY = tracker.getYVelocity(mActivePointerId).toInt()
                    if (abs(velocityX) > mMinimumVelocity || abs(velocityY) > mMinimumVelocity) {
                        // Signs are flipped because a finger moving right has a positive velocity
                        // while the content must move toward a smaller scrollX.
                        fling(-velocityX, -velocityY)
                    }
                }
                // The fling runs on the scroller by itself, so the tracker can be recycled right
                // after it starts.
                endDrag()
            }
            MotionEvent.ACTION_CANCEL -> endDrag()
            // The new finger leads from where it lands, so the content does not jump by the
            // distance between the two fingers.
            MotionEvent.ACTION_POINTER_DOWN -> {
                val index = ev.actionIndex
                mLastX = ev.getX(index)
                mLastY = ev.getY(index)
                mActivePointerId = ev.getPointerId(index)
            }
            MotionEvent.ACTION_POINTER_UP -> onSecondaryPointerUp(ev)
        }
        return true
    }

    private fun startDrag(x: Float, y: Float) {
        mIsDragging = true
        mLastX = x
        mLastY = y
        parent?.requestDisallowInterceptTouchEvent(true)
    }

    private fun endDrag() {
        mIsDragging = false
        mActivePointerId = INVALID_POINTER
        mVelocityTracker?.recycle()
        mVelocityTracker = null
    }

    /**
     * When the finger that led the drag is lifted, another one still down takes over.
     */
    private fun onSecondaryPointerUp(ev: MotionEvent) {
        val index = ev.actionIndex
        if (ev.getPointerId(index) == mActivePointerId) {
            // Index 1 when the lifted finger was at index 0, otherwise index 0.
            val newIndex = if (index == 0) 1 else 0
            mLastX = ev.getX(newIndex)
            mLastY = ev.getY(newIndex)
            mActivePointerId = ev.getPointerId(newIndex)
            // Cleared so the next velocity is not mixed from the movements of two different
            // fingers.
            mVelocityTracker?.clear()
        }
    }

    private fun obtainVelocityTracker(): VelocityTracker {
        return mVelocityTracker ?: VelocityTracker.obtain().also { mVelocityTracker = it }
    }

    //endregion

    companion object {
        private const val INVALID_POINTER = -1
    }
}
