/*
 * Backs a RecyclerView list of a task's additional-info items, picking one of five row layouts for
 * each item from its type checks. Each row shows the item's label, a value editor filled from
 * BusinessPresenter's pending value, an applicable toggle revealed by swiping, and a save icon.
 * Edits in any row pass through the shared change step to mCallback. The save icon is tinted dark
 * blue and made clickable only while the pending value differs from what the item itself holds.
 * Callers load items with setList and refresh one row with update; the presenter is injected when
 * the adapter is constructed, before any row is bound.
 */
package com.dravelin.agoa.ui.adapters.turnarounds

import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.chauthai.swipereveallayout.SwipeRevealLayout
import com.dravelin.agoa.R
import com.dravelin.agoa.core.TrmApplication
import com.dravelin.agoa.data.model.TaskAdditionalInfo
import com.dravelin.agoa.presenters.BusinessPresenter
import com.dravelin.agoa.ui.widgets.TrmAdditionalInfoTimeWidget
import com.dravelin.agoa.utils.TrmDateUtils
import com.dravelin.agoa.utils.TrmUtils
import com.dravelin.agoa.utils.visible
import com.dravelin.agoa.utils.visibleOrInvisible

import javax.inject.Inject

/**
 * The five lambdas are the adapter's only way out: mCallback gets every edit with empty text
 * turned into null, mSave gets a save tap, and the other three forward taps on the applicable
 * toggle, the picture picker and the picture counter.
 */
class TurnaroundsTasksAdditionalInfoAdapter(
    private val mContext: Context,
    private val mCallback: (TaskAdditionalInfo, String?) -> Unit,
    private val mSave: (TaskAdditionalInfo, String?) -> Unit,
    private val mApplicableClickListener: (TaskAdditionalInfo) -> Unit,
    private val mPickPictureClickListener: (TaskAdditionalInfo) -> Unit,
    private val mShowPicturesClickListener: (TaskAdditionalInfo) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    @Inject
    lateinit var mBusinessPresenter: BusinessPresenter

    init {
        // Injection runs in init so that mBusinessPresenter is set before RecyclerView can call
        // any bind, since every row reads its values from it.
        TrmApplication.component.inject(this)
    }

    private var mList = mutableListOf<TaskAdditionalInfo>()

    fun setList(list: List<TaskAdditionalInfo>) {
        // Rows are always ordered by id, whatever order the caller passes. The sorted copy is a
        // new mutable list, so update can replace entries without touching the caller's list.
        mList = list.sortedBy { it.id }.toMutableList()
        notifyDataSetChanged()
    }

    fun update(additionalInfo: TaskAdditionalInfo) {
        // The row is found through TaskAdditionalInfo's equality. An item not in the list is
        // silently ignored and nothing is redrawn.
        val pos = mList.indexOf(additionalInfo)
        if (pos >= 0) {
            mList[pos] = additionalInfo
            notifyItemChanged(pos)
        }
    }

    override fun getItemViewType(position: Int): Int {
        val info = mList[position]
        // The checks run in this order, so an item matching several of them takes the first. For
        // example, one that is both a checkbox and a date gets the checkbox row. Anything matching
        // none falls back to plain text.
        return when {
            info.isCheckbox() -> VIEWTYPE_CHECKBOX
            info.isDate() -> VIEWTYPE_DATETIME
            info.isNumber() -> VIEWTYPE_NUMBER
            info.isPicture() -> VIEWTYPE_PICTURE
            else -> VIEWTYPE_TEXT
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEWTYPE_NUMBER -> {
                val v = LayoutInflater.from(mContext).inflate(R.layout.adapter_turnaround_task_additional_number, parent, false)
                AdditionalNumberView(v)
            }
            VIEWTYPE_CHECKBOX -> {
                val v = LayoutInflater.from(mContext).inflate(R.layout.adapter_turnaround_task_additional_checkbox, parent, false)
                AdditionalCheckboxView(v)
            }
            VIEWTYPE_DATETIME -> {
                val v = LayoutInflater.from(mContext).inflate(R.layout.adapter_turnaround_task_additional_datetime, parent, false)
                AdditionalDatetimeView(v)
            }
            VIEWTYPE_PICTURE -> {
                val v = LayoutInflater.from(mContext).inflate(R.layout.adapter_turnaround_task_additional_pictures, parent, false)
                AdditionalPictureView(v)
            }
            else -> {
                val v = LayoutInflater.from(mContext).inflate(R.layout.adapter_turnaround_task_additional_text, parent, false)
                AdditionalTextView(v)
            }
        }
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Every holder made by onCreateViewHolder extends AdditionalInfoView, so each row goes
        // through the bind chain below.
        when (holder) {
            is AdditionalInfoView -> holder.bind(mList[position])
        }
    }

    private val VIEWTYPE_TEXT = 0
    private val VIEWTYPE_NUMBER = 1
    private val VIEWTYPE_CHECKBOX = 2
    private val VIEWTYPE_DATETIME = 3
    private val VIEWTYPE_PICTURE = 4

    /**
     * Base holder for every row type. It binds the label, toggle, background and save button, and
     * keeps the bound item in mInfo for change and showGoodIcon.
     */
    abstract inner class AdditionalInfoView(itemView: View) : RecyclerView.ViewHolder(itemView) {

        protected lateinit var mInfo: TaskAdditionalInfo

        val swipelayout: SwipeRevealLayout = itemView.findViewById(R.id.swipelayout)
        val infos: View = itemView.findViewById(R.id.infos)
        val text: TextView = itemView.findViewById(R.id.text)
        val save: AppCompatImageView = itemView.findViewById(R.id.save)
        /**
         * Nullable because the lookup may find no view with this id; every use goes through a safe
         * call.
         */
        val applicable: TextView? = itemView.findViewById(R.id.applicable)

        protected abstract fun setValueBackground(background: Int)

        open fun bind(info: TaskAdditionalInfo) {
            this.mInfo = info
            if (info.isRequired) {
                text.text = TrmUtils.makeTextRequired(mContext, info.label)
            } else {
                text.text = info.label
            }
            // The toggle offers the state the item is not currently in
            applicable?.setText(if (!info.isApplicable) R.string.applicable else R.string.not_applicable)
            applicable?.setOnClickListener {
                mApplicableClickListener(info)
                swipelayout.close(true)
            }
            // Items with an auto value get a light blue value background. Passing 0 removes the
            // background, so a recycled row does not keep the highlight.
            setValueBackground(if (info.hasAutoValue()) R.drawable.rounded_light_blue_background else 0)
            // The value sent to mSave is read from the presenter when the icon is tapped, not when
            // the row is bound, so it includes edits made since binding.
            save.setOnClickListener { mSave(info, mBusinessPresenter.getAdditionalValue(info)) }
            save.visibleOrInvisible(info.isApplicable)
            infos.setBackgroundColor(ContextCompat.getColor(mContext, if (info.isApplicable) android.R.color.transparent else R.color.notApplicableBackgroundColor))
        }

        /**
         * Empty text is reported as null. Clearing a field to "" therefore reaches mCallback as
         * "no value". The icon is refreshed only after the callback, because showGoodIcon reads
         * the presenter's value.
         */
        protected fun change(value: String?) {
            val v: String? = if (TextUtils.isEmpty(value)) null else value
            mCallback(mInfo, v)
            showGoodIcon()
        }

        /**
         * The pending value is compared with realValue after empty is turned into null. For
         * example, with realValue "12", typing "15" tints the icon and makes it clickable, while
         * typing "12" again greys it out.
         */
        protected open fun showGoodIcon() {
            val curr = mBusinessPresenter.getAdditionalValue(mInfo)
            val cv: String? = if (TextUtils.isEmpty(curr)) null else curr
            if (cv.equals(mInfo.realValue).not()) {
                save.setColorFilter(ContextCompat.getColor(mContext, R.color.darkBlueColor))
                save.isClickable = true
            } else {
                save.setColorFilter(ContextCompat.getColor(mContext, R.color.backgroundColor))
                save.isClickable = false
            }
        }
    }

    inner class AdditionalNumberView(itemView: View) : AdditionalInfoView(itemView) {

        var listener: TextWatcher? = null
        val value: AppCompatEditText = itemView.findViewById(R.id.value)

        override fun setValueBackground(background: Int) {
            value.setBackgroundResource(background)
        }

        override fun bind(info: TaskAdditionalInfo) {
            super.bind(info)
            // The previous watcher is removed before setText. Otherwise filling in the stored
            // value of a recycled row, or clearing it for a non-applicable item, would be reported
            // through change as a user edit.
            listener?.let { value.removeTextChangedListener(it) }
            value.setText(if (info.isApplicable) mBusinessPresenter.getAdditionalValue(info) else null)
            value.isEnabled = info.isApplicable
            // A new watcher is made for each bind and kept in listener so the next bind can detach
            // exactly this one. It reports the whole field text after every change.
            listener = object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    change(value.text.toString())
                }

                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                }
            }
            value.addTextChangedListener(listener)
            showGoodIcon()
        }
    }

    inner class AdditionalCheckboxView(itemView: View) : AdditionalInfoView(itemView) {

        val yes: RadioButton = itemView.findViewById(R.id.yes)
        val no: RadioButton = itemView.findViewById(R.id.no)
        val wrapper: View = itemView.findViewById(R.id.wrapper)

        override fun setValueBackground(background: Int) {
            wrapper.setBackgroundResource(background)
        }

        override fun bind(info: TaskAdditionalInfo) {
            super.bind(info)
            yes.isEnabled = info.isApplicable
            no.isEnabled = info.isApplicable
            // A non-applicable item shows neither option checked, even if the presenter holds a
            // value for it.
            if (info.isApplicable) {
                yes.isChecked = mBusinessPresenter.getAdditionalValue(info) == "true"
                no.isChecked = mBusinessPresenter.getAdditionalValue(info) == "false"
            } else {
                yes.isChecked = false
                no.isChecked = false
            }
            // Tapping the option that already matches the pending value unchecks it and clears the
            // value to null. Tapping the other option switches the value. For example, with
            // "false" pending, tapping yes checks yes, unchecks no and reports "true".
            yes.setOnClickListener {
                val cv = mBusinessPresenter.getAdditionalValue(info)
                if (cv == "true") {
                    yes.isChecked = false
                    change(null)
                } else if (cv == "false") {
                    yes.isChecked = true
                    no.isChecked = false
                    change("true")
                } else {
                    yes.isChecked = true
                    change("true")
                }
            }
            // Mirrors the yes handler: with "false" pending, a tap clears to null; with "true"
            // pending, it switches to "false"; with no value, it sets "false".
            no.setOnClickListener {
                val cv = mBusinessPresenter.getAdditionalValue(info)
                if (cv == "false") {
                    no.isChecked = false
                    change(null)
                } else if (cv == "true") {
                    no.isChecked = true
                    yes.isChecked = false
                    change("false")
                } else {
                    no.isChecked = true
                    change("false")
                }
            }
            showGoodIcon()
        }
    }

    inner class AdditionalDatetimeView(itemView: View) : AdditionalInfoView(itemView) {
        val value: TrmAdditionalInfoTimeWidget = itemView.findViewById(R.id.value)
        override fun setValueBackground(background: Int) {
            value.setBackgroundResource(background)
        }

        override fun bind(info: TaskAdditionalInfo) {
            super.bind(info)
            // Silence the callback while the widget is being filled
            value.setCallback { }
            // The shown date is parsed from the presenter's pending value, as the text, number and
            // checkbox rows do.
            value.setDate(if (info.isApplicable) TrmDateUtils.dateFromWsStringWithTz(mBusinessPresenter.getAdditionalValue(info)) else null)
            value.setTitle(info.label)
            value.setEnabled(info.isApplicable)
            // The real callback is attached only after the widget is filled. A picked date is sent
            // on as a zoned web-service string, and a cleared date is sent as null.
            value.setCallback {
                change(if (it == null) null else TrmDateUtils.formatDateWsWithZone(it))
            }
            showGoodIcon()
        }
    }

    inner class AdditionalPictureView(itemView: View) : AdditionalInfoView(itemView) {
        val numberWrapper: LinearLayout = itemView.findViewById(R.id.numberWrapper)
        val number: TextView = itemView.findViewById(R.id.number)
        val pick: ImageView = itemView.findViewById(R.id.pick)

        /**
         * Picture rows have no single value field, so the auto-value highlight is not applied.
         */
        override fun setValueBackground(background: Int) {

        }

        /**
         * Uses the picture list instead of a text value. The save icon becomes active whenever the
         * presenter's list is not equal to the item's own pictures.
         */
        override fun showGoodIcon() {
            if (mBusinessPresenter.getAdditionalPictures(mInfo) != mInfo.pictures) {
                save.setColorFilter(ContextCompat.getColor(mContext, R.color.darkBlueColor))
                save.isClickable = true
            } else {
                save.setColorFilter(ContextCompat.getColor(mContext, R.color.backgroundColor))
                save.isClickable = false
            }
        }

        override fun bind(info: TaskAdditionalInfo) {
            super.bind(info)
            val pictures = mBusinessPresenter.getAdditionalPictures(info)
            // The counter appears only when there is at least one picture, so a count of zero is
            // never shown.
            numberWrapper.visible(pictures.isNotEmpty())
            number.text = pictures.size.toString()
            pick.setOnClickListener {
                // The picker opens only for applicable items, but the counter tap below forwards
                // whatever the item's applicability.
                if (info.isApplicable) {
                    mPickPictureClickListener(info)
                }
            }
            numberWrapper.setOnClickListener {
                mShowPicturesClickListener(info)
            }
            showGoodIcon()
        }
    }

    inner class AdditionalTextView(itemView: View) : AdditionalInfoView(itemView) {

        val value: AppCompatEditText = itemView.findViewById(R.id.value)
        private var listener: TextWatcher? = null

        override fun setValueBackground(background: Int) {
            value.setBackgroundResource(background)
        }

        override fun bind(info: TaskAdditionalInfo) {
            super.bind(info)
            // Same detach-before-setText step as the number row. Here the watcher field is
            // private, but the refill and edit flow are the same.
            listener?.let { value.removeTextChangedListener(it) }
            value.setText(if (info.isApplicable) mBusinessPresenter.getAdditionalValue(info) else null)
            value.isEnabled = info.isApplicable
            listener = object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    change(value.text.toString())
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }
            }
            value.addTextChangedListener(listener)
            showGoodIcon()
        }
    }
}
