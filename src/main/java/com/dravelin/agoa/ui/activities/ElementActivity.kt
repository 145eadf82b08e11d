/*
 * Hosts a single fragment chosen by an Intent extra: either one image, or a list of pictures with
 * a current one. The static builders set the extras. afterCreate reads them back, installs the
 * matching fragment through setContent and sets a back action on the navigation. It finishes the
 * activity when the fragment key is missing or unknown.
 */
package com.dravelin.agoa.ui.activities

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.dravelin.agoa.R
import com.dravelin.agoa.core.TrmActivity
import com.dravelin.agoa.core.TrmApplication
import com.dravelin.agoa.ui.fragments.misc.ImageFragment
import com.dravelin.agoa.ui.fragments.misc.PicturesFragment

class ElementActivity : TrmActivity() {

    companion object {
        const val FRAGMENT_IMAGE = "fragment-image"
        const val FRAGMENT_IMAGES = "fragment-images"
        const val PARAM_FRAGMENT = "param-fragment"
        const val PARAM_CURRENT = "param-current"
        const val PARAM_DATA = "param-data"

        /**
         * Stores data as a single string, which afterCreate reads only in the FRAGMENT_IMAGE
         * branch.
         */
        fun getInstance(context: Context, fragment: String, data: String): Intent {
            val intent = Intent(context, ElementActivity::class.java)
            intent.putExtra(PARAM_FRAGMENT, fragment)
            intent.putExtra(PARAM_DATA, data)
            return intent
        }

        /**
         * Data goes in as a string list, read back with getStringArrayListExtra in the
         * FRAGMENT_IMAGES branch.
         */
        fun getPicturesInstance(context: Context, data: ArrayList<String>, current: String): Intent {
            val intent = Intent(context, ElementActivity::class.java)
            intent.putExtra(PARAM_FRAGMENT, ElementActivity.FRAGMENT_IMAGES)
            intent.putStringArrayListExtra(PARAM_DATA, data)
            intent.putExtra(PARAM_CURRENT, current)
            return intent
        }
    }

    override fun inject() {
        TrmApplication.component.inject(this)
    }

    override fun getLayout(): Int {
        return R.layout.activity_fragment
    }

    override fun getFragmentWrapper(): Int {
        return R.id.fragmentWrapper
    }

    override fun afterCreate() {
        val fragment = intent.getStringExtra(PARAM_FRAGMENT)

        if (TextUtils.isEmpty(fragment)) {
            this.finish()
            return
        }

        if (FRAGMENT_IMAGE == fragment) {
            // Missing extras fall back to an empty string, an empty list, or "-1" for the current
            // picture, so the fragments never receive null.
            val data = intent.getStringExtra(PARAM_DATA) ?: ""
            this.setContent(ImageFragment.getInstance(data))

            mNavigation.setBackAction()
        } else if (FRAGMENT_IMAGES == fragment) {
            val data = intent.getStringArrayListExtra(PARAM_DATA) ?: arrayListOf<String>()
            val current = intent.getStringExtra(PARAM_CURRENT) ?: "-1"

            this.setContent(PicturesFragment.getInstance(data, current))

            mNavigation.setBackAction()
        } else {
            this.finish()
        }
    }
}
