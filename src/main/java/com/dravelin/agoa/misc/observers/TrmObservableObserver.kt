/*
 * Base RxJava Observer that is also its own Disposable and turns the Rx lifecycle into overridable
 * hooks. onSubscribe stores upstream once and then calls onStart. dispose disposes upstream, then
 * calls onDispose. onError sends an EOFException to onEmpty; any other throwable goes through
 * TrmObserverErrorHandler to onFailure, which posts the resulting event on the default EventBus.
 * Subclasses still implement onNext.
 */
package com.dravelin.agoa.misc.observers

import com.dravelin.agoa.misc.events.TrmMessageEvent
import com.dravelin.agoa.utils.TrmLog
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.internal.disposables.DisposableHelper
import io.reactivex.internal.util.EndConsumerHelper
import java.io.EOFException
import java.util.concurrent.atomic.AtomicReference
import org.greenrobot.eventbus.EventBus

abstract class TrmObservableObserver<T> : Observer<T>, Disposable {

    companion object {
        private val TAG = TrmObservableObserver::class.java.simpleName
    }

    val upstream: AtomicReference<Disposable> = AtomicReference()
    private val mErrorHandler: TrmObserverErrorHandler = TrmObserverErrorHandler()

    override fun onSubscribe(d: Disposable) {
        // On a second subscription, setOnce disposes the new Disposable and returns false, so
        // onStart is skipped.
        if (EndConsumerHelper.setOnce(upstream, d, this.javaClass)) {
            onStart()
        }
    }

    /**
     * Becomes true only through dispose(); completion or error alone leave it false.
     */
    override fun isDisposed() = upstream.get() == DisposableHelper.DISPOSED

    /**
     * onDispose runs on every call, even when upstream was already disposed.
     */
    override fun dispose() {
        DisposableHelper.dispose(upstream)
        onDispose()
    }

    protected open fun onStart() {

    }

    /**
     * handleError is null for timeouts, unknown hosts and HTTP errors without a readable detail,
     * so nothing is posted in those cases.
     */
    open fun onFailure(t: Throwable, handleError: TrmMessageEvent?) {
        TrmLog.e(TAG, "on failure : " + t.message)
        if (handleError != null) {
            EventBus.getDefault().post(handleError)
        }
    }

    open fun onDispose() {
        TrmLog.d(TAG, "on dispose")
    }

    override fun onComplete() {
        TrmLog.d(TAG, "on complete")
    }

    override fun onError(t: Throwable) {
        TrmLog.e(TAG, "on error : " + t.message)
        // An EOFException counts as an empty result rather than a failure, so no message event is
        // built.
        if (t is EOFException) {
            onEmpty()
        } else {
            onFailure(t, mErrorHandler.handleError(t))
        }
    }

    open fun onEmpty() {
        TrmLog.d(TAG, "on empty")
    }
}
