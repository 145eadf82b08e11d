/*
 * Tests ChatPresenter outside any screen: counting unread messages, a poll whose first request
 * times out, and the message passed on when the server refuses the request. The presenter comes
 * from injecting a bare SubstationChatChannelsFragment through the app component. One test builds
 * its own presenter with a proxy Api so it controls each answer.
 */
package com.dravelin.agoa

import com.dravelin.agoa.core.TrmApplication
import com.dravelin.agoa.data.model.Airport
import com.dravelin.agoa.data.model.Channel
import com.dravelin.agoa.data.model.ChannelMessage
import com.dravelin.agoa.misc.events.TrmMessageEvent
import com.dravelin.agoa.misc.observers.TrmObservableObserver
import com.dravelin.agoa.ui.fragments.substation.chat.SubstationChatChannelsFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.util.ReflectionHelpers
import com.dravelin.agoa.network.services.Api
import com.dravelin.agoa.presenters.ChatPresenter
import io.reactivex.Observable
import java.lang.reflect.Proxy
import java.net.SocketTimeoutException
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class ChatPresenterTest : AppTest() {

    /**
     * Builds a channel holding one ChannelMessage per id given, and passes the number of ids
     * alongside them. Every other field is fixed.
     */
    private fun channel(id: String, vararg messageIds: String) = Channel(id, 1, "Title - Section", Date(), "Ramp",
        messageIds.size, null, messageIds.map { ChannelMessage(it, Date(), 1, "admin", "text $it") })

    @Test
    fun unreadCountsDropOnceAChannelIsMarkedRead() {
        val fragment = SubstationChatChannelsFragment()
        TrmApplication.component.inject(fragment)
        val presenter = fragment.mChatPresenter
        val first = channel("c1", "m1", "m2", "m3")
        val second = channel("c2", "m4", "m5")

        // Before anything is marked, every message counts: 3 + 2 = 5. Marking the first channel
        // twice still leaves 2, so a repeated mark changes nothing more.
        assertEquals(5, presenter.getNumberOfUnreadMessages(listOf(first, second)))
        presenter.markAsRead(first)
        presenter.markAsRead(first)
        assertEquals(0, presenter.getNumberOfUnreadMessages(first))
        assertEquals(2, presenter.getNumberOfUnreadMessages(second))
        assertEquals(2, presenter.getNumberOfUnreadMessages(listOf(first, second)))
    }

    @Test
    fun aTimedOutPollKeepsTheListAndPollsOn() {
        val fragment = SubstationChatChannelsFragment()
        TrmApplication.component.inject(fragment)
        var calls = 0
        // The proxy answers every Api method the same way. defer runs the lambda on each
        // subscription, so the first request fails with SocketTimeoutException and later ones
        // return the single channel c1.
        val api = Proxy.newProxyInstance(Api::class.java.classLoader, arrayOf(Api::class.java)) { _, _, _ ->
            Observable.defer { if (calls++ == 0) Observable.error(SocketTimeoutException()) else Observable.just(listOf(channel("c1", "m1"))) }
        } as Api
        // mDatabasePresenter is taken from the injected presenter by reflection, so the proxy Api
        // is the only part that differs.
        val presenter = ChatPresenter(RuntimeEnvironment.getApplication(), ReflectionHelpers.getField(fragment.mChatPresenter, "mDatabasePresenter"), api)
        val airport = Airport("CDG", "LFPG", "Europe/Paris")
        presenter.init(airport)
        val shown = mutableListOf<List<Channel>>()
        presenter.getChannelsObservable(airport, Date()).subscribe { shown.add(it) }
        waitUntil(15000) { shown.isNotEmpty() }
        // single() requires exactly one list: the failed request emitted none, and the following
        // poll delivered c1.
        assertEquals(listOf("c1"), shown.single().map { it.channelId })
    }

    @Test
    fun aRefusedChannelsRequestGivesTheServersDetail() {
        val fragment = SubstationChatChannelsFragment()
        TrmApplication.component.inject(fragment)
        val airport = Airport("CDG", "LFPG", "Europe/Paris")
        fragment.mChatPresenter.init(airport)
        var shown: String? = null
        // Not signed in: the server refuses the request.
        fragment.mChatPresenter.getChannelsObservable(airport, Date()).subscribe(object : TrmObservableObserver<List<Channel>>() {
            override fun onNext(t: List<Channel>) {}
            // handleError may be null, which leaves shown null, so waitUntil fails after its 60 s.
            override fun onFailure(t: Throwable, handleError: TrmMessageEvent?) { shown = handleError?.message }
        })
        waitUntil { shown != null }
        assertEquals("Authentication credentials were not provided.", shown)
    }
}
