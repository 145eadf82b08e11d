/*
 * Asks the auth API whether a fixed version string and number are still allowed, running the
 * request on the io scheduler and delivering the result on the main thread.
 */
package com.dravelin.agoa.presenters

import com.dravelin.agoa.data.model.Update
import com.dravelin.agoa.network.services.ApiAuth
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class SettingsPresenter(private val mApiAuth: ApiAuth) {
    fun getUpdate(): Observable<Update> {
        return mApiAuth.mobileAllowedVersion("0.11.0", 161)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }
}
