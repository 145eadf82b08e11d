/*
 * Supplies a KeysPresenter to the dependency graph. The constructor and create() only store the
 * module, and every get() asks the module again.
 */
package com.dravelin.agoa.core;

import com.dravelin.agoa.presenters.KeysPresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class TrmAppModule_ProvideKeysPresenter$app_prodReleaseFactory implements Factory<KeysPresenter> {
    private final TrmAppModule module;

    public TrmAppModule_ProvideKeysPresenter$app_prodReleaseFactory(TrmAppModule module) {
        this.module = module;
    }

    @Override public KeysPresenter get() {
        // checkNotNullFromProvides throws on a null from the provider method, so callers never
        // receive null.
        return Preconditions.checkNotNullFromProvides(
            module.provideKeysPresenter$app_prodRelease());
    }

    public static TrmAppModule_ProvideKeysPresenter$app_prodReleaseFactory create(
            TrmAppModule module) {
        return new TrmAppModule_ProvideKeysPresenter$app_prodReleaseFactory(module);
    }
}
