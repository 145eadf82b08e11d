/*
 * Edits the delays entered when closing a turnaround: each row has a code, a duration and a
 * remark, plus a delete button revealed by swiping. Edits are not written back into delays.
 * Instead, each text change rebuilds a Delay from the row's fields and hands it, with its
 * position, to the change callback. Delete only reports the position to the removal callback.
 * remove and setList change the list and rebind every row.
 */
package com.dravelin.agoa.ui.adapters.turnaround

import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText
import androidx.recyclerview.widget.RecyclerView

import com.chauthai.swipereveallayout.SwipeRevealLayout
import com.dravelin.agoa.R
import com.dravelin.agoa.data.model.Delay

class CloseTurnaroundDelaysAdapter(
    private val mDelayChangedCallback: (delay: Delay, position: Int) -> Unit,
    private val mDelayRemovedCallback: (position: Int) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    ////////////////////////
    //region Initialize  //
    ////////////////////////

    fun setList(data: List<Delay>) {
        // Clears and refills the same list object, so any held reference to the public delays list
        // stays current.
        delays.clear()
        delays.addAll(data)
        notifyDataSetChanged()
    }

    val delays = mutableListOf<Delay>()

    fun remove(position: Int) {
        delays.removeAt(position)
        // Refreshes every row rather than only the removed one, because each row's label number
        // and the position its listeners report are fixed at bind. For example, removing index 1
        // of three rebinds the old third row as number 2, reporting position 1.
        notifyDataSetChanged()
    }

    fun add(delay: Delay) {
        delays.add(delay)
        notifyItemInserted(delays.size - 1)
    }

    //endregion
    ////////////////////////

    ///////////////////
    //region Views   //
    ///////////////////

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.adapter_delay, parent, false)
        return DelayView(view)
    }

    override fun getItemCount() = delays.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as DelayView).bind(delays[position], position)
    }


    inner class DelayView(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val swipelayout: SwipeRevealLayout = itemView.findViewById(R.id.swipelayout)
        private val delete: TextView = itemView.findViewById(R.id.delete)
        private val label: TextView = itemView.findViewById(R.id.label)
        private val code: AppCompatEditText = itemView.findViewById(R.id.code)
        private val value: AppCompatEditText = itemView.findViewById(R.id.value)
        private val comment: AppCompatEditText = itemView.findViewById(R.id.comment)
        private var textWatcher: TextWatcher? = null

        fun bind(delay: Delay, position: Int) {
            // Closes the swipe without animation so a recycled row does not open with its delete
            // button showing.
            swipelayout.close(false)
            label.text = String.format(
                itemView.context.getString(R.string.delay_code),
                position + 1
            )
            comment.hint =
                String.format(
                    itemView.context.getString(R.string.delay_remark),
                    position + 1
                )
            // The old watcher must come off before setText, or filling in this delay would fire it
            // and report the text under the previously bound delay and position.
            if (textWatcher != null) {
                code.removeTextChangedListener(textWatcher)
                value.removeTextChangedListener(textWatcher)
                comment.removeTextChangedListener(textWatcher)
            }
            code.setText(delay.code)
            value.setText(delay.duration?.toString() ?: "")
            comment.setText(delay.comment)

            // One watcher serves all three fields and captures this bind's delay and position.
            textWatcher = object : TextWatcher {
                override fun afterTextChanged(p0: Editable?) {
                    delayChanged(delay, position)
                }

                override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                }

                override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                }
            }

            code.addTextChangedListener(textWatcher)
            value.addTextChangedListener(textWatcher)
            comment.addTextChangedListener(textWatcher)

            delete.setOnClickListener { mDelayRemovedCallback(position) }
        }

        fun delayChanged(delay: Delay, position: Int) {
            val durationString = value.text.toString()
            // Builds a fresh Delay that keeps the bound delay's id but takes code, duration and
            // remark from what the fields hold now.
            mDelayChangedCallback(
                Delay(
                    delay.id,
                    if (durationString.isEmpty()) null else durationString.toInt(),
                    code.text.toString(),
                    comment.text.toString()
                ), position
            )
        }

    }

//endregion
///////////////////
}
