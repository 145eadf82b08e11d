package com.dravelin.agoa.ui.activities;

import com.dravelin.agoa.presenters.LoginPresenter;

/**
 * Holds only the static setter that DaggerTrmAppComponent calls for SsoActivity. It assigns the
 * field directly, so mLoginPresenter must stay visible to this package and must not become private
 * or final.
 */
public final class SsoActivity_MembersInjector {
    public static void injectMLoginPresenter(SsoActivity instance,
            LoginPresenter mLoginPresenter) {
        instance.mLoginPresenter = mLoginPresenter;
    }
}
