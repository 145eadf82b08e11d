/*
 * Supplies a TokensPresenter to Dagger from a SharedPrefPresenter and an ApiAuth. Both providers
 * are stored at construction. get reads them and passes them, with the module, to the static
 * helper, which calls the module's provideTokensPresenter$app_prodRelease and rejects a null
 * result.
 */
package com.dravelin.agoa.core;

import com.dravelin.agoa.network.services.ApiAuth;
import com.dravelin.agoa.presenters.SharedPrefPresenter;
import com.dravelin.agoa.presenters.TokensPresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class TrmAppModule_ProvideTokensPresenter$app_prodReleaseFactory implements Factory<TokensPresenter> {
    private final TrmAppModule module;

    private final Provider<SharedPrefPresenter> sharedPrefPresenterProvider;

    private final Provider<ApiAuth> apiAuthProvider;

    public TrmAppModule_ProvideTokensPresenter$app_prodReleaseFactory(TrmAppModule module,
            Provider<SharedPrefPresenter> sharedPrefPresenterProvider,
            Provider<ApiAuth> apiAuthProvider) {
        this.module = module;
        this.sharedPrefPresenterProvider = sharedPrefPresenterProvider;
        this.apiAuthProvider = apiAuthProvider;
    }

    /**
     * SharedPrefPresenter is fetched before ApiAuth, following Java's left-to-right argument
     * order. Both are fetched again on every call.
     */
    @Override public TokensPresenter get() {
        return provideTokensPresenter$app_prodRelease(module, sharedPrefPresenterProvider.get(), apiAuthProvider.get());
    }

    public static TrmAppModule_ProvideTokensPresenter$app_prodReleaseFactory create(
            TrmAppModule module,
            Provider<SharedPrefPresenter> sharedPrefPresenterProvider,
            Provider<ApiAuth> apiAuthProvider) {
        return new TrmAppModule_ProvideTokensPresenter$app_prodReleaseFactory(module, sharedPrefPresenterProvider, apiAuthProvider);
    }

    /**
     * Lets a caller that already has the instances skip the providers. A null from the module
     * becomes a NullPointerException.
     */
    public static TokensPresenter provideTokensPresenter$app_prodRelease(TrmAppModule instance,
            SharedPrefPresenter sharedPrefPresenter,
            ApiAuth apiAuth) {
        return Preconditions.checkNotNullFromProvides(
            instance.provideTokensPresenter$app_prodRelease(sharedPrefPresenter, apiAuth));
    }
}
