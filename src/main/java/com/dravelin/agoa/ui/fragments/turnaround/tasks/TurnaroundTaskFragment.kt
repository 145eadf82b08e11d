/*
 * Shows one turnaround task, fetched online, and sends the user's start, finish, applicability and
 * check-value changes through mBusinessPresenter. A start or finish first passes the chosen date
 * and the planned time to shouldShowConfirmation; if that returns true, a dialog either sends the
 * date or reopens the picker with it. Each request is added to mCompositeDisposable and observed
 * by a TrmLoadingObservableObserver bound to mActivity, whose onNext updates the task or check
 * rows and sets mShouldRefresh. shoulfRefreshAfterRemove returns that flag.
 */
package com.dravelin.agoa.ui.fragments.turnaround.tasks

import android.os.Bundle
import com.dravelin.agoa.R
import com.dravelin.agoa.core.TrmApplication
import com.dravelin.agoa.data.model.Airport
import com.dravelin.agoa.data.model.Task
import com.dravelin.agoa.data.model.TaskAdditionalInfo
import com.dravelin.agoa.data.model.Turnaround
import com.dravelin.agoa.misc.observers.TrmLoadingObservableObserver
import com.dravelin.agoa.ui.fragments.turnaround.core.AbstractTurnaroundFragment
import com.dravelin.agoa.ui.fragments.turnaround.core.AbstractTurnaroundTaskFragment
import io.reactivex.Observable
import java.util.Date

class TurnaroundTaskFragment : AbstractTurnaroundTaskFragment() {

	override fun inject() {
		TrmApplication.component.inject(this)
	}

	/**
	 * Called when the user want to start a task
	 */
	override fun startDurationCallback(date: Date?) {
		// The chosen date is checked against the planned start. Confirming sends it, and declining
		// reopens the start picker at the same date, so the user can correct it before anything is
		// sent.
		if(shouldShowConfirmation(date, mTask.plannedStartTime)) {
			showConfirmation(
					String.format(getString(R.string.task_actual_start), mTask.name),
					{sendStartDuration(date)},
					{showStartPicker(date)})
		} else {
			sendStartDuration(date)
		}
	}

	/**
	 * Starts false and is only ever set to true in this class, once any update emits a result.
	 */
	var mShouldRefresh = false

	private fun sendStartDuration(date: Date?) {
		mCompositeDisposable.add(
				mBusinessPresenter
				 .startTask(mTurnaround, mTask, date)
				 .subscribeWith(object: TrmLoadingObservableObserver<Task>(mActivity) {
				 
					 override fun onNext(t: Task) {
						 updateTask(t)
						 mShouldRefresh = true
					 }
					
				}))
	}

	/**
	 * Callback when the user want to finish a task with duration
	 */
	override fun finishDurationCallback(date: Date?) {
		if(shouldShowConfirmation(date, mTask.plannedEndTime)) {
			showConfirmation(
					String.format(getString(R.string.task_actual_end), mTask.name),
					{sendFinishDuration(date)},
					{showEndPicker(date)})
		} else {
			sendFinishDuration(date)
		}
	}

	private fun sendFinishDuration(date: Date?) {
		mCompositeDisposable.add(
				mBusinessPresenter
				 .finishTask(mTurnaround, mTask, date)
				 .subscribeWith(object: TrmLoadingObservableObserver<Task>(mActivity) {
				 
				 
					 override fun onNext(t: Task) {
						 updateTask(t)
						 mShouldRefresh = true
					 }
				}))
	}

	/**
	 * Callback when the user want to finish a task without duration
	 */
	override fun finishWithoutDurationCallback(date: Date?) {
		// Uses the same confirmation text and the same finishTask request as the finish with
		// duration.
		if(shouldShowConfirmation(date, mTask.plannedEndTime)) {
			showConfirmation(
					String.format(getString(R.string.task_actual_end), mTask.name),
					{sendFinishDuration(date)},
					{showEndPicker(date)})
		} else {
			sendFinishDuration(date)
		}
	}

	/**
	 * Method to update a task check
	 */
	override fun updateTaskCheck(taskCheck: TaskAdditionalInfo, value: String?) {
		mCompositeDisposable.add(
				mBusinessPresenter
				 .updateAdditionalInfo(taskCheck, value)
				 .subscribeWith(object: TrmLoadingObservableObserver<TaskAdditionalInfo>(mActivity) {


					 override fun onNext(t: TaskAdditionalInfo) {
						 // Only the row matching the returned check is refreshed, not the whole
						 // task.
						 mAdapter.update(t)
						 mShouldRefresh = true
						 // Shown after each successful check change.
						 showSaveAll()
					 }
				}))
	}

	override fun updateTasksCheck() {
		mCompositeDisposable.add(
				mBusinessPresenter
				 .updateAdditionalInfos(mTask)
				 .subscribeWith(object: TrmLoadingObservableObserver<List<TaskAdditionalInfo>>(mActivity) {
					 override fun onNext(t: List<TaskAdditionalInfo>) {
						 // Each returned check is pushed to the adapter one by one. An empty list
						 // changes no rows but still sets the flag and shows save all.
						 t.forEach {
							 mAdapter.update(it)
						 }
						 mShouldRefresh = true
						 showSaveAll()
					 }
				}))
	}

	override val online = true

	/**
	 * Get the task
	 */
	override fun getData(): Observable<Task> {
		return mBusinessPresenter.getTask(mTurnaround, mTask)
	}

	override fun shoulfRefreshAfterRemove() = mShouldRefresh

	override fun setTaskApplicable(applicable: Boolean) {
		mCompositeDisposable.add(
				mBusinessPresenter
				 .setTaskApplicable(mTask, applicable)
				 .subscribeWith(object: TrmLoadingObservableObserver<Task>(mActivity) {
					 override fun onNext(t: Task) {
						 updateTask(t)
						 mShouldRefresh = true
					 }
				}))
	}

	override fun canSaveAll() = true

	override fun showBadge() = true

	companion object {

		/**
		 * Creates the fragment with the arguments it needs
		 */
		fun getInstance(airport: Airport, turnaround: Turnaround, task: Task) : TurnaroundTaskFragment{
			// Only the airport's IATA code and the turnaround and task ids go into the arguments,
			// not the whole objects.
			val fragment = TurnaroundTaskFragment()
			val args = Bundle()
			args.putString(AbstractTurnaroundFragment.PARAM_SUBSTATION, airport.iataCode)
			args.putInt(AbstractTurnaroundFragment.PARAM_TURNAROUND, turnaround.id)
			args.putInt(AbstractTurnaroundTaskFragment.PARAM_TASK, task.id)
			fragment.arguments = args
			return fragment
		}
	}
}
