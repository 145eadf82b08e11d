/*
 * Task detail screen that works without a connection. Each user edit (start or end time,
 * applicability, check value) is applied to the held task and queued through the business
 * presenter, then the task status is recomputed and the view is refreshed. Data comes straight
 * from the held task rather than being loaded. Saving all, badges and the task-check refresh are
 * all switched off.
 */
package com.dravelin.agoa.ui.fragments.turnaround.offline

import android.os.Bundle
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.core.view.children

import com.dravelin.agoa.R
import com.dravelin.agoa.core.TrmApplication
import com.dravelin.agoa.data.model.Airport
import com.dravelin.agoa.data.model.Task
import com.dravelin.agoa.data.model.TaskAdditionalInfo
import com.dravelin.agoa.data.model.Turnaround
import com.dravelin.agoa.ui.fragments.turnaround.core.AbstractTurnaroundFragment
import com.dravelin.agoa.ui.fragments.turnaround.core.AbstractTurnaroundTaskFragment
import com.dravelin.agoa.ui.widgets.timing.AgoaTimingWidget
import com.dravelin.agoa.utils.gone

import io.reactivex.Observable

import java.util.Date

class OfflineTurnaroundTaskFragment : AbstractTurnaroundTaskFragment() {
    /**
     * Snapshot of the task, taken once before any edit and passed as the second argument to every
     * queued task update; lateinit, so a callback that runs before afterCreate would throw.
     */
    private lateinit var mCurrentTask: Task

    override fun inject() {
        TrmApplication.component.inject(this)
    }

    override fun afterCreate() {
        super.afterCreate()
        // Taken after super.afterCreate() so that it reflects mTask as the base class leaves it.
        mCurrentTask = mTask.copy()
        messagesWrapper.gone()

        // Comments block is set to full width, with equal start and end margins from
        // comments_margin_size.
        val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        layoutParams.marginStart = mActivity.resources.getDimensionPixelOffset(R.dimen.comments_margin_size)
        layoutParams.marginEnd = mActivity.resources.getDimensionPixelOffset(R.dimen.comments_margin_size)
        commentsWrapper.layoutParams = layoutParams
    }

    override fun updateTasksCheck() {
        // Nothing
    }

    /**
     * Emits the held task once and completes, with no loading step.
     */
    override fun getData(): Observable<Task> = Observable.just(mTask)

    /**
     * Every edit callback follows the same order: set the field, queue the update, recompute the
     * status, then redraw.
     */
    override fun startDurationCallback(date: Date?) {
        mTask.actualStartTime = date
        mBusinessPresenter.stackOfflineTaskUpdate(mTask, mCurrentTask)
        mTask.updateStatus(mActivity)
        updateTask(mTask)
    }

    override fun finishDurationCallback(date: Date?) {
        mTask.actualEndTime = date
        mBusinessPresenter.stackOfflineTaskUpdate(mTask, mCurrentTask)
        mTask.updateStatus(mActivity)
        updateTask(mTask)
    }

    override fun finishWithoutDurationCallback(date: Date?) {
        mTask.actualEndTime = date
        mBusinessPresenter.stackOfflineTaskUpdate(mTask, mCurrentTask)
        mTask.updateStatus(mActivity)
        updateTask(mTask)
    }

    /**
     * Only the check entry is queued here, not the task itself, though the task status is still
     * recomputed.
     */
    override fun updateTaskCheck(taskCheck: TaskAdditionalInfo, value: String?) {
        taskCheck.value = value
        mBusinessPresenter.stackOfflineTaskAdditionalInfo(taskCheck)
        mTask.updateStatus(mActivity)
        updateTask(mTask)
    }

    override fun setTaskApplicable(applicable: Boolean) {
        mTask.isApplicable = applicable
        mBusinessPresenter.stackOfflineTaskUpdate(mTask, mCurrentTask)
        mTask.updateStatus(mActivity)
        updateTask(mTask)

        // first() throws if timing has no children, and the cast expects its first child to be an
        // AgoaTimingWidget.
        if (!applicable)
            (timing.children.first() as AgoaTimingWidget).setNotApplicable()
    }

    override fun canSaveAll(): Boolean = false
    override val online: Boolean
        get() = false
    override fun showBadge(): Boolean = false

    companion object {

        /**
         * Only the airport IATA code and the turnaround and task ids are stored in the arguments,
         * not the objects themselves.
         */
        fun getInstance(airport: Airport, turnaround: Turnaround, task: Task): OfflineTurnaroundTaskFragment {
            val fragment = OfflineTurnaroundTaskFragment()
            val args = Bundle()

            args.putString(AbstractTurnaroundFragment.PARAM_SUBSTATION, airport.iataCode)
            args.putInt(AbstractTurnaroundFragment.PARAM_TURNAROUND, turnaround.id)
            args.putInt(AbstractTurnaroundTaskFragment.PARAM_TASK, task.id)

            fragment.arguments = args

            return fragment
        }
    }
}
