/*
 * Builds a DevicePresenter from a SharedPrefPresenter. get() fetches one from its provider, hands
 * it to the module's provide method and rejects a null result before returning. The module and the
 * provider are the only state, both final and set in the constructor.
 */
package com.dravelin.agoa.core;

import com.dravelin.agoa.presenters.DevicePresenter;
import com.dravelin.agoa.presenters.SharedPrefPresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Supplies DevicePresenter and asks sharedPrefPresenterProvider for a value on each get(). This
 * class keeps no presenter between calls.
 */
public final class TrmAppModule_ProvideDevicePresenter$app_prodReleaseFactory implements Factory<DevicePresenter> {
    private final TrmAppModule module;

    private final Provider<SharedPrefPresenter> sharedPrefPresenterProvider;

    public TrmAppModule_ProvideDevicePresenter$app_prodReleaseFactory(TrmAppModule module,
            Provider<SharedPrefPresenter> sharedPrefPresenterProvider) {
        this.module = module;
        this.sharedPrefPresenterProvider = sharedPrefPresenterProvider;
    }

    /**
     * Preconditions.checkNotNullFromProvides throws a NullPointerException instead of returning
     * null, so this path never yields a null DevicePresenter.
     */
    @Override public DevicePresenter get() {
        return Preconditions.checkNotNullFromProvides(
            module.provideDevicePresenter$app_prodRelease(sharedPrefPresenterProvider.get()));
    }

    public static TrmAppModule_ProvideDevicePresenter$app_prodReleaseFactory create(
            TrmAppModule module,
            Provider<SharedPrefPresenter> sharedPrefPresenterProvider) {
        return new TrmAppModule_ProvideDevicePresenter$app_prodReleaseFactory(module, sharedPrefPresenterProvider);
    }
}
