/*
 * Builds a Retrofit instance for Dagger from a Gson builder, an OkHttp client builder, a logging
 * interceptor and two presenters. The module and five providers are stored at construction or
 * through create. get pulls one value from each provider and hands them to the static helper,
 * which calls the module's provideRetrofit$app_prodRelease and rejects a null result.
 */
package com.dravelin.agoa.core;

import com.google.gson.GsonBuilder;
import com.dravelin.agoa.presenters.KeysPresenter;
import com.dravelin.agoa.presenters.TokensPresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;

public final class TrmAppModule_ProvideRetrofit$app_prodReleaseFactory implements Factory<Retrofit> {
    /**
     * Module whose method does the real assembly; this class only gathers its arguments.
     */
    private final TrmAppModule module;

    private final Provider<GsonBuilder> gsonBuilderProvider;

    private final Provider<OkHttpClient.Builder> builderProvider;

    private final Provider<KeysPresenter> KeysPresenterProvider;

    private final Provider<HttpLoggingInterceptor> loggingInterceptorProvider;

    private final Provider<TokensPresenter> tokensPresenterProvider;

    public TrmAppModule_ProvideRetrofit$app_prodReleaseFactory(TrmAppModule module,
            Provider<GsonBuilder> gsonBuilderProvider,
            Provider<OkHttpClient.Builder> builderProvider,
            Provider<KeysPresenter> KeysPresenterProvider,
            Provider<HttpLoggingInterceptor> loggingInterceptorProvider,
            Provider<TokensPresenter> tokensPresenterProvider) {
        this.module = module;
        this.gsonBuilderProvider = gsonBuilderProvider;
        this.builderProvider = builderProvider;
        this.KeysPresenterProvider = KeysPresenterProvider;
        this.loggingInterceptorProvider = loggingInterceptorProvider;
        this.tokensPresenterProvider = tokensPresenterProvider;
    }

    /**
     * Each call asks every provider again, in the order Java evaluates arguments (left to right).
     * Whether the same builders or presenters are reused therefore depends on those providers and
     * the module, not on this class, which keeps nothing between calls.
     */
    @Override public Retrofit get() {
        return provideRetrofit$app_prodRelease(module, gsonBuilderProvider.get(), builderProvider.get(), KeysPresenterProvider.get(), loggingInterceptorProvider.get(), tokensPresenterProvider.get());
    }

    public static TrmAppModule_ProvideRetrofit$app_prodReleaseFactory create(TrmAppModule module,
            Provider<GsonBuilder> gsonBuilderProvider,
            Provider<OkHttpClient.Builder> builderProvider,
            Provider<KeysPresenter> KeysPresenterProvider,
            Provider<HttpLoggingInterceptor> loggingInterceptorProvider,
            Provider<TokensPresenter> tokensPresenterProvider) {
        return new TrmAppModule_ProvideRetrofit$app_prodReleaseFactory(module, gsonBuilderProvider, builderProvider, KeysPresenterProvider, loggingInterceptorProvider, tokensPresenterProvider);
    }

    /**
     * Can be called without a factory instance when the dependencies are already at hand. A null
     * returned by the module throws NullPointerException instead of reaching callers.
     */
    public static Retrofit provideRetrofit$app_prodRelease(TrmAppModule instance,
            GsonBuilder gsonBuilder,
            OkHttpClient.Builder builder,
            KeysPresenter KeysPresenter,
            HttpLoggingInterceptor loggingInterceptor,
            TokensPresenter tokensPresenter) {
        return Preconditions.checkNotNullFromProvides(
            instance.provideRetrofit$app_prodRelease(gsonBuilder, builder, KeysPresenter, loggingInterceptor, tokensPresenter));
    }
}
