/*
 * Supplies a UserPresenter to Dagger from three dependencies: a SharedPrefPresenter, a
 * BusinessPresenter and an Api. The module and the three providers are fixed at construction. get
 * resolves the providers, and the static helper passes the values to the module's
 * provideUserPresenter$app_prodRelease, refusing a null result. Nothing is stored between calls.
 */
package com.dravelin.agoa.core;

import com.dravelin.agoa.network.services.Api;
import com.dravelin.agoa.presenters.BusinessPresenter;
import com.dravelin.agoa.presenters.SharedPrefPresenter;
import com.dravelin.agoa.presenters.UserPresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class TrmAppModule_ProvideUserPresenter$app_prodReleaseFactory implements Factory<UserPresenter> {
    private final TrmAppModule module;

    private final Provider<SharedPrefPresenter> sharedPrefPresenterProvider;

    private final Provider<BusinessPresenter> businessPresenterProvider;

    private final Provider<Api> apiProvider;

    public TrmAppModule_ProvideUserPresenter$app_prodReleaseFactory(TrmAppModule module,
            Provider<SharedPrefPresenter> sharedPrefPresenterProvider,
            Provider<BusinessPresenter> businessPresenterProvider, Provider<Api> apiProvider) {
        this.module = module;
        this.sharedPrefPresenterProvider = sharedPrefPresenterProvider;
        this.businessPresenterProvider = businessPresenterProvider;
        this.apiProvider = apiProvider;
    }

    /**
     * Providers are read in parameter order on every call: shared preferences, then business, then
     * API. If one provider throws, the later ones are never asked.
     */
    @Override public UserPresenter get() {
        return provideUserPresenter$app_prodRelease(module, sharedPrefPresenterProvider.get(), businessPresenterProvider.get(), apiProvider.get());
    }

    public static TrmAppModule_ProvideUserPresenter$app_prodReleaseFactory create(
            TrmAppModule module,
            Provider<SharedPrefPresenter> sharedPrefPresenterProvider,
            Provider<BusinessPresenter> businessPresenterProvider, Provider<Api> apiProvider) {
        return new TrmAppModule_ProvideUserPresenter$app_prodReleaseFactory(module, sharedPrefPresenterProvider, businessPresenterProvider, apiProvider);
    }

    /**
     * Static so it can be called with dependencies that are already built. A null from the module
     * throws NullPointerException.
     */
    public static UserPresenter provideUserPresenter$app_prodRelease(TrmAppModule instance,
            SharedPrefPresenter sharedPrefPresenter, BusinessPresenter businessPresenter,
            Api api) {
        return Preconditions.checkNotNullFromProvides(
            instance.provideUserPresenter$app_prodRelease(sharedPrefPresenter, businessPresenter, api));
    }
}
