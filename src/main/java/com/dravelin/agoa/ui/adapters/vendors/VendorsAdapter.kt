/*
 * Shows the task names given to setList, or a single placeholder row when that list is empty.
 * getItemCount and getItemViewType decide this together from the list size, not the position. An
 * empty list gives one item of type VIEWTYPE_EMPTY, which gets the empty layout and is skipped
 * when binding. Otherwise each name gets a row with a logo from the injected presenter.
 */
package com.dravelin.agoa.ui.adapters.vendors

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.dravelin.agoa.R
import com.dravelin.agoa.core.TrmApplication
import com.dravelin.agoa.presenters.BusinessPresenter
import com.dravelin.agoa.utils.TrmUtils
import javax.inject.Inject

/**
 * Flat list of the task names that vendors serve. Tapping a row hands that name to mClickListener.
 */
class VendorsAdapter(
        private val mContext: Context,
        private val mClickListener: (String) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var mList: List<String> = ArrayList()

    @Inject
    lateinit var mBusinessPresenter: BusinessPresenter

    /**
     * Both constants feed only getItemViewType and onCreateViewHolder; any value other than
     * VIEWTYPE_VENDOR inflates the empty layout.
     */
    val VIEWTYPE_EMPTY = 1
    val VIEWTYPE_VENDOR = 0

    init {
        // Fills mBusinessPresenter before any VendorView can bind.
        TrmApplication.component.inject(this)
    }

    fun setList(list: List<String>) {
        mList = list
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int): Int {
        return if (mList.size == 0) {
            VIEWTYPE_EMPTY
        } else {
            VIEWTYPE_VENDOR
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == VIEWTYPE_VENDOR) {
            VendorView(LayoutInflater.from(mContext).inflate(R.layout.adapter_vendor, parent, false))
        } else {
            EmptyView(LayoutInflater.from(mContext).inflate(R.layout.adapter_vendor_empty, parent, false))
        }
    }

    /**
     * For example, 0 names give 1 placeholder row, while 3 names give 3 rows.
     */
    override fun getItemCount(): Int {
        return if (mList.size > 0) {
            mList.size
        } else {
            1
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // An EmptyView holder needs no data, so only vendor rows are bound.
        if (holder is VendorView) {
            holder.bind(mList[position])
            // The listener is replaced on every bind, so a recycled row reports the name at its
            // current position.
            holder.itemView.setOnClickListener {
                mClickListener(mList[position])
            }
        }
    }


    inner class EmptyView(itemView: View) : RecyclerView.ViewHolder(itemView)

    inner class VendorView(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val name: TextView = itemView.findViewById(R.id.name)
        val image: AppCompatImageView = itemView.findViewById(R.id.image)

        fun bind(task: String) {
            name.text = task
            // The logo is looked up by task name through the presenter's getLogo.
            TrmUtils.displayImage(mContext, mBusinessPresenter.getLogo(task), image)
        }
    }
}
