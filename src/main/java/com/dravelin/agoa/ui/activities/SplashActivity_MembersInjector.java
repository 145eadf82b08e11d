package com.dravelin.agoa.ui.activities;

import com.dravelin.agoa.presenters.BusinessPresenter;
import com.dravelin.agoa.presenters.UserPresenter;

/**
 * Holds only the static setters that DaggerTrmAppComponent calls for SplashActivity. They assign
 * the fields directly, so mUserPresenter and mBusinessPresenter must stay visible to this package
 * and must not become private or final.
 */
public final class SplashActivity_MembersInjector {
    public static void injectMUserPresenter(SplashActivity instance,
            UserPresenter mUserPresenter) {
        instance.mUserPresenter = mUserPresenter;
    }

    public static void injectMBusinessPresenter(SplashActivity instance,
            BusinessPresenter mBusinessPresenter) {
        instance.mBusinessPresenter = mBusinessPresenter;
    }
}
