/*
 * Assembles a BusinessPresenter from the keys presenter, the shared-preferences presenter and the
 * Api service, passing one value from each provider to the module's provide method. The factory
 * keeps the module and the three providers in final fields set by the constructor and has no other
 * state. Whether callers share one presenter therefore depends only on what wraps this factory and
 * on the providers it was given.
 */
package com.dravelin.agoa.core;

import com.dravelin.agoa.network.services.Api;
import com.dravelin.agoa.presenters.BusinessPresenter;
import com.dravelin.agoa.presenters.KeysPresenter;
import com.dravelin.agoa.presenters.SharedPrefPresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Supplies BusinessPresenter from KeysPresenter, SharedPrefPresenter and Api, asked in that order
 * on each get(). No presenter is kept between calls.
 */
public final class TrmAppModule_ProvideBusinessPresenter$app_prodReleaseFactory implements Factory<BusinessPresenter> {
    private final TrmAppModule module;

    private final Provider<KeysPresenter> keysPresenterProvider;

    private final Provider<SharedPrefPresenter> sharedPrefPresenterProvider;

    private final Provider<Api> apiProvider;

    public TrmAppModule_ProvideBusinessPresenter$app_prodReleaseFactory(TrmAppModule module,
            Provider<KeysPresenter> keysPresenterProvider,
            Provider<SharedPrefPresenter> sharedPrefPresenterProvider,
            Provider<Api> apiProvider) {
        this.module = module;
        this.keysPresenterProvider = keysPresenterProvider;
        this.sharedPrefPresenterProvider = sharedPrefPresenterProvider;
        this.apiProvider = apiProvider;
    }

    /**
     * The check turns a null from the module into a NullPointerException, so a BusinessPresenter
     * returned here is never null.
     */
    @Override public BusinessPresenter get() {
        return Preconditions.checkNotNullFromProvides(
            module.provideBusinessPresenter$app_prodRelease(keysPresenterProvider.get(), sharedPrefPresenterProvider.get(), apiProvider.get()));
    }

    public static TrmAppModule_ProvideBusinessPresenter$app_prodReleaseFactory create(
            TrmAppModule module,
            Provider<KeysPresenter> keysPresenterProvider,
            Provider<SharedPrefPresenter> sharedPrefPresenterProvider,
            Provider<Api> apiProvider) {
        return new TrmAppModule_ProvideBusinessPresenter$app_prodReleaseFactory(module, keysPresenterProvider, sharedPrefPresenterProvider, apiProvider);
    }
}
