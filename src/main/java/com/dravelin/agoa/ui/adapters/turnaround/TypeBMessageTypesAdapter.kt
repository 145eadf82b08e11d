/*
 * Shows a row of Type B message type labels as selectable chips. The chosen row is tracked by
 * index. Tapping a row reports its label to the callback and moves the selection, and both the old
 * and new rows are rebound. Chip colours depend on the flight type given at construction: the
 * arrival type gets the green palette, and every other value gets blue.
 */
package com.dravelin.agoa.ui.adapters.turnaround

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.dravelin.agoa.R
import com.dravelin.agoa.ui.fragments.turnaround.details.AbstractTurnaroundFlightDetailsFragment

class TypeBMessageTypesAdapter(
    private val flightType: String,
    private val mClickListener: (String) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Index of the highlighted row. It starts at 0, so the first item shows as selected until a
     * tap, and setList does not reset it when the data changes.
     */
    private var selected = 0
    private var list = mutableListOf<String>()

    fun setList(data: List<String>) {
        list.clear()
        list.addAll(data)
        notifyDataSetChanged()
    }

    /**
     * Only the two affected rows are rebound. The new one is redrawn as selected and the old one
     * as unselected, so a whole-list refresh is avoided.
     */
    private fun setSelected(position: Int) {
        if (position != selected) {
            val old = selected
            selected = position
            notifyItemChanged(position)
            notifyItemChanged(old)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.adapter_typeb_type, parent, false)
        return TypeView(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * The click listener uses the position captured when this row was bound. The callback runs
     * before the selection moves.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as TypeView).bind(list[position], position == selected)
        holder.itemView.setOnClickListener {
            mClickListener(list[position])
            setSelected(position)
        }
    }

    inner class TypeView(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val label: TextView = itemView.findViewById(R.id.label)

        fun bind(type: String, current: Boolean) {
            label.text = type
            label.setBackgroundResource(getBackground(current))
            label.setTextColor(ContextCompat.getColor(itemView.context, getTextColor(current)))

        }

        /**
         * The highlighted chip gets a filled drawable and the others a bordered one. The arrival
         * flight type uses green and every other value uses blue.
         */
        private fun getBackground(current: Boolean): Int {
            return when (flightType) {
                AbstractTurnaroundFlightDetailsFragment.FLIGHT_ARRIVAL ->
                    if (current) R.drawable.rounded_agoa_green_background else R.drawable.rounded_agoa_green_border_background
                else ->
                    if (current) R.drawable.rounded_agoa_blue_background else R.drawable.rounded_agoa_blue_border_background
            }
        }

        /**
         * Matches getBackground: white text on the filled selected chip, otherwise the palette
         * colour so the text shows on the bordered one.
         */
        private fun getTextColor(current: Boolean): Int {
            return when (flightType) {
                AbstractTurnaroundFlightDetailsFragment.FLIGHT_ARRIVAL ->
                    if (current) android.R.color.white else R.color.agoaGreen
                else ->
                    if (current) android.R.color.white else R.color.agoaBlue
            }
        }
    }
}
