package com.dravelin.agoa.core;

import com.google.gson.GsonBuilder;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Needs only the module. Every get() goes back to the module method, which builds a new
 * GsonBuilder.
 */
public final class TrmAppModule_ProvideGsonBuilder$app_prodReleaseFactory implements Factory<GsonBuilder> {
    private final TrmAppModule module;

    public TrmAppModule_ProvideGsonBuilder$app_prodReleaseFactory(TrmAppModule module) {
        this.module = module;
    }

    @Override public GsonBuilder get() {
        return Preconditions.checkNotNullFromProvides(
            module.provideGsonBuilder$app_prodRelease());
    }

    public static TrmAppModule_ProvideGsonBuilder$app_prodReleaseFactory create(
            TrmAppModule module) {
        return new TrmAppModule_ProvideGsonBuilder$app_prodReleaseFactory(module);
    }
}
