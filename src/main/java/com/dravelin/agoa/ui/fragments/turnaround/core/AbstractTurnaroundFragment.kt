/*
 * Looks up the airport and turnaround named in the fragment arguments through the injected
 * presenter, then gives subclasses click handlers for tasks. These handlers open a task or
 * comments screen, switch a task's applicability after a confirmation dialog, and check whether a
 * date has drifted too far from plan. initParams must succeed before any handler runs, because the
 * handlers read the lateinit fields it sets. Applicability changes are subscribed through
 * mCompositeDisposable and refresh the screen with presentData.
 */
package com.dravelin.agoa.ui.fragments.turnaround.core

import androidx.appcompat.app.AlertDialog

import com.dravelin.agoa.R
import com.dravelin.agoa.core.TrmLoggedFragment
import com.dravelin.agoa.data.model.Airport
import com.dravelin.agoa.data.model.Task
import com.dravelin.agoa.data.model.Turnaround
import com.dravelin.agoa.misc.observers.TrmLoadingObservableObserver
import com.dravelin.agoa.presenters.BusinessPresenter
import com.dravelin.agoa.ui.fragments.turnaround.messages.TurnaroundCommentsFragment
import com.dravelin.agoa.ui.fragments.turnaround.tasks.TurnaroundTaskFragment
import com.dravelin.agoa.utils.TrmDateUtils
import com.dravelin.agoa.utils.TrmUtils

import java.util.Date

import javax.inject.Inject

import kotlin.math.abs

/**
 * AbstractTurnaroundFragment: abstract logged fragment for a turnaround (with Airport and Turnaround params)
 *
 */

abstract class AbstractTurnaroundFragment : TrmLoggedFragment() {
  
  companion object {
    val PARAM_SUBSTATION = "param-substation"
    val PARAM_TURNAROUND = "param-turnaround"
  }
  
  protected lateinit var mAirport: Airport
  protected lateinit var mTurnaround: Turnaround
  
  @Inject protected lateinit var mBusinessPresenter: BusinessPresenter
  
  override fun initParams(): Boolean {
    // Returns false, skipping the turnaround lookup and super.initParams, when no airport is
    // found. The key passed may be null if arguments are absent.
    mBusinessPresenter.getAirport(arguments?.getString(PARAM_SUBSTATION))?.let { airport ->
      mAirport = airport
    } ?: return false
    // A null arguments bundle maps to -1. A bundle without the key yields 0, the default of
    // Bundle.getInt.
    mBusinessPresenter.getTurnaround(arguments?.getInt(PARAM_TURNAROUND) ?: -1)?.let { turnaround ->
      mTurnaround = turnaround
    } ?: return false
    return super.initParams()
  }
  
  protected fun onTaskClick(task: Task) {
    mActivity.addContent(TurnaroundTaskFragment.getInstance(mAirport, mTurnaround, task))
  }
  
  protected fun onCommentsClick(task: Task) {
    // The comments screen gets the task as returned by getTask, not the clicked instance.
    mActivity.addContent(TurnaroundCommentsFragment.getInstance(mAirport, mTurnaround,
      mBusinessPresenter.getTask(task)))
  }
  
  protected fun onApplicableClick(task: Task) {
    // Wording follows the current flag: an inapplicable task gets the activate texts and an
    // applicable one the deactivate texts, each formatted with the task name.
    val iDialogTitle: Int = if(!task.isApplicable) R.string.applicable_title_activate else R.string.applicable_title_deactivate
    val iDialogText: Int = if(!task.isApplicable) R.string.applicable_text_activate else R.string.applicable_text_deactivate
  
    val builder = AlertDialog.Builder(this.mActivity)
    builder
      .setTitle(String.format(getString(iDialogTitle), task.name))
      .setMessage(String.format(getString(iDialogText), task.name))
      .setCancelable(true)
      .setNegativeButton(R.string.cancel) { dialog, _ -> dialog.cancel() }
      .setPositiveButton(R.string.confirm) { dialog, _ ->
          dialog.cancel()
          // The flag changes only on confirm. Cancel just closes the dialog.
          setTaskApplicable(task)
      }
    
    val dialog: AlertDialog = builder.create()
    dialog.show()
  }
  
  private fun setTaskApplicable(task: Task) {
    // Sends the negated flag. The subscription is added to the composite so it is disposed with
    // the fragment's other subscriptions.
    mCompositeDisposable.add(mBusinessPresenter.setTaskApplicable(task, !task.isApplicable)
      .subscribeWith(object : TrmLoadingObservableObserver<Task>(mActivity) {
        override fun onNext(t: Task) {
          // Each emitted task triggers a full presentData refresh rather than a local update.
          presentData()
        }
      }))
  }
  
  /*******************************************************
   * DELAY HANDLING
   ******************************************************/
  
  // Confirmation is needed when the dates differ by more than 12 hours (in seconds)
  protected fun shouldShowConfirmation(date: Date?, plannedDate: Date?): Boolean =
    if (date != null && plannedDate != null)
      /**
       * Either date being null gives false. A difference of -50000 gives 50000, which is over
       * 43200, so true. Exactly 43200 gives false.
       */
      abs(TrmDateUtils.difference(date, plannedDate)) > 43200
    else false
  
  /**
   * The cancel button runs cancelCallback and the confirm button runs callback. The shared message
   * is task_actual_diff.
   */
  protected fun showConfirmation(title: String, callback: () -> Unit, cancelCallback: () -> Unit) =
    TrmUtils.openChoice(mActivity, title, R.string.task_actual_diff, R.string.cancel, R.string.confirm, { cancelCallback() }, { callback() })
  
}
