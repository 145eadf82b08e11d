/*
 * Shows offline tasks in two titled sections, built from an above list and a below list given
 * together to setList. The section titles are localized strings, used both as map keys and as
 * header text. Every section lookup turns the map's keys into a list and indexes it by section
 * number. Tapping a task passes it to the click callback, and each row's logo comes from the
 * injected BusinessPresenter.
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
import com.truizlop.sectionedrecyclerview.SectionedRecyclerViewAdapter
import javax.inject.Inject

class TurnaroundsOfflineTaskAdapter(
    private val mContext: Context,
    private val mClickListener: (Task) -> Unit
) : SectionedRecyclerViewAdapter<RecyclerView.ViewHolder, RecyclerView.ViewHolder, RecyclerView.ViewHolder>() {

    /**
     * Dependency injection runs when the adapter is built, so mBusinessPresenter is set before any
     * row binds. The lateinit property has no initializer, so declaring it after this block does
     * not overwrite the injected value.
     */
    init {
        TrmApplication.component.inject(this)
    }

    @Inject
    lateinit var mBusinessPresenter: BusinessPresenter

    /**
     * Null until setList is first called. Until then every section reports zero items and no
     * header text is bound.
     */
    private var mList: Map<String, List<Task>>? = null

    /**
     * mapOf keeps insertion order, so the above list is always section 0 and the below list is
     * section 1 when keys are read back in order.
     */
    fun setList(above: List<Task>, below: List<Task>) {
        mList = mapOf(
            Pair(mContext.getString(R.string.filter_above), above),
            Pair(mContext.getString(R.string.filter_below), below)
        )
        notifyDataSetChanged()
    }

    override fun onCreateItemViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.adapter_offline_task, parent, false)
        return TaskView(view)
    }

    /**
     * Fixed at two regardless of data. Before setList, or with empty lists, both headers still
     * exist but hold no items.
     */
    override fun getSectionCount(): Int {
        return 2
    }

    /**
     * Section number to key to list size. With a null map the key is null and the Elvis returns 0.
     */
    override fun getItemCountForSection(section: Int): Int {
        val key = mList?.keys?.toList()?.get(section)
        return mList?.get(key)?.size ?: 0
    }

    override fun hasFooterInSection(section: Int): Boolean {
        return false
    }

    override fun onCreateSectionHeaderViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.adapter_offline_header, parent, false)
        return HeaderView(view)
    }

    override fun onCreateSectionFooterViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder? {
        return null
    }

    /**
     * Same key lookup as getItemCountForSection. The position here is relative to the section, so
     * above has 2 tasks, position 1 in section 1 is the second below task.
     */
    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder?, section: Int, position: Int) {
        val key = mList?.keys?.toList()?.get(section)
        val task = mList?.get(key)?.get(position)
        task?.let { item ->
            (holder as TaskView).bind(item)
            holder.itemView.setOnClickListener { mClickListener(item) }
        }
    }

    /**
     * Here position is the section index, not an adapter position, so it maps straight to a
     * section title.
     */
    override fun onBindSectionHeaderViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        val key = mList?.keys?.toList()?.get(position)
        key?.let {
            (holder as HeaderView).bind(it)
        }
    }

    override fun onBindSectionFooterViewHolder(holder: RecyclerView.ViewHolder?, position: Int) { }

    inner class TaskView(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val image: AppCompatImageView = itemView.findViewById(R.id.image)
        val name: TextView = itemView.findViewById(R.id.name)

        fun bind(task: Task) {
            // The task name is only visible on tablets. On other devices a row shows just the
            // logo.
            name.visible(TrmUtils.isTablet(mContext))
            name.text = task.name
            TrmUtils.displayImage(mContext, mBusinessPresenter.getLogo(task), image)
        }
    }

    inner class HeaderView(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val name: TextView = itemView.findViewById(R.id.name)

        fun bind(filter: String) {
            name.text = filter
        }
    }
}
