/*
 * Builds the ApiAuth service from a Gson builder, an OkHttp client builder, the keys presenter and
 * a logging interceptor. Each is taken from its own provider and handed to the module's provide
 * method. The factory holds only the module and the four providers, all set once in the
 * constructor, and each call to get() repeats the whole chain. A null result from the module stops
 * at the null check and never reaches the caller.
 */
package com.dravelin.agoa.core;

import com.google.gson.GsonBuilder;
import com.dravelin.agoa.network.services.ApiAuth;
import com.dravelin.agoa.presenters.KeysPresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * Supplies ApiAuth. The four providers are asked in parameter order on each get(); if one throws,
 * the later ones are not called. Nothing is cached here.
 */
public final class TrmAppModule_ProvideApiAuth$app_prodReleaseFactory implements Factory<ApiAuth> {
    private final TrmAppModule module;

    private final Provider<GsonBuilder> gsonBuilderProvider;

    private final Provider<OkHttpClient.Builder> builderProvider;

    private final Provider<KeysPresenter> keysPresenterProvider;

    private final Provider<HttpLoggingInterceptor> loggingInterceptorProvider;

    public TrmAppModule_ProvideApiAuth$app_prodReleaseFactory(TrmAppModule module,
            Provider<GsonBuilder> gsonBuilderProvider,
            Provider<OkHttpClient.Builder> builderProvider,
            Provider<KeysPresenter> keysPresenterProvider,
            Provider<HttpLoggingInterceptor> loggingInterceptorProvider) {
        this.module = module;
        this.gsonBuilderProvider = gsonBuilderProvider;
        this.builderProvider = builderProvider;
        this.keysPresenterProvider = keysPresenterProvider;
        this.loggingInterceptorProvider = loggingInterceptorProvider;
    }

    @Override public ApiAuth get() {
        return Preconditions.checkNotNullFromProvides(
            module.provideApiAuth$app_prodRelease(gsonBuilderProvider.get(), builderProvider.get(), keysPresenterProvider.get(), loggingInterceptorProvider.get()));
    }

    /**
     * Same as calling the constructor. It adds no checks, so a null module or provider only fails
     * later, when get() dereferences it.
     */
    public static TrmAppModule_ProvideApiAuth$app_prodReleaseFactory create(
            TrmAppModule module,
            Provider<GsonBuilder> gsonBuilderProvider,
            Provider<OkHttpClient.Builder> builderProvider,
            Provider<KeysPresenter> keysPresenterProvider,
            Provider<HttpLoggingInterceptor> loggingInterceptorProvider) {
        return new TrmAppModule_ProvideApiAuth$app_prodReleaseFactory(module, gsonBuilderProvider, builderProvider, keysPresenterProvider, loggingInterceptorProvider);
    }
}
