/*
 * Pages through a list of comment pictures in a ViewPager2, with a counter such as 2/5 and toolbar
 * actions to share or delete the picture on screen. The strings passed to getInstance are ids;
 * they are both the adapter's data and the comment ids sent to BusinessPresenter. PARAM_CURRENT
 * picks the starting page. Share fetches the current picture and hands its base64 data to
 * TrmFileUtils. Delete removes the comment, drops its id from mData and pushes the new list to the
 * adapter. Both actions find the picture from pager.currentItem when tapped.
 */
package com.dravelin.agoa.ui.fragments.misc

import android.os.Bundle
import android.view.Menu
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.dravelin.agoa.R
import com.dravelin.agoa.core.TrmApplication
import com.dravelin.agoa.core.TrmFragment
import com.dravelin.agoa.data.remote.response.CommentPictures
import com.dravelin.agoa.misc.observers.TrmLoadingObservableObserver
import com.dravelin.agoa.presenters.BusinessPresenter
import com.dravelin.agoa.ui.adapters.pictures.PicturesAdapter
import com.dravelin.agoa.utils.TrmFileUtils
import javax.inject.Inject

class PicturesFragment : TrmFragment() {

    @Inject
    lateinit var mBusinessPresenter: BusinessPresenter

    private val pager by lazy { mView.findViewById<ViewPager2>(R.id.pager) }
    private val indicator by lazy { mView.findViewById<TextView>(R.id.indicator) }
    private lateinit var mAdapter: PicturesAdapter
    private lateinit var mData: MutableList<String>
    private lateinit var mCurrent: String

    override fun initParams(): Boolean {
        // A missing list falls back to an empty one, while a missing current id makes initParams
        // return false.
        arguments?.getStringArrayList(PARAM_DATA)?.let { mData = it } ?: ArrayList<String>().apply { mData = this }
        arguments?.getString(PARAM_CURRENT)?.let { mCurrent = it } ?: return false
        return true
    }

    override fun inject() {
        TrmApplication.component.inject(this)
    }

    override fun afterCreate() {
        mAdapter = PicturesAdapter(this, mData)
        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // position is zero-based, so the third of five pages shows 3/5. The size is read
                // from mData on every change, so it follows deletions.
                indicator.text = "${position + 1}/${mData.size}"
            }
        })
        pager.adapter = mAdapter
        // indexOfFirst gives the first matching entry, or -1 when mCurrent is not in the list.
        pager.setCurrentItem(mData.indexOfFirst { it == mCurrent })
        pager.offscreenPageLimit = 3
    }

    override fun styleMenu(menu: Menu) {
        // The icon inside each item's action view is wired to the same handlers handleMenuClick
        // uses, so tapping the icon and selecting the item do the same thing.
        menu.findItem(R.id.shareMenu)?.let {
            it.actionView?.findViewById<ImageView>(R.id.icon)?.setOnClickListener {
                handleShareClick()
            }
        }
        menu.findItem(R.id.deleteMenu)?.let {
            it.actionView?.findViewById<ImageView>(R.id.icon)?.setOnClickListener {
                handleDeleteClick()
            }
        }
    }

    override fun handleMenuClick(itemId: Int): Boolean {
        if (itemId == R.id.shareMenu) {
            handleShareClick()
            return true
        }
        if (itemId == R.id.deleteMenu) {
            handleDeleteClick()
            return true
        }
        return super.handleMenuClick(itemId)
    }

    private fun handleShareClick() {
        // The id comes from the page on screen when the user taps and is sent as a comment id to
        // fetch that picture.
        val id = mData[pager.currentItem]
        mCompositeDisposable.add(
            mBusinessPresenter.getCommentImages(id)
                .subscribeWith(object :
                    TrmLoadingObservableObserver<CommentPictures>(mActivity) {
                    override fun onNext(t: CommentPictures) {
                        TrmFileUtils.shareBase64FileToApps(mActivity, t.picture)
                    }
                })
        )
    }

    private fun handleDeleteClick() {
        // id is captured here, so the reply removes this picture even if the user has swiped to
        // another page in the meantime.
        val id = mData[pager.currentItem]
        mCompositeDisposable.add(
            mBusinessPresenter.deleteComment(id)
                .subscribeWith(object :
                    TrmLoadingObservableObserver<Boolean>(mActivity) {
                    // filter drops every entry equal to id, not only the first, and builds a new
                    // list rather than changing the one the adapter was given.
                    override fun onNext(t: Boolean) {
                        // Drop the deleted picture and refresh the pager and its counter, whose
                        // position the pager brings back to the new last page; the last picture
                        // deleted leaves the screen instead of showing an empty pager.
                        mData = mData.filter { it != id }.toMutableList()
                        if (mData.isEmpty()) {
                            mActivity.onBackPressed()
                            return
                        }
                        mAdapter.setPictures(mData)
                        // For example, with three pictures and the last one (index 2) on screen,
                        // deleting it leaves two; minOf(2, 1) is 1, so the counter reads 2/2.
                        indicator.text = "${minOf(pager.currentItem, mData.size - 1) + 1}/${mData.size}"
                    }
                })
        )
    }

    override fun presentData() {
    }

    override fun getMenu(): Int = R.menu.toolbar_share_and_delete
    override fun getLayout(): Int =
        R.layout.fragment_pictures

    companion object {

        const val PARAM_DATA = "param-data"
        const val PARAM_CURRENT = "param-current"

        /**
         * data becomes the pager's list, and current must be one of its entries for the pager to
         * open on that page.
         */
        fun getInstance(data: ArrayList<String>, current: String): PicturesFragment {
            val fragment = PicturesFragment()
            val bundle = Bundle()
            bundle.putStringArrayList(PARAM_DATA, data)
            bundle.putString(PARAM_CURRENT, current)
            fragment.arguments = bundle
            return fragment
        }

    }

}
