package com.dravelin.agoa.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup

import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

/**
 * Pages are this pager's own XML children, not views made by the adapter. The adapter is built on
 * attach from the children present at that moment.
 */
class StaticViewPager : ViewPager {

    private var childrenCount: Int = 0

    private var isAttached: Boolean = false
    private var currentIndex: Int = 0

    constructor(context: Context) : super(context) {}

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {}

    fun setCurrentIndex(item: Int) {
        setCurrentIndex(item, true)
    }

    fun setCurrentIndex(item: Int, smoothScroll: Boolean) {
        if (!isAttached) {
            // No adapter exists before attach, so the index is only stored. onAttachedToWindow
            // later applies it without animation.
            currentIndex = item
        } else {
            super.setCurrentItem(item, smoothScroll)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // A new adapter starts at the first page, so on a later attach the page shown is kept
        // and applied below.
        if (isAttached) currentIndex = currentItem
        childrenCount = childCount
        // Keeps every page alive: with 3 children the limit is 2. With 0 or 1 child the value is
        // below 1, and ViewPager replaces it with its default.
        offscreenPageLimit = childrenCount - 1
        setAdapter(object : PagerAdapter() {
            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val child = container.getChildAt(position)
                // If position is past the current children, an empty placeholder view is returned.
                return child ?: View(context)
            }

            // Left empty because pages are permanent children and must never be removed.
            override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            }

            override fun getCount(): Int {
                return childrenCount
            }

            override fun isViewFromObject(view: View, obj: Any): Boolean {
                return view === obj
            }

            override fun getItemPosition(`object`: Any): Int {
                // POSITION_NONE makes notifyDataSetChanged re-resolve every page, which is needed
                // after removeView changes the count.
                return POSITION_NONE
            }

        })
        isAttached = true

        // 0 is already ViewPager's starting item, so only a non-zero pending index is applied. It
        // is then reset.
        if (currentIndex > 0) {
            setCurrentIndex(currentIndex, false)
            currentIndex = 0
        }
    }

    override fun removeView(view: View?) {
        super.removeView(view)
        childrenCount = childCount
        adapter?.notifyDataSetChanged()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        var pagerHeight = 0
        // The height follows the first page only, and other pages don't affect it.
        val child = getChildAt(0)
        child?.measure(widthMeasureSpec, heightMeasureSpec)
        pagerHeight = measureHeight(heightMeasureSpec, child)
        setMeasuredDimension(measuredWidth, pagerHeight)
    }

    /**
     * Determines the height of this view
     *
     * @param measureSpec A measureSpec packed into an int
     * @param view        The base view with already measured height
     *
     * @return The height of the view, honoring constraints from measureSpec
     */
    private fun measureHeight(measureSpec: Int, view: View?): Int {
        var result = 0
        val specMode = MeasureSpec.getMode(measureSpec)
        val specSize = MeasureSpec.getSize(measureSpec)

        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize
        } else {
            // set the height from the base view if available
            if (view != null) {
                result = view.measuredHeight
            }
            if (specMode == MeasureSpec.AT_MOST) {
                // Under AT_MOST the page height is capped at the available size: a 500px page with
                // 300px available gives 300.
                result = Math.min(result, specSize)
            }
        }
        return result
    }

}
