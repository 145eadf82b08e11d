/*
 * Wraps one button with a white FadingCircle spinner, 22 dp square, shown as its right compound
 * drawable. setDisabledButton attaches and starts the spinner, then disables the button.
 * setEnabledButton reverses each step.
 */
package com.dravelin.agoa.misc.observers

import android.graphics.Color
import android.widget.Button
import com.github.ybq.android.spinkit.style.FadingCircle
import com.dravelin.agoa.utils.TrmUtils

class TrmObservableLoader constructor(private val mButton: Button) {

    private val mLoader: FadingCircle

    init {
        mLoader = FadingCircle()

        val context = mButton.context
        val size = TrmUtils.convertDpToPixel(context, 22)
        // setCompoundDrawables draws with the drawable's own bounds, so these must be set before
        // it is attached.
        mLoader.setBounds(0, 0, size, size)
        mLoader.setColor(Color.WHITE)
    }

    fun setDisabledButton() {
        mButton.setCompoundDrawables(null, null, mLoader, null)
        mLoader.start()
        mButton.isEnabled = false
    }

    fun setEnabledButton() {
        mLoader.stop()
        // Clears all four compound drawables, including any the button had before.
        mButton.setCompoundDrawables(null, null, null, null)
        mButton.isEnabled = true
    }
}
