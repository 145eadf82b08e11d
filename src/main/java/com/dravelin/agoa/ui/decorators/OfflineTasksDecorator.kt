/*
 * Draws sticky section headers over a RecyclerView whose titled items are keyed by adapter
 * position. getItemOffsets reserves a gap the height of a header above each titled item.
 * onDrawOver fills those gaps from bottom to top, clamping each header against the one drawn below
 * it, then pins the nearest earlier section title at the top. drawHeaderRect paints the band and
 * the text with one shared TextPaint, changing its colour between the two.
 */
package com.dravelin.agoa.ui.decorators

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.text.TextPaint
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.view.get
import androidx.recyclerview.widget.RecyclerView
import com.dravelin.agoa.R

/**
 * titles maps an adapter position to its header text; mWidth is the band width in pixels and sets
 * the horizontal centre of the text.
 */
class OfflineTasksDecorator(
    private val context: Context,
    private val mWidth: Int,
    private val titles: Map<Int, String>
) : RecyclerView.ItemDecoration() {

    private val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        alpha = 0xff
        typeface = Typeface.DEFAULT_BOLD
        textSize = context.resources.getDimension(R.dimen.default_text_size)
        textAlign = Paint.Align.CENTER
    }
    /**
     * Serves both as the top offset given to titled items and as the height of every drawn header
     * band.
     */
    private val headerRectHeight: Float = context.resources
        .getDimensionPixelOffset(R.dimen.header_height)
        .toFloat()

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position < 0) {
            return
        }

        if (titles.containsKey(position)) {
            outRect.top = headerRectHeight.toInt()
        }
    }

    override fun onDrawOver(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val childCount = parent.childCount
        // nothing is shown, so there is no header to draw
        if (childCount == 0) {
            return
        }
        var previousHeaderPosition = NO_POSITION
        // Top edge of the header already drawn below; Float.MAX_VALUE means no header has been
        // drawn yet.
        var nextTopEdge = Float.MAX_VALUE

        // iterate from last to first
        for (i in childCount - 1 downTo 0) {
            val childView = parent.getChildAt(i)

            if (!childOutsideParent(childView, parent)) {
                val childAdapterPosition = parent.getChildAdapterPosition(childView)
                val title = titles[childAdapterPosition]
                if (title != null) {

                    // keep pinned header above all visible views
                    val pinnedHeaderBottom = childView.top.toFloat()
                        .coerceAtLeast(headerRectHeight)
                        .coerceAtMost(nextTopEdge)

                    // Example: with a header height of 48 and a child top of 20, the bottom is
                    // raised to 48 so the header sticks at the top; if the header below starts at
                    // 40, the bottom is clamped to 40 instead.
                    nextTopEdge = pinnedHeaderBottom
                    previousHeaderPosition = childAdapterPosition

                    drawHeaderRect(canvas, title, pinnedHeaderBottom)
                }

            }
        }
        // When no titled child is visible, the position of the first child plus one is used, so
        // that child's own key still passes the "less than" search.
        if (previousHeaderPosition == NO_POSITION) {
            previousHeaderPosition = parent.getChildAdapterPosition(parent[0]) + 1
        }

        // find title for top of RecyclerView
        val headerTitle = titles.keys
            .reversed()
            .firstOrNull { position ->
                position < previousHeaderPosition // only a position before the first drawn header is allowed
            }?.let { adapterPosition ->
                titles[adapterPosition]
            }

        // keep pinned header above all visible views
        val pinnedHeaderBottom = headerRectHeight.coerceAtMost(nextTopEdge - headerRectHeight)

        // pinnedHeaderBottom is min(height, nextTopEdge - height): with a height of 48 and a
        // header below at 60, the pinned band ends at 12 and slides upward; with no header drawn
        // it stays at 48.
        headerTitle?.let { title ->
            drawHeaderRect(canvas, title, pinnedHeaderBottom)
        }

    }

    private fun drawHeaderRect(
        c: Canvas,
        title: String,
        headerRectBottom: Float
    ) {
        // draw rect
        textPaint.color = ContextCompat.getColor(context, R.color.darkBackgroundColor)
        val headerRect = RectF(0f, headerRectBottom - headerRectHeight, mWidth.toFloat(), headerRectBottom)
        c.drawRect(0f, headerRect.top, mWidth.toFloat(), headerRect.bottom, textPaint)

        // draw text
        textPaint.color = ContextCompat.getColor(context, R.color.textColor)
        textPaint.textAlign = Paint.Align.CENTER
        // ascent() is negative, so this is half the band plus half the ascent; a band of 48 and an
        // ascent of -20 put the baseline 34 pixels below the band top.
        val textBoundsHeight = (headerRectHeight - textPaint.ascent()) / 2
        c.drawText(title, mWidth / 2f, headerRect.top + textBoundsHeight, textPaint)
    }

    private fun childOutsideParent(childView: View, parent: RecyclerView): Boolean =
        childView.bottom < 0 || childView.top + childView.translationY.toInt() > parent.height

    companion object {
        private const val NO_POSITION = -1
    }

}
