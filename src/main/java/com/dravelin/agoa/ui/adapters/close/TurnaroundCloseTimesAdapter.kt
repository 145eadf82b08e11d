/*
 * Lists mFields as label and value rows. Each key is shown as the label, and the string mapped to
 * it is resolved through mTurnaround.getValue for display.
 */
package com.dravelin.agoa.ui.adapters.close

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dravelin.agoa.R
import com.dravelin.agoa.data.model.Turnaround

class TurnaroundCloseTimesAdapter(
        private val mContext: Context,
        private val mTurnaround: Turnaround,
        private val mFields: Map<String, String>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(){

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return TimeView(LayoutInflater.from(mContext)
                .inflate(R.layout.adapter_close_turnaround_time, parent, false))
    }

    /**
     * There is one row per map entry.
     */
    override fun getItemCount(): Int = mFields.keys.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is TimeView) {
            // The key list is rebuilt on every bind, so a row's key depends on the map keeping its
            // iteration order.
            val key = mFields.keys.toList()[position]
            holder.bind(key, mFields[key])
        }
    }

    inner class TimeView (itemView: View) : RecyclerView.ViewHolder(itemView) {
        val name: TextView = itemView.findViewById(R.id.name)
        val value: TextView = itemView.findViewById(R.id.value)

        fun bind(name: String, value: String?) {
            this.name.text = name
            // Only the mapped string is passed to getValue, and the label key plays no part in
            // resolving it.
            this.value.text = mTurnaround.getValue(value)
        }
    }
}
