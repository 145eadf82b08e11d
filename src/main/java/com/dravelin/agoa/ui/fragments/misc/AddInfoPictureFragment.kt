/*
 * Shows one additional-info picture full size. The factory stores the picture string in the
 * fragment arguments, initParams reads it back into mPicture, and afterCreate hands it to
 * TrmUtils, either as a remote address or as base64 data, to fill the image view of the
 * fragment_image layout.
 */
package com.dravelin.agoa.ui.fragments.misc

import android.os.Bundle
import androidx.appcompat.widget.AppCompatImageView
import com.dravelin.agoa.R
import com.dravelin.agoa.core.TrmApplication
import com.dravelin.agoa.core.TrmFragment
import com.dravelin.agoa.presenters.BusinessPresenter
import com.dravelin.agoa.utils.TrmUtils
import javax.inject.Inject

class AddInfoPictureFragment : TrmFragment() {

    companion object {
        private const val PARAM_PICTURE = "param-picture"
        fun getInstance(picture: String): AddInfoPictureFragment {
            val fragment = AddInfoPictureFragment()

            val args = Bundle()
            args.putString(PARAM_PICTURE, picture)
            fragment.arguments = args

            return fragment
        }
    }

    @Inject
    lateinit var mBusinessPresenter: BusinessPresenter

    private lateinit var mPicture: String

    /**
     * Looked up lazily from mView on first use, so it must not be touched before the view exists.
     */
    private val image by lazy { mView.findViewById<AppCompatImageView>(R.id.image) }

    override fun initParams(): Boolean {
        // A missing argument returns false and leaves mPicture uninitialised, so afterCreate would
        // throw if it ran anyway.
        val picture = arguments?.getString(PARAM_PICTURE) ?: return false
        mPicture = picture
        return true
    }

    override fun inject() {
        TrmApplication.component.inject(this)
    }

    override fun presentData() {

    }

    override fun afterCreate() {
        // Remote pictures are loaded by URL, anything else is treated as base64 data
        if (mPicture.startsWith("https://")) {
            TrmUtils.displayImage(this, mPicture, image)
        } else {
            TrmUtils.displayImageFromBase64(mActivity, mPicture, image)
        }
    }

    override fun getLayout(): Int {
        return R.layout.fragment_image
    }
}
