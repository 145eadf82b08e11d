/*
 * Installs the activity's toolbar as its support action bar and controls what the home button
 * shows and does. The toolbar is looked up and installed during construction, so the activity's
 * content view must already contain R.id.toolbar. Construction also hides the built-in title and
 * the bar's shadow. Titles go to the separate toolbarTitle view, which may be absent.
 * setHomeActionUser, setBackAction and setNoHomeAction each set the home icon and replace one
 * shared callback, and onOptionsItemSelected runs that callback when the activity forwards the
 * home item to it.
 */
package com.dravelin.agoa.ui.misc

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.MenuItem
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.DrawableCompat

import com.dravelin.agoa.R
import com.dravelin.agoa.core.TrmActivity
import com.dravelin.agoa.ui.activities.ProfileActivity

class TrmNavigation(private val mActivity: TrmActivity) {
    private val mToolbar: Toolbar = mActivity.findViewById(R.id.toolbar)
    private val toolbarTitle: TextView? = mActivity.findViewById(com.dravelin.agoa.R.id.toolbarTitle)
    /**
     * Starts as a no-op, so a home press before any set*Action call is still consumed but does
     * nothing.
     */
    private var mHomeButtonCallback: () -> Unit = {}

    init {
        initToolbar()
    }

    fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {
            // android.R.id.home is the id the action bar gives its home button; any other item
            // returns false so the activity can handle it.
            android.R.id.home -> {
                mHomeButtonCallback()
                return true
            }
        }

        return false
    }

    private fun initToolbar() {
        mActivity.setSupportActionBar(mToolbar)

        // hide title
        if (mActivity.supportActionBar != null) {
            mActivity.supportActionBar!!.setDisplayShowTitleEnabled(false)
        }

        // remove shadow under action bar
        if (mActivity.supportActionBar != null) {
            mActivity.supportActionBar!!.elevation = 0f
        }
    }

    fun setHomeActionUser() {
        if (mActivity.supportActionBar != null) {
            mActivity.supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            mActivity.supportActionBar!!.setHomeAsUpIndicator(setColorOnHomeButton(com.dravelin.agoa.R.drawable.ic_user))
        }

        // The callback is replaced even when there is no support action bar and the icon was not
        // changed.
        mHomeButtonCallback = { mActivity.startActivity(ProfileActivity::class.java, false) }
    }

    fun setNoHomeAction() {
        if (mActivity.supportActionBar != null) {
            mActivity.supportActionBar!!.setDisplayHomeAsUpEnabled(false)
        }
        mHomeButtonCallback = {}
    }

    fun setBackAction() {
        if (mActivity.supportActionBar != null) {
            mActivity.supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            mActivity.supportActionBar!!.setHomeAsUpIndicator(setColorOnHomeButton(com.dravelin.agoa.R.drawable.ic_back))
        }

        // Back presses go through the activity's own onBackPressed, so any override there applies.
        mHomeButtonCallback = { mActivity.onBackPressed() }
    }


    fun setTitle(title: String?) {
        toolbarTitle?.text = title
    }

    /**
     * Wraps the drawable so DrawableCompat can tint it, then tints it white. The !! throws if
     * getDrawable returns null for the resource.
     */
    private fun setColorOnHomeButton(resource: Int): Drawable {
        val upArrow = ResourcesCompat.getDrawable(mActivity.resources, resource, null)!!
        val wrappedDrawable = DrawableCompat.wrap(upArrow)
        DrawableCompat.setTint(wrappedDrawable, Color.WHITE)
        return wrappedDrawable
    }
}
