/*
 * Fills the four presenter fields of a TrmLoggedActivity: user, business, chat and settings.
 * Providers are captured once at construction. injectMembers asks each one for a value and assigns
 * it through a static per-field method. That method writes the field directly, so the field must
 * be non-private and reachable from this package. The activity gets these values only when
 * injectMembers is called on it, so code that reads the fields earlier sees whatever they held
 * before.
 */
package com.dravelin.agoa.core;

import com.dravelin.agoa.presenters.BusinessPresenter;
import com.dravelin.agoa.presenters.ChatPresenter;
import com.dravelin.agoa.presenters.SettingsPresenter;
import com.dravelin.agoa.presenters.UserPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class TrmLoggedActivity_MembersInjector implements MembersInjector<TrmLoggedActivity> {
    private final Provider<UserPresenter> mUserPresenterProvider;

    private final Provider<BusinessPresenter> mBusinessPresenterProvider;

    private final Provider<ChatPresenter> mChatPresenterProvider;

    private final Provider<SettingsPresenter> mSettingsPresenterProvider;

    public TrmLoggedActivity_MembersInjector(Provider<UserPresenter> mUserPresenterProvider,
            Provider<BusinessPresenter> mBusinessPresenterProvider,
            Provider<ChatPresenter> mChatPresenterProvider,
            Provider<SettingsPresenter> mSettingsPresenterProvider) {
        this.mUserPresenterProvider = mUserPresenterProvider;
        this.mBusinessPresenterProvider = mBusinessPresenterProvider;
        this.mChatPresenterProvider = mChatPresenterProvider;
        this.mSettingsPresenterProvider = mSettingsPresenterProvider;
    }

    /**
     * Fields are set in a fixed order: user, then business, chat and settings. If a provider
     * throws, the fields after it stay unassigned, while the earlier ones keep their new values. A
     * null instance gets past the first provider call and then fails with NullPointerException on
     * the assignment.
     */
    @Override
    public void injectMembers(TrmLoggedActivity instance) {
        injectMUserPresenter(instance, mUserPresenterProvider.get());
        injectMBusinessPresenter(instance, mBusinessPresenterProvider.get());
        injectMChatPresenter(instance, mChatPresenterProvider.get());
        injectMSettingsPresenter(instance, mSettingsPresenterProvider.get());
    }

    public static MembersInjector<TrmLoggedActivity> create(
            Provider<UserPresenter> mUserPresenterProvider,
            Provider<BusinessPresenter> mBusinessPresenterProvider,
            Provider<ChatPresenter> mChatPresenterProvider,
            Provider<SettingsPresenter> mSettingsPresenterProvider) {
        return new TrmLoggedActivity_MembersInjector(mUserPresenterProvider, mBusinessPresenterProvider, mChatPresenterProvider, mSettingsPresenterProvider);
    }

    /**
     * Static so a single field can be set without the whole injector. No check is made on either
     * argument, so a null presenter is stored as is.
     */
    public static void injectMUserPresenter(TrmLoggedActivity instance,
            UserPresenter mUserPresenter) {
        instance.mUserPresenter = mUserPresenter;
    }

    public static void injectMBusinessPresenter(TrmLoggedActivity instance,
            BusinessPresenter mBusinessPresenter) {
        instance.mBusinessPresenter = mBusinessPresenter;
    }

    public static void injectMChatPresenter(TrmLoggedActivity instance,
            ChatPresenter mChatPresenter) {
        instance.mChatPresenter = mChatPresenter;
    }

    public static void injectMSettingsPresenter(TrmLoggedActivity instance,
            SettingsPresenter mSettingsPresenter) {
        instance.mSettingsPresenter = mSettingsPresenter;
    }
}
