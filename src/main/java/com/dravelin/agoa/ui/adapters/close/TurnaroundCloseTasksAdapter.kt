/*
 * Shows one row per key of mFields, with the key as the task name. Up to four value cells are
 * resolved through mTurnaround.getTaskValue, each paired with that name. Rows follow the map's
 * iteration order.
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

class TurnaroundCloseTasksAdapter(
        private val mContext: Context,
        private val mTurnaround: Turnaround,
        private val mFields: Map<String, List<String>>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(){

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return TaskView(LayoutInflater.from(mContext)
                .inflate(R.layout.adapter_close_turnaround_task, parent, false))
    }

    /**
     * The number of keys equals the number of map entries, so there is one row each.
     */
    override fun getItemCount(): Int = mFields.keys.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is TaskView) {
            // The key list is rebuilt on every bind, and the position indexes the map's iteration
            // order. That order must stay the same between binds, or rows will show other keys.
            val key = mFields.keys.toList()[position]
            holder.bind(key, mFields[key])
        }
    }

    inner class TaskView (itemView: View) : RecyclerView.ViewHolder(itemView) {

        val name: TextView = itemView.findViewById(R.id.name)
        val value1: TextView = itemView.findViewById(R.id.value1)
        val value2: TextView = itemView.findViewById(R.id.value2)
        val value3: TextView = itemView.findViewById(R.id.value3)
        val value4: TextView = itemView.findViewById(R.id.value4)

        fun bind(name: String, values: List<String>?) {
            this.name.text = name
            // Each cell takes the list entry at the same index. A shorter list passes null for the
            // missing slots; for example, two entries leave value3 and value4 as
            // getTaskValue(name, null). Entries after the fourth are never shown.
            value1.text = mTurnaround.getTaskValue(name, values?.getOrNull(0))
            value2.text = mTurnaround.getTaskValue(name, values?.getOrNull(1))
            value3.text = mTurnaround.getTaskValue(name, values?.getOrNull(2))
            value4.text = mTurnaround.getTaskValue(name, values?.getOrNull(3))

        }
    }
}
