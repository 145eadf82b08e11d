/*
 * Base for fragments tied to one airport, which is resolved from the IATA code stored in the
 * arguments under PARAM_SUBSTATION.
 */
package com.dravelin.agoa.ui.fragments.substation

import com.dravelin.agoa.core.TrmLoggedFragment
import com.dravelin.agoa.data.model.Airport
import com.dravelin.agoa.presenters.BusinessPresenter

import javax.inject.Inject

abstract class AbstractSubstationFragment: TrmLoggedFragment() {

    @Inject
    lateinit var mBusinessPresenter: BusinessPresenter

    protected lateinit var mAirport: Airport

    companion object {
        val PARAM_SUBSTATION = "param-substation"
    }

    override fun initParams(): Boolean {
        // A missing argument passes null straight to getAirport; on no match initParams returns
        // false without calling super.
        val station = mBusinessPresenter.getAirport(arguments?.getString(PARAM_SUBSTATION))

        if(station == null) {
            return false
        } else {
            mAirport = station
        }

        return super.initParams()
    }

}
