/*
 * Shows every item of a BaseAdapter as a direct child of this LinearLayout, with no view
 * recycling. setAdapter and notifyDataSetChanged both clear the children and rebuild them through
 * addElements. addElements can put separators between items and makes each item view report its
 * adapter position to the MainListListener on click. setAddSeparator and setAddToParent only apply
 * at the next rebuild.
 */
package com.dravelin.agoa.ui.widgets.scroll

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.dravelin.agoa.R

class StaticListView : LinearLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * When true, onInterceptTouchEvent claims every touch, so item views stop receiving clicks.
     */
    private var mTouchIntercept: Boolean = false

    private var adapter: BaseAdapter? = null
    private var addSeparator: Boolean = false
    private var addToParent:Boolean = true
    private var listener: MainListListener? = null

    interface MainListListener {
        fun onItemClick(view: StaticListView, position: Int)
    }

    fun setAdapter(adapter: BaseAdapter) {
        this.adapter = adapter
        this.removeAllViews()
        addElements()
    }

    fun setTouchIntercept(intercept: Boolean) {
        mTouchIntercept = intercept
    }

    private fun addElements() {
        var separatorAdded = 0
        var currentIndex = 0
        while(currentIndex < adapter!!.count) {
            // The child index skips separators already inserted. Callers clear the children first,
            // so that slot is empty and getView receives null.
            val v = adapter!!.getView(currentIndex, this.getChildAt(currentIndex+separatorAdded), this)
            if(addToParent && this.getChildAt(currentIndex+separatorAdded) == null){
                this.addView(v)
            }
            // Separators go only between items: 3 items give item, separator, item, separator,
            // item, which is five children.
            if(this.addSeparator && currentIndex != adapter!!.count-1) {
                addListSeparator(this)
                separatorAdded++
            }
            // The index is copied so each click lambda keeps its own position instead of the
            // changing loop variable.
            val index = currentIndex
            v.setOnClickListener {
                handleClick(index)
            }
            currentIndex++
        }
        // Drop any leftover children past the last item/separator
        val firstUnused = currentIndex+separatorAdded
        val totalCount = this.childCount
        if(firstUnused <= totalCount){
            for (i in firstUnused..totalCount) {
                this.removeView(this.getChildAt(firstUnused))
            }
        }
    }

    fun notifyDataSetChanged() {
        this.removeAllViews()
        addElements()
    }

    fun setAddSeparator(addSeparator: Boolean) {
        this.addSeparator = addSeparator
    }

    fun setAddToParent(addToParent: Boolean) {
        this.addToParent = addToParent
    }

    fun setListener(listener: MainListListener) {
        this.listener = listener
    }

    fun getAdapter() : BaseAdapter? = this.adapter

    private fun handleClick(index: Int) {
        this.listener?.onItemClick(this, index)
    }

    fun addListSeparator(wrapper: ViewGroup) {
        val separator = LinearLayout(this.context)
        // The height of 10 is in raw pixels, because LayoutParams takes pixels, not dp.
        separator.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            10
        )
        separator.setBackgroundColor(ContextCompat.getColor(this.context, R.color.separatorColor))
        wrapper.addView(separator)
    }

    /**
     * Returning true sends touches to this layout rather than to its children.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return mTouchIntercept
    }

}
