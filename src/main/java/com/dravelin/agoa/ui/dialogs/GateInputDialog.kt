/*
 * Asks the user to edit a value and reports the result through mCallback as the typed text plus a
 * flag that only the copy button sets. Reset reports null, cancel reports nothing, and every
 * button closes the dialog.
 */
package com.dravelin.agoa.ui.dialogs

import android.content.Context
import android.widget.EditText
import android.widget.TextView
import com.dravelin.agoa.R

class GateInputDialog(
    context: Context,
    private val mTitle: String,
    private val mText: String,
    private val mCopyButton: String,
    private val mValue: String?,
    private val mCallback: (String?, Boolean) -> Unit
) : TrmDialog(context) {

    override fun getLayout(): Int {
        return R.layout.dialog_gate_input
    }

    override fun afterInit() {
        mView.findViewById<TextView>(R.id.buttonCancel).setOnClickListener {
            close()
        }

        mView.findViewById<TextView>(R.id.buttonReset).setOnClickListener {
            mCallback(null, false)
            close()
        }

        mView.findViewById<TextView>(R.id.buttonOk).setOnClickListener {
            mCallback(mView.findViewById<EditText>(R.id.value).text.toString(), false)
            close()
        }

        mView.findViewById<TextView>(R.id.buttonCopy).setOnClickListener {
            mCallback(mView.findViewById<EditText>(R.id.value).text.toString(), true)
            close()
        }

        mView.findViewById<TextView>(R.id.title).text = mTitle
        mView.findViewById<TextView>(R.id.text).text = mText
        // A null mValue leaves the field empty; the OK and copy handlers read this view back as an
        // EditText, so R.id.value must be one.
        mView.findViewById<TextView>(R.id.value).text = mValue
        mView.findViewById<TextView>(R.id.buttonCopy).text = mCopyButton
    }
}
