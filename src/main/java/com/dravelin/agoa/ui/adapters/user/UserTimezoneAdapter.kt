/*
 * Lists three fixed timezone choices, each labelled by a string resource, marks the one given at
 * construction with a check, and passes a tapped choice to the callback. Row order follows the
 * insertion order of the label map: local, UTC, then airport.
 */
package com.dravelin.agoa.ui.adapters.user

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dravelin.agoa.R
import com.dravelin.agoa.misc.enums.ApplicationTimezone
import com.dravelin.agoa.utils.visible

class UserTimezoneAdapter(
    private val mContext: Context,
    private val mSelected: ApplicationTimezone,
    private val mClickListener: (ApplicationTimezone) -> Unit
): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The labels are the keys. If two resources gave the same text, the later entry would replace
     * the earlier one and only two rows would show.
     */
    private var mList: Map<String, ApplicationTimezone> = mapOf(
        mContext.getString(R.string.timezone_mine) to ApplicationTimezone.LOCAL,
        mContext.getString(R.string.timezone_utc) to ApplicationTimezone.UTC,
        mContext.getString(R.string.timezone_airport) to ApplicationTimezone.AIRPORT
    )


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v = LayoutInflater.from(mContext).inflate(R.layout.adapter_text, parent, false)

        return TimezoneView(v)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as TimezoneView).bind(mList.keys.toList().get(position), mList.values.toList().get(position))
        holder.itemView.setOnClickListener {
            // The callback gets the timezone at the position captured when the row was bound, so
            // tapping row 1 passes UTC.
            mClickListener.invoke(mList.values.toList().get(position))
        }
    }

    override fun getItemCount(): Int = mList.size

    inner class TimezoneView(itemView: View): RecyclerView.ViewHolder(itemView) {
        val name: TextView = itemView.findViewById(R.id.name)
        val check: ImageView = itemView.findViewById(R.id.check)

        fun bind(text: String, timezone: ApplicationTimezone) {
            name.text = text

            // mSelected is a val, so the checked row never changes for this adapter.
            check.visible(timezone == mSelected)
        }
    }

}
