/*
 * Shows a flight's Type B messages in two lists: a horizontal row of message-type keys and a
 * vertical list of the messages for the chosen type. presentData gets a map from type key to
 * messages, and display stores it in messages. display also fills the type row in sorted order and
 * selects the first key. Tapping a type calls showMessages, which reads the stored map. messages
 * is lateinit, so showMessages depends on display having stored a map first.
 */
package com.dravelin.agoa.ui.fragments.turnaround.details

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dravelin.agoa.R
import com.dravelin.agoa.core.TrmApplication
import com.dravelin.agoa.data.model.Airport
import com.dravelin.agoa.data.model.Turnaround
import com.dravelin.agoa.data.model.TypeBMessage
import com.dravelin.agoa.misc.events.TrmMessageEvent
import com.dravelin.agoa.misc.observers.TrmLoadingObservableObserver
import com.dravelin.agoa.ui.adapters.turnaround.TypeBMessageTypesAdapter
import com.dravelin.agoa.ui.adapters.turnaround.TypeBMessagesAdapter

class TurnaroundTypeBMessagesFragment: AbstractTurnaroundFlightDetailsFragment() {

    private val types : RecyclerView by lazy { mView.findViewById<RecyclerView>(R.id.types) }
    private val recyclerView : RecyclerView by lazy { mView.findViewById<RecyclerView>(R.id.messages) }

    private lateinit var mAdapater: TypeBMessagesAdapter
    private lateinit var mTypesAdapater: TypeBMessageTypesAdapter

    private lateinit var messages: Map<String, List<TypeBMessage>>

    override fun inject() {
        TrmApplication.component.inject(this)
    }

    override fun afterCreate() {
        super.afterCreate()
        // The click callback switches the message list to the tapped type key.
        mTypesAdapater = TypeBMessageTypesAdapter(flightType = flightType) { type ->
            showMessages(type)
        }
        with(types) {
            layoutManager = LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false)
            adapter = mTypesAdapater
        }
        mAdapater = TypeBMessagesAdapter()
        with(recyclerView){
            layoutManager = LinearLayoutManager(mActivity)
            adapter = mAdapater
        }
    }

    override fun presentData() {
        getFlight()?.let { flight ->
            mCompositeDisposable.add(mBusinessPresenter.getTypeBMessages(flight).subscribeWith(object : TrmLoadingObservableObserver<Map<String, List<TypeBMessage>>>(mActivity) {
                override fun onNext(t: Map<String, List<TypeBMessage>>) {
                    display(t)
                }
                // On failure only the error is shown, and the lists keep whatever they showed
                // before.
                override fun onFailure(t: Throwable, handleError: TrmMessageEvent?) {
                    showError(handleError)
                }
            }))
        }
    }

    private fun display(data: Map<String, List<TypeBMessage>>) {
        messages = data
        // Keys are sorted in natural string order. For example, keys {"MVT", "LDM"} become [LDM,
        // MVT].
        mTypesAdapater.setList(data.keys.toList().sortedBy { it })
        // minOrNull picks the same key that heads the sorted list, so the first type is shown at
        // first. For an empty map it gives null, and showMessages then leaves the message list as
        // it was.
        showMessages(data.keys.minOrNull())
    }

    private fun showMessages(type: String?) {
        type?.let {
            // Messages are ordered by receivedAt, highest first. A key missing from the map gives
            // null, and the adapter then gets an empty list.
            messages[it]?.sortedByDescending { it.receivedAt }.let { list ->
                mAdapater.setList(list ?: listOf())
            }
        }
    }

    override fun getLayout(): Int = R.layout.fragment_turnaround_type_b_messages

    companion object {
        fun getInstance(airport: Airport, turnaround: Turnaround, type: String) : TurnaroundTypeBMessagesFragment {
            val fragment = TurnaroundTypeBMessagesFragment()
            fragment.arguments = Bundle().apply {
                putString(PARAM_SUBSTATION, airport.iataCode)
                putInt(PARAM_TURNAROUND, turnaround.id)
                putString(PARAM_TYPE, type)
            }
            return fragment
        }
    }
}
