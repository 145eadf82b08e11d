/*
 * A tappable menu row that inflates its own layout, reads an accent colour and label text from XML
 * attributes and forwards clicks to a replaceable callback. Callers switch it between highlighted
 * and plain looks with activate and reset.
 */
package com.dravelin.agoa.ui.widgets

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.dravelin.agoa.R
import com.dravelin.agoa.utils.gone
import com.dravelin.agoa.utils.visible

class TrmMenuWidget : RelativeLayout {
    private var mColor: Int = Color.WHITE
    /**
     * Starts as a no-op, so a click before setCallback does nothing.
     */
    private var mCallback: () -> Unit = {}

    lateinit var mWrapper: RelativeLayout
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
        val view = View.inflate(context, R.layout.widget_trm_menu, this)
        mWrapper = view.findViewById(R.id.wrapper) as RelativeLayout
        mLabel = view.findViewById(R.id.label) as TextView
        mIcon = view.findViewById(R.id.icon) as ImageView

        // Index 0 is read as the accent colour and index 1 as the label text, and the array is
        // recycled once both are read.
        val arr = context.obtainStyledAttributes(attrs, R.styleable.TrmMenuWidget)
        mColor = arr.getColor(0, Color.WHITE)
        val name = arr.getString(1)
        arr.recycle()

        setLabel(name)
        setOnClickListener { onClick() }
    }

    fun setCallback(callback: () -> Unit = {}) {
        mCallback = callback
    }

    fun setLabel(text: String?) {
        mLabel.text = text
    }

    private fun onClick() {
        mCallback()
    }

    fun activate() {
        // Uses the attribute colour, which is white when the attribute is absent.
        mLabel.setTextColor(mColor)
        mLabel.setTypeface(mLabel.typeface, Typeface.BOLD)
        mIcon.visible()
    }

    fun reset() {
        mLabel.setTextColor(Color.WHITE)
        // Typeface.create with NORMAL derives a non-bold variant, undoing the bold that activate
        // added.
        mLabel.setTypeface(Typeface.create(mLabel.typeface, Typeface.NORMAL), Typeface.NORMAL)
        mIcon.gone()
    }
}
