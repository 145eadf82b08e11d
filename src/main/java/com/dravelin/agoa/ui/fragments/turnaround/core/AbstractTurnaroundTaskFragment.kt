/*
 * Shows one turnaround task: it looks up the task from an argument id, fills in its header, a
 * timing widget and a list of additional-info checks, and leaves the data source and all saving to
 * subclasses through abstract hooks. presentData first draws the task already held in mTask, then
 * subscribes to getData() and redraws on each emission; pull-to-refresh fetches the task again
 * through the presenter. Every fill method reads only mTask, so whatever replaces the task must
 * assign mTask before calling fillAll. Values and pictures held in the presenter decide whether
 * the save-all icon shows, so showSaveAll runs again after each edit.
 */
package com.dravelin.agoa.ui.fragments.turnaround.core

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dravelin.agoa.R
import com.dravelin.agoa.data.model.Task
import com.dravelin.agoa.data.model.TaskAdditionalInfo
import com.dravelin.agoa.data.model.TaskAdditionalInfoPicture
import com.dravelin.agoa.misc.events.TrmMessageEvent
import com.dravelin.agoa.misc.observers.TrmLoadingObservableObserver
import com.dravelin.agoa.misc.observers.TrmObservableObserver
import com.dravelin.agoa.ui.adapters.turnarounds.TurnaroundsTasksAdditionalInfoAdapter
import com.dravelin.agoa.ui.dialogs.TaskDescriptionDialog
import com.dravelin.agoa.ui.fragments.misc.AddInfoPicturesFragment
import com.dravelin.agoa.ui.fragments.turnaround.messages.TurnaroundCommentsFragment
import com.dravelin.agoa.ui.fragments.turnaround.messages.TurnaroundMessagesFragment
import com.dravelin.agoa.ui.widgets.timing.AgoaTaskDurationWidget
import com.dravelin.agoa.ui.widgets.timing.AgoaTaskPonctualWidget
import com.dravelin.agoa.utils.KeyboardUtils
import com.dravelin.agoa.utils.gone
import com.dravelin.agoa.utils.visible
import com.dravelin.agoa.utils.visibleOrInvisible
import com.dravelin.agoa.utils.TrmUtils
import io.reactivex.Observable
import java.io.File
import java.util.Date

abstract class AbstractTurnaroundTaskFragment: AbstractTurnaroundFragment() {

    /**
     * Set in initParams and replaced by updateTask and refresh; any use before initParams succeeds
     * throws, because the property is lateinit.
     */
    protected lateinit var mTask: Task

    /**
     * Each view is looked up lazily from mView on first use, so none may be touched before mView
     * exists; afterCreate is the first method that reads them.
     */
    protected val refresh by lazy { mView.findViewById<SwipeRefreshLayout>(R.id.refresh) }
    private val image by lazy { mView.findViewById<AppCompatImageView>(R.id.image) }
    private val name by lazy { mView.findViewById<TextView>(R.id.name) }
    protected val state by lazy { mView.findViewById<TextView>(R.id.state) }
    protected val timing by lazy { mView.findViewById<RelativeLayout>(R.id.timing) }
    protected val comments by lazy { mView.findViewById<AppCompatButton>(R.id.comments) }
    protected val commentsBadge by lazy { mView.findViewById<TextView>(R.id.commentsBadge) }
    protected val commentsWrapper by lazy { mView.findViewById<RelativeLayout>(R.id.commentsWrapper) }
    protected val messages by lazy { mView.findViewById<AppCompatButton>(R.id.messages) }
    protected val messagesBadge by lazy { mView.findViewById<TextView>(R.id.messagesBadge) }
    protected val messagesWrapper by lazy { mView.findViewById<RelativeLayout>(R.id.messagesWrapper) }
    protected val checks by lazy { mView.findViewById<RecyclerView>(R.id.checks) }
    protected val saveAdditionalInfos by lazy { mView.findViewById<ImageView>(R.id.saveAdditionalInfos) }
    private val applicable by lazy { mView.findViewById<SwitchCompat>(R.id.applicable) }
    private val buttonsWrapper by lazy { mView.findViewById<View>(R.id.buttonsWrapper) }

    protected lateinit var mAdapter: TurnaroundsTasksAdditionalInfoAdapter

    companion object {

        /**
         * The value is read with getInt, so callers must store an int task id under this key.
         */
        val PARAM_TASK = "param-task"

    }

    /**
     * These tags let showStartPicker and showEndPicker find whichever widget fillTiming added
     * last.
     */
    private val TAG_DURATION = "timing-duration"
    private val TAG_PONCTUAL = "timing-ponctual"

    override fun initParams(): Boolean {
        // intTask is null only when there are no arguments, and then -1 is passed; a missing key
        // gives getInt's default of 0. If the presenter finds no task, false is returned before
        // super.initParams runs.
        arguments?.getInt(PARAM_TASK).let { intTask ->
            mTask = mBusinessPresenter.getTask(intTask ?: -1) ?: return false
            return super.initParams()
        }
    }

    override fun getLayout() = R.layout.fragment_turnaround_details_task

    override fun afterCreate() {
        comments.setOnClickListener{ goToComments() }

        messages.setOnClickListener{ goToMessages() }

        image.setOnClickListener{ showDescription() }

        // The messages entry shows only when the task's vendors have a contacts value.
        messagesWrapper.visible(mTask.vendors?.contacts != null)

        applicable.visible()

        // Changes made while mApplicableInterceptor is raised come from fillInfos, so only a user
        // toggle opens the confirmation dialog.
        applicable.setOnCheckedChangeListener { _, isChecked ->
            if(!mApplicableInterceptor) {
                onApplicableChanged(isChecked)
            }
        }

        // The adapter callbacks, in order, handle: an edited value, a check toggle, an
        // applicability click, a picture pick and a request to show pictures.
        mAdapter = TurnaroundsTasksAdditionalInfoAdapter(mActivity, { additionalInfo, additonalValue ->
            saveAdditionalValue(additionalInfo, additonalValue)
        }, { additionalInfo, toggle ->
            updateTaskCheck(additionalInfo, toggle)
        }, { additionalInfo ->
            onApplicableClick(additionalInfo)
        }, { additionalInfo ->
            onPickPictureClick(additionalInfo)
        }, { additionalInfo ->
            onShowPicturesClick(additionalInfo)
        })
        checks.layoutManager = LinearLayoutManager(mActivity)
        TrmUtils.setListDivider(mActivity, checks)
        checks.adapter = mAdapter
        // The check list is hidden for a task that is not applicable; fillChecks applies this
        // again on each refill.
        checks.visible(mTask.isApplicable)

        showSaveAll()

        saveAdditionalInfos.setOnClickListener { updateTasksCheck() }

        refresh.setOnRefreshListener { refresh() }

        // While the soft keyboard is open, the button row and the activity's bottom menu are
        // hidden, and both come back when it closes.
        KeyboardUtils.addKeyboardToggleListener(mActivity, object: KeyboardUtils.SoftKeyboardToggleListener {
            override fun onToggleSoftKeyboard(isVisible: Boolean) {
                buttonsWrapper.visible(!isVisible)
                if(isVisible)
                    mActivity.hideBottomMenu()
                else mActivity.showBottomMenu()
            }
        })
    }

    override fun presentData() {
        mActivity.setTitle(mTask.name)
        fillAll()
        // Each emitted task replaces mTask and redraws everything, then the save-all icon is
        // checked again; the subscription is held in mCompositeDisposable.
        mCompositeDisposable.add(getData().subscribeWith(object: TrmObservableObserver<Task>() {
            override fun onNext(t: Task) {
                updateTask(t)
                showSaveAll()
            }
        }))
    }

    protected abstract fun getData(): Observable<Task>

    /**
     * Subclasses that override this should still assign mTask before filling, since the fill
     * methods read nothing else.
     */
    protected open fun updateTask(task: Task) {
        mTask = task
        fillAll()
    }

    /**
     * A false result hides both the comments badge and the messages badge, whatever their counts.
     */
    protected abstract fun showBadge(): Boolean

    protected abstract fun updateTaskCheck(taskCheck: TaskAdditionalInfo, value: String?)

    protected abstract fun updateTasksCheck()

    protected abstract fun setTaskApplicable(applicable: Boolean)

    protected abstract fun startDurationCallback(date: Date?)

    protected abstract fun finishDurationCallback(date: Date?)

    protected abstract fun finishWithoutDurationCallback(date: Date?)

    protected abstract val online: Boolean

    /**
     * The task-switch state, the timing widget and the check list are all rebuilt from the current
     * mTask.
     */
    protected fun fillAll() {
        fillInfos()
        fillTiming()
        fillChecks()
    }

    // Set while the switch is updated from code, so the change listener ignores it
    private var mApplicableInterceptor = false

    /**
     * Only the confirm button calls setTaskApplicable. dismiss() does not fire the cancel
     * listener, so the switch keeps its new state until the subclass updates the task.
     */
    protected fun onApplicableChanged(isChecked: Boolean) {
        val title = if(isChecked) R.string.applicable_title_activate else R.string.applicable_title_deactivate
        val text = if(isChecked) R.string.applicable_text_activate else R.string.applicable_text_deactivate
        val builder = AlertDialog.Builder(mActivity)
        builder.setTitle(String.format(getString(title), mTask.name))
                .setMessage(String.format(getString(text), mTask.name))
                .setCancelable(true)
                // Cancelling (the cancel button, back or a tap outside) refills from the unchanged
                // mTask, which sets the switch back to mTask.isApplicable while the interceptor
                // flag is raised.
                .setOnCancelListener { updateTask(mTask) }
                .setNegativeButton(R.string.cancel) { dialog, _ ->
                    dialog.cancel()
                }
                .setPositiveButton(R.string.confirm) { dialog, _ ->
                    dialog.dismiss()
                    setTaskApplicable(isChecked)
                }
        val dialog = builder.create()
        dialog.show()
    }

    /**
     * The spinner is stopped on each path (a new task, completion or failure), so it never stays
     * spinning after the request ends.
     */
    protected fun refresh() {
        mCompositeDisposable.add(mBusinessPresenter.getTask(mTurnaround, mTask).subscribeWith(
                object: TrmLoadingObservableObserver<Task>(mActivity) {
                    override fun onNext(t: Task) {
                        mTask = t
                        fillAll()
                        refresh.isRefreshing = false
                    }

                    override fun onComplete() {
                        super.onComplete()
                        refresh.isRefreshing = false
                    }

                    override fun onFailure(t: Throwable, handleError: TrmMessageEvent?) {
                        super.onFailure(t, handleError)
                        refresh.isRefreshing = false
                    }
                }
        ))
    }

    private fun fillInfos() {
        name.text = mTask.name
        state.text = mTask.status
        // statusColor must be a string Color.parseColor accepts, such as "#RRGGBB"; any other
        // value throws here.
        state.setTextColor(Color.parseColor(mTask.statusColor))
        val logo = mBusinessPresenter.getLogo(mTask)
        TrmUtils.displayImage(mActivity, logo, image)
        // A badge shows only when showBadge() is true and its count is above zero: 3 comments with
        // showBadge true shows "3", and 0 comments hides it. The text is set even while the badge
        // is hidden.
        commentsBadge.visibleOrInvisible(showBadge() && mTask.numberOfComments > 0)
        commentsBadge.text = mTask.numberOfComments.toString()

        messagesBadge.visibleOrInvisible(showBadge() && mTask.numberOfMessages > 0)
        messagesBadge.text = mTask.numberOfMessages.toString()

        // The flag is raised around the setter so that setting the switch from code does not open
        // the confirmation dialog.
        mApplicableInterceptor = true
        applicable.isChecked = mTask.isApplicable
        mApplicableInterceptor = false
    }

    protected fun fillTiming() {
        // Punctual tasks get a widget with an end time only; all other tasks get one with both a
        // start time and an end time.
        if(mTask.isPunctual) fillWithoutDuration()
        else fillWithDuration()
    }

    protected fun fillChecks() {
        checks.visible(mTask.isApplicable)
        // A null list becomes empty, which clears the adapter. sortedBy is stable, so orders 3, 1,
        // 2 become 1, 2, 3, and items with equal order keep their list order.
        val items = mTask.additionnalInfo?.let { return@let it.sortedBy { a -> a.order } } ?: listOf()
        mAdapter.setList(items)
    }

    private fun fillWithDuration() {
        // The watchers stamp the current time when pressed, while the persist functions pass on
        // the date picked in the widget, which may be null.
        val startCheckWatcher = fun() { startDurationCallback(Date()) }
        val finishCheckWatcher =  fun() { finishDurationCallback(Date()) }
        val persistStartTime = fun(date: Date?) { startDurationCallback(date) }
        val persistEndTime = fun(date: Date?) { finishDurationCallback(date) }

        val widget = AgoaTaskDurationWidget(mActivity, mTurnaround, mTask, startCheckWatcher, finishCheckWatcher, persistStartTime, persistEndTime)
        widget.tag = TAG_DURATION
        // The old widget is removed first, so timing never holds more than one widget and the tag
        // lookups find the current one.
        timing.removeAllViews()
        timing.addView(widget)
        widget.display()
    }

    private fun fillWithoutDuration() {
        val endCheckWatcher = fun() { finishWithoutDurationCallback(Date()) }
        val persistEndTime = fun(date: Date?) { finishWithoutDurationCallback(date) }

        val widget = AgoaTaskPonctualWidget(mActivity, mTurnaround, mTask, endCheckWatcher, persistEndTime)
        widget.tag = TAG_PONCTUAL
        timing.removeAllViews()
        timing.addView(widget)
        widget.display()
    }

    /**
     * Only the duration widget has a start picker.
     */
    protected fun showStartPicker(date: Date?) {
        (timing.findViewWithTag<AgoaTaskDurationWidget>(TAG_DURATION)).showStartPicker(date)
    }

    /**
     * Both widgets are tried, and only the one fillTiming last added is found, so the other call
     * does nothing.
     */
    protected fun showEndPicker(date: Date?) {
        val widget1 = (timing.findViewWithTag<AgoaTaskDurationWidget>(TAG_DURATION))
        widget1?.showEndPicker(date)
        val widget2 = (timing.findViewWithTag<AgoaTaskPonctualWidget>(TAG_PONCTUAL))
        widget2?.showEndPicker(date)
    }

    private fun goToComments() {
        // Comments get the task as returned by the presenter for mTask, plus the subclass's online
        // flag; messages get mTask itself.
        val fragment = TurnaroundCommentsFragment.getInstance(mAirport,
                mTurnaround,
                mBusinessPresenter.getTask(mTask),
                online)
        mActivity.addContent(fragment)
    }

    private fun goToMessages() {
        val fragment = TurnaroundMessagesFragment.getInstance(mAirport,
                mTurnaround,
                mTask)
        mActivity.addContent(fragment)
    }

    private fun showDescription() {
        // TextUtils.isEmpty treats null as empty, so the dialog opens only when at least one
        // description has text.
        if(!TextUtils.isEmpty(mTask.startDescription) || !TextUtils.isEmpty(mTask.endDescription)) {
            val dialog = TaskDescriptionDialog(mActivity, mTask)
            dialog.open()
        }
    }

    /**
     * The value is only stored in the presenter here; the save-all icon then shows, and the stored
     * values are sent later through updateTasksCheck.
     */
    fun saveAdditionalValue(taskCheck: TaskAdditionalInfo, value: String?) {
        mBusinessPresenter.saveAdditionalValue(taskCheck, value)
        showSaveAll()
    }

    private fun onApplicableClick(additionalInfo: TaskAdditionalInfo) {
        // The item's applicability is flipped, and the adapter row is refreshed with the item the
        // presenter returns.
        mCompositeDisposable.add(mBusinessPresenter.setAdditionalInfoApplicable(additionalInfo, !additionalInfo.isApplicable)
                .subscribeWith(object: TrmLoadingObservableObserver<TaskAdditionalInfo>(mActivity) {
                    override fun onNext(t: TaskAdditionalInfo) {
                        mAdapter.update(t)
                    }
                }))
    }

    /**
     * Records which item the picker was opened for, since the result arrives later in
     * onActivityResult.
     */
    private var mAdditionalInfoPicture: TaskAdditionalInfo? = null

    private val IMAGE_PICKER_REQUEST_CODE = 10001

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled picks, results without data and other request codes are ignored, and only the
        // first file returned is used.
        if(resultCode == Activity.RESULT_OK && data != null && requestCode == IMAGE_PICKER_REQUEST_CODE)
            addAddtionalPicture(TrmUtils.getFilesFromPicker(data).first())
    }

    private fun onPickPictureClick(additionalInfo: TaskAdditionalInfo) {
        mAdditionalInfoPicture = additionalInfo

        TrmUtils.onImagePicker(this, IMAGE_PICKER_REQUEST_CODE)
    }

    private fun onShowPicturesClick(additionalInfo: TaskAdditionalInfo) {
        mBusinessPresenter.mAdditionalInfoForShowPictures = additionalInfo
        mActivity.addContent(AddInfoPicturesFragment.getInstance())
    }

    private fun addAddtionalPicture(file: File) {
        // With no remembered item the file is ignored. The item is cleared on completion, so each
        // pick adds at most one picture.
        mAdditionalInfoPicture?.let { additionalInfo ->
            mCompositeDisposable.add(mBusinessPresenter.convertFile(file).subscribeWith(object: TrmLoadingObservableObserver<String>(mActivity) {
                override fun onNext(t: String) {
                    // The converted string is saved with 0 as the picture's first value; the row
                    // is then redrawn and the save-all icon checked again.
                    mBusinessPresenter.saveAdditionalPicture(additionalInfo, TaskAdditionalInfoPicture(0, t))
                    mAdapter.update(additionalInfo)
                    showSaveAll()
                }

                override fun onComplete() {
                    super.onComplete()
                    mAdditionalInfoPicture = null
                }
            }))
        }
    }

    protected abstract fun canSaveAll(): Boolean

    /**
     * The icon is gone when the subclass disallows saving. Otherwise it is visible while any value
     * or picture is pending in the presenter, and invisible but still taking space when none is.
     */
    protected fun showSaveAll() {
        if(!canSaveAll()) {
            saveAdditionalInfos.gone()
        } else {
            saveAdditionalInfos.visibleOrInvisible(!mBusinessPresenter.getAdditionalValues().isEmpty() || !mBusinessPresenter.getAdditionalPictures().isEmpty())
        }
    }

}
