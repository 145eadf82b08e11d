/*
 * Supplies a SharedPrefPresenter to Dagger by calling the module's no-argument
 * provideSharedPrefPresenter$app_prodRelease. Its only state is the module reference passed to the
 * constructor or to create.
 */
package com.dravelin.agoa.core;

import com.dravelin.agoa.presenters.SharedPrefPresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class TrmAppModule_ProvideSharedPrefPresenter$app_prodReleaseFactory implements Factory<SharedPrefPresenter> {
    private final TrmAppModule module;

    public TrmAppModule_ProvideSharedPrefPresenter$app_prodReleaseFactory(TrmAppModule module) {
        this.module = module;
    }

    /**
     * Nothing is cached, so each call reaches the module again.
     */
    @Override public SharedPrefPresenter get() {
        return provideSharedPrefPresenter$app_prodRelease(module);
    }

    public static TrmAppModule_ProvideSharedPrefPresenter$app_prodReleaseFactory create(
            TrmAppModule module) {
        return new TrmAppModule_ProvideSharedPrefPresenter$app_prodReleaseFactory(module);
    }

    public static SharedPrefPresenter provideSharedPrefPresenter$app_prodRelease(
            TrmAppModule instance) {
        // Throws NullPointerException when the module returns null, rather than passing null on to
        // dependents.
        return Preconditions.checkNotNullFromProvides(
            instance.provideSharedPrefPresenter$app_prodRelease());
    }
}
