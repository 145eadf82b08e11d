package com.dravelin.agoa.ui.activities;

import com.dravelin.agoa.presenters.BusinessPresenter;
import com.dravelin.agoa.presenters.LoginPresenter;

/**
 * Holds only the static setters that DaggerTrmAppComponent calls for LoginActivity. They assign
 * the fields directly, so mLoginPresenter and mBusinessPresenter must stay visible to this package
 * and must not become private or final.
 */
public final class LoginActivity_MembersInjector {
    public static void injectMLoginPresenter(LoginActivity instance,
            LoginPresenter mLoginPresenter) {
        instance.mLoginPresenter = mLoginPresenter;
    }

    public static void injectMBusinessPresenter(LoginActivity instance,
            BusinessPresenter mBusinessPresenter) {
        instance.mBusinessPresenter = mBusinessPresenter;
    }
}
