/*
 * Shows the messages of one turnaround task, always from the server, and lets the user post
 * text-only messages. initParams resolves the task from the arguments before the base class runs.
 * presentData and refreshData both reload through getData, and a send replaces the whole list with
 * the server's reply. Deleting and photo sending are switched off.
 */
package com.dravelin.agoa.ui.fragments.turnaround.messages

import android.os.Bundle
import com.dravelin.agoa.R
import com.dravelin.agoa.core.TrmApplication
import com.dravelin.agoa.data.model.Airport
import com.dravelin.agoa.data.model.CommentOrMessage
import com.dravelin.agoa.data.model.Task
import com.dravelin.agoa.data.model.Turnaround
import com.dravelin.agoa.misc.observers.TrmLoadingObservableObserver
import com.dravelin.agoa.misc.observers.TrmObservableObserver
import com.dravelin.agoa.ui.fragments.turnaround.core.AbstractTurnaroundMessagesFragment
import java.io.File

class TurnaroundMessagesFragment : AbstractTurnaroundMessagesFragment() {

    // Instance data
    private lateinit var mTask: Task

    // ==========================================
    // Abstract implementations
    // =========================================

    override fun initParams(): Boolean = mBusinessPresenter.getTask(arguments?.getInt(PARAM_TASK) ?: -1)?.let {
        // A missing or unknown task makes initParams return false and skips super.initParams.
        mTask = it
        super.initParams()
    } ?: run { false }

    override fun refreshData() {
        getData()
    }

    override fun inject() {
        TrmApplication.component.inject(this)
    }

    override fun presentData() {
        mActivity.setTitle(R.string.messages)
        getData()
    }

    private fun getData() {
        mCompositeDisposable.add(mBusinessPresenter.getMessages(mTask)
                .subscribeWith(object : TrmObservableObserver<List<CommentOrMessage>>() {
                    override fun onNext(t: List<CommentOrMessage>) {
                        mAdapter.setList(t)
                        goToLast(false)
                        // Stopping the spinner here is what ends a pull-to-refresh started through
                        // refreshData.
                        refresh?.isRefreshing = false
                    }
                }))
    }

    override fun sendMessage(message: String?, files: List<File>) {
        mActivity.hideKeyboard()
        // The files list is ignored and only the text is sent, consistent with canSendPhoto
        // returning false.
        val observable = mBusinessPresenter.addMessage(mTurnaround, mTask, message)
        mCompositeDisposable.add(observable
                .subscribeWith(object : TrmLoadingObservableObserver<List<CommentOrMessage>>(mActivity) {
                    override fun onNext(t: List<CommentOrMessage>) {
                        mAdapter.setList(t)
                        // The input is cleared only after the server answers, so a send that never
                        // reaches onNext leaves the text in place.
                        comment.setText("")
                        goToLast()
                    }
                })
        )
    }

    /**
     * Left empty, since canDeleteMessage returns false.
     */
    override fun deleteMessage(message: CommentOrMessage) {}

    override fun canDeleteMessage(): Boolean = false

    override fun canSendPhoto(): Boolean = false

    override fun getHint(): Int =
        R.string.write_message

    // =========================================
    // Statics
    // =========================================

    companion object {
        /**
         * Same key string as in TurnaroundCommentsFragment, but declared separately, so both must
         * be changed together.
         */
        val PARAM_TASK = "param-task"

        fun getInstance(airport: Airport, turnaround: Turnaround, task: Task): TurnaroundMessagesFragment {
            val fragment = TurnaroundMessagesFragment()
            val bundle = Bundle()
            bundle.putString(PARAM_SUBSTATION, airport.iataCode)
            bundle.putInt(PARAM_TURNAROUND, turnaround.id)
            bundle.putInt(PARAM_TASK, task.id)
            fragment.arguments = bundle
            return fragment
        }
    }
}
