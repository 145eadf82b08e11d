/*
 * Turns the shared Retrofit instance into the Api service. get() takes a Retrofit from
 * retrofitProvider, passes it to the module's provide method and returns the result, but fails
 * instead if that result is null.
 */
package com.dravelin.agoa.core;

import com.dravelin.agoa.network.services.Api;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

/**
 * Supplies Api from the Retrofit instance. Each get() asks retrofitProvider again and keeps
 * nothing.
 */
public final class TrmAppModule_ProvideApi$app_prodReleaseFactory implements Factory<Api> {
    private final TrmAppModule module;

    private final Provider<Retrofit> retrofitProvider;

    public TrmAppModule_ProvideApi$app_prodReleaseFactory(TrmAppModule module,
            Provider<Retrofit> retrofitProvider) {
        this.module = module;
        this.retrofitProvider = retrofitProvider;
    }

    /**
     * Preconditions.checkNotNullFromProvides throws a NullPointerException when the module method
     * returns null, so callers never receive a null Api.
     */
    @Override public Api get() {
        return Preconditions.checkNotNullFromProvides(
            module.provideApi$app_prodRelease(retrofitProvider.get()));
    }

    public static TrmAppModule_ProvideApi$app_prodReleaseFactory create(
            TrmAppModule module,
            Provider<Retrofit> retrofitProvider) {
        return new TrmAppModule_ProvideApi$app_prodReleaseFactory(module, retrofitProvider);
    }
}
