/*
 * Supplies a DatabasePresenter to the dependency graph by calling the module's provider method on
 * each get(). The factory itself caches nothing between calls.
 */
package com.dravelin.agoa.core;

import com.dravelin.agoa.presenters.DatabasePresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class TrmAppModule_ProvideDatabasePresenter$app_prodReleaseFactory implements Factory<DatabasePresenter> {
    private final TrmAppModule module;

    public TrmAppModule_ProvideDatabasePresenter$app_prodReleaseFactory(TrmAppModule module) {
        this.module = module;
    }

    @Override public DatabasePresenter get() {
        // A null from the module method fails here with a NullPointerException instead of reaching
        // an injected field.
        return Preconditions.checkNotNullFromProvides(
            module.provideDatabasePresenter$app_prodRelease());
    }

    public static TrmAppModule_ProvideDatabasePresenter$app_prodReleaseFactory create(
            TrmAppModule module) {
        return new TrmAppModule_ProvideDatabasePresenter$app_prodReleaseFactory(module);
    }
}
