/*
 * Shows one comment's picture full screen. getInstance stores the comment id, and initParams reads
 * it back. afterCreate then loads that comment's pictures through the injected BusinessPresenter
 * and draws them from base64 into the image view, with a loader shown meanwhile. The subscription
 * is added to mCompositeDisposable, inherited from TrmFragment.
 */
package com.dravelin.agoa.ui.fragments.misc

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import com.dravelin.agoa.R
import com.dravelin.agoa.core.TrmApplication
import com.dravelin.agoa.core.TrmFragment
import com.dravelin.agoa.data.remote.response.CommentPictures
import com.dravelin.agoa.misc.observers.TrmObservableObserver
import com.dravelin.agoa.presenters.BusinessPresenter
import com.dravelin.agoa.utils.gone
import com.dravelin.agoa.utils.visible
import com.dravelin.agoa.utils.TrmUtils
import javax.inject.Inject

class PictureFragment : TrmFragment() {

    @Inject
    lateinit var mBusinessPresenter: BusinessPresenter

    /**
     * These views are looked up lazily from mView on first use, so the first access must come
     * after mView is set; afterCreate is their first reader.
     */
    private val image by lazy { mView.findViewById<AppCompatImageView>(R.id.image) }
    private val loader by lazy { mView.findViewById<View>(R.id.loader) }

    private lateinit var mCommentId: String

    override fun initParams(): Boolean {
        // A missing argument makes initParams return false rather than leave mCommentId
        // uninitialized, which would throw on its first read.
        mCommentId = arguments?.getString(PARAM_COMMENT) ?: return false
        return true
    }

    override fun inject() {
        TrmApplication.component.inject(this)
    }

    override fun afterCreate() {
        loader.visible()
        mCompositeDisposable.add(mBusinessPresenter.getCommentImages(mCommentId)
            .subscribeWith(object : TrmObservableObserver<CommentPictures>() {

                override fun onNext(t: CommentPictures) {
                    // Each emission replaces the image, so if several pictures arrive, the last
                    // one stays on screen.
                    TrmUtils.displayImageFromBase64(mActivity, t.picture, image)
                }

                override fun onComplete() {
                    super.onComplete()
                    // The loader is hidden on both completion and error, after the base observer's
                    // own handling runs.
                    loader.gone()
                }

                override fun onError(t: Throwable) {
                    super.onError(t)
                    loader.gone()
                }

            }))
    }

    override fun presentData() {
    }

    override fun getLayout(): Int =
        R.layout.fragment_image

    companion object {

        private const val PARAM_COMMENT = "param-comment"

        /**
         * Stores the id under PARAM_COMMENT, the key initParams reads.
         */
        fun getInstance(commentId: String): PictureFragment {
            val fragment = PictureFragment()
            val bundle = Bundle()
            bundle.putString(PARAM_COMMENT, commentId)
            fragment.arguments = bundle
            return fragment
        }

    }

}
