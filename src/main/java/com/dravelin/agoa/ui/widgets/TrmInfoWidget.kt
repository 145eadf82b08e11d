/*
 * A row with a label, a value, an optional arrow and an optional separator. When built from XML,
 * the label, arrow and separator are set from attributes. The value is set only through setValue.
 */
package com.dravelin.agoa.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.dravelin.agoa.R
import com.dravelin.agoa.utils.visible

class TrmInfoWidget : RelativeLayout {
    lateinit var mLabel: TextView
    lateinit var mValue: TextView
    lateinit var mArrow: View
    lateinit var mSeparator: View

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(attrs)
    }
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(attrs)
    }

    private fun init(attrs: AttributeSet) {
        val view = inflate(context, R.layout.widget_trm_info, this)
        mLabel = view.findViewById(R.id.label)
        mValue = view.findViewById(R.id.value)
        mArrow = view.findViewById(R.id.arrow)
        mSeparator = view.findViewById(R.id.separator)

        // Defaults: clickable is false and separator is true. A row that leaves out both
        // attributes shows no arrow but does show the separator.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.TrmInfoWidget)
        val initialLabel = typedArray.getString(0)
        val initialCanBeClicked = typedArray.getBoolean(1, false)
        val initialSeparator = typedArray.getBoolean(2, true)
        typedArray.recycle()

        setLabel(initialLabel)
        setCanBeClicked(initialCanBeClicked)
        setSeparator(initialSeparator)
    }

    fun setLabel(text: String?) {
        mLabel.text = text
    }

    fun setValue(text: String?) {
        mValue.text = text
    }

    /**
     * Only shows or hides the arrow. No click listener is set and the view's clickable state is
     * not changed.
     */
    fun setCanBeClicked(clickable: Boolean) {
        mArrow.visible(clickable)
    }

    /**
     * Passes the flag to the visible extension, so the separator's display follows the flag on
     * every call.
     */
    fun setSeparator(shown: Boolean) {
        mSeparator.visible(shown)
    }
}
