package com.dravelin.agoa.core

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.snackbar.Snackbar
import com.dravelin.agoa.R
import com.dravelin.agoa.data.model.Update
import com.dravelin.agoa.misc.events.SignoutEvent
import com.dravelin.agoa.misc.events.TrmMessageEvent
import com.dravelin.agoa.misc.events.TrmTimeoutEvent
import com.dravelin.agoa.ui.activities.LoginActivity
import com.dravelin.agoa.ui.misc.TrmNavigation
import com.dravelin.agoa.utils.gone
import com.dravelin.agoa.utils.visible
import com.dravelin.agoa.utils.TrmUtils

import io.reactivex.disposables.CompositeDisposable

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * This class is parent of all Activies
 */
abstract class TrmActivity : AppCompatActivity() {

    /**
     * The lazy delegate keeps the first lookup result, null included, so this must not be read
     * before setContentView has run in onCreate.
     */
    protected val bottommenu: BottomNavigationView? by lazy {
        findViewById<BottomNavigationView>(R.id.bottommenu)
    }

    private val toolbarTitle: TextView? by lazy {
        findViewById<TextView>(R.id.toolbarTitle)
    }

    protected var mFragment: TrmFragment? = null
    /**
     * Read once when the activity is built; every fragment transaction in this class goes through
     * this one reference.
     */
    protected var mFragmentManager: FragmentManager = supportFragmentManager
    protected lateinit var mNavigation : TrmNavigation
    protected var mInitialized = false
    protected var mCompositeDisposable : CompositeDisposable = CompositeDisposable()
    /** The last snackbar shown: SnackbarManager holds one queued behind another only weakly. */
    private var mSnackbar: Snackbar? = null

    /**
     *  This method receives the message events sent from the Busevent and shows the message,
     *  either from its string resource or from its text.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Suppress("unused")
    fun onMessageEvent(oEvent: TrmMessageEvent) {
        // A resource id of 0 means no resource was given, so the event's plain text is shown
        // instead.
        val oMessage = if (oEvent.resource != 0) getString(oEvent.resource) else oEvent.message
        showTempMessage(oMessage)
    }

    /**
     * This method receives the timeout events sent from the BusEvent and shows network error
     * message
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Suppress("unused")
    fun onTimeoutEvent(oEvent: TrmTimeoutEvent) {
        showTempMessage(getString(R.string.network_error))
    }

    /// This method receives the update event sent from the BusEvent and shows update dialog
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Suppress("unused")
    fun onUpdateNeedEvent(oUpdate : Update) {
        TrmUtils.showUpdateDialog(this, oUpdate)
    }

    /**
     * On create activity:
     * - Lock screen to portrait mode unless the device is a tablet.
     * - Load layout
     * - Inject dependencies and create the navigation helper.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Tablets keep the default orientation; every other device is fixed to portrait.
        if (!TrmUtils.isTablet(this))
            this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        // Content goes in before inject() and before anything reads bottommenu or toolbarTitle, so
        // the lazy lookups find the real views.
        setContentView(getLayout())
        inject()

        // mNavigation is lateinit and set only here, after inject(); setTitle or
        // onOptionsItemSelected called earlier throws.
        this.mNavigation = TrmNavigation(this)
    }

    /**
     * Method executed when onCreate is terminated. Pending to be executed when all parent classes
     * been created.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)

        // afterCreate runs only when initParams returns true; otherwise mInitialized stays false
        // and the screen is never started.
        if (initParams()) {
            mInitialized = true
            afterCreate()
        }
    }

    /**
     * Method executed when activity is destroyed
     */
    override fun onDestroy() {
        super.onDestroy()
        // A disposed CompositeDisposable disposes anything added to it later straight away, so
        // nothing may be added after this.
        mCompositeDisposable.dispose()
    }

    /**
     * Method executed once the activity is started. it register the activity on de bus event     */
    override fun onStart() {
        super.onStart()
        // Registration spans onStart to onStop, so the subscribers here get no events while the
        // activity is stopped; the guard avoids registering twice.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this)
        }
    }

    /**
     * Method executed once activity is stoped. It un-register the activity from the bus event to
     * not receives more events.
     */
    override fun onStop() {
        super.onStop()
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * Set the title of the activity
     */
    override fun setTitle(title: Int) {
        mNavigation.setTitle(getString(title))
    }

    /**
     * Set the title of the activity
     */
    override fun setTitle(title: CharSequence?) {
        mNavigation.setTitle(title?.toString())
    }

    /**
     * Handle menu click inside activity
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Navigation gets the item first, then the current fragment; with no fragment the item is
        // still reported as consumed.
        if (!mNavigation.onOptionsItemSelected(item)) {
            if (mFragment != null) {
                return mFragment!!.handleMenuClick(item.getItemId())
            } else {
                return true
            }
        } else {
            return true
        }
    }

    fun getRootView(): View {
        val oContentViewGroup = findViewById<ViewGroup>(android.R.id.content)
        if (oContentViewGroup != null) {
            return oContentViewGroup.getChildAt(0)
        } else {
            return getWindow().getDecorView().getRootView()
        }
    }

    //Show a temporary message
    fun showTempMessage(pMessage: String?) {
        // Null or empty text shows no snackbar.
        if (pMessage != null && !TextUtils.isEmpty(pMessage)) {
            val oSnackbar = Snackbar.make(getRootView(), pMessage, Snackbar.LENGTH_LONG)
            mSnackbar = oSnackbar
            oSnackbar.show()
        }
    }

    //Starts activity for selected parameters
    fun startActivity(pClasse: Class<*>, pFinish: Boolean = true) {
        startActivity(Intent(this, pClasse), pFinish)
    }

    //Starts activity for selected intent
    fun startActivity(pIntent: Intent, pFinish: Boolean = true) {
        startActivity(pIntent)
        // With the default pFinish = true, finishAffinity closes this activity and those below it
        // in the task, so back cannot return to them.
        if (pFinish) finishAffinity()
    }

    //Send signoff signal
    fun logout() {
        // The sign-out event is posted before LoginActivity starts; the default finish then clears
        // the existing screens.
        EventBus.getDefault().post(SignoutEvent())
        startActivity(LoginActivity::class.java)
    }

    //Sets the given fragment on activity view
    open fun setContent(pFragment: TrmFragment) {
        val oTransaction = mFragmentManager.beginTransaction()
        // replace removes every fragment in the container, including those hidden by addContent,
        // so the pushed chain is dropped.
        oTransaction.replace(getFragmentWrapper(), pFragment)
        // The commit is scheduled, not run here, so mFragment and onContentPushed see the new
        // fragment before its transaction executes.
        oTransaction.commitAllowingStateLoss()
        hideKeyboard()

        mFragment = pFragment
        onContentPushed(pFragment)
    }

    //Push the given fragment to activity main view.
    open fun addContent(pFragment: TrmFragment) {
        if (mFragment == null) {
            setContent(pFragment)
        }
        else {
            val oTransaction = mFragmentManager.beginTransaction()
            // The covered fragment is hidden, not removed, so its state survives until
            // removeContent shows it again.
            oTransaction.hide(mFragment as Fragment)
            oTransaction.add(getFragmentWrapper(), pFragment)
            oTransaction.commitAllowingStateLoss()

            // Each pushed fragment points to the one it covers; this chain is the back stack used
            // by removeContent and onBackPressed.
            pFragment.setPreviousFragment(mFragment as TrmFragment)
            hideKeyboard()

            mFragment = pFragment
            onContentPushed(pFragment)
        }
    }

    /**
     *
     * @param pFragment : Fragment to remove
     *
     * Remove last fragment from activity. It calls the previously fragment. If removed fragment
     * has to be refresh properly as required in refresh method, it will call its previous
     * fragment onResume method.
     *
     */
    fun removeContent(pFragment: TrmFragment) {
        val oFragment = pFragment.previousFragment
        // mFragment always becomes the predecessor; when there is none, nothing is removed from
        // the manager and mFragment ends as null.
        mFragment = oFragment
        if (oFragment != null) {
            val oRefresh = pFragment.shoulfRefreshAfterRemove()
            val oTransaction = mFragmentManager.beginTransaction()
            oTransaction.remove(pFragment)
            oTransaction.show(oFragment)
            oTransaction.commitAllowingStateLoss()
            hideKeyboard()

            // onResume or onShow is called directly here, not through the fragment lifecycle.
            if (oRefresh) {
                //Get a refresh of all information for previous fragment
                oFragment.onResume()
            }
            else {
                //Gets a show signal on previous fragment
                oFragment.onShow()
            }
            onContentPushed(oFragment)
        }
    }

    /**
     *
     * @param pTag : Fragment tag to locate the fragment that will be removed
     *
     * Removes the fragment by its tag.
     *
     */
    fun removeContentByTag(pTag : String) {
        // Only the fragment manager is changed; mFragment and the previous-fragment links stay as
        // they were.
        val oFragment = mFragmentManager.findFragmentByTag(pTag)
        if (oFragment != null) {
            val oTransaction = mFragmentManager.beginTransaction()
            oTransaction.remove(oFragment)
            oTransaction.commitAllowingStateLoss()
        }
    }

    //This is executed when anybody presses the hardware back button

    /**
     * If no fragment is opened, will be a real hardware back button
     * If fragment is opened, it has to handle first the back click, because if has to execute
     * any different behabior on back press.
     * If it doesn't handle it, if fragment has previous one and default behavior is selected, it
     * calls the previous set content as current.
     * If it doesn't have previous fragment, but it has a stated back fragment, push it.
     * Default is just a close activity action.
     */
    override fun onBackPressed() {
        val oFragment = mFragment
        if (oFragment == null) {
            super.onBackPressed()
        }
        else {
            if (!oFragment.handleBackClick()) {
                // Order matters: the fragment's own handler, then its predecessor chain, then its
                // back fragment (via replace, which clears the chain), and only then the default
                // back action.
                if (oFragment.previousFragment != null) {
                    removeContent(oFragment)
                }
                else if (oFragment.getBackFragment() != null) {
                    setContent(oFragment.getBackFragment() as TrmFragment)
                }
                else {
                    super.onBackPressed()
                }
            }
        }
    }

    //Utils --------------------------------------------------------------------------------------

    //Closes the keyboard if is open
    fun hideKeyboard() {
        val oView = currentFocus
        if (oView != null) {
            // HIDE_NOT_ALWAYS leaves the keyboard open if it was shown with SHOW_FORCED.
            val oService = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            oService.hideSoftInputFromWindow(oView.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }

    //Initialization ------------------------------------------------------------------------------
    abstract fun getLayout(): Int
    abstract fun getFragmentWrapper(): Int

    abstract fun inject()

    /**
     * Method executed when all parent classes are created (super of super of...) properly to
     * initialize expected objects and variables.
     */
    protected open fun initParams(): Boolean {
        return true
    }

    /**
     * Executed once all data&services are initialized properly
     * Pending to define by children class the task needed to start the screen.
     */
    abstract fun afterCreate()

    /**
     * Called with the new top fragment after every set, add or removal that has a fragment to
     * show; does nothing by default.
     */
    open protected fun onContentPushed(pFragment: TrmFragment) {

    }
    open fun hideToolbar() {

    }

    open fun showToolbar() {
    }

    fun showBottomMenu() {
        bottommenu?.visible()
    }

    fun hideBottomMenu() {
        bottommenu?.gone()
    }
}
