/*
 * Pages through the pictures of the additional-info item that BusinessPresenter holds in
 * mAdditionalInfoForShowPictures, with a one-based counter and share and delete actions.
 * initParams takes that item and its picture list from the presenter, and afterCreate builds the
 * adapter over the list and wires the counter to page changes. Share and delete both act on the
 * pager's current page, so mData must stay index-aligned with the adapter. After a delete, the
 * list is read again from the presenter and pushed to the adapter, which keeps the presenter as
 * the single source of the pictures.
 */
package com.dravelin.agoa.ui.fragments.misc

import android.view.Menu
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.dravelin.agoa.R
import com.dravelin.agoa.core.TrmApplication
import com.dravelin.agoa.core.TrmFragment
import com.dravelin.agoa.data.model.TaskAdditionalInfo
import com.dravelin.agoa.data.model.TaskAdditionalInfoPicture
import com.dravelin.agoa.presenters.BusinessPresenter
import com.dravelin.agoa.ui.adapters.pictures.AddInfoPicturesAdapter
import com.dravelin.agoa.utils.TrmFileUtils
import com.dravelin.agoa.utils.TrmUtils
import javax.inject.Inject

class AddInfoPicturesFragment : TrmFragment() {

    companion object {
        fun getInstance(): AddInfoPicturesFragment {
            return AddInfoPicturesFragment()
        }
    }

    private lateinit var mAdapter: AddInfoPicturesAdapter
    private lateinit var mAdditionalInfo: TaskAdditionalInfo

    @Inject
    lateinit var mBusinessPresenter: BusinessPresenter
    /**
     * Indexed by pager.currentItem in share and delete, so its order must match the adapter's
     * pages.
     */
    private lateinit var mData: List<TaskAdditionalInfoPicture>

    private val pager by lazy { mView.findViewById<ViewPager2>(R.id.pager) }
    private val indicator by lazy { mView.findViewById<TextView>(R.id.indicator) }

    override fun initParams(): Boolean {
        // With no item held by the presenter this returns false and leaves mAdditionalInfo and
        // mData unset.
        mBusinessPresenter.mAdditionalInfoForShowPictures?.let {
            mAdditionalInfo = it
            mData = mBusinessPresenter.getAdditionalPictures(mAdditionalInfo)
            return true
        }
        return false
    }

    override fun inject() {
        TrmApplication.component.inject(this)
    }

    override fun presentData() {

    }

    /**
     * Items shown through an action view receive clicks on their icon view, so these listeners
     * route those clicks to the same handlers that handleMenuClick uses; an item without that view
     * is skipped by the safe calls.
     */
    override fun styleMenu(menu: Menu) {
        menu.findItem(R.id.shareMenu)?.actionView?.findViewById<ImageView>(R.id.icon)?.setOnClickListener {
            handleShareClick()
        }

        menu.findItem(R.id.deleteMenu)?.actionView?.findViewById<ImageView>(R.id.icon)?.setOnClickListener {
            handleDeleteClick()
        }
    }

    override fun afterCreate() {
        mAdapter = AddInfoPicturesAdapter(this, mData)

        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // The counter is one-based: on page index 2 of 5 pictures it reads 3/5.
                indicator.text = "${position + 1}/${mData.size}"
            }
        })
        pager.adapter = mAdapter
        // Keeps up to three pages built on each side of the current one.
        pager.offscreenPageLimit = 3
    }

    override fun getLayout(): Int {
        return R.layout.fragment_pictures
    }

    override fun getMenu(): Int {
        return R.menu.toolbar_share_and_delete
    }

    override fun handleMenuClick(itemId: Int): Boolean {
        return when (itemId) {
            R.id.shareMenu -> {
                handleShareClick()
                true
            }

            R.id.deleteMenu -> {
                handleDeleteClick()
                true
            }
            else -> super.handleMenuClick(itemId)
        }
    }

    private fun handleShareClick() {
        // A remote picture is fetched as base64 before sharing, as AddInfoPictureFragment shows it;
        // anything else already is base64. A null value shares nothing.
        mData[pager.currentItem].value?.let { imageUrl ->
            if (imageUrl.startsWith("https://")) {
                TrmUtils.downloadImageToBase64(mActivity, imageUrl) { img ->
                    TrmFileUtils.shareBase64FileToApps(mActivity, img)
                }
            } else {
                TrmFileUtils.shareBase64FileToApps(mActivity, imageUrl)
            }
        }
    }

    private fun handleDeleteClick() {
        // Removal is by position, so the current page index must still point at the picture the
        // user sees.
        mBusinessPresenter.removeAdditionalPicture(mAdditionalInfo, pager.currentItem)
        mData = mBusinessPresenter.getAdditionalPictures(mAdditionalInfo)

        // An empty list means the last picture was deleted, so the screen is left rather than
        // showing an empty pager.
        if (mData.size == 0) {
            mActivity.onBackPressed()
        } else {
            mAdapter.setPictures(mData)
            // Set here because the count changed while the page index may not have, so no page
            // callback refreshes it. For example, deleting one of four pictures while the pager
            // stays on index 1 gives 2/3.
            indicator.text = "${pager.currentItem + 1}/${mAdapter.itemCount}"
        }
    }
}
