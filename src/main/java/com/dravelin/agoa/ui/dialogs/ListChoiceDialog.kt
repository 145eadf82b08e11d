/*
 * Shows a tappable list as soon as it is built, passes the tapped element to mClickListener, then
 * dismisses itself.
 */
package com.dravelin.agoa.ui.dialogs

import android.app.AlertDialog
import android.content.Context
import android.widget.ArrayAdapter
import com.dravelin.agoa.R

class ListChoiceDialog<T>(private val mContext: Context, private val mList: List<T>, private val mClickListener: (item: T) -> Unit) : AlertDialog.Builder(mContext) {

    private var mAlert: AlertDialog? = null

    init {
        val adapter = ArrayAdapter<T>(mContext, R.layout.dialog_list_choice)
        adapter.addAll(mList)
        setAdapter(adapter) { _, which ->
            mClickListener(mList[which])
            mAlert?.dismiss()
        }
        // Stored so the item handler can dismiss the dialog it belongs to.
        mAlert = show()
    }
}
