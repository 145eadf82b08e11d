/*
 * Shows a task's checks as switches sorted by id, each with a label and a required marker.
 * Toggling a switch passes the check and its new state to mCallback. A single enabled flag, given
 * with the list, turns all switches on or off.
 */
package com.dravelin.agoa.ui.adapters.turnarounds

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.dravelin.agoa.R
import com.dravelin.agoa.data.model.TaskCheck
import com.dravelin.agoa.utils.visible

class TurnaroundsTasksChecksAdapter(
    private val mContext: Context,
    private val mCallback: ((TaskCheck, Boolean) -> Unit)
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var mList: List<TaskCheck> = ArrayList()
    /**
     * Applies to every row; it is replaced together with the list in setList.
     */
    private var mEnabled = true

    fun setList(list: List<TaskCheck>, enabled: Boolean) {
        // Sorting by id keeps the row order stable, whatever order the caller passes.
        mList = list.sortedBy { it.id }
        mEnabled = enabled
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return TaskView(
            LayoutInflater
                .from(mContext).inflate(
                    R.layout.adapter_turnaround_task_check,
                    parent,
                    false
                )
        )
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    /**
     * The cast holds because onCreateViewHolder only creates TaskView holders.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as TaskView).bind(mList[position])
    }

    inner class TaskView(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val switchbutton: SwitchCompat = itemView.findViewById(R.id.switchbutton)
        val text: TextView = itemView.findViewById(R.id.text)
        val required: TextView = itemView.findViewById(R.id.required)

        fun bind(check: TaskCheck) {
            // Silence the listener while restoring the state of a recycled row
            switchbutton.setOnCheckedChangeListener { _, _ -> }
            switchbutton.isChecked = check.isDone
            switchbutton.isEnabled = mEnabled
            text.text = check.label
            required.visible(check.isRequired)

            // The listener is attached only after the state is restored, so setting isChecked
            // above never reaches mCallback.
            switchbutton.setOnCheckedChangeListener { _, isChecked ->
                mCallback.invoke(check, isChecked)
            }
        }
    }
}
