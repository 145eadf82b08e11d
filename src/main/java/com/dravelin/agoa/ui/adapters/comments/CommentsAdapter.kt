/*
 * Shows comments or messages in a RecyclerView, choosing one of two row layouts by whether an
 * item's username matches the user given at construction. The adapter owns a mutable backing list.
 * setList replaces that list, while addItem, addItems and removeItem change it in place and send
 * the matching notification. Both holders bind the same fields and hide the date label when a
 * message closely follows one from the same sender, comparing each row with the row above it.
 * Image taps and long presses go back to the caller through the two callbacks.
 */
package com.dravelin.agoa.ui.adapters.comments

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.dravelin.agoa.R
import com.dravelin.agoa.data.model.CommentOrMessage
import com.dravelin.agoa.data.model.User
import com.dravelin.agoa.utils.TrmDateUtils
import com.dravelin.agoa.utils.TrmUtils
import com.dravelin.agoa.utils.visible
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlin.math.abs

class CommentsAdapter(private val mContext: Context,
                      private val mUser: User,
                      private val mImageClickCallback : ((CommentOrMessage) -> Unit),
                      private val mLongClickListener : ((CommentOrMessage) -> Unit))
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var mList : MutableList<CommentOrMessage> = mutableListOf()

    /**
     * Returns the live backing list, not a copy. After setList swaps in a new list, an earlier
     * reference no longer tracks the adapter.
     */
    val list
    get() = mList

    fun setList(value: List<CommentOrMessage>) {
        // toMutableList copies the input, so later changes to the caller's list do not reach the
        // adapter.
        mList = value.toMutableList()
        notifyDataSetChanged()
    }

    fun addItem(comment: CommentOrMessage) {
        mList.add(comment)
        notifyItemInserted(mList.size - 1)
    }

    fun addItems(list: List<CommentOrMessage>) {
        // Captured before addAll, so it is the first new item's position: appending three items to
        // five notifies positions 5 to 7.
        val index = mList.size
        mList.addAll(list)
        notifyItemRangeInserted(index, list.size)
    }

    fun removeItem(comment: CommentOrMessage) {
        // indexOf and remove both act on the first equal element, so the notified index is the one
        // removed. An item that is not found changes nothing.
        val index = mList.indexOf(comment)
        if (index > -1) {
            mList.remove(comment)
            notifyItemRemoved(index)
        }
    }


    val VIEWTYPE_CURRENT_SENDER = 0
    val VIEWTYPE_OTHER_SENDER = 1

    override fun getItemViewType(position: Int): Int {
        return if (mList[position].username == mUser.username) {
            VIEWTYPE_CURRENT_SENDER
        } else {
            VIEWTYPE_OTHER_SENDER
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == VIEWTYPE_OTHER_SENDER) {
            val itemView = LayoutInflater.from(mContext).inflate(R.layout.adapter_comment, parent, false)
            return OtherView(itemView)
        } else {
            val itemView = LayoutInflater.from(mContext).inflate(R.layout.adapter_comment_current, parent, false)
            return CurrentView(itemView)
        }
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is OtherView) {
            holder.bind(mList[position], position)
        } else {
            (holder as CurrentView).bind(mList[position], position)
        }
        // Returning true consumes the long press; the row's current position picks the comment.
        holder.itemView.setOnLongClickListener {
            mLongClickListener.invoke(mList[holder.adapterPosition])
            true
        }
    }

    /**
     * A missing date counts as now. The difference is in seconds and made absolute, so argument
     * order does not matter. A previous message at 10:00:00 and this one at 10:02:30 differ by
     * 150, which is recent. At 10:03:01 they differ by 181, which is not.
     */
    private fun isPreviousMessageRecent(comment: CommentOrMessage, position: Int) : Boolean {
        if (position == 0) return false
        val diff = TrmDateUtils.getDateDiff(comment.date ?: Date(), mList[position - 1].date ?: Date(), TimeUnit.SECONDS)
        return abs(diff) <= 180L
    }

    private fun isPreviousMessageSameSender(comment: CommentOrMessage, position: Int) : Boolean {
        if (position == 0) return false
        return comment.username == mList[position - 1].username
    }

    /**
     * The label is hidden only when the previous row has the same sender and is within 180
     * seconds. The first row always shows it, because both checks return false at position 0.
     */
    private fun isTimeLabelVisible(comment: CommentOrMessage, position: Int) : Boolean {
        return !isPreviousMessageSameSender(comment, position) || !isPreviousMessageRecent(comment, position)
    }

    inner class OtherView(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val date: TextView = itemView.findViewById(R.id.date)
        val user: TextView = itemView.findViewById(R.id.user)
        val text: TextView = itemView.findViewById(R.id.text)
        val image: AppCompatImageView = itemView.findViewById(R.id.image)

        // bind data to ui
        fun bind(comment: CommentOrMessage, position: Int) {
            date.text = TrmDateUtils.formatDateFull(comment.date)
            user.text = comment.username
            text.text = comment.message
            TrmUtils.displayImageFromBase64(mContext, comment.picture, image)
            // Visibility is reset on every bind because holders are recycled, so a row without
            // text or picture must not keep the state of the row it replaces.
            text.visible(!TextUtils.isEmpty(comment.message))
            image.visible(!TextUtils.isEmpty(comment.picture))
            // The image has its own click listener and handles touches itself, so the row's long
            // press would not fire over it. This repeats the long-press handling.
            image.setOnLongClickListener {
                mLongClickListener.invoke(comment)
                true
            }
            image.setOnClickListener { mImageClickCallback(comment) }
            date.visible(isTimeLabelVisible(comment, position))
        }
    }

    inner class CurrentView(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val date: TextView = itemView.findViewById(R.id.date)
        val text: TextView = itemView.findViewById(R.id.text)
        val image: AppCompatImageView = itemView.findViewById(R.id.image)

        // bind data to ui
        fun bind(comment: CommentOrMessage, position: Int) {
            date.text = TrmDateUtils.formatDateFull(comment.date)
            text.text = comment.message
            TrmUtils.displayImageFromBase64(mContext, comment.picture, image)
            text.visible(!TextUtils.isEmpty(comment.message))
            image.visible(!TextUtils.isEmpty(comment.picture))
            image.setOnLongClickListener {
                mLongClickListener.invoke(comment)
                true
            }
            image.setOnClickListener { mImageClickCallback(comment) }
            date.visible(isTimeLabelVisible(comment, position))
        }
    }

}
