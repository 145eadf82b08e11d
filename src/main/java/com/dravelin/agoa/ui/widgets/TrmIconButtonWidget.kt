/*
 * A button view with an icon and a label, inflated into this layout. When built from XML, both are
 * set from the first two attributes of its styleable. setLabel and setIcon can change them later.
 * Only the constructors that take attributes inflate the layout and bind the views.
 */
package com.dravelin.agoa.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.dravelin.agoa.R

class TrmIconButtonWidget : RelativeLayout {
    lateinit var mLabel: TextView
    lateinit var mIcon: ImageView

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(attrs)
    }
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(attrs)
    }

    private fun init(attrs: AttributeSet) {
        val view = inflate(context, R.layout.widget_trm_icon_button, this)
        mLabel = view.findViewById(R.id.label)
        mIcon = view.findViewById(R.id.icon)

        // Index 0 is the icon resource id, which defaults to 0. Index 1 is the label, which is
        // null if omitted. The TypedArray is recycled only after both reads.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.TrmIconButtonWidget)
        val initialIcon = typedArray.getResourceId(0, 0)
        val initialLabel = typedArray.getString(1)
        typedArray.recycle()

        setLabel(initialLabel)
        setIcon(initialIcon)
    }

    fun setLabel(text: String?) {
        mLabel.text = text
    }

    fun setIcon(src: Int) {
        mIcon.setImageResource(src)
    }
}
