/*
 * Lets timing widgets be switched to a not-applicable appearance.
 */
package com.dravelin.agoa.ui.widgets.timing

interface AgoaTimingWidget {
    fun setNotApplicable()
}
