/*
 * Shows an image whose base64 content is looked up through DevicePresenter by a key passed in the
 * arguments, and lets the user share it. initParams resolves the key into mData and reports
 * failure when the result is null or empty. presentData displays that data, and the toolbar share
 * item sends the same data to other apps through TrmFileUtils.
 */
package com.dravelin.agoa.ui.fragments.misc

import android.os.Bundle
import android.text.TextUtils
import androidx.appcompat.widget.AppCompatImageView
import com.dravelin.agoa.R
import com.dravelin.agoa.core.TrmApplication
import com.dravelin.agoa.core.TrmFragment
import com.dravelin.agoa.presenters.DevicePresenter
import com.dravelin.agoa.utils.TrmFileUtils
import com.dravelin.agoa.utils.TrmUtils
import javax.inject.Inject

class ImageFragment : TrmFragment() {

    companion object {
        val PARAM_DATA = "param-data"
        fun getInstance(data: String): ImageFragment {
            val fragment = ImageFragment()

            val args = Bundle()
            args.putString(PARAM_DATA, data)
            fragment.arguments = args

            return fragment
        }
    }

    var mData: String? = null

    @Inject
    lateinit var mDevicePresenter: DevicePresenter

    private val image by lazy { mView.findViewById<AppCompatImageView>(R.id.image) }

    override fun getLayout(): Int {
        return R.layout.fragment_image
    }

    override fun getMenu(): Int {
        return R.menu.toolbar_share
    }

    override fun initParams(): Boolean {
        // Without the key, getString returns the empty-string default. The elvis operator only
        // covers missing arguments, so the presenter always receives a non-null key.
        mData = mDevicePresenter.getImageFromKey(arguments?.getString(PARAM_DATA, "") ?: "")
        return !TextUtils.isEmpty(mData)
    }

    override fun inject() {
        TrmApplication.component.inject(this)
    }

    override fun presentData() {
        // TextUtils.isEmpty is true for both null and an empty string.
        if (!TextUtils.isEmpty(mData)) {
            TrmUtils.displayImageFromBase64(mActivity, mData, image)
        }
    }

    override fun afterCreate() {

    }

    override fun handleMenuClick(itemId: Int): Boolean {
        if (itemId == R.id.shareMenu) {
            handleShareClick()
            return true
        }
        return super.handleMenuClick(itemId)
    }

    private fun handleShareClick() {
        if (TextUtils.isEmpty(mData))
            return

        // The non-null assertion rests on the isEmpty check above, which also returns early for
        // null.
        TrmFileUtils.shareBase64FileToApps(mActivity, mData!!)
    }
}
