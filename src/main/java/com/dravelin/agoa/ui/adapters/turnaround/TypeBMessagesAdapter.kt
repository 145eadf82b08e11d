/*
 * Lists received Type B messages, showing each one's received time and its text. setList replaces
 * the whole backing list and refreshes every row, and binding only reads the message at the bound
 * position.
 */
package com.dravelin.agoa.ui.adapters.turnaround

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dravelin.agoa.R
import com.dravelin.agoa.data.model.TypeBMessage
import com.dravelin.agoa.utils.TrmDateUtils
import java.util.Locale

class TypeBMessagesAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var list = mutableListOf<TypeBMessage>()

    fun setList(data: List<TypeBMessage>) {
        list.clear()
        list.addAll(data)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.adapter_typeb_message, parent, false)
        return MessageView(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as MessageView).bind(list[position])
    }

    inner class MessageView(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val date: TextView = itemView.findViewById(R.id.date)
        val message: TextView = itemView.findViewById(R.id.message)

        fun bind(data: TypeBMessage) {
            // The timestamp goes through the app's full date format and is then upper-cased with
            // Locale.ROOT. This keeps the casing the same whatever the device language.
            date.text = TrmDateUtils.formatDateFull(data.receivedAt).uppercase(Locale.ROOT)
            message.text = data.message
        }
    }
}
