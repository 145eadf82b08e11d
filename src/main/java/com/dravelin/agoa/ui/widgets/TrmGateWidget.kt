/*
 * Shows a gate number and, on tap, opens a text input dialog to edit it. An XML boolean picks
 * departure or arrival strings for the dialog's title, hint and confirm button. The stored raw
 * value prefills the dialog, and the callback set through setCallback is passed on to
 * TrmUtils.openTextInputDialog.
 */
package com.dravelin.agoa.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout
import android.widget.TextView
import com.dravelin.agoa.R
import com.dravelin.agoa.utils.TrmUtils

class TrmGateWidget : RelativeLayout {
    /**
     * Holds the raw gate text, which may be null or empty, not the "--" shown on screen. It is the
     * dialog's prefill.
     */
    var mValue: String? = null
    /**
     * init replaces this with the attribute, which defaults to false. A widget inflated without
     * the attribute therefore acts as an arrival gate.
     */
    var mDeparture: Boolean = true
    private var mCallback = fun(_:String?, _:Boolean) {}
    lateinit var mGate: TextView

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(attrs)
    }
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(attrs)
    }

    private fun init(attrs: AttributeSet) {
        val view = inflate(context, R.layout.widget_trm_gate, this)
        mGate = view.findViewById(R.id.gate)

        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.TrmGateWidget)
        mDeparture = typedArray.getBoolean(0, false)
        typedArray.recycle()

        mGate.setOnClickListener { openPicker() }
    }

    /**
     * Changes only the dialog prefill. The visible text is left as it is; setGate updates both.
     */
    fun setValue(value: String?) {
        mValue = value
    }

    fun setCallback(callback: (gate: String?, confirmed: Boolean) -> Unit = fun(_:String?, _:Boolean) {}) {
        mCallback = callback
    }

    fun setGate(text: String?) {
        // For example, setGate("") shows "--" while mValue stays "".
        mGate.text = if (text == null || text.isEmpty()) "--" else text
        mValue = text
    }

    /**
     * Reads mDeparture and mValue at tap time. A departure widget labels its confirm button with
     * the copy-to-arrival string, and an arrival widget uses the copy-to-departure string.
     */
    private fun openPicker() {
        val title = if (mDeparture) context.getString(R.string.departure_gate_input_title) else context.getString(R.string.arrival_gate_input_title)
        val hint = if (mDeparture) context.getString(R.string.departure_gate_input_text) else context.getString(R.string.arrival_gate_input_text)
        val confirmButton = if (mDeparture) context.getString(R.string.confirm_and_copy_to_arrival) else context.getString(R.string.confirm_and_copy_to_departure)
        TrmUtils.openTextInputDialog(context, title, hint, confirmButton, mValue, mCallback)
    }
}
