/*
 * Groups contacts by vendor into sections: a header with company and vendor name, one row per
 * contact, and, when the vendor has airlines, a footer holding a horizontal nested list of them.
 * setList builds two maps keyed by the same vendors. Every section index is turned into a vendor
 * through getKey, which indexes the key set of mList. Section order therefore follows HashMap
 * iteration order, not the order of the input list. Vendors that are equal as map keys collapse
 * into one section, and the later one's data is kept.
 */
package com.dravelin.agoa.ui.adapters.vendors

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dravelin.agoa.R
import com.dravelin.agoa.data.model.Contact
import com.dravelin.agoa.data.model.TaskAircraftAirline
import com.dravelin.agoa.data.model.Vendor
import com.dravelin.agoa.utils.TrmUtils
import com.dravelin.agoa.utils.visibleOrInvisible
import com.truizlop.sectionedrecyclerview.SectionedRecyclerViewAdapter

class VendorContactsAdapter(private val mContext: Context) : SectionedRecyclerViewAdapter<RecyclerView.ViewHolder, RecyclerView.ViewHolder, RecyclerView.ViewHolder>() {

    private var mList: Map<Vendor, List<Pair<String, Contact>>> = HashMap()
    private var mAirlines: Map<Vendor, List<TaskAircraftAirline>> = HashMap()

    fun setList(list: List<Vendor>) {
        val map: MutableMap<Vendor, List<Pair<String, Contact>>> = HashMap()
        val airlines: MutableMap<Vendor, List<TaskAircraftAirline>> = HashMap()
        for (vendor in list) {
            // Each contacts entry becomes a (key, value) pair. A vendor with null contacts still
            // gets a header but no rows.
            map[vendor] = vendor.contacts?.map { Pair(it.key, it.value) } ?: emptyList()
            // distinctBy keeps the first airline for each ICAO code. For example, codes A, A, B
            // give two footer items.
            airlines[vendor] = vendor.airlines
                    .toList()
                    .distinctBy { it.icaoCode }
        }
        // Both maps are swapped in before notifyDataSetChanged, so counts and binds see the same
        // vendors.
        mList = map
        mAirlines = airlines
        notifyDataSetChanged()
    }

    /**
     * Builds a fresh key list on each call. The index is stable only while mList is not replaced.
     */
    private fun getKey(section: Int): Vendor {
        return mList.keys.toList()[section]
    }

    override fun getSectionCount(): Int {
        return mList.keys.size
    }

    override fun getItemCountForSection(section: Int): Int {
        // The fallback to 0 applies only to a vendor missing from mList, which getKey never
        // returns.
        return mList[getKey(section)]?.size ?: 0
    }

    override fun onCreateItemViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        return VendorView(LayoutInflater.from(mContext).inflate(R.layout.adapter_vendor_contact, parent, false))
    }

    /**
     * A footer is shown only when at least one airline is left after removing ICAO duplicates.
     */
    override fun hasFooterInSection(section: Int): Boolean {
        return (mAirlines[getKey(section)]?.size ?: 0) > 0
    }

    override fun onCreateSectionFooterViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        return AirlinesView(LayoutInflater.from(mContext).inflate(R.layout.adapter_vendor_airlines, parent, false))
    }

    override fun onCreateSectionHeaderViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        return CompanyView(LayoutInflater.from(mContext).inflate(R.layout.adapter_title, parent, false))
    }

    /**
     * Here the parameter named position is the section index, used to pick the vendor.
     */
    override fun onBindSectionFooterViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        (holder as AirlinesView).bind(mAirlines[getKey(position)])
    }

    /**
     * Here position is the index of the contact within the section's pair list.
     */
    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder?, section: Int, position: Int) {
        (holder as VendorView).bind(mList[getKey(section)]?.get(position))
    }

    override fun onBindSectionHeaderViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        (holder as CompanyView).bind(getKey(position))
    }

    inner class VendorView(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val name: TextView = itemView.findViewById(R.id.name)
        val phone: TextView = itemView.findViewById(R.id.phone)
        val optin: View = itemView.findViewById(R.id.optin)

        /**
         * With a null pair both texts are cleared and the opt-in marker is passed false.
         */
        fun bind(pair: Pair<String, Contact>?) {
            name.text = pair?.first
            phone.text = pair?.second?.value
            // The listener is set again on every bind, so a recycled row acts on its current
            // contact's value.
            phone.setOnClickListener {
                TrmUtils.openPhoneOrMail(mContext, pair?.second?.value)
            }
            // Evaluates as pair != null && (optin ?: false), so only a present contact whose
            // opt-in flag is true passes true.
            optin.visibleOrInvisible(pair != null && pair.second?.optin ?: false)
        }
    }

    inner class CompanyView(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val name: TextView = itemView.findViewById(R.id.name)

        fun bind(vendor: Vendor) {
            // Header text joins the two names, for example company "X" and vendor "Y" give "X -
            // Y".
            name.text = "${vendor.company.name} - ${vendor.name}"
        }
    }


    inner class AirlinesView(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val airlines: RecyclerView = itemView.findViewById(R.id.airlines)

        /**
         * Each bind sets a new horizontal layout manager and a new nested adapter. A null list
         * shows an empty strip.
         */
        fun bind(vendorAirlines: List<TaskAircraftAirline>?) {
            airlines.layoutManager = LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false)
            airlines.adapter = VendorAirlinesAdapter(mContext, vendorAirlines ?: emptyList())
        }

    }
}
