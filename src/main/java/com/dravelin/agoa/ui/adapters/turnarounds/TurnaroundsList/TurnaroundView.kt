/*
 * Holds the views shared by every turnaround row and fills them from a Turnaround, a reference
 * date and a BusinessPresenter. Each subclass calls bind through super first and then sets its own
 * time widgets and the delays view. A subclass may also hide views set here, so the order of those
 * calls decides what is shown. Most visibility follows whether the arrival or departure flight is
 * present, and every bind resizes the timings container from the screen width.
 */
package com.dravelin.agoa.ui.adapters.turnarounds.TurnaroundsList

import android.graphics.Typeface
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView

import com.dravelin.agoa.R
import com.dravelin.agoa.data.model.Turnaround
import com.dravelin.agoa.presenters.BusinessPresenter
import com.dravelin.agoa.ui.widgets.timing.AgoaFlighTimeWidget
import com.dravelin.agoa.utils.TrmUtils
import com.dravelin.agoa.utils.gone
import com.dravelin.agoa.utils.visible
import com.dravelin.agoa.utils.visibleOrInvisible

import java.util.Date

/**
 * Base view holder of the [RecyclerView] for the items turnarounds.
 */
abstract class TurnaroundView(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val arrivalName: TextView = itemView.findViewById(R.id.arrivalName)
    val departureName: TextView = itemView.findViewById(R.id.departureName)
    val tailNumber: TextView = itemView.findViewById(R.id.tailNumber)
    val icaoCode: TextView = itemView.findViewById(R.id.icaoCode)
    val arrivalGate: TextView = itemView.findViewById(R.id.arrivalGate)
    val departureGate: TextView = itemView.findViewById(R.id.departureGate)
    val arrivalLogo: AppCompatImageView = itemView.findViewById(R.id.arrivalLogo)
    val departureLogo: AppCompatImageView = itemView.findViewById(R.id.departureLogo)
    val landingImage: AppCompatImageView = itemView.findViewById(R.id.landingImage)
    val takeOffImage: AppCompatImageView = itemView.findViewById(R.id.takeOffImage)
    val sta: AgoaFlighTimeWidget = itemView.findViewById(R.id.sta)
    val std: AgoaFlighTimeWidget = itemView.findViewById(R.id.std)
    /**
     * bind here never sets this view, so each subclass sets its visibility; otherwise a recycled
     * row would keep stale state.
     */
    val delays: TextView = itemView.findViewById(R.id.delays)
    val arrivalAirport: TextView = itemView.findViewById(R.id.arrivalAirport)
    val departureAirport: TextView = itemView.findViewById(R.id.departureAirport)
    val timings: LinearLayout = itemView.findViewById(R.id.timings)
    val infos: View = itemView.findViewById(R.id.infos)

    open fun bind(
        turnaround: Turnaround,
        date: Date,
        businessPresenter: BusinessPresenter
    ) {
        // Both logo URLs are fetched up front because the departure logo is compared with the
        // arrival one below.
        val arrivalLogoUrl = businessPresenter.getArrivalLogo(turnaround)
        val departureLogoUrl = businessPresenter.getDepartureLogo(turnaround)
        arrivalName.text = turnaround.arrivalFlight?.name
        departureName.text = turnaround.departureFlight?.name
        tailNumber.text = turnaround.getAircraftTailNumber()
        icaoCode.text = turnaround.getIcaoCode()
        arrivalAirport.text = turnaround.arrivalFlight?.departureAirport?.iataCode
        departureAirport.text = turnaround.departureFlight?.arrivalAirport?.iataCode

        // Names turn bold when the turnaround counts as a recent arrival or departure relative to
        // date. The else branch resets the font on reused rows.
        arrivalName.typeface =
            if (turnaround.isRecentArrival(date)) Typeface.DEFAULT_BOLD else Typeface.DEFAULT

        departureName.typeface =
            if (turnaround.isRecentDeparture(date)) Typeface.DEFAULT_BOLD else Typeface.DEFAULT

        if (turnaround.arrivalFlight != null) {
            arrivalLogo.visible()

            TrmUtils.displayImage(
                itemView.context,
                arrivalLogoUrl,
                arrivalLogo
            )
        } else {
            arrivalLogo.gone()
        }
        // The departure logo is shown only when a departure flight exists and its URL differs from
        // the arrival one, so two legs that share a logo show it once.
        if (turnaround.departureFlight != null && departureLogoUrl != arrivalLogoUrl) {
            departureLogo.visible()

            TrmUtils.displayImage(
                itemView.context,
                departureLogoUrl,
                departureLogo
            )
        } else {
            departureLogo.gone()
        }

        // Dates and labels are set even when a flight is absent; the visibility lines that follow
        // decide whether they appear.
        sta.setDate(turnaround.getTimeArrival(), date)
        sta.setText(turnaround.getTimeArrivalLabel())
        std.setDate(turnaround.getTimeDeparture(), date)
        std.setText(turnaround.getTimeDepartureLabel())

        sta.visibleOrInvisible(turnaround.arrivalFlight != null)
        std.visibleOrInvisible(turnaround.departureFlight != null)

        landingImage.setColorFilter(turnaround.landingStateColor(itemView.context))
        takeOffImage.setColorFilter(turnaround.takeoffStateColor(itemView.context))

        landingImage.visibleOrInvisible(turnaround.arrivalFlight != null)
        takeOffImage.visibleOrInvisible(turnaround.departureFlight != null)

        // A gate shows only when its parking stand is non-empty. Its text is still assigned,
        // possibly null, while it is hidden.
        arrivalGate.visible(!(turnaround.arrivalFlight?.parkingStandArrival.isNullOrEmpty()))
        departureGate.visible(!(turnaround.departureFlight?.parkingStandDeparture.isNullOrEmpty()))

        arrivalGate.text = turnaround.arrivalFlight?.parkingStandArrival
        departureGate.text = turnaround.departureFlight?.parkingStandDeparture

        itemView.context.let {
            val lp = timings.layoutParams

            // Starts from the screen width and subtracts small_size twice, default_size twice and
            // medium_size once. It keeps 65% of that, truncated to Int, and then adds
            // medium_icon_size twice. For example, 1080 px with sizes 8, 16, 24 and 32 gives (1080
            // - 16 - 32 - 24) * 0.65 = 655.2, so 655 + 64 = 719.
            lp.width =
                ((TrmUtils.getScreenWidth(it) - itemView.resources.getDimensionPixelSize(R.dimen.small_size) * 2 - itemView.resources.getDimensionPixelSize(
                    R.dimen.default_size
                ) * 2 - itemView.resources.getDimensionPixelSize(R.dimen.medium_size)
                        ) * 0.65).toInt() + itemView.resources.getDimensionPixelSize(R.dimen.medium_icon_size) * 2

            // Reassigning layoutParams makes the view lay itself out again; changing lp.width
            // alone would not.
            timings.layoutParams = lp
        }
    }
}
