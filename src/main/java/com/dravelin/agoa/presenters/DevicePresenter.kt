/*
 * Holds device-side state. In-memory maps link random UUID keys to image data or comment pictures,
 * so a value can be passed around by key. The chosen app timezone is kept in shared preferences,
 * and an observable reports changes in the default network. The maps last only as long as this
 * instance, and nothing in this class removes their entries.
 */
package com.dravelin.agoa.presenters

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import com.dravelin.agoa.data.remote.response.CommentPictures
import com.dravelin.agoa.misc.enums.ApplicationTimezone
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.UUID

class DevicePresenter(private val mContext: Context, private val mSharedPrefPresenter: SharedPrefPresenter) {
    private val TIMEZONE_KEY = "application-timezone"

    private val mImageKeys = HashMap<String, String>()
    private val mPicturesKeys = HashMap<String, CommentPictures>()

    /**
     * Each call adds a new entry under a fresh random key, even when the same data is already
     * stored.
     */
    fun makeImageKey(data: String): String {
        val key = UUID.randomUUID().toString()
        mImageKeys[key] = data
        return key
    }

    fun getImageFromKey(key: String): String? {
        return mImageKeys[key]
    }

    fun makePicturesKey(data: CommentPictures): String {
        val key = UUID.randomUUID().toString()
        mPicturesKeys[key] = data
        return key
    }

    fun getPicturesFromKey(key: String): CommentPictures? {
        return mPicturesKeys[key]
    }

    /**
     * Falls back to LOCAL when nothing is stored; a stored name that matches no enum constant
     * makes valueOf throw.
     */
    var applicationTimezone: ApplicationTimezone
        get() = ApplicationTimezone.valueOf(
                mSharedPrefPresenter.getString(
                        TIMEZONE_KEY,
                        ApplicationTimezone.LOCAL.name
                ) ?: ApplicationTimezone.LOCAL.name
        )
        set(timezone) {
            mSharedPrefPresenter.putString(TIMEZONE_KEY, timezone.name)
        }

    /**
     * Registration runs on a new thread and the values are delivered on the main thread.
     */
    fun getConnectivityChange(): Observable<Boolean> {
        return Observable.create<Boolean> { emitter ->
            val connectivityManager = mContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // Emits true when a default network becomes available and false when one is lost, until
            // the subscriber disposes.
            val callback = object : ConnectivityManager.NetworkCallback() {
                override fun onAvailable(network: Network) {
                    emitter.onNext(true)
                }

                override fun onLost(network: Network) {
                    emitter.onNext(false)
                }
            }
            connectivityManager.registerDefaultNetworkCallback(callback)
            // Unregistering when the subscriber disposes keeps the callback from outliving its
            // subscriber.
            emitter.setCancellable { connectivityManager.unregisterNetworkCallback(callback) }
        }
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
    }
}
