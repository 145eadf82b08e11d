/*
 * Shows a task's start and end descriptions, each in its own section.
 */
package com.dravelin.agoa.ui.dialogs

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.dravelin.agoa.R
import com.dravelin.agoa.data.model.Task
import com.dravelin.agoa.utils.visible

class TaskDescriptionDialog(private val mContext: Context, private val mTask: Task) : TrmDialog(mContext) {

    /**
     * The views are looked up lazily because mView is inflated in the base constructor and is only
     * read once afterInit runs.
     */
    private val startWrapper: View by lazy {
        mView.findViewById<View>(R.id.startWrapper)
    }

    private val start: TextView by lazy {
        mView.findViewById<TextView>(R.id.start)
    }

    private val endWrapper: View by lazy {
        mView.findViewById<View>(R.id.endWrapper)
    }

    private val end: TextView by lazy {
        mView.findViewById<TextView>(R.id.end)
    }

    override fun getLayout(): Int {
        return R.layout.dialog_task_description
    }

    override fun afterInit() {
        // TextUtils.isEmpty is true for null as well as for empty text, so each wrapper's flag is
        // false whenever its description is missing.
        startWrapper.visible(!TextUtils.isEmpty(mTask.startDescription))
        start.text = mTask.startDescription
        endWrapper.visible(!TextUtils.isEmpty(mTask.endDescription))
        end.text = mTask.endDescription
    }
}
