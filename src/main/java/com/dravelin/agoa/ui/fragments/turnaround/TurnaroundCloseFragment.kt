/*
 * Provides the screen for closing a turnaround. When the close-report format arrives from the
 * presenter, the screen builds optional free-form, time and task lists, plus an editable delay
 * list and a remarks box. Its state is shared: mFreeFormValues is filled from the turnaround and
 * then updated by the free-form adapter's callback, and mTurnaround.delays is changed in step with
 * mAdapterDelay by position. The format callback runs in a fixed order: it fills the form, then
 * overlays any stored report, then adds blank entries for missing fields, and only then restyles
 * the menu, because canBeClosed depends on the values set before it. The same CloseRequest is
 * either sent as final or saved with the true flag.
 */
package com.dravelin.agoa.ui.fragments.turnaround

import android.graphics.PorterDuff
import android.os.Bundle
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dravelin.agoa.R
import com.dravelin.agoa.core.TrmApplication
import com.dravelin.agoa.data.model.Airport
import com.dravelin.agoa.data.model.Delay
import com.dravelin.agoa.data.model.FreeFomField
import com.dravelin.agoa.data.model.Turnaround
import com.dravelin.agoa.data.model.TurnaroundCloseReportFormat
import com.dravelin.agoa.data.remote.request.turnaround.CloseRequest
import com.dravelin.agoa.data.remote.request.turnaround.CloseRequestDelayCode
import com.dravelin.agoa.misc.events.TrmMessageEvent
import com.dravelin.agoa.misc.observers.TrmLoadingObservableObserver
import com.dravelin.agoa.ui.activities.PdfActivity
import com.dravelin.agoa.ui.adapters.close.TurnaroundCloseFreeFormAdapter
import com.dravelin.agoa.ui.adapters.close.TurnaroundCloseTasksAdapter
import com.dravelin.agoa.ui.adapters.close.TurnaroundCloseTimesAdapter
import com.dravelin.agoa.ui.adapters.turnaround.CloseTurnaroundDelaysAdapter
import com.dravelin.agoa.ui.fragments.turnaround.core.AbstractTurnaroundFragment
import com.dravelin.agoa.utils.KeyboardUtils
import com.dravelin.agoa.utils.TrmUtils
import com.dravelin.agoa.utils.gone
import com.dravelin.agoa.utils.visible

/**
 * Views are found lazily from mView, so no getter may be read before the base class has set mView.
 */
class TurnaroundCloseFragment : AbstractTurnaroundFragment() {

    override fun inject() {
        TrmApplication.component.inject(this)
    }

    /**
     * Stays null until the format loads. Until then, canBeClosed treats the form as complete
     * whenever the user has change-report rights.
     */
    private var mCloseFormat: TurnaroundCloseReportFormat? = null
    /**
     * Null when the format has no free-form fields, so every use of it is null-safe.
     */
    private var mFreeFromAdapter: TurnaroundCloseFreeFormAdapter? = null
    /**
     * Makes sure the stored report is applied only once per fragment instance, even if the format
     * observable emits more than once.
     */
    private var mFilled: Boolean = false


    /*---------------------------------------------------------------------------------------------
                                               Getters
     ---------------------------------------------------------------------------------------------*/

    private val infos: View by lazy {
        mView.findViewById<View>(R.id.infos)
    }

    private val turnaround: View by lazy {
        mView.findViewById<View>(R.id.turnaround)
    }

    private val tasks: View by lazy {
        mView.findViewById<View>(R.id.tasks)
    }

    private val addDelay: ImageView by lazy {
        mView.findViewById<ImageView>(R.id.addDelay)
    }

    private val delays: RecyclerView by lazy {
        mView.findViewById<RecyclerView>(R.id.delays)
    }

    private val remarks: AppCompatEditText by lazy {
        mView.findViewById<AppCompatEditText>(R.id.remarks)
    }

    private val remarksCounter: TextView by lazy {
        mView.findViewById<TextView>(R.id.remarks_counter)
    }

    private val closeInfos: RecyclerView by lazy {
        mView.findViewById<RecyclerView>(R.id.closeInfos)
    }

    private val closeTimes: RecyclerView by lazy {
        mView.findViewById<RecyclerView>(R.id.closeTimes)
    }

    private val closeTasks: RecyclerView by lazy {
        mView.findViewById<RecyclerView>(R.id.closeTasks)
    }

    /**
     * Insertion order follows closeInformation first, then any fields added by initValues. This
     * same map instance is passed into CloseRequest, not a copy of it.
     */
    private val mFreeFormValues: LinkedHashMap<String, String> = LinkedHashMap()

    /**
     * Must be assigned in afterCreate before fillForm, addDelay or the delay callbacks use it.
     */
    private lateinit var mAdapterDelay : CloseTurnaroundDelaysAdapter

    /*---------------------------------------------------------------------------------------------
                                              Initialisation
     ---------------------------------------------------------------------------------------------*/


    override fun getLayout(): Int {
        return R.layout.fragment_turnaround_close
    }

    override fun afterCreate() {
        // Seeds the values with the turnaround's existing close information. A null value adds
        // nothing.
        mFreeFormValues.putAll(mTurnaround.closeInformation ?: HashMap())

        // Edits and removals in the list are written back to mTurnaround.delays by adapter
        // position. This relies on the adapter rows and that list having the same indices.
        mAdapterDelay = CloseTurnaroundDelaysAdapter(
            { delay, position -> updateDelay(delay, position)},
            { position -> removeDelay(position)}
        )
        delays.setLayoutManager(LinearLayoutManager(mActivity))
        TrmUtils.setListDivider(mActivity, delays)
        delays.setAdapter(mAdapterDelay)

        // Hides the bottom menu while the soft keyboard is visible and shows it again when the
        // keyboard closes.
        KeyboardUtils.addKeyboardToggleListener(mActivity, object: KeyboardUtils.SoftKeyboardToggleListener {
            override fun onToggleSoftKeyboard(isVisible: Boolean) {
                if(isVisible)
                    mActivity.hideBottomMenu()
                else
                    mActivity.showBottomMenu()
            }
        })

        // Each emitted format replaces mCloseFormat and rebuilds the form. The order inside onNext
        // matters because refreshMenu reads the values that the earlier steps set.
        val closeFormat = mBusinessPresenter.getCloseFormat(mTurnaround)
        mCompositeDisposable.add(
            closeFormat.subscribeWith(object : TrmLoadingObservableObserver<TurnaroundCloseReportFormat>(mActivity) {
                override fun onNext(t: TurnaroundCloseReportFormat) {
                    mCloseFormat = t
                    fillForm(t)
                    fillWithSavedReport()
                    initValues(t)
                    refreshMenu()
                }
            })
        )

        remarks.addTextChangedListener(object : TextWatcher{

            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
            }


            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
            }

            override fun afterTextChanged(editable: Editable?) {
                // Shows the current length against 2000. For example, 15 characters gives
                // "15/2000", and null text counts as 0. The length is not limited here.
                remarksCounter.text = "${remarks.text?.length ?: 0}/2000"
            }
        })

        addDelay.setOnClickListener {
            addDelay()
        }

        // Adds one blank delay row when the turnaround has no delays and getDepartureTime is after
        // getTimeDeparture. Both values are null-checked first, so the !! cannot fail.
        if (mTurnaround.delays.isEmpty() && mTurnaround.getTimeDeparture() != null && mTurnaround.getDepartureTime() != null && mTurnaround.getDepartureTime()?.after(mTurnaround.getTimeDeparture()!!) == true) {
            addDelay()
        }


    }

    override fun presentData() {
        mActivity.setTitle(R.string.turnarounds_close)
    }


    override fun getMenu(): Int {
        return R.menu.toolbar_send
    }

    override fun styleMenu(menu: Menu) {
        // "Sent" needs both closability and isCloseReportSent. The send title is coloured valid
        // when sent, error when it can be closed but is not yet sent, and grey otherwise.
        val sent = canBeClosed() && mTurnaround.isCloseReportSent
        setMenuColor(menu.findItem(R.id.sendMenu), if(sent) R.color.validColor else if(canBeClosed()) R.color.errorColor else R.color.agoaGrey)
        menu.findItem(R.id.sendMenu)?.isEnabled = canBeClosed()

        setMenuColor(menu.findItem(R.id.saveMenu), if(mUser.hasChangeReportRights()) android.R.color.white else R.color.agoaGrey)
        menu.findItem(R.id.saveMenu)?.isEnabled = mUser.hasChangeReportRights()

        // The report icon is white once the report is sent and primary-coloured otherwise. The
        // item is enabled only in the sent state.
        val color = ContextCompat.getColor(mActivity, if(sent) android.R.color.white else R.color.colorPrimary)
        menu.findItem(R.id.reportMenu)?.isEnabled = sent
        menu.findItem(R.id.reportMenu)?.actionView?.findViewById<ImageView>(R.id.icon)?.setColorFilter(color, PorterDuff.Mode.SRC_IN)
        // The action view's icon gets its own listener, so tapping it calls handleReportClick
        // directly.
        menu.findItem(R.id.reportMenu)?.actionView?.findViewById<ImageView>(R.id.icon)?.setOnClickListener {
            handleReportClick()
        }
    }

    private fun setMenuColor(menuItem: MenuItem?, color: Int) {
        // Returns without change if the item or its title is missing. Otherwise it colours the
        // whole title through a span that covers index 0 to its length.
        val title = menuItem?.title?.toString() ?: return
        val spanString =  SpannableString(title)
        spanString.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(mActivity, color)),
            0,
            spanString.length,
            Spanned.SPAN_INCLUSIVE_INCLUSIVE
        )
        menuItem?.title = spanString
    }

    override fun handleMenuClick(itemId: Int): Boolean {
        // Send is handled only when canBeClosed is true. Otherwise the click falls through to the
        // base class handler.
        if(itemId == R.id.sendMenu && canBeClosed()) {
            handleSendClick()
            return true
        } else if(itemId == R.id.saveMenu) {
            handleSaveClick()
            return true
        } else if(itemId == R.id.reportMenu) {
            handleReportClick()
            return true
        }
        return super.handleMenuClick(itemId)
    }

    override fun handleBackClick(): Boolean {
        // Back is always consumed. The fragment is removed only after the refreshed turnaround
        // detail (requested with the true flag) is emitted.
        mCompositeDisposable.add(mBusinessPresenter.getTurnaroundDetail(mTurnaround, true).subscribeWith(object : TrmLoadingObservableObserver<Turnaround>(mActivity, R.string.loading){
            override fun onNext(t: Turnaround) {
                mActivity.removeContent(this@TurnaroundCloseFragment)
            }
        }))
        return true
    }


    /*---------------------------------------------------------------------------------------------
                                              Presentation
     ---------------------------------------------------------------------------------------------*/

    private fun fillForm(t: TurnaroundCloseReportFormat) {
        // Delays come from the turnaround, and the remarks take only the first comment. A missing
        // comment list gives null text.
        mAdapterDelay.setList(mTurnaround.delays)
        remarks.setText(mTurnaround.comments?.getOrNull(0)?.comment)

        showInfos(t)
        showTurnaround(t)
        showTasks(t)
    }

    private fun showInfos(closeFormat: TurnaroundCloseReportFormat) {
        if(closeFormat.freeFormFields.isEmpty()) {
            infos.gone()
        } else {
            infos.visible()
            // Fields are shown in ascending order. Each edit in the adapter goes through
            // updateValue.
            mFreeFromAdapter = TurnaroundCloseFreeFormAdapter(mActivity, mTurnaround, closeFormat.freeFormFields.sortedBy { it.order }) {
                    field: String, value: String ->  updateValue(field, value)
            }
            closeInfos.setLayoutManager(LinearLayoutManager(mActivity))
            TrmUtils.setListDivider(mActivity, closeInfos)
            closeInfos.setAdapter(mFreeFromAdapter)
        }
    }

    private fun showTurnaround(closeFormat: TurnaroundCloseReportFormat) {
        if(closeFormat.turnaroundFields.isEmpty()) {
            turnaround.gone()
        } else {
            turnaround.visible()
            closeTimes.setLayoutManager(LinearLayoutManager(mActivity))
            TrmUtils.setListDivider(mActivity, closeTimes)
            // The time fields are sorted by their natural key order before being handed to the
            // adapter.
            closeTimes.setAdapter(TurnaroundCloseTimesAdapter(mActivity, mTurnaround, closeFormat.turnaroundFields.toSortedMap(compareBy { it })))
        }
    }


    private fun showTasks(closeFormat: TurnaroundCloseReportFormat) {
        if(closeFormat.turnaroundTaskFields.isEmpty()) {
            tasks.gone()
        } else {
            tasks.visible()
            closeTasks.setLayoutManager(LinearLayoutManager(mActivity))
            TrmUtils.setListDivider(mActivity, closeTasks)
            // This local value hides the closeTasks property, so the next line uses
            // this.closeTasks to reach the RecyclerView.
            val closeTasks = mBusinessPresenter.getCloseTasks(mTurnaround, closeFormat.turnaroundTaskFields)
            this.closeTasks.setAdapter(TurnaroundCloseTasksAdapter(mActivity, mTurnaround, closeTasks))
        }
    }


    /*---------------------------------------------------------------------------------------------
                                            Actions at the transaction level
     ---------------------------------------------------------------------------------------------*/


    private fun handleSendClick() {
        // Sending needs a confirmation. Only the positive button calls sendReport, and both
        // buttons dismiss the dialog.
        val builder = AlertDialog.Builder(mActivity)
        builder.setTitle(R.string.report_send_title)
            .setMessage(R.string.report_send_text)
            .setCancelable(true)
            .setPositiveButton(R.string.send) { dialogInterface, _ ->
                sendReport()
                dialogInterface.cancel()
            }
            .setNegativeButton(R.string.cancel) { dialogInterface, _ ->
                dialogInterface.cancel()
            }
        val dialog = builder.create()
        dialog.show()
    }

    private fun sendReport() {
        // Sends the report without the save flag. Success shows a dialog that cannot be dismissed,
        // and its OK button removes the fragment. Failure shows the event message.
        mCompositeDisposable.add(mBusinessPresenter.closeTurnaround(mTurnaround, makeCloseRequest()).subscribeWith(object :
            TrmLoadingObservableObserver<Turnaround>(mActivity, R.string.saving){
            override fun onNext(turnaround: Turnaround) {
                showReportSent()
            }

            override fun onFailure(throwable: Throwable, messageEvent: TrmMessageEvent?) {
                TrmUtils.openInfo(mActivity, messageEvent?.message)
            }
        }))
    }

    private fun showReportSent() {
        val builder = AlertDialog.Builder(mActivity)
        builder.setTitle(R.string.report_sent_title)
            .setMessage(R.string.report_sent_text)
            .setCancelable(false)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                mActivity.removeContent(this@TurnaroundCloseFragment)
            }
        val dialog = builder.create()
        dialog.show()
    }


    private fun handleSaveClick() {
        // Same request as sending, plus the true flag. On success the request is kept for the
        // saved turnaround (fillWithSavedReport reads it back) and the fragment closes without a
        // confirmation dialog.
        val request = makeCloseRequest()
        mCompositeDisposable.add(mBusinessPresenter.closeTurnaround(mTurnaround, request, true).subscribeWith(object : TrmLoadingObservableObserver<Turnaround>(mActivity, R.string.saving){
            override fun onNext(t: Turnaround) {
                mBusinessPresenter.storeCloseReport(t, request)
                mActivity.removeContent(this@TurnaroundCloseFragment)
            }
        }))
    }

    private fun handleReportClick() {
        // Checks the same condition that enables the report item again, because this method is
        // also reached from the icon's own click listener.
        if(canBeClosed() && mTurnaround.isCloseReportSent) {
            mCompositeDisposable.add(mBusinessPresenter.getReport(mTurnaround).subscribeWith(object : TrmLoadingObservableObserver<ByteArray>(mActivity) {
                override fun onNext(t: ByteArray) {
                    // The PDF bytes are opened with a file name taken from the turnaround id. For
                    // example, id 42 gives "42.pdf".
                    mActivity.startActivity(PdfActivity.getInstance(mActivity, t, "${mTurnaround.id}.pdf"))
                }
            }))
        }
    }


    /*---------------------------------------------------------------------------------------------
                                          Fill with data
     ---------------------------------------------------------------------------------------------*/

    private fun initValues(format: TurnaroundCloseReportFormat) {
        // Adds "" for fields that have no value yet and leaves existing values as they are. A
        // compulsory text field without data therefore exists in the map but still fails isFilled.
        for(field in format.freeFormFields) {
            if(mFreeFormValues[field.name] == null) {
                mFreeFormValues[field.name] = ""
            }
        }
    }

    private fun updateValue(field: String, value: String) {
        // Refreshes the menu after every edit, so the send item's colour and enabled state follow
        // the form.
        mFreeFormValues[field] = value
        refreshMenu()
    }


    private fun makeCloseRequest() : CloseRequest {
        // Delays with an empty code, such as rows just added, are dropped, and a null duration
        // becomes 0. Blank remarks become null, and other remarks are trimmed, so "  ok " becomes
        // "ok".
        return CloseRequest(
            mTurnaround.delays.filter{ it.code.isNotEmpty()}.map { CloseRequestDelayCode(it.code, it.comment, it.duration ?: 0) },
            mFreeFormValues,
            if(remarks.text.toString().isBlank()) null else remarks.text.toString().trim()
        )
    }


    private fun refreshMenu() {
        // Asks the activity to rebuild its options menu, which is how styleMenu's colours get
        // recomputed.
        mActivity.invalidateOptionsMenu()
    }


    private fun canBeClosed() : Boolean {
        // Users without change-report rights can never close, whatever the form holds.
        if( !mUser.hasChangeReportRights()) return false

        // Checks every compulsory field. Because map keys are unique, each field's value list has
        // zero or one entries. For example, compulsory field "gate" with "" fails, and a checkbox
        // field passes. A null format yields true.
        return mCloseFormat?.freeFormFields?.filter { it.compulsory }?.all { isFilled(it, mFreeFormValues.filter { i-> i.key == it.name }.values.toList()) } ?: true
    }

    // Checkbox fields always count as filled; others need at least one value and no blank one
    private fun isFilled(field: FreeFomField, values: List<String>): Boolean {
        if(field.isCheckbox()) return true
        if(values.isEmpty()) return false
        return values.none { it.isBlank() }
    }


    private fun fillWithSavedReport() {
        // mFilled is set before the lookup, so a turnaround without a stored report is not checked
        // again.
        if(mFilled) return

        mFilled = true

        // With no stored report, the values from fillForm and closeInformation remain.
        val report = mBusinessPresenter.getCloseReport(mTurnaround) ?: return

        // Resets the delay rows from mTurnaround.delays. The stored report's delays are not read
        // here.
        mAdapterDelay.setList(mTurnaround.delays)

        remarks.setText(report.comment)
        // Does nothing when there are no free-form fields and so no adapter.
        mFreeFromAdapter?.setValues(report.freeForm)

    }


    /*---------------------------------------------------------------------------------------------
                                        Handling delay list
     ---------------------------------------------------------------------------------------------*/

    private fun addDelay() {
        // A new delay starts with an empty code, so makeCloseRequest leaves it out until a code is
        // entered.
        val delay = Delay(0, null, "", null)
        // The delay is added to the turnaround and to the adapter together, which keeps their
        // indices aligned for updateDelay and removeDelay.
        mTurnaround.delays.add(delay)
        mAdapterDelay.add(delay)
    }

    private fun updateDelay(delay: Delay, position: Int) {
        // Replaces the delay at the adapter's position. An index outside mTurnaround.delays would
        // throw.
        mTurnaround.delays[position] = delay
    }

    private fun removeDelay(position: Int) {
        mTurnaround.delays.removeAt(position)
        // Reloads the whole list after removal, so the adapter positions match the shortened list
        // again.
        mAdapterDelay.setList(mTurnaround.delays)
    }


    companion object {
        /**
         * Only the airport's IATA code and the turnaround id are put in the arguments, not the
         * objects themselves.
         */
        fun getInstance(airport: Airport, turnaround: Turnaround): TurnaroundCloseFragment {
            val fragment = TurnaroundCloseFragment()
            val args = Bundle()
            args.putString(PARAM_SUBSTATION, airport.iataCode)
            args.putInt(PARAM_TURNAROUND, turnaround.id)
            fragment.arguments = args
            return fragment
        }
    }

}
