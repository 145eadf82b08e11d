/*
 * Loads an airport's chat channels and single channels from the API, polling every five seconds,
 * sends messages, and counts unread messages against message ids stored locally. init must run
 * before getChannelsObservable, because it builds the shared poll for today. A day other than
 * today gets a new, unshared poll on each call. Unread counts are the server's message counts
 * minus the rows that markAsRead stored.
 */
package com.dravelin.agoa.presenters

import android.content.Context
import com.dravelin.agoa.data.entity.ChatMessage
import com.dravelin.agoa.data.model.Airport
import com.dravelin.agoa.data.model.Channel
import com.dravelin.agoa.data.remote.request.chat.SendMessageRequest
import com.dravelin.agoa.network.services.Api
import com.dravelin.agoa.utils.TrmDateUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.net.SocketTimeoutException
import java.util.Date
import java.util.concurrent.TimeUnit

class ChatPresenter(
    private val mContext: Context,
    private val mDatabasePresenter: DatabasePresenter,
    private val mApi: Api
) {
    private var mChannels: List<Channel> = mutableListOf<Channel>()
    private lateinit var mObservable: Observable<List<Channel>>


    /**
     * Resets the cached list and builds today's shared poll; the lateinit observable stays unset
     * until this runs.
     */
    fun init(airport: Airport) {
        mChannels = mutableListOf()
        mObservable = loadChannels(airport)
    }

    fun getChannels() = mChannels

    fun getChannelsObservable(airport: Airport, date: Date): Observable<List<Channel>> {
        return if (TrmDateUtils.isSameDay(date, Date())) {
            mObservable
        } else {
            loadChannels(airport, date)
        }
    }

    /**
     * Asks for one airport's channels between the start and end of the given day, formatted with
     * the zone. Each completed round subscribes again five seconds later. The map stores every
     * list in mChannels, and share lets all subscribers use one request chain.
     */
    private fun loadChannels(airport: Airport, date: Date = Date()): Observable<List<Channel>> {
        return mApi.getChatChannels(listOf(airport.iataCode),
                TrmDateUtils.formatDateWsWithZone(TrmDateUtils.getBegginingOfDay(date)),
                TrmDateUtils.formatDateWsWithZone(TrmDateUtils.getEndOfDay(date)))
            // A timed-out request ends its round with no list, so the last list stays and the poll
            // goes on.
            .onErrorResumeNext { error: Throwable -> if (error is SocketTimeoutException) Observable.empty() else Observable.error(error) }
            .repeatWhen { completed -> completed.delay(5, TimeUnit.SECONDS).repeat() }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { list -> mChannels = list; list }
            .share()
    }

    /**
     * Repeats five seconds after each completed request; any error ends the stream, since there is
     * no timeout fallback here.
     */
    fun getChannel(id: String): Observable<Channel> {
        return mApi.getChatChannel(id)
            .repeatWhen { completed -> completed.delay(5, TimeUnit.SECONDS).repeat() }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun sendMessage(id: String, message: String?): Observable<Channel> {
        return if (message != null) {
            mApi.sendChatMessage(id, SendMessageRequest(message))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        } else {
            // A null message sends nothing, and the caller only sees completion.
            Observable.empty()
        }
    }

    fun markAsRead(channel: Channel) {
        mDatabasePresenter.chatMessageDao().insertAll(channel.messages?.map {
            ChatMessage(it.messageId, channel.channelId)
        } ?: mutableListOf())
    }

    fun getNumberOfUnreadMessages(channels: List<Channel>): Int {
        val read = mDatabasePresenter.chatMessageDao().loadAllByChannels(channels.map {
            it.channelId
        }).size
        var count = 0
        for (channel in channels) {
            count += channel.messagesCount
        }
        // Example: counts of 3 and 4 with 5 stored rows give 2 unread.
        return count - read
    }

    fun getNumberOfUnreadMessages(channel: Channel): Int {
        val read = mDatabasePresenter.chatMessageDao().loadAllByChannel(channel.channelId).size
        return channel.messagesCount - read
    }
}
