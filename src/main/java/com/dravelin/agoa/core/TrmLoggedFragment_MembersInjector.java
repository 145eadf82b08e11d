/*
 * Sets the mUserPresenter field of a TrmLoggedFragment from a provider captured at construction.
 * injectMembers reads one value and assigns it through the static injectMUserPresenter, which
 * writes the field directly.
 */
package com.dravelin.agoa.core;

import com.dravelin.agoa.presenters.UserPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class TrmLoggedFragment_MembersInjector implements MembersInjector<TrmLoggedFragment> {
    private final Provider<UserPresenter> mUserPresenterProvider;

    public TrmLoggedFragment_MembersInjector(Provider<UserPresenter> mUserPresenterProvider) {
        this.mUserPresenterProvider = mUserPresenterProvider;
    }

    /**
     * Each call asks the provider again and overwrites any presenter already in the field.
     */
    @Override
    public void injectMembers(TrmLoggedFragment instance) {
        injectMUserPresenter(instance, mUserPresenterProvider.get());
    }

    public static MembersInjector<TrmLoggedFragment> create(
            Provider<UserPresenter> mUserPresenterProvider) {
        return new TrmLoggedFragment_MembersInjector(mUserPresenterProvider);
    }

    public static void injectMUserPresenter(TrmLoggedFragment instance,
            UserPresenter mUserPresenter) {
        instance.mUserPresenter = mUserPresenter;
    }
}
