/*
 * Binds a departed turnaround row: it runs the base binding, fills two time widgets, shows delay
 * text only when the turnaround has delays, and hides both gates the base may have shown.
 */
package com.dravelin.agoa.ui.adapters.turnarounds.TurnaroundsList

import android.view.View

import com.dravelin.agoa.R
import com.dravelin.agoa.data.model.Turnaround
import com.dravelin.agoa.presenters.BusinessPresenter
import com.dravelin.agoa.ui.widgets.timing.AgoaFlighTimeWidget
import com.dravelin.agoa.utils.TrmUtils
import com.dravelin.agoa.utils.gone
import com.dravelin.agoa.utils.invisible
import com.dravelin.agoa.utils.visible
import com.dravelin.agoa.utils.visibleOrInvisible

import java.util.Date

class DepartedTurnaroundView(itemView: View) : TurnaroundView(itemView) {
    val aa: AgoaFlighTimeWidget = itemView.findViewById(R.id.aa)
    val ad: AgoaFlighTimeWidget = itemView.findViewById(R.id.ad)

    override fun bind(
        turnaround: Turnaround,
        date: Date,
        businessPresenter: BusinessPresenter
    ) {
        super.bind(turnaround, date, businessPresenter)

        aa.setDate(turnaround.getArrivalTime(), date)
        // Uses the departure flight's actualGateDeparture rather than getDepartureTime, and passes
        // null when there is no departure flight.
        ad.setDate(turnaround.departureFlight?.actualGateDeparture, date)

        aa.visibleOrInvisible(turnaround.arrivalFlight != null)
        ad.visibleOrInvisible(turnaround.departureFlight != null)

        // Both branches set the delays visibility, because a recycled holder would otherwise keep
        // the state from its previous turnaround.
        if (turnaround.delays.isEmpty()) {
            delays.invisible()
        } else {
            delays.visible()

            // On tablets the localized delays label and a space go in front of the short delay
            // text through makeTextWithBold; elsewhere only the short text is set.
            if (TrmUtils.isTablet(itemView.context)) {
                delays.text = TrmUtils.makeTextWithBold(
                    "${itemView.context.getString(R.string.delays_label)} ",
                    turnaround.getDelaysFormattedShort()
                )
            } else {
                delays.text = turnaround.getDelaysFormattedShort()
            }
        }

        arrivalGate.gone()
        departureGate.gone()
    }
}
