/*
 * Hosts ProfileInfoFragment in the shared single-fragment layout behind the logged-in base
 * activity, then turns navigation into a back action once the content is set.
 */
package com.dravelin.agoa.ui.activities

import com.dravelin.agoa.R
import com.dravelin.agoa.core.TrmApplication
import com.dravelin.agoa.core.TrmLoggedActivity
import com.dravelin.agoa.ui.fragments.profile.ProfileInfoFragment

class ProfileActivity : TrmLoggedActivity() {

    override fun inject() {
        TrmApplication.component.inject(this)
    }

    override fun getLayout(): Int = R.layout.activity_fragment

    override fun getFragmentWrapper(): Int = R.id.fragmentWrapper

    override fun afterCreate() {
        setContent(ProfileInfoFragment())
        mNavigation.setBackAction()
    }

}
