package com.dravelin.agoa.core;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.OkHttpClient;

/**
 * Needs only the module. Every get() goes back to the module method and so hands out a new
 * OkHttpClient.Builder; the component does not wrap this factory in DoubleCheck.
 */
public final class TrmAppModule_ProvideOkhttpClient$app_prodReleaseFactory implements Factory<OkHttpClient.Builder> {
    private final TrmAppModule module;

    public TrmAppModule_ProvideOkhttpClient$app_prodReleaseFactory(TrmAppModule module) {
        this.module = module;
    }

    @Override public OkHttpClient.Builder get() {
        return Preconditions.checkNotNullFromProvides(
            module.provideOkhttpClient$app_prodRelease());
    }

    public static TrmAppModule_ProvideOkhttpClient$app_prodReleaseFactory create(
            TrmAppModule module) {
        return new TrmAppModule_ProvideOkhttpClient$app_prodReleaseFactory(module);
    }
}
