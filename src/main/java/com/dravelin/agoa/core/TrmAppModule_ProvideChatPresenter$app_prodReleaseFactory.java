/*
 * Assembles a ChatPresenter by handing the module's provide method one DatabasePresenter and one
 * Api, each fetched from its provider when get() runs. Only the module and the two providers are
 * stored, all final and set once.
 */
package com.dravelin.agoa.core;

import com.dravelin.agoa.network.services.Api;
import com.dravelin.agoa.presenters.ChatPresenter;
import com.dravelin.agoa.presenters.DatabasePresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Supplies ChatPresenter from DatabasePresenter and Api, asked in that order on each get(). This
 * class keeps no presenter between calls.
 */
public final class TrmAppModule_ProvideChatPresenter$app_prodReleaseFactory implements Factory<ChatPresenter> {
    private final TrmAppModule module;

    private final Provider<DatabasePresenter> databasePresenterProvider;

    private final Provider<Api> apiProvider;

    public TrmAppModule_ProvideChatPresenter$app_prodReleaseFactory(TrmAppModule module,
            Provider<DatabasePresenter> databasePresenterProvider,
            Provider<Api> apiProvider) {
        this.module = module;
        this.databasePresenterProvider = databasePresenterProvider;
        this.apiProvider = apiProvider;
    }

    /**
     * If either provider throws, the module method is not reached and the exception leaves get()
     * unchanged.
     */
    @Override public ChatPresenter get() {
        return Preconditions.checkNotNullFromProvides(
            module.provideChatPresenter$app_prodRelease(databasePresenterProvider.get(), apiProvider.get()));
    }

    /**
     * Same as calling the constructor. No argument is checked here, so a null module or provider
     * only shows up as a NullPointerException on the first get().
     */
    public static TrmAppModule_ProvideChatPresenter$app_prodReleaseFactory create(
            TrmAppModule module,
            Provider<DatabasePresenter> databasePresenterProvider,
            Provider<Api> apiProvider) {
        return new TrmAppModule_ProvideChatPresenter$app_prodReleaseFactory(module, databasePresenterProvider, apiProvider);
    }
}
