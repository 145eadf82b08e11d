package com.dravelin.agoa.ui.widgets.misc

import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * Draws the drawable between the rows of a vertical list, across the list's inner width, with
 * the drawable's own height (1 px when it has none). Nothing is drawn after the last row.
 */
class TrmDivider(private val mDivider: Drawable) : RecyclerView.ItemDecoration() {

    private val mHeight: Int
        get() = if (mDivider.intrinsicHeight > 0) mDivider.intrinsicHeight else 1

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION || position < state.itemCount - 1) {
            outRect.set(0, 0, 0, mHeight)
        } else {
            outRect.setEmpty()
        }
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val left = parent.paddingLeft
        val right = parent.width - parent.paddingRight
        val height = mHeight

        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(child)
            if (position == RecyclerView.NO_POSITION || position >= state.itemCount - 1) continue

            val params = child.layoutParams as RecyclerView.LayoutParams
            val top = child.bottom + params.bottomMargin + Math.round(child.translationY)
            mDivider.setBounds(left, top, right, top + height)
            mDivider.draw(canvas)
        }
    }
}
