/*
 * Binds a canceled turnaround row: after the shared base binding it fills two time widgets, sets
 * the delays view and hides both gates. The base must run first, or the gate visibility it sets
 * from the parking stands would win over this.
 */
package com.dravelin.agoa.ui.adapters.turnarounds.TurnaroundsList

import android.view.View

import com.dravelin.agoa.R
import com.dravelin.agoa.data.model.Turnaround
import com.dravelin.agoa.presenters.BusinessPresenter
import com.dravelin.agoa.ui.widgets.timing.AgoaFlighTimeWidget
import com.dravelin.agoa.utils.gone
import com.dravelin.agoa.utils.invisible
import com.dravelin.agoa.utils.visibleOrInvisible

import java.util.Date

class CanceledTurnaroundView(itemView: View) : TurnaroundView(itemView) {
    val aa: AgoaFlighTimeWidget = itemView.findViewById(R.id.aa)
    val ad: AgoaFlighTimeWidget = itemView.findViewById(R.id.ad)

    override fun bind(
        turnaround: Turnaround,
        date: Date,
        businessPresenter: BusinessPresenter
    ) {
        super.bind(turnaround, date, businessPresenter)

        aa.setDate(turnaround.getArrivalTime(), date)
        ad.setDate(turnaround.getDepartureTime(), date)

        // Visibility here follows whether each time is non-null, not whether the flight exists as
        // in the other row types.
        aa.visibleOrInvisible(turnaround.getArrivalTime() != null)
        ad.visibleOrInvisible(turnaround.getDepartureTime() != null)

        delays.invisible()

        arrivalGate.gone()
        departureGate.gone()
    }
}
