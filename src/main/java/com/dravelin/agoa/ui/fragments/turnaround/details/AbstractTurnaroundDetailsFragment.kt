/*
 * Adds a close action and a flyer action to the toolbar of turnaround detail screens. styleMenu
 * enables close only for users with report rights whose presenter has this same turnaround loaded,
 * and shows the flyer item only when a flyer was sent. handleMenuClick sends the two item ids to
 * opening the close screen or fetching the flyer PDF, and passes any other id to the parent.
 */
package com.dravelin.agoa.ui.fragments.turnaround.details

import android.view.Menu
import com.dravelin.agoa.R
import com.dravelin.agoa.misc.observers.TrmLoadingObservableObserver
import com.dravelin.agoa.ui.activities.PdfActivity
import com.dravelin.agoa.ui.fragments.turnaround.TurnaroundCloseFragment
import com.dravelin.agoa.ui.fragments.turnaround.core.AbstractTurnaroundFragment
import io.reactivex.Observable

abstract class AbstractTurnaroundDetailsFragment : AbstractTurnaroundFragment() {

    override fun getMenu() = R.menu.toolbar_close

    override fun styleMenu(menu: Menu) {
        super.styleMenu(menu)
        val closeBooking = menu.findItem(R.id.closeMenu)
        // Close stays disabled when the presenter has no loaded turnaround or holds a different
        // one; e.g. loaded id 5 on turnaround 7 gives disabled.
        closeBooking.isEnabled = mUser.hasReportRights() && mBusinessPresenter.mLoadedTurnaround != null && mBusinessPresenter.mLoadedTurnaround == mTurnaround.id

        val flyerMenu = menu.findItem(R.id.flyerMenu)
        // flyerSent is nullable, and null counts as not sent, so the item is hidden.
        flyerMenu.isVisible = mTurnaround.flyerSent == true
    }

    override fun handleMenuClick(itemId: Int): Boolean {
        return when (itemId) {
            R.id.closeMenu -> {
                handleCloseClick()
                true
            }
            R.id.flyerMenu -> {
                handleFlyerClick()
                true
            }
            else -> super.handleMenuClick(itemId)
        }
    }

    private fun handleCloseClick() {
        mActivity.addContent(TurnaroundCloseFragment.getInstance(mAirport, mTurnaround))
    }

    private fun handleFlyerClick() {
        val flyer: Observable<ByteArray> = mBusinessPresenter.getFlyer(mTurnaround)

        // Adding the subscription to mCompositeDisposable ties this request to the fragment's
        // other subscriptions.
        mCompositeDisposable.add(flyer.subscribeWith(object: TrmLoadingObservableObserver<ByteArray>(mActivity) {
            override fun onNext(t: ByteArray) {
                // The PDF bytes go to PdfActivity with a file name built from the turnaround id;
                // e.g. id 42 gives 42-flyer.pdf.
                mActivity.startActivity(PdfActivity.getInstance(mActivity, t, "${mTurnaround.id}-flyer.pdf"))
            }
        }))
    }

}
