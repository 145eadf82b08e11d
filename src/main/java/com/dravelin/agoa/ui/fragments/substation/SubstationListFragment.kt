package com.dravelin.agoa.ui.fragments.substation

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.dravelin.agoa.R
import com.dravelin.agoa.core.TrmApplication
import com.dravelin.agoa.data.model.Airport
import com.dravelin.agoa.data.model.Turnaround
import com.dravelin.agoa.misc.events.TrmMessageEvent
import com.dravelin.agoa.misc.observers.TrmLoadingObservableObserver
import com.dravelin.agoa.misc.observers.TrmObservableObserver
import com.dravelin.agoa.ui.activities.TurnaroundActivity
import com.dravelin.agoa.ui.adapters.turnarounds.TurnaroundsList.TurnaroundsCanceledAdapter
import com.dravelin.agoa.ui.adapters.turnarounds.TurnaroundsList.TurnaroundsDepartedAdapter
import com.dravelin.agoa.ui.adapters.turnarounds.TurnaroundsList.TurnaroundsFavoritesAdapter
import com.dravelin.agoa.ui.adapters.turnarounds.TurnaroundsList.TurnaroundsInProgressAdapter
import com.dravelin.agoa.ui.adapters.turnarounds.TurnaroundsList.TurnaroundsIncommingAdapter
import com.dravelin.agoa.ui.dialogs.FavoriteDialog
import com.dravelin.agoa.ui.widgets.TrmTurnaroundList
import com.dravelin.agoa.utils.TrmDateUtils
import com.dravelin.agoa.utils.TrmUtils

import java.util.Date

/**
 * A fragment to display a list of substation details.
 * This fragment displays turnarounds for a specific airport and date.
 */
class SubstationListFragment : AbstractSubstationFragment() {

    companion object {
        /**
         * Creates a new instance of [SubstationListFragment].
         *
         * @param airport The airport for which to display turnarounds.
         * @return The newly created [SubstationListFragment].
         */
        fun getInstance(airport: Airport): SubstationListFragment {
            val fragment = SubstationListFragment()
            val args = Bundle()
            // Only the IATA code is stored in the arguments, under PARAM_SUBSTATION.
            args.putString(PARAM_SUBSTATION, airport.iataCode)
            fragment.arguments = args
            return fragment
        }
    }

    private val refresh by lazy { mView.findViewById<SwipeRefreshLayout>(R.id.refresh) }

    private val favorites by lazy { mView.findViewById<TrmTurnaroundList>(R.id.favorites) }
    private val progress by lazy { mView.findViewById<TrmTurnaroundList>(R.id.progress) }
    private val incoming by lazy { mView.findViewById<TrmTurnaroundList>(R.id.incoming) }
    private val completed by lazy { mView.findViewById<TrmTurnaroundList>(R.id.completed) }
    private val canceled by lazy { mView.findViewById<TrmTurnaroundList>(R.id.canceled) }
    private val search by lazy { mView.findViewById<AppCompatEditText>(R.id.search) }

    /**
     * Defaults to the moment the fragment is created, so the first load shows today.
     */
    private var mDate = Date()
    private var mTurnarounds: List<Turnaround> = mutableListOf()

    override fun inject() {
        TrmApplication.component.inject(this)
    }

    override fun getLayout(): Int = R.layout.fragment_substation

    override fun getMenu(): Int = R.menu.toolbar_calendar

    /**
     * Styles the menu items.
     * On tablets, displays the selected date as the item title. On phones, shows the date
     * in a custom action view that opens the date picker when clicked.
     *
     * @param menu The menu to style.
     */
    override fun styleMenu(menu: Menu) {
        val calendarMenu = menu.findItem(R.id.calendarMenu)
        // Tablets keep the plain item, so their clicks arrive through handleMenuClick.
        if (TrmUtils.isTablet(mActivity)) {
            calendarMenu?.title = TrmDateUtils.formatDateYearMontDays(mDate)
        } else {
            // The custom action view takes the item's clicks, so they never reach handleMenuClick.
            // The listener below opens the picker instead.
            calendarMenu?.setActionView(R.layout.action_button_text)
            calendarMenu?.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            calendarMenu?.actionView?.findViewById<TextView>(R.id.tvEdit)?.text =
                TrmDateUtils.formatDateNotDot(mDate)
            calendarMenu?.actionView?.findViewById<View>(R.id.relativeLayout1)
                ?.setOnClickListener { handleCalendarClick() }
        }
    }

    /**
     * Handles menu item clicks.
     *
     * @param itemId The ID of the clicked menu item.
     * @return true if the click is handled.
     */
    override fun handleMenuClick(itemId: Int): Boolean {
        if (itemId == R.id.calendarMenu) {
            handleCalendarClick()
            return true
        }
        return super.handleMenuClick(itemId)
    }

    /**
     * Performs actions after the fragment is created.
     * Sets up a refresh listener, search field, icon positions, and initial opened state of turnaround lists.
     */
    override fun afterCreate() {
        refresh.setOnRefreshListener {
            getData()
        }
        // Typing only re-renders from the cached turnarounds. It never starts a new request.
        TrmUtils.makeSearchField(search, 0, 0L) {
            showDetails()
        }
        setIconPositions()
        // Exactly one of favorites and progress starts expanded, so in-progress is open when the
        // user has no favorites.
        favorites.opened = mBusinessPresenter.hasFavorites()
        progress.opened = !mBusinessPresenter.hasFavorites()
        incoming.opened = false
        completed.opened = false
        canceled.opened = false
    }

    /**
     * Presents the main data for the fragment.
     * Shows the bottom menu, sets the title, and fetches turnaround data.
     */
    override fun presentData() {
        mActivity.showBottomMenu()
        mActivity.title =  java.lang.String.format(
            getString(R.string.turnarounds_title),
            mAirport.iataCode
        )
        getData()
    }

    /**
     * Sets the title icon position for all turnaround lists based on the maximum position needed.
     */
    private fun setIconPositions() {
        val positions = mutableListOf(
            progress.titlePosition(),
            incoming.titlePosition(),
            completed.titlePosition(),
            canceled.titlePosition()
        )
        // The favorites title only affects the shared icon column when favorites are actually
        // shown. In afterCreate no data has loaded yet, so favorites are left out of that first
        // pass.
        if (favoriteTurnarounds().isNotEmpty()) {
            positions.add(favorites.titlePosition())
        }
        // positions always holds at least four entries, so this is never null from an empty list.
        val maxPosition = positions.maxOrNull()
        listOf(favorites, progress, incoming, completed, canceled).forEach {
            it.setIconPosition(maxPosition)
        }
    }

    /**
     * Handles a click on a turnaround item.
     * Navigates to the turnaround details activity.
     *
     * @param turnaround The turnaround that was clicked.
     */
    private fun onTurnaroundClick(turnaround: Turnaround) {
        mBusinessPresenter.setTurnaround(turnaround)
        mActivity.startActivity(
            TurnaroundActivity.getInstance(
                mActivity,
                mAirport,
                turnaround
            )
        )
    }

    /**
     * Handles a long click on a turnaround item.
     * Opens a dialog to add or remove the turnaround from favorites.
     *
     * @param turnaround The turnaround that was long-clicked.
     * @return true as the long click is handled.
     */
    private fun onTurnaroundLongClick(turnaround: Turnaround): Boolean {
        val isFavorite = mBusinessPresenter.isTurnaroundInFavorites(turnaround)
        FavoriteDialog(mActivity, isFavorite) {
            if (isFavorite) {
                mBusinessPresenter.removeTurnaroundFromFavorites(turnaround)
            } else {
                mBusinessPresenter.addTurnaroundToFavorites(turnaround)
            }
            // Redraw so the item moves into or out of the favorites list and the icon column is
            // realigned.
            showDetails()
        }.open()
        return true
    }

    /**
     * Fetches turnaround data for the current airport and date.
     * Also fetches vendor task data.
     */
    private fun getData() {
        mCompositeDisposable.add(
            mBusinessPresenter.getTurnarounds(mAirport, mDate)
                .subscribeWith(object : TrmLoadingObservableObserver<List<Turnaround>>(mActivity) {
                    override fun onNext(t: List<Turnaround>) {
                        // The whole fetched list replaces the cache. Per-day and search filtering
                        // happen later, in the turnarounds getter.
                        mTurnarounds = t
                        showDetails()
                        refresh.isRefreshing = false
                    }

                    override fun onFailure(t: Throwable, handleError: TrmMessageEvent?) {
                        super.onFailure(t, handleError)
                        refresh.isRefreshing = false
                    }
                })
        )
        mCompositeDisposable.add(
            mBusinessPresenter.getVendorsTasks(mAirport)
                .subscribeWith(object : TrmObservableObserver<List<String>>() {
                    override fun onNext(t: List<String>) {
                        // The result is not used here.
                    }
                })
        )
    }

    /**
     * Handles the click on the calendar menu item.
     * Opens a date picker to select a new date.
     */
    private fun handleCalendarClick() {
        TrmUtils.openDatepicker(mActivity, mDate) {
            // mDate must be set before getData and invalidateOptionsMenu, because both the request
            // and styleMenu read it.
            mDate = it
            // This makes styleMenu run again so the toolbar shows the newly picked date.
            mActivity.invalidateOptionsMenu()
            getData()
        }
    }

    /**
     * Gets the turnarounds that are marked as favorites.
     *
     * @return A list of favorite [Turnaround]s.
     */
    private fun favoriteTurnarounds(): List<Turnaround> {
        val favorites = mBusinessPresenter.getFavoritesTurnarounds()
        // Favorites are matched by id, not by object equality. They are drawn from the date- and
        // search-filtered list, so a favorite from another day or not matching the query is not
        // shown.
        return turnarounds.filter { turnaround ->
            favorites.map { it.id }.contains(turnaround.id)
        }
    }

    /**
     * Displays the turnaround data in the appropriate lists.
     * Filters turnarounds into favorites, in progress, incoming, completed, and canceled.
     */
    internal fun showDetails() {
        // This runs again on every render because the favorites set can change after new data, a
        // search, or a long-click, which shifts the maximum title position.
        setIconPositions()

        val lfavorites = favoriteTurnarounds().toMutableList()
        favorites.setAdapter(
            TurnaroundsFavoritesAdapter(
                lfavorites,
                mDate,
                ::onTurnaroundClick,
                ::onTurnaroundLongClick
            )
        )

        val lprogress = turnarounds.filter { it.isInProgress() }.toMutableList()
        progress.setAdapter(
            TurnaroundsInProgressAdapter(
                lprogress,
                mDate,
                ::onTurnaroundClick,
                ::onTurnaroundLongClick
            )
        )

        val lincoming = turnarounds.filter { it.isIncoming() }.toMutableList()
        incoming.setAdapter(
            TurnaroundsIncommingAdapter(
                lincoming,
                mDate,
                ::onTurnaroundClick,
                ::onTurnaroundLongClick
            )
        )

        val lcompleted = turnarounds.filter { it.isCompleted() }.toMutableList()
        completed.setAdapter(
            TurnaroundsDepartedAdapter(
                lcompleted,
                mDate,
                ::onTurnaroundClick,
                ::onTurnaroundLongClick
            )
        )

        val lcanceled = turnarounds.filter { it.isCanceled() }.toMutableList()
        canceled.setAdapter(
            TurnaroundsCanceledAdapter(
                lcanceled,
                mDate,
                ::onTurnaroundClick,
                ::onTurnaroundLongClick
            )
        )
    }

    /**
     * The filtered turnaround data.
     * The turnarounds are filtered by the selected date and the search query.
     *
     * @return A sorted list of [Turnaround]s.
     */
    private val turnarounds: List<Turnaround>
        get() {
            // Recomputed on every read, and it reads the search text each time, so date or search
            // changes apply to the cached mTurnarounds without refetching. showDetails reads it
            // several times, once per list.
            return mTurnarounds
                .filter { it.isSameDay(mDate) }
                .filter { it.search(search.text.toString()) }
                .sortedBy { it.getComparisonDate() }
        }
}
