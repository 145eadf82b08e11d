/*
 * Builds on TrmObservableObserver, giving each button its own TrmObservableLoader in init. onStart
 * is reached only through the base onSubscribe, and each terminal hook runs the base handling
 * before touching the buttons. Because of that order, onEmpty or onFailure in a subclass still
 * sees the buttons disabled.
 */
package com.dravelin.agoa.misc.observers

import android.widget.Button

/**
 * Disables one or two buttons with a spinner while the call runs. Complete, error or dispose
 * enables them again.
 */
abstract class TrmActionObservableObserver<T> constructor(private val mButton: Button,
                                                          private val mSecondButton: Button? = null)
    : TrmObservableObserver<T>() {

    private val TAG = TrmActionObservableObserver::class.java.simpleName

    /**
     * Distinct from the base class's private handler, which is the one onError actually uses. This
     * instance is only exposed to subclasses.
     */
    protected val mErrorHandler: TrmObserverErrorHandler
    protected val mLoader: TrmObservableLoader
    /**
     * Stays null when no second button is passed, so every use checks it first.
     */
    protected var mLoader2: TrmObservableLoader? = null

    init {
        this.mLoader = TrmObservableLoader(mButton)
        if (mSecondButton != null) {
            mLoader2 = TrmObservableLoader(mSecondButton)
        }
        mErrorHandler = TrmObserverErrorHandler()
    }

    /**
     * Called only when onSubscribe stored the upstream for the first time, so the buttons are
     * disabled once per subscription.
     */
    override fun onStart() {
        mLoader.setDisabledButton()
        if (mLoader2 != null) {
            mLoader2!!.setDisabledButton()
        }
    }

    override fun onComplete() {
        super.onComplete()
        mLoader.setEnabledButton()
        if (mLoader2 != null) {
            mLoader2!!.setEnabledButton()
        }
    }

    override fun onError(t: Throwable) {
        super.onError(t)
        mLoader.setEnabledButton()
        if (mLoader2 != null) {
            mLoader2!!.setEnabledButton()
        }
    }

    /**
     * The base dispose() calls this after disposing upstream, so a manual dispose also re-enables
     * the buttons.
     */
    override fun onDispose() {
        super.onDispose()
        mLoader.setEnabledButton()
        if (mLoader2 != null) {
            mLoader2!!.setEnabledButton()
        }
    }

}
