/*
 * Shows a turnaround's tasks, filtered by an integer from the fragment arguments, in a
 * pull-to-refresh list whose rows can be swiped to reveal action areas. getInstance stores the
 * airport code, turnaround id and filter in the arguments, and initParams reads the filter back.
 * presentData reloads the adapter from the business presenter for the current mTurnaround and runs
 * again after each refresh and after each task start or finish. While a row is drawn mid-swipe, a
 * touch listener on the list maps taps in the revealed areas to the row's start/end or applicable
 * action; start and finish may first ask for confirmation before the time is sent.
 */
package com.dravelin.agoa.ui.fragments.turnaround.tasks

import android.graphics.Canvas
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.MotionEvent
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dravelin.agoa.R
import com.dravelin.agoa.core.TrmApplication
import com.dravelin.agoa.data.model.Airport
import com.dravelin.agoa.data.model.Task
import com.dravelin.agoa.data.model.Turnaround
import com.dravelin.agoa.misc.events.TrmMessageEvent
import com.dravelin.agoa.misc.events.TurnaroundRefreshedEvent
import com.dravelin.agoa.misc.observers.TrmLoadingObservableObserver
import com.dravelin.agoa.misc.observers.TrmObservableObserver
import com.dravelin.agoa.ui.adapters.turnarounds.TurnaroundsTasksListAdapter
import com.dravelin.agoa.ui.adapters.turnarounds.TurnaroundsTasksListAdapter.TaskView
import com.dravelin.agoa.ui.fragments.turnaround.core.AbstractTurnaroundFragment
import com.dravelin.agoa.utils.TrmUtils
import it.xabaras.android.recyclerview.swipedecorator.RecyclerViewSwipeDecorator
import org.greenrobot.eventbus.EventBus
import java.util.Date

class TurnaroundTasksListFragment : AbstractTurnaroundFragment() {

    companion object {
        val PARAM_FILTER = "param-filter"

        /**
         * Only the turnaround id and the airport's IATA code go into the arguments, not the
         * objects themselves; filter defaults to 0.
         */
        fun getInstance(airport: Airport, turnaround: Turnaround, filter: Int = 0): TurnaroundTasksListFragment {
            var fragment = TurnaroundTasksListFragment()

            var args = Bundle()
            args.putString(PARAM_SUBSTATION, airport.iataCode)
            args.putInt(PARAM_TURNAROUND, turnaround.id)
            args.putInt(PARAM_FILTER, filter)
            fragment.arguments = args

            return fragment
        }
    }

    /**
     * Resolved on first access from mView, so neither view may be touched before mView holds the
     * inflated layout.
     */
    private val recyclerview: RecyclerView by lazy { mView.findViewById<RecyclerView>(R.id.recyclerview) }
    private val refresh: SwipeRefreshLayout by lazy { mView.findViewById<SwipeRefreshLayout>(R.id.refresh) }

    private lateinit var mAdapter: TurnaroundsTasksListAdapter
    /**
     * Stays null until the first presentData, which uses it to attach the helper only once.
     */
    private var mItemTouchHelper: ItemTouchHelper? = null
    private var mFilter: Int = 0

//region LifeCycle

    override fun initParams(): Boolean {
        // Missing arguments or a missing key both give 0, the same default getInstance uses.
        mFilter = arguments?.getInt(PARAM_FILTER, 0) ?: 0
        return super.initParams()
    }

    override fun inject() {
        TrmApplication.component.inject(this)
    }

    override fun afterCreate() {
        // Of the four row callbacks, onStartEndClick is the one defined in this class.
        mAdapter = TurnaroundsTasksListAdapter(mActivity, ::onTaskClick, this::onCommentsClick, ::onApplicableClick, ::onStartEndClick)
        recyclerview.layoutManager = LinearLayoutManager(mActivity)
        recyclerview.adapter = mAdapter
        // refreshData clears the spinner on both success and failure, so a failed reload does not
        // leave it spinning.
        refresh.setOnRefreshListener { refreshData() }
    }

    override fun presentData() {

        // Replaces the whole list on every call, using whatever mTurnaround and mFilter hold at
        // that moment.
        mAdapter.setList(mBusinessPresenter.getTasks(mTurnaround, mFilter))

        // Drag flags 0 with LEFT or RIGHT swipe flags: rows can be swiped both ways but never
        // dragged.
        val itemTouchCallback = object : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT) {
            override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
                return false
            }

            override fun onSwiped(holder: RecyclerView.ViewHolder, direction: Int) {
                val shoulDrawShape = holder is TaskView
            }

            override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
                super.onSelectedChanged(viewHolder, actionState)
                // Pull-to-refresh is off while a row is being swiped, so the two gestures do not
                // compete; any other state turns it back on.
                val editing = actionState == ItemTouchHelper.ACTION_STATE_SWIPE
                refresh.isEnabled = !editing
            }

            override fun onChildDraw(c: Canvas, recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean) {

                // The finger's travel is divided by this count, so the row moves only part of the
                // way: on a tablet, a dX of 400 draws the row at 100.
                val nbbtn = if(TrmUtils.isTablet(mActivity)) 4 else 3

                val dControl : Float = if(viewHolder is TaskView) {
                    val view = viewHolder as TaskView
                    var d = dX/nbbtn
                    var builder = RecyclerViewSwipeDecorator.Builder(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
                        .addSwipeLeftBackgroundColor(ContextCompat.getColor(mActivity, R.color.errorColor))
                        .addSwipeLeftLabel(getString(view.getApplicableLabel()))
                        .setSwipeLeftLabelColor(ContextCompat.getColor(mActivity, android.R.color.white))
                        .setSwipeLeftLabelTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
                        .addSwipeLeftPadding(TypedValue.COMPLEX_UNIT_DIP, 0f, 0f, 1f)

                    // The right-swipe area is only painted when the task can start; otherwise a
                    // positive d is clamped to 0 so the row cannot slide right (phone: dX 300
                    // gives d 100, then 0; dX -300 keeps -100).
                    if(view.canStart()) {
                        builder.addSwipeRightBackgroundColor(ContextCompat.getColor(mActivity, R.color.taskSliderColor))
                            .addSwipeRightLabel(getString(view.getStartLabel()))
                            .setSwipeRightLabelColor(ContextCompat.getColor(mActivity, android.R.color.white))
                            .setSwipeRightLabelTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
                            .addSwipeRightPadding(TypedValue.COMPLEX_UNIT_DIP, 0f, 0f, 1f)
                    } else {
                        d = if (d > 0) 0f else d
                    }
                    // The decorator paints backgrounds and labels from the full dX, while the row
                    // itself is moved only by d in the super call below.
                    builder.create().decorate()

                    val leftSquare = viewHolder.itemView.left
                    val rightSquare = viewHolder.itemView.right
                    val topSquare = viewHolder.itemView.top
                    val bottomSquare = viewHolder.itemView.bottom
                    // Integer division keeps the sign: a right swipe gives a positive width at the
                    // left edge, a left swipe a negative one at the right edge. With left 0, right
                    // 1000 and dX -300 on a phone, width is -100, rightLimit 900, and a tap at x
                    // 950 hits the applicable area.
                    val nbSquares = dX.toInt()/nbbtn

                    val leftLimit = leftSquare + nbSquares
                    val rightLimit = rightSquare + nbSquares
                    // Captured at draw time so the listener can tell whether the holder has since
                    // been rebound to another task.
                    val task = view.mTask

                    // Taps on the revealed swipe areas trigger the start/end or applicable action,
                    // while the row is still shown with this task where it was drawn
                    recyclerview.setOnTouchListener { v, event ->

                        Log.i("clicked", "x = ${event.x}, y = ${event.y}, left : $leftSquare, right : $rightSquare, buttonLeft : $leftLimit, buttonRight = $rightLimit")

                        // Only a touch-down inside the row's drawn vertical bounds counts, and
                        // only while the holder is attached, still shows the same task and has not
                        // moved vertically since this draw.
                        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE
                            && event.action == MotionEvent.ACTION_DOWN
                            && event.y <= bottomSquare
                            && event.y >= topSquare
                            && view.itemView.isAttachedToWindow
                            && view.mTask.id == task.id
                            && view.itemView.top == topSquare
                        ) {
                            // Right swipe makes leftLimit exceed leftSquare and rightLimit exceed
                            // rightSquare, so only the left range can match; a left swipe reverses
                            // this.
                            if (event.x >= leftSquare && event.x <= leftLimit) {
                                viewHolder.onStartEndClick()
                            } else if (event.x >= rightLimit && event.x <= rightSquare) {
                                viewHolder.onApplicableClick()
                            }
                        }

                        // Returning false lets the RecyclerView keep handling the event itself,
                        // including the swipe gesture.
                        false
                    }

                    d
                } else 0f

                // dY is forced to 0 so rows never shift vertically, and holders that are not
                // TaskView get no horizontal offset either.
                super.onChildDraw(c, recyclerView, viewHolder, dControl, 0f, actionState, isCurrentlyActive)
            }
        }

        // Attached once: presentData runs again after every change.
        if (mItemTouchHelper == null) {
            mItemTouchHelper = ItemTouchHelper(itemTouchCallback)
            mItemTouchHelper?.attachToRecyclerView(recyclerview)
        }
    }

//endregion

//region Callbacks

    private fun refreshData() {
        mCompositeDisposable.add(
            mBusinessPresenter.getTurnaroundDetail(mTurnaround, true)
                .subscribeWith(object : TrmObservableObserver<Turnaround>() {
                    override fun onNext(t: Turnaround) {
                        // mTurnaround is replaced before presentData so the list is rebuilt from
                        // the refreshed data; the event then passes the same turnaround to other
                        // subscribers.
                        mTurnaround = t
                        refresh.isRefreshing = false
                        presentData()

                        EventBus.getDefault().post(TurnaroundRefreshedEvent(t))
                    }

                    override fun onFailure(t: Throwable, handleError: TrmMessageEvent?) {
                        super.onFailure(t, handleError)
                        refresh.isRefreshing = false
                    }
                })
        )
    }

    /**
     * Finishing takes precedence over starting when both are allowed; if neither is allowed, the
     * tap does nothing.
     */
    protected fun onStartEndClick(task: Task) {
        if (task.canBeFinished()) {
            finishDurationCallback(task)
        } else if (task.canBeStarted()) {
            startDurationCallback(task)
        }
    }

    private fun startDurationCallback(task: Task) {
        // now is taken once and used for both the confirmation check and the value sent, so the
        // recorded start is the tap time, not the time the dialog is confirmed.
        val now = Date()

        if (shouldShowConfirmation(now, task.plannedStartTime)) {
            val message = String.format(getString(R.string.task_actual_start), task.name)
            // The cancel lambda is empty, so declining sends nothing and leaves the task as it
            // was.
            showConfirmation(message, { sendStartDuration(task, now) }, { })
        } else {
            sendStartDuration(task, now)
        }
    }

    private fun sendStartDuration(task: Task, time: Date) {
        mCompositeDisposable.add(
            mBusinessPresenter.startTask(mTurnaround, task, time)
                .subscribeWith(object : TrmLoadingObservableObserver<Task>(mActivity) {
                    override fun onNext(t: Task) {
                        // On success the whole list is reloaded from the presenter rather than
                        // updating only the affected row.
                        presentData()
                    }
                })
        )
    }

    private fun finishDurationCallback(task: Task) {
        val now = Date()

        // Same flow as starting, but checked against the planned end time and sent through
        // sendFinishDuration.
        if (shouldShowConfirmation(now, task.plannedEndTime)) {
            val message = String.format(getString(R.string.task_actual_end), task.name)
            showConfirmation(message, { sendFinishDuration(task, now) }, { })
        } else {
            sendFinishDuration(task, now)
        }
    }

    private fun sendFinishDuration(task: Task, time: Date) {
        mCompositeDisposable.add(
            mBusinessPresenter.finishTask(mTurnaround, task, time)
                .subscribeWith(object : TrmLoadingObservableObserver<Task>(mActivity) {
                    override fun onNext(t: Task) {
                        // As with starting, a finished task triggers a full reload of the list.
                        presentData()
                    }
                })
        )
    }

//endregion

    override fun getLayout() = R.layout.recyclerview_with_refresh_and_sidepadding

}
