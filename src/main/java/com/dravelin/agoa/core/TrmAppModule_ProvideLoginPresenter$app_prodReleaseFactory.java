/*
 * Assembles a LoginPresenter from the user presenter, the tokens presenter and the ApiAuth
 * service, fetching one of each from its provider whenever get() runs and passing them to the
 * module's provide method. The factory stores the module and the three providers in final fields
 * and nothing else. Each call therefore repeats the full chain, including whatever the ApiAuth
 * provider does to build its service.
 */
package com.dravelin.agoa.core;

import com.dravelin.agoa.network.services.ApiAuth;
import com.dravelin.agoa.presenters.LoginPresenter;
import com.dravelin.agoa.presenters.TokensPresenter;
import com.dravelin.agoa.presenters.UserPresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Supplies LoginPresenter from UserPresenter, TokensPresenter and ApiAuth, asked in that order on
 * each get(). If one provider throws, the later ones are not called.
 */
public final class TrmAppModule_ProvideLoginPresenter$app_prodReleaseFactory implements Factory<LoginPresenter> {
    private final TrmAppModule module;

    private final Provider<UserPresenter> userPresenterProvider;

    private final Provider<TokensPresenter> tokensPresenterProvider;

    private final Provider<ApiAuth> apiAuthProvider;

    public TrmAppModule_ProvideLoginPresenter$app_prodReleaseFactory(TrmAppModule module,
            Provider<UserPresenter> userPresenterProvider,
            Provider<TokensPresenter> tokensPresenterProvider,
            Provider<ApiAuth> apiAuthProvider) {
        this.module = module;
        this.userPresenterProvider = userPresenterProvider;
        this.tokensPresenterProvider = tokensPresenterProvider;
        this.apiAuthProvider = apiAuthProvider;
    }

    /**
     * A null result from the module becomes a NullPointerException here, so callers never receive
     * a null LoginPresenter.
     */
    @Override public LoginPresenter get() {
        return Preconditions.checkNotNullFromProvides(
            module.provideLoginPresenter$app_prodRelease(userPresenterProvider.get(), tokensPresenterProvider.get(), apiAuthProvider.get()));
    }

    /**
     * Same as calling the constructor, with no argument checks.
     */
    public static TrmAppModule_ProvideLoginPresenter$app_prodReleaseFactory create(
            TrmAppModule module,
            Provider<UserPresenter> userPresenterProvider,
            Provider<TokensPresenter> tokensPresenterProvider,
            Provider<ApiAuth> apiAuthProvider) {
        return new TrmAppModule_ProvideLoginPresenter$app_prodReleaseFactory(module, userPresenterProvider, tokensPresenterProvider, apiAuthProvider);
    }
}
