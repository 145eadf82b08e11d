package com.dravelin.agoa.ui.adapters.chat

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView

import com.dravelin.agoa.R
import com.dravelin.agoa.core.TrmApplication
import com.dravelin.agoa.data.model.Channel
import com.dravelin.agoa.presenters.BusinessPresenter
import com.dravelin.agoa.presenters.ChatPresenter
import com.dravelin.agoa.utils.TrmUtils
import com.dravelin.agoa.utils.visible

import javax.inject.Inject

/**
 * One row per chat channel: the airline logo of its section, its title and section, and a badge
 * with the number of messages not read yet. Tapping a row hands that channel to mClickListener.
 */
class ChatChannelsAdapter(
        private val mContext: Context,
        private val mClickListener: (Channel) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    @Inject
    lateinit var mBusinessPresenter: BusinessPresenter

    @Inject
    lateinit var mChatPresenter: ChatPresenter

    /**
     * Injected at construction, so both presenters are set before any row is bound.
     */
    init {
        TrmApplication.component.inject(this)
    }

    private var mList: List<Channel> = listOf()

    fun setList(list: List<Channel>) {
        mList = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ChannelView(LayoutInflater.from(mContext).inflate(R.layout.adapter_chat_channel, parent, false))
    }

    override fun getItemCount(): Int = mList.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val channel = mList[position]
        (holder as ChannelView).bind(channel)
        // Set on every bind, so a recycled row reports the channel it shows now.
        holder.itemView.setOnClickListener {
            mClickListener(channel)
        }
    }

    inner class ChannelView(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val image: AppCompatImageView = itemView.findViewById(R.id.image)
        val title: TextView = itemView.findViewById(R.id.title)
        val section: TextView = itemView.findViewById(R.id.section)
        val badge: TextView = itemView.findViewById(R.id.badge)

        fun bind(channel: Channel) {
            title.text = channel.title
            section.text = channel.section

            // The logo is named after the first two characters of the section (the airline code);
            // a shorter section has no logo, and the row's previous image is cleared.
            if (channel.section.length >= 2) {
                TrmUtils.displayImage(mContext, mBusinessPresenter.getChannelLogo(channel), image)
            } else {
                image.setImageDrawable(null)
            }

            val unread = mChatPresenter.getNumberOfUnreadMessages(channel)
            badge.visible(unread > 0)
            badge.text = unread.toString()
        }
    }
}
