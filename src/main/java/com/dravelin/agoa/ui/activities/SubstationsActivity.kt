/*
 * Lists the airports the user can pick, then opens the chosen airport's turnarounds. Cached
 * airports from the business presenter fill the grid at once, and a search field narrows that same
 * cached list. After the update check passes without a mandatory update, a fresh load either
 * replaces the list or, with a single airport, goes straight to its turnarounds.
 */
package com.dravelin.agoa.ui.activities

import androidx.appcompat.widget.AppCompatEditText
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dravelin.agoa.R
import com.dravelin.agoa.core.TrmApplication
import com.dravelin.agoa.core.TrmLoggedActivity
import com.dravelin.agoa.data.model.Airport
import com.dravelin.agoa.misc.observers.TrmObservableObserver
import com.dravelin.agoa.ui.adapters.substations.SubstationsListAdapter
import com.dravelin.agoa.utils.TrmUtils

class SubstationsActivity : TrmLoggedActivity() {
    private lateinit var mAdapter: SubstationsListAdapter

    private val recyclerview: RecyclerView by lazy { findViewById(R.id.recyclerview) }
    private val search: AppCompatEditText by lazy { findViewById(R.id.search) }

    override fun inject() {
        TrmApplication.component.inject(this)
    }

    override fun afterCreate() {
        //action bar
        mNavigation.setHomeActionUser()
        setTitle(R.string.substations)

        //recyclerview
        mAdapter = SubstationsListAdapter(this, ::onSubstationClick)
        recyclerview.layoutManager = GridLayoutManager(this, getColumns())
        recyclerview.adapter = mAdapter

        // Shows whatever airports the presenter already holds before loadAirports runs.
        mAdapter.setList(mBusinessPresenter.getAirports())

        //search
        TrmUtils.makeSearchField(search, 0, 0L) { doSearch(it) }

        // Airports load only when the update is not mandatory; otherwise the cached list stays in
        // place.
        checkUpdate { if (!it.isMandatoryUpdate()) loadAirports() }
    }

    private fun onSubstationClick(airport: Airport) {
        startActivity(TurnaroundsActivity.getInstance(this, airport), false)
    }

    private fun loadAirports() {
        mCompositeDisposable.add(mBusinessPresenter.loadAirports()
            .subscribeWith(object : TrmObservableObserver<List<Airport>>() {
                override fun onNext(results: List<Airport>) {
                    // With exactly one airport the list is skipped and this screen is replaced
                    // by that airport's turnarounds. With none, the list stays as it was.
                    if (mBusinessPresenter.getAirports().size > 1) {
                        mAdapter.setList(mBusinessPresenter.getAirports())
                    } else if (mBusinessPresenter.getAirports().size == 1) {
                        startActivity(TurnaroundsActivity.getInstance(this@SubstationsActivity, mBusinessPresenter.getAirports().first()))
                        finish()
                    }
                }
            })
        )
    }

    /**
     * Phones get one column, while tablets get 3 in portrait and 4 in landscape.
     */
    private fun getColumns(): Int {
        return when {
            !TrmUtils.isTablet(this) -> 1
            TrmUtils.isPortrait(this) -> 3
            else -> 4
        }
    }

    private fun doSearch(text: String) {
        // Always filters the full cached list rather than the one on screen, matching city, IATA
        // or ICAO code without regard to case. For example, 'lis' keeps an airport coded 'LIS',
        // and empty text keeps every airport.
        val filteredAirports = mBusinessPresenter.getAirports().filter { it.city.contains(text, true) || it.iataCode.contains(text, true) || it.icaoCode.contains(text, true) }
        mAdapter.setList(filteredAirports)
    }

    override fun getFragmentWrapper(): Int = 0

    override fun getLayout(): Int {
        return R.layout.activity_substations
    }
}
