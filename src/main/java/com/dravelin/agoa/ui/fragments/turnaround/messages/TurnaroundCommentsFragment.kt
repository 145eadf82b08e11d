/*
 * Shows the comments of one turnaround task and lets the user add or delete them, either against
 * the server or, when the online flag is off, against a local stack kept through the business
 * presenter. getInstance writes the arguments, and initParams reads them back; it must find the
 * task before the base class continues. In online mode, presentData and refreshData fetch from the
 * server, and send and delete replace the whole adapter list with the server's reply. In offline
 * mode, afterCreate loads the stack once, and send and delete add or remove single rows, each tied
 * to its stored copy by a random UUID.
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
import java.util.Date
import java.util.UUID

class TurnaroundCommentsFragment : AbstractTurnaroundMessagesFragment() {

    // Instance data
    private lateinit var mTask: Task
    private var mOnline: Boolean = true
    private var mCanWrite: Boolean = true

    // ==========================================
    // Abstract implementations
    // =========================================

    override fun initParams(): Boolean = mBusinessPresenter.getTask(arguments?.getInt(PARAM_TASK) ?: -1)?.let {
        // Runs only when the task lookup returns non-null; a missing argument is looked up as -1,
        // and an unknown task makes initParams return false without calling super.
        mTask = it
        // Both flags fall back to true when the key or the whole bundle is absent.
        mOnline = arguments?.getBoolean(PARAM_ONLINE, true) ?: true
        mCanWrite = arguments?.getBoolean(PARAM_CAN_WRITE, true) ?: true
        super.initParams()
    } ?: run { false }

    override fun inject() {
        TrmApplication.component.inject(this)
    }

    override fun refreshData() {
        // Offline there is nothing to fetch, so only the pull-to-refresh spinner is stopped.
        if (mOnline) getData() else refresh?.isRefreshing = false
    }

    override fun afterCreate() {
        super.afterCreate()
        if (!mOnline) {
            // The stacked offline comments are loaded once here, because getData does nothing
            // offline.
            mAdapter.setList(mBusinessPresenter.getOfflineComments(mTask, mUser))
            goToLast(false)
        }
    }

    override fun canDeleteMessage(): Boolean = true

    override fun canWriteMessage(): Boolean = mCanWrite

    override fun getHint(): Int =
        R.string.write_comment


    override fun presentData() {
        mActivity.setTitle(R.string.comments)
        mActivity.showToolbar()
        getData()
    }

    private fun getData() {
        if (mOnline) {
            val comments = mBusinessPresenter.getComments(mTask)
            mCompositeDisposable.add(comments
                    .subscribeWith(object : TrmLoadingObservableObserver<List<CommentOrMessage>>(mActivity) {
                        override fun onNext(t: List<CommentOrMessage>) {
                            mAdapter.setList(t)
                            goToLast(false)
                            refresh?.isRefreshing = false
                        }
                    })
            )
        }
    }

    override fun sendMessage(message: String?, files: List<File>) {
        mActivity.hideKeyboard()
        if (mOnline) sendOnlineMessage(message, files) else sendOfflineMessage(message, files)
    }

    override fun deleteMessage(message: CommentOrMessage) {
        if (mOnline) deleteOnlineMessage(message) else deleteOfflineMessage(message)
    }

    /**
     * Sends a real message to the server.
     */
    private fun sendOnlineMessage(message: String?, files: List<File>) {
        val observable = mBusinessPresenter.addComments(mTask, message, files)
        mCompositeDisposable.add(observable
                .subscribeWith(object : TrmLoadingObservableObserver<List<CommentOrMessage>>(mActivity) {
                    override fun onNext(t: List<CommentOrMessage>) {
                        mAdapter.setList(t)
                        // The input is cleared only once the server returns the updated list.
                        comment.setText("")
                        goToLast()
                    }
                })
        )
    }

    /**
     * Stacks a message offline for later sending.
     */
    private fun sendOfflineMessage(message: String?, files: List<File>) {
        // The text and each file become separate stacked items; null or empty text adds no item.
        if (!message.isNullOrEmpty()) stackMessage(message, null);
        if (files.isNotEmpty()) {
            files.forEach {
                // Each file is converted asynchronously, and its string result is stacked only
                // when onNext delivers it, so file rows can appear after the input below is
                // cleared.
                mCompositeDisposable.add(mBusinessPresenter.convertFile(it, 1024)
                        .subscribeWith(object : TrmObservableObserver<String>() {
                            override fun onNext(t: String) {
                                stackMessage(null, t)
                            }
                        })
                )
            }
        }
        // Cleared at once, without waiting for the file conversions above.
        comment.setText("")
    }

    private fun stackMessage(message: String?, file: String?) {
        // The same UUID is stored with the stacked message and used as the adapter item's id,
        // which deleteOfflineMessage later passes to removeOfflineMessage.
        val uuid = UUID.randomUUID().toString()

        mBusinessPresenter.stackOfflineMessage(mTask, message, file, uuid);

        mAdapter.addItem(CommentOrMessage(
                /* id */ uuid,
                /* user */ mUser.username,
                /* timestamp */ Date(),
                /* message */ message,
                /* attachment */ file
        ))
    }


    /**
     * Deletes a comment online
     */
    private fun deleteOnlineMessage(message: CommentOrMessage) {
        val observable = mBusinessPresenter.deleteComment(mTurnaround, mTask, message)
        mCompositeDisposable.add(observable
                .subscribeWith(object : TrmLoadingObservableObserver<List<CommentOrMessage>>(mActivity) {
                    override fun onNext(t: List<CommentOrMessage>) {
                        mAdapter.setList(t)
                        goToLast()
                    }
                })
        )
    }

    /**
     * Deletes a stacked message
     */
    private fun deleteOfflineMessage(message: CommentOrMessage) {
        // Removes the stored copy by the id given in stackMessage, then drops the row locally; no
        // server call is made.
        mBusinessPresenter.removeOfflineMessage(mTask, message.id)
        mAdapter.removeItem(message)
        goToLast()
    }

    // =========================================
    // Statics
    // =========================================

    companion object {
        val PARAM_TASK = "param-task"
        val PARAM_ONLINE = "param-online"
        val PARAM_CAN_WRITE = "param-can-write"

        fun getInstance(airport: Airport, turnaround: Turnaround, task: Task, online: Boolean = true, canWrite: Boolean = true): TurnaroundCommentsFragment {
            val fragment = TurnaroundCommentsFragment()
            val bundle = Bundle()
            // Keys PARAM_SUBSTATION and PARAM_TURNAROUND come from the base class; initParams here
            // reads only the task and the two flags.
            bundle.putString(PARAM_SUBSTATION, airport.iataCode)
            bundle.putInt(PARAM_TURNAROUND, turnaround.id)
            bundle.putInt(PARAM_TASK, task.id)
            bundle.putBoolean(PARAM_ONLINE, online)
            bundle.putBoolean(PARAM_CAN_WRITE, canWrite)
            fragment.arguments = bundle
            return fragment
        }
    }
}
