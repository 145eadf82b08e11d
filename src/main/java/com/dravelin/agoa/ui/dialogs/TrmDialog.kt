/*
 * Base for dialogs with a custom layout: the subclass layout is inflated at construction, and
 * open() fills it through afterInit, shows it, and ties disposal of mCompositeDisposable to
 * dismissal. afterOpen runs last, once the dialog is showing.
 */
package com.dravelin.agoa.ui.dialogs

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import io.reactivex.disposables.CompositeDisposable

abstract class TrmDialog(context: Context): AlertDialog.Builder(context) {

    protected var mAlert: AlertDialog? = null
    protected var mCompositeDisposable: CompositeDisposable = CompositeDisposable()
    protected var mView: View

    abstract fun getLayout(): Int
    protected open fun canBeClosed(): Boolean {
        return true
    }
    protected open fun afterOpen() {}
    abstract fun afterInit()

    init {
        // getLayout is called from the superclass constructor, so subclass overrides must not read
        // their own constructor properties here.
        mView = LayoutInflater.from(context).inflate(getLayout(), null, false)
    }

    fun open() {
        afterInit()
        setView(mView)
        mAlert = show()
        // Clearing these flags lets views in the dialog take focus and raise the soft keyboard.
        mAlert?.window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
        mAlert?.setOnDismissListener {
            mCompositeDisposable.dispose()
       }
        if(!canBeClosed()) {
            mAlert?.setCancelable(false)
        }
        afterOpen()
    }

    open fun close() {
        mAlert?.dismiss()
    }

    fun closeNoCallback() {
        mAlert?.setOnDismissListener {
            mCompositeDisposable.dispose()
        }
        close()
    }
}
