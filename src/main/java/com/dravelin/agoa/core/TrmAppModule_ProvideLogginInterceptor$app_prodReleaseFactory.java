/*
 * Hands out the HTTP logging interceptor by calling the module's provide method on each get(),
 * throwing a NullPointerException if that method returns null. The module is the only state.
 */
package com.dravelin.agoa.core;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.logging.HttpLoggingInterceptor;

/**
 * Needs only the module. Every get() goes back to the module method, which builds a new
 * interceptor.
 */
public final class TrmAppModule_ProvideLogginInterceptor$app_prodReleaseFactory implements Factory<HttpLoggingInterceptor> {
    private final TrmAppModule module;

    public TrmAppModule_ProvideLogginInterceptor$app_prodReleaseFactory(TrmAppModule module) {
        this.module = module;
    }

    @Override public HttpLoggingInterceptor get() {
        return Preconditions.checkNotNullFromProvides(
            module.provideLogginInterceptor$app_prodRelease());
    }

    /**
     * Takes no provider because the module method needs no inputs. A null module fails only when
     * get() is called.
     */
    public static TrmAppModule_ProvideLogginInterceptor$app_prodReleaseFactory create(
            TrmAppModule module) {
        return new TrmAppModule_ProvideLogginInterceptor$app_prodReleaseFactory(module);
    }
}
