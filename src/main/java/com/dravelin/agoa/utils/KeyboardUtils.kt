package com.dravelin.agoa.utils

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver

/**
 * Tells when the soft keyboard opens or closes. The keyboard is taken as open while the part of
 * the window left visible is shorter than the root view by more than 15 % of its height (the
 * navigation bar alone never takes that much).
 */
object KeyboardUtils {

    private const val KEYBOARD_MIN_RATIO = 0.15

    interface SoftKeyboardToggleListener {
        fun onToggleSoftKeyboard(isVisible: Boolean)
    }

    /**
     * The listener hears only changes: the keyboard is taken as closed when this is called, so
     * the first call comes when it opens. The listener stays with the activity's window until the
     * activity is gone.
     */
    fun addKeyboardToggleListener(activity: Activity, listener: SoftKeyboardToggleListener) {
        val root = activity.window.decorView
        root.viewTreeObserver.addOnGlobalLayoutListener(KeyboardLayoutListener(root, listener))
    }

    private class KeyboardLayoutListener(
        private val mRoot: View,
        private val mListener: SoftKeyboardToggleListener
    ) : ViewTreeObserver.OnGlobalLayoutListener {

        private var mVisible = false
        private val mRect = Rect()

        override fun onGlobalLayout() {
            val height = mRoot.rootView.height
            // Nothing laid out yet: no height to compare with.
            if (height <= 0) return

            mRoot.getWindowVisibleDisplayFrame(mRect)
            val hidden = height - mRect.bottom
            val visible = hidden > height * KEYBOARD_MIN_RATIO

            if (visible != mVisible) {
                mVisible = visible
                mListener.onToggleSoftKeyboard(visible)
            }
        }
    }
}
