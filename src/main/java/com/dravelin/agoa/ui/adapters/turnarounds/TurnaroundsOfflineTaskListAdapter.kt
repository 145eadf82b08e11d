/*
 * Shows offline tasks as one flat list instead of two sections, with the above tasks followed by
 * the below tasks. One task can be highlighted, and highlight rebinds the newly and previously
 * highlighted rows. Tasks that are not applicable get their own background. Tapping a row sends
 * its task to the click callback, and logos come from the injected BusinessPresenter.
 */
package com.dravelin.agoa.ui.adapters.turnarounds

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.dravelin.agoa.R
import com.dravelin.agoa.core.TrmApplication
import com.dravelin.agoa.data.model.Task
import com.dravelin.agoa.presenters.BusinessPresenter
import com.dravelin.agoa.utils.TrmUtils
import com.dravelin.agoa.utils.visible
import javax.inject.Inject

class TurnaroundsOfflineTaskListAdapter(
    private val mContext: Context,
    private val mClickListener: (Task) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    init {
        TrmApplication.component.inject(this)
    }

    /**
     * Injected by the init block above and used by bind to resolve each task's logo.
     */
    @Inject lateinit var mBusinessPresenter: BusinessPresenter

    private var mList = listOf<Task>()
    /**
     * Compared with equals in bind. setList does not clear it, so a matching task in new data
     * stays highlighted.
     */
    private var mHighlighted: Task? = null

    /**
     * Flattens both lists in order. With 2 above and 3 below, positions 0–1 are above tasks and
     * 2–4 are below tasks.
     */
    fun setList(above: List<Task>, below: List<Task>) {
        mList = mutableListOf<Task>().apply {
            addAll(above)
            addAll(below)
        }.toList()
        notifyDataSetChanged()
    }

    /**
     * Rows are found with indexOf, meaning the first equal task. The previous highlight is
     * refreshed after the new one so its background returns to normal.
     */
    fun highlight(task: Task) {
        val position = mList.indexOf(task)
        val old = mHighlighted
        mHighlighted = task
        notifyItemChanged(position)
        old?.let { notifyItemChanged(mList.indexOf(it)) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.adapter_offline_task, parent, false)
        return TaskView(view)
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as TaskView).bind(mList[position])
        // Reads the task at the position captured during this bind.
        holder.itemView.setOnClickListener { mClickListener(mList[position]) }
    }

    inner class TaskView(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val wrapper: View = itemView.findViewById(R.id.wrapper)
        val image: AppCompatImageView = itemView.findViewById(R.id.image)
        val name: TextView = itemView.findViewById(R.id.name)

        fun bind(task: Task) {
            name.visible(TrmUtils.isTablet(mContext))
            name.text = task.name
            TrmUtils.displayImage(mContext, mBusinessPresenter.getLogo(task), image)
            // Highlight takes precedence over the not-applicable look. A highlighted inapplicable
            // task shows the highlight colour.
            when {
                task == mHighlighted -> wrapper.setBackgroundResource(R.color.separatorColor)
                !task.isApplicable -> wrapper.setBackgroundResource(R.drawable.not_applicable_background)
                else -> wrapper.setBackgroundResource(android.R.color.transparent)
            }
        }
    }
}
