/*
 * Shows the user's visible business groups as a two-column grid. afterCreate builds the adapter
 * and grid manager, and presentData later fills the adapter from mUser, so afterCreate must run
 * first or mAdapter is still uninitialized.
 */
package com.dravelin.agoa.ui.fragments.profile

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dravelin.agoa.R
import com.dravelin.agoa.core.TrmApplication
import com.dravelin.agoa.core.TrmLoggedFragment
import com.dravelin.agoa.ui.adapters.user.UserGroupsAdapter

class ProfileGroupsFragment : TrmLoggedFragment() {

    /**
     * Resolved on first access, which happens in afterCreate, so mView must already hold the
     * inflated layout by then.
     */
    private val recyclerview  by lazy { mView.findViewById<RecyclerView>(R.id.recyclerview) }

    private lateinit var mAdapter : UserGroupsAdapter

    override fun getLayout(): Int =
        R.layout.recyclerview_sidepadding

    override fun inject() {
        TrmApplication.component.inject(this)
    }

    override fun afterCreate() {
        mAdapter = UserGroupsAdapter(mActivity)

        val manager = GridLayoutManager(mActivity, 2)
        // Span size follows the adapter's view type. With 2 columns, an item of type -1 fills both
        // spans while any other item takes one, so two ordinary groups sit side by side.
        manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup(){
            override fun getSpanSize(position: Int): Int {
                // view type -1 takes the whole row
                if (mAdapter.getItemViewType(position) == -1) return 2
                else return 1
            }
        }
        recyclerview.layoutManager = manager
        recyclerview.adapter = mAdapter

    }

    override fun presentData() {
        mAdapter.setList(mUser.getShownBusinessGroups())
    }



}
