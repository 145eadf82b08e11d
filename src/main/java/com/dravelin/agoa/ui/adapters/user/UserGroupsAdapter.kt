/*
 * Shows business groups in a sectioned list with one titled section per group type. setList groups
 * the input by type and refreshes, and every later lookup turns a section index into a type key by
 * its place in that grouping's key order. Airline groups use a layout with a logo fetched through
 * the injected presenter, while other groups show only a name. No section has a footer.
 */
package com.dravelin.agoa.ui.adapters.user

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView

import com.dravelin.agoa.R
import com.dravelin.agoa.core.TrmApplication
import com.dravelin.agoa.data.model.BusinessGroup
import com.dravelin.agoa.presenters.BusinessPresenter
import com.dravelin.agoa.utils.TrmUtils
import com.dravelin.agoa.utils.gone
import com.dravelin.agoa.utils.visible
import com.truizlop.sectionedrecyclerview.SectionedRecyclerViewAdapter

import javax.inject.Inject

class UserGroupsAdapter(
    private val mContext: Context
): SectionedRecyclerViewAdapter<RecyclerView.ViewHolder, RecyclerView.ViewHolder, RecyclerView.ViewHolder>() {

    @Inject
    lateinit var mBusinessPresenter: BusinessPresenter

    /**
     * Fills mBusinessPresenter from the application component as the adapter is built, before any
     * AirlineView bind calls getCompanyLogo.
     */
    init { TrmApplication.component.inject(this); }

    private var mList:Map<String, List<BusinessGroup>> = HashMap()

    val VIEWTYPE_TEXT = 1
    val VIEWTYPE_AIRLINE = 0


    /****** D A T A   S E T T I N G   *******/
    fun setList(list: List<BusinessGroup>) {
        // groupBy keeps types in order of first appearance, so types A, B, A give sections [A, B],
        // and section 0 holds both A items in input order.
        mList = list.groupBy { it.type }
        notifyDataSetChanged()
    }

    override fun getSectionItemViewType(section: Int, position: Int): Int {
        // The view type is chosen per item, so one section can mix airline rows and plain rows.
        return if(getItem(section, position).isAirline) VIEWTYPE_AIRLINE
        else VIEWTYPE_TEXT
    }

    private fun getItem(section: Int, position: Int): BusinessGroup {
        // The section index is a position in a key list rebuilt on each call, and it must be below
        // getSectionCount.
        val key = mList.keys.toList().get(section)
        return mList.get(key)?.get(position)!!
    }
    private fun getKey(section: Int) = mList.keys.toList().get(section)
    override fun getSectionCount(): Int = mList.keys.size
    override fun getItemCountForSection(section: Int): Int = mList.get(getKey(section))?.size ?: 0





    /****** H O L D E R S *******/
    override fun onCreateItemViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        // Only VIEWTYPE_AIRLINE gets the logo layout. Any other view type falls through to the
        // name-only GroupView.
        if(viewType == VIEWTYPE_AIRLINE) {
            val v = LayoutInflater.from(mContext).inflate(R.layout.adapter_user_group_airline, parent, false)
            return AirlineView(v)
        }
        val v = LayoutInflater.from(mContext).inflate(R.layout.adapter_user_group, parent, false)
        return GroupView(v)
    }

    override fun onCreateSectionHeaderViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        val v = LayoutInflater.from(mContext).inflate(R.layout.adapter_title, parent, false)
        return TitleView(v)
    }

    override fun onCreateSectionFooterViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder? = null
    override fun hasFooterInSection(section: Int): Boolean = false






    /*** B I N D I N G  *********/
    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder?, section: Int, position: Int) {
        // Any holder that is not a GroupView is cast to AirlineView, which matches the only two
        // item holders onCreateItemViewHolder makes.
        if(holder is GroupView) holder.bind(mList.get(getKey(section))?.get(position))
        else {
            (holder as AirlineView).bind(mList.get(getKey(section))?.get(position))
        }
    }

    /**
     * Here position is the section index, so the header text is that section's type key.
     */
    override fun onBindSectionHeaderViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        (holder as TitleView).bind(getKey(position))
    }

    override fun onBindSectionFooterViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {}








    /*** V I E W   H O L D E R S *******/
    inner class GroupView(itemView: View): RecyclerView.ViewHolder(itemView) {
        val name: TextView = itemView.findViewById(R.id.name)

        fun bind(group: BusinessGroup?) {
            name.text = group?.name
        }
    }

    inner class AirlineView(itemView: View): RecyclerView.ViewHolder(itemView) {
        val name: TextView = itemView.findViewById(R.id.name)
        val image: AppCompatImageView = itemView.findViewById(R.id.image)

        fun bind(group: BusinessGroup?) {
            name.text = group?.name

            // The logo is looked up by the group's name and shown only for airline groups.
            // Otherwise the image is hidden, so a recycled row does not keep a logo from an
            // earlier airline bind.
            if(group?.isAirline == true) {
                image.visible()
                TrmUtils.displayImage(mContext, mBusinessPresenter.getCompanyLogo(group?.name ?: ""), image)
            }else image.gone()
        }
    }

    inner class TitleView(itemView: View): RecyclerView.ViewHolder(itemView) {
        val name: TextView = itemView.findViewById(R.id.name)

        fun bind(type: String) {
            name.text = type
        }
    }

}
