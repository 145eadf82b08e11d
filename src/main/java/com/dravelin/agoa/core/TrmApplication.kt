/*
 * Application entry point that builds the Dagger component once in onCreate and exposes it through
 * the companion, then starts OneSignal push messaging. MultiDex is installed in attachBaseContext,
 * which runs before onCreate.
 */
package com.dravelin.agoa.core

import android.content.Context

import androidx.multidex.MultiDex
import androidx.multidex.MultiDexApplication

import com.onesignal.OneSignal
import com.onesignal.debug.LogLevel
import com.dravelin.agoa.R

class TrmApplication: MultiDexApplication() {

    public companion object {
        /**
         * Set only in onCreate. Reading component before then throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var mComponent: TrmAppComponent
        val component: TrmAppComponent
            get() = mComponent
    }

    override fun onCreate() {
        super.onCreate()
        // Built first in onCreate so later steps can read component; the module receives the
        // Application as its Context.
        mComponent = DaggerTrmAppComponent.builder()
                .trmAppModule(TrmAppModule(this)).build()
        
        mComponent.inject(this)
        initDebug()
        initOneSignal()
    }

    private fun initOneSignal() {
        OneSignal.Debug.logLevel = LogLevel.NONE
        // OneSignal Initialization
        OneSignal.initWithContext(this, getString(R.string.one_signal_app_id))
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        MultiDex.install(this)
    }

    private fun initDebug() {}

}
