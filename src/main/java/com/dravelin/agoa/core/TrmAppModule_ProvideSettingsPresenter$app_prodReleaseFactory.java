/*
 * Supplies a SettingsPresenter to Dagger by passing an ApiAuth from its provider to the module's
 * provideSettingsPresenter$app_prodRelease, and fails with NullPointerException if that method
 * returns null.
 */
package com.dravelin.agoa.core;

import com.dravelin.agoa.network.services.ApiAuth;
import com.dravelin.agoa.presenters.SettingsPresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class TrmAppModule_ProvideSettingsPresenter$app_prodReleaseFactory implements Factory<SettingsPresenter> {
    private final TrmAppModule module;

    private final Provider<ApiAuth> apiAuthProvider;

    public TrmAppModule_ProvideSettingsPresenter$app_prodReleaseFactory(TrmAppModule module,
            Provider<ApiAuth> apiAuthProvider) {
        this.module = module;
        this.apiAuthProvider = apiAuthProvider;
    }

    /**
     * ApiAuth is looked up again on each call and no result is kept here, so scoping is left to
     * the provider and the module.
     */
    @Override public SettingsPresenter get() {
        return provideSettingsPresenter$app_prodRelease(module, apiAuthProvider.get());
    }

    public static TrmAppModule_ProvideSettingsPresenter$app_prodReleaseFactory create(
            TrmAppModule module,
            Provider<ApiAuth> apiAuthProvider) {
        return new TrmAppModule_ProvideSettingsPresenter$app_prodReleaseFactory(module, apiAuthProvider);
    }

    /**
     * Performs the same null check as get without needing a factory instance.
     */
    public static SettingsPresenter provideSettingsPresenter$app_prodRelease(
            TrmAppModule instance,
            ApiAuth apiAuth) {
        return Preconditions.checkNotNullFromProvides(
            instance.provideSettingsPresenter$app_prodRelease(apiAuth));
    }
}
