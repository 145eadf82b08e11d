/*
 * Builds a RecyclerView of editable form rows, one per field in mList, and picks a text, number or
 * switch row from the field's checkbox and number flags. Each row shows the field name and a
 * compulsory marker. It fills its input from getValue, then reports each later edit to mCallback
 * as the field name and a string. Calling setValues swaps in a whole map of values and rebinds
 * every row, so edits the caller has collected can be shown again.
 */
package com.dravelin.agoa.ui.adapters.close

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.recyclerview.widget.RecyclerView
import com.dravelin.agoa.R
import com.dravelin.agoa.data.model.FreeFomField
import com.dravelin.agoa.data.model.Turnaround
import com.dravelin.agoa.utils.TrmUtils
import com.dravelin.agoa.utils.visibleOrInvisible

class TurnaroundCloseFreeFormAdapter(
        private val mContext: Context,
        private val mTurnaround: Turnaround,
        private val mList: List<FreeFomField>,
        private val mCallback: (String, String) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(){

    /**
     * These view types link getItemViewType to onCreateViewHolder. Any type other than text or
     * number gets the switch layout.
     */
    val VIEWTYPE_TEXT = 0
    val VIEWTYPE_NUMBER = 1
    val VIEWTYPE_SWITCH = 2

    /**
     * Stays null until setValues is first called, so until then every field reads its value from
     * the turnaround.
     */
    var mValues : Map<String, String>? = null

    fun setValues(values: Map<String, String>) {
        mValues = values
        // Rebinding sets each input again. Every row detaches its old listener before it writes
        // the value, so this refresh does not call mCallback.
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int): Int {
        // The checkbox flag is tested first, so a field flagged as both checkbox and number
        // becomes a switch row.
        return if (mList[position].isCheckbox()) VIEWTYPE_SWITCH else if (mList[position].isNumber()) VIEWTYPE_NUMBER else VIEWTYPE_TEXT
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == VIEWTYPE_TEXT) {
            val view = LayoutInflater.from(mContext)
                    .inflate(R.layout.adapter_close_turnaround_free_form_text, parent, false)
            return FormTextView(view)
        }
        if (viewType == VIEWTYPE_NUMBER) {
            val view = LayoutInflater.from(mContext)
                    .inflate(R.layout.adapter_close_turnaround_free_form_number, parent, false)
            return FormNumberView(view)
        }

        // Only VIEWTYPE_SWITCH reaches this layout, since the text and number types return above.
        val view = LayoutInflater.from(mContext)
                .inflate(R.layout.adapter_close_turnaround_free_form_switch, parent, false)
        return FormSwitchView(view)
    }

    override fun getItemCount(): Int = mList.size

    /**
     * The cast holds because every holder made by onCreateViewHolder extends FreeFormFieldView.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as FreeFormFieldView).bind(mList[position])
    }

    /**
     * The class is inner so that subclasses can reach mCallback and getValue. The views are looked
     * up once per holder and reused on each bind.
     */
    abstract inner class FreeFormFieldView(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val name: TextView = itemView.findViewById(R.id.name)
        val compulsory: View = itemView.findViewById(R.id.compulsory)

        open fun bind(field: FreeFomField) {
            name.text = field.name
            compulsory.visibleOrInvisible(field.compulsory)
        }
    }

    inner class FormTextView(itemView: View) : FreeFormFieldView(itemView) {
        val value: AppCompatEditText = itemView.findViewById(R.id.value)
        /**
         * Kept so that the next bind can remove this watcher. It is null on the first bind.
         */
        private var watcher: TextWatcher? = null

        override fun bind(field: FreeFomField) {
            super.bind(field)
            // The former bind's watcher is removed and the text is set before this bind's watcher
            // is attached, so a recycled row reports neither its initial value nor another field.
            value.removeTextChangedListener(watcher)
            value.setText(getValue(field))
            watcher = object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    // A null Editable is reported as an empty string.
                    mCallback(field.name, s?.toString() ?: "")
                }

                override fun beforeTextChanged(s: CharSequence?, p1: Int, p2: Int, p3: Int) {
                }

                override fun onTextChanged(s: CharSequence?, p1: Int, p2: Int, p3: Int) {
                }

            }
            value.addTextChangedListener(watcher)
        }
    }

    inner class FormNumberView(itemView: View) : FreeFormFieldView(itemView) {
        val value: AppCompatEditText = itemView.findViewById(R.id.value)
        private var watcher: TextWatcher? = null

        override fun bind(field: FreeFomField) {
            super.bind(field)
            // Applied on every bind, before any listener is detached or any text is set.
            TrmUtils.localeDecimalInput(value)
            value.removeTextChangedListener(watcher)
            value.setText(getValue(field))
            watcher = object : TextWatcher {
                // For example, typing "12.75" sends "12,75", while "12,75" passes through
                // unchanged.
                override fun afterTextChanged(s: Editable?) {
                    // Numbers are reported with a comma as decimal separator
                    var string = s?.toString()?.replace(".", ",") ?: ""
                    mCallback(field.name, string)
                }
                override fun beforeTextChanged(s: CharSequence?, p1: Int, p2: Int, p3: Int) {
                }
                override fun onTextChanged(s: CharSequence?, p1: Int, p2: Int, p3: Int) {
                }
            }
            value.addTextChangedListener(watcher)
        }
    }

    inner class FormSwitchView(itemView: View) : FreeFormFieldView(itemView) {
        val value: Switch = itemView.findViewById(R.id.value)

        override fun bind(field: FreeFomField) {
            super.bind(field)
            // Matches case-insensitively, so "TRUE" checks the switch. Null or any other text
            // leaves it unchecked. The former bind's listener goes first, so it reports nothing.
            value.setOnCheckedChangeListener(null)
            value.isChecked = "true".equals(getValue(field), true)
            // Reports the lowercase "true" or "false", which the check above reads back as checked
            // or unchecked.
            value.setOnCheckedChangeListener { view, isChecked ->
                mCallback(field.name, if (isChecked) "true" else "false")
            }
        }
    }

    // Values set through setValues take precedence over the turnaround's stored value
    private fun getValue(field: FreeFomField) : String? {
        // Falls through to the turnaround when mValues is null or has no entry under this field
        // name.
        val value = mValues?.get(field.name)
        if (value != null) return value

        return mTurnaround.getFreeFormValue(field)
    }
}
