/*
 * Binds an in-progress turnaround row: after the base binding it sets aa from the arrival time and
 * adct from allDoorsClosedTargetDate, then sets the delays view. The gate state from the base
 * stays in place.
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

class ProgressTurnaroundView(itemView: View) : TurnaroundView(itemView) {
    val aa: AgoaFlighTimeWidget = itemView.findViewById(R.id.aa)
    val adct: AgoaFlighTimeWidget = itemView.findViewById(R.id.adct)

    override fun bind(
        turnaround: Turnaround,
        date: Date,
        businessPresenter: BusinessPresenter
    ) {
        super.bind(turnaround, date, businessPresenter)

        aa.setDate(turnaround.getArrivalTime(), date)
        adct.setDate(turnaround.allDoorsClosedTargetDate, date)

        aa.visibleOrInvisible(turnaround.arrivalFlight != null)
        // adct visibility depends on the departure flight being present, even though its date
        // comes from the turnaround itself.
        adct.visibleOrInvisible(turnaround.departureFlight != null)

        delays.invisible()
    }
}
