/*
 * Shows a labelled row with an icon and two values, inflated into this RelativeLayout. Label and
 * icon come from XML attributes read in init; setValues fills both sides, highlights one by flight
 * type and hides the row when both values are empty.
 */
package com.dravelin.agoa.ui.widgets

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dravelin.agoa.R
import com.dravelin.agoa.ui.fragments.turnaround.details.AbstractTurnaroundFlightDetailsFragment
import com.dravelin.agoa.utils.visible

class TrmAirportInfrastructureWidget : RelativeLayout {

    lateinit var mLabel: TextView
    lateinit var mLeft: TextView
    lateinit var mRight: TextView
    lateinit var mIcon: ImageView

    /**
     * Skips init, so the lateinit views stay unset and any setter called on such an instance
     * throws.
     */
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs){
        init(attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr){
        init(attrs)
    }


    private fun init(attrs: AttributeSet){
        val view = inflate(context, R.layout.widget_trm_airport_infrastructure, this)
        mLabel = view.findViewById(R.id.label)
        mLeft = view.findViewById(R.id.left)
        mRight = view.findViewById(R.id.right)
        mIcon = view.findViewById(R.id.icon)

        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.TrmAirportInfrastructureWidget)
        val label = typedArray.getString(R.styleable.TrmAirportInfrastructureWidget_label_field)
        // Defaults to 0 when the attribute is absent; that value goes to setIcon unchanged.
        val icon = typedArray.getResourceId(R.styleable.TrmAirportInfrastructureWidget_icon_src, 0)
        typedArray.recycle()

        setLabel(label)
        setIcon(icon)
    }


    fun setLabel(label: String?){
        mLabel.text = label
    }


    fun setIcon(src : Int){
        mIcon.setImageResource(src)
    }

    fun setValues(arrival: String?, departure: String?, flightType: String){
        // Departure fills the left side and arrival the right, opposite to the parameter order.
        mLeft.text = departure
        mRight.text = arrival


        // Only the matching side becomes bold, and blue for departure or green otherwise; earlier
        // styling on either side is not reset here.
        if(flightType == AbstractTurnaroundFlightDetailsFragment.FLIGHT_DEPARTURE){
            mLeft.setTypeface(mLabel.typeface, Typeface.BOLD)
            mLeft.setTextColor(ContextCompat.getColor(context, R.color.agoaBlue))
        }else{
            mRight.setTypeface(mLabel.typeface, Typeface.BOLD)
            mRight.setTextColor(ContextCompat.getColor(context, R.color.agoaGreen))
        }

        // Stays visible if either value is non-empty.
        this.visible(!arrival.isNullOrEmpty() || !departure.isNullOrEmpty())
    }

}
