/*
 * Base class for the app's fragments that fixes the order of setup hooks across the lifecycle.
 * onCreateView inflates the layout and injects; initParams then decides whether afterCreate runs
 * and whether presentData and the options menu follow later. The base owns a CompositeDisposable,
 * disposed in onDestroy, and an EventBus registration held from onStart to onStop.
 */
package com.dravelin.agoa.core

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.dravelin.agoa.misc.events.EmptyEvent

import io.reactivex.disposables.CompositeDisposable

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

abstract class TrmFragment: Fragment() {

    /**
     * Set only when initParams returns true; while false, presentData is skipped on resume and no
     * menu is inflated.
     */
    protected var mInitialized = false

    protected lateinit var mActivity: TrmActivity
    protected lateinit var mView: View
    protected lateinit var mFragmentManager: FragmentManager
    protected var mCompositeDisposable = CompositeDisposable()

    var previousFragment: TrmFragment? = null
        private set

    fun setPreviousFragment(previousFragment: TrmFragment) {
        this.previousFragment = previousFragment
    }

    open fun getMenu(): Int {
        return 0
    }

    open fun getBackFragment(): TrmFragment? {
        return null
    }

    open fun handleBackClick(): Boolean {
        return false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mView = inflater.inflate(getLayout(), container, false)
        // Throws ClassCastException if the host activity is not a TrmActivity. inject runs before
        // afterInit, and both run before onViewCreated, so mInitialized is still false here.
        mActivity = activity as TrmActivity
        mFragmentManager = childFragmentManager
        inject()
        afterInit()
        return mView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)
        if(initParams()) {
            mInitialized = true
            afterCreate()
        }
    }

    /**
     * Called when fragment appears on
     * screen or when coming from another
     * activity
     */
    override fun onResume() {
        super.onResume()
        if(mInitialized) {
            presentData()
        }
        // Asks for onCreateOptionsMenu again, so the menu follows the current mInitialized and
        // getMenu.
        mActivity.invalidateOptionsMenu()
    }

    override fun onDestroy() {
        super.onDestroy()
        // A disposed CompositeDisposable disposes anything added later right away.
        mCompositeDisposable.dispose()
    }

    override fun onStart() {
        super.onStart()
        // The isRegistered checks stop repeated start calls from registering twice, which EventBus
        // would reject with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onStop() {
        super.onStop()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEmptyEvent(event: EmptyEvent) {}

    abstract fun getLayout(): Int
    abstract fun inject()
    abstract fun afterCreate()
    open fun afterInit() {

    }

    abstract fun presentData()

    open fun onShow() {}

    open fun initParams(): Boolean {
        return true
    }

    open fun handleMenuClick(itemId: Int): Boolean {
        return false
    }

    open fun shoulfRefreshAfterRemove(): Boolean {
        return true
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        if(mInitialized) {
            // A menu id of 0, which is what getMenu returns by default, means no menu.
            if(getMenu() > 0) {
                inflater.inflate(getMenu(), menu)
                styleMenu(menu)
            }
        }
        super.onCreateOptionsMenu(menu, inflater)
    }

    open fun styleMenu(menu: Menu) {}

}
