/*
 * Overlays a loading view on the activity's content frame while a subscription is active. onStart
 * inflates widget_loader, sets its text from mTextId (default R.string.loading) and adds it.
 * Completion, error and dispose each run the base handling, then remove the view.
 */
package com.dravelin.agoa.misc.observers

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.dravelin.agoa.R
import com.dravelin.agoa.core.TrmActivity

abstract class TrmLoadingObservableObserver<T> constructor(private val mActivity: TrmActivity,
                                                           private val mTextId: Int = R.string.loading) : TrmObservableObserver<T>() {

    private val TAG = TrmLoadingObservableObserver::class.java.simpleName

    /**
     * Holds the view added by the latest onStart, so removeLoading knows which child to take out.
     */
    private var mLoader: View? = null

    override fun onStart() {
        addLoading()
    }

    override fun onComplete() {
        super.onComplete()
        removeLoading()
    }

    override fun onError(t: Throwable) {
        super.onError(t)
        removeLoading()
    }

    override fun onDispose() {
        super.onDispose()
        removeLoading()
    }

    /**
     * The text lookup is null-tolerant, so a layout without R.id.text still shows the loader, just
     * without the text.
     */
    private fun addLoading() {
        mLoader = View.inflate(mActivity, R.layout.widget_loader, null)
        (mLoader?.findViewById(R.id.text) as TextView?)?.setText(mTextId)
        val frame = mActivity.findViewById(android.R.id.content) as FrameLayout
        frame.addView(mLoader)
    }

    /**
     * mLoader is not cleared here, so a later call targets the same view again.
     */
    private fun removeLoading() {
        val frame = mActivity.findViewById(android.R.id.content) as FrameLayout
        frame.removeView(mLoader)
    }

}
