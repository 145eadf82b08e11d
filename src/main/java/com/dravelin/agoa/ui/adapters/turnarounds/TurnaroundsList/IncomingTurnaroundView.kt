/*
 * Binds an incoming turnaround row: after the base binding it sets ea and ed from the arrival and
 * departure times, shows each only when its flight exists, and sets the delays view. Gates keep
 * the visibility the base chose from the parking stands.
 */
package com.dravelin.agoa.ui.adapters.turnarounds.TurnaroundsList

import android.view.View

import com.dravelin.agoa.R
import com.dravelin.agoa.data.model.Turnaround
import com.dravelin.agoa.presenters.BusinessPresenter
import com.dravelin.agoa.ui.widgets.timing.AgoaFlighTimeWidget
import com.dravelin.agoa.utils.invisible
import com.dravelin.agoa.utils.visibleOrInvisible

import java.util.Date

class IncomingTurnaroundView(itemView: View) : TurnaroundView(itemView) {
    val ea: AgoaFlighTimeWidget = itemView.findViewById(R.id.ea)
    val ed: AgoaFlighTimeWidget = itemView.findViewById(R.id.ed)

    override fun bind(
        turnaround: Turnaround,
        date: Date,
        businessPresenter: BusinessPresenter
    ) {
        super.bind(turnaround, date, businessPresenter)

        ea.setDate(turnaround.getArrivalTime(), date)
        ed.setDate(turnaround.getDepartureTime(), date)

        ea.visibleOrInvisible(turnaround.arrivalFlight != null)
        ed.visibleOrInvisible(turnaround.departureFlight != null)

        // The base never touches delays, so each row type has to set it.
        delays.invisible()
    }
}
