/*
 * Dagger module that builds the app's networking stack and its singleton presenters from one
 * Context. A shared GsonBuilder and a new OkHttpClient.Builder for each consumer feed two Retrofit
 * setups. The general Retrofit's client adds the token auth interceptor; the ApiAuth client does
 * not. TokensPresenter needs ApiAuth while the general Retrofit needs TokensPresenter, so ApiAuth
 * must stay off the authenticated client to keep the graph free of cycles. Each presenter gets the
 * stored context plus the presenters and services it asks for, all resolved by Dagger.
 */
package com.dravelin.agoa.core

import android.content.Context

import com.google.gson.GsonBuilder
import com.dravelin.agoa.data.model.TaskAdditionalInfo
import com.dravelin.agoa.misc.converters.SerializableAsNullConverter
import com.dravelin.agoa.network.deserializer.AdditionalInfoDeserializer
import com.dravelin.agoa.network.interceptors.TrmAuthInterceptor
import com.dravelin.agoa.network.interceptors.UserAgentInterceptor
import com.dravelin.agoa.network.services.Api
import com.dravelin.agoa.network.services.ApiAuth
import com.dravelin.agoa.presenters.BusinessPresenter
import com.dravelin.agoa.presenters.ChatPresenter
import com.dravelin.agoa.presenters.DatabasePresenter
import com.dravelin.agoa.presenters.DevicePresenter
import com.dravelin.agoa.presenters.KeysPresenter
import com.dravelin.agoa.presenters.LoginPresenter
import com.dravelin.agoa.presenters.SettingsPresenter
import com.dravelin.agoa.presenters.SharedPrefPresenter
import com.dravelin.agoa.presenters.TokensPresenter
import com.dravelin.agoa.presenters.UserPresenter

import dagger.Module
import dagger.Provides

import java.util.concurrent.TimeUnit

import javax.inject.Singleton

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

@Module
class TrmAppModule(context: Context) {

    /**
     * Context handed to every presenter; TrmApplication passes the Application itself.
     */
    private var mContext: Context = context
    /**
     * Timeouts in seconds, turned into Long when the client builder is made: 10 s to connect, 40 s
     * to read, 30 s to write.
     */
    private val CONNECT_TIMEOUT = 10
    private val READ_TIMEOUT = 40
    private val WRITE_TIMEOUT = 30

    @Provides
    @Singleton
    internal fun provideGsonBuilder(): GsonBuilder {
        // Singleton builder, but each caller calls create() and so gets its own Gson with the same
        // settings. TaskAdditionalInfo goes through its custom deserializer, and the date pattern
        // has no zone field.
        return GsonBuilder()
            .registerTypeAdapterFactory(SerializableAsNullConverter())
            .registerTypeAdapter(TaskAdditionalInfo::class.java, AdditionalInfoDeserializer())
            .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS")
    }

    @Provides
    @Singleton
    internal fun provideLogginInterceptor(): HttpLoggingInterceptor {
        val interceptor = HttpLoggingInterceptor()
        // Level NONE makes this interceptor log nothing, yet it is added to both clients, so
        // raising the level here turns on logging for every request.
        interceptor.level = HttpLoggingInterceptor.Level.NONE
        return interceptor
    }

    @Provides
    internal fun provideOkhttpClient(): OkHttpClient.Builder {
        // Not @Singleton, so each consumer gets a fresh builder; the interceptors that
        // provideRetrofit adds never reach the ApiAuth client, and the reverse.
        return OkHttpClient.Builder()
            .connectTimeout(CONNECT_TIMEOUT.toLong(), TimeUnit.SECONDS)
            .readTimeout(READ_TIMEOUT.toLong(), TimeUnit.SECONDS)
            .writeTimeout(WRITE_TIMEOUT.toLong(), TimeUnit.SECONDS)
    }

    @Provides
    @Singleton
    internal fun provideRetrofit(gsonBuilder: GsonBuilder, builder: OkHttpClient.Builder,
                                 keysPresenter: KeysPresenter, loggingInterceptor: HttpLoggingInterceptor,
                                 tokensPresenter: TokensPresenter): Retrofit {
        // Application interceptors run in the order added, so the logger runs last and sees
        // headers set by the auth and user-agent interceptors.
        builder.addInterceptor(TrmAuthInterceptor(tokensPresenter))
            .addInterceptor(UserAgentInterceptor())
            .addInterceptor(loggingInterceptor)

        // The base URL is read from KeysPresenter once, when the graph builds this singleton;
        // Retrofit rejects a base URL whose path does not end in '/'.
        return Retrofit.Builder()
            .addConverterFactory(GsonConverterFactory.create(gsonBuilder.create()))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .baseUrl(keysPresenter.wsUrl)
            .client(builder.build())
            .build()
    }

    @Provides
    @Singleton
    internal fun provideApiAuth(gsonBuilder: GsonBuilder, builder: OkHttpClient.Builder,
                                keysPresenter: KeysPresenter,
                                loggingInterceptor: HttpLoggingInterceptor): ApiAuth {
        // No TrmAuthInterceptor here: TokensPresenter itself needs ApiAuth, so building ApiAuth
        // from the authenticated Retrofit would give Dagger a dependency cycle.
        builder.addInterceptor(UserAgentInterceptor())
            .addInterceptor(loggingInterceptor)

        return Retrofit.Builder()
            .addConverterFactory(GsonConverterFactory.create(gsonBuilder.create()))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .baseUrl(keysPresenter.wsUrl)
            .client(builder.build())
            .build()
            .create(ApiAuth::class.java)
    }

    @Provides
    @Singleton
    internal fun provideApi(retrofit: Retrofit): Api {
        // Reuses the authenticated Retrofit, so every Api call passes through TrmAuthInterceptor.
        return retrofit.create(Api::class.java)
    }

    @Provides
    @Singleton
    internal fun provideTokensPresenter(sharedPrefPresenter: SharedPrefPresenter, apiAuth: ApiAuth): TokensPresenter {
        // One shared instance serves both the auth interceptor and the presenters that inject it.
        return TokensPresenter(mContext, sharedPrefPresenter, apiAuth)
    }

    @Provides
    @Singleton
    internal fun provideUserPresenter(sharedPrefPresenter: SharedPrefPresenter, businessPresenter: BusinessPresenter, api: Api): UserPresenter {
        return UserPresenter(mContext, businessPresenter, sharedPrefPresenter, api)
    }

    @Provides
    @Singleton
    internal fun provideBusinessPresenter(keysPresenter: KeysPresenter, sharedPrefPresenter: SharedPrefPresenter, api: Api): BusinessPresenter {
        return BusinessPresenter(mContext, keysPresenter, sharedPrefPresenter, api)
    }

    @Provides
    @Singleton
    internal fun provideLoginPresenter(userPresenter: UserPresenter, tokensPresenter: TokensPresenter, apiAuth: ApiAuth): LoginPresenter {
        return LoginPresenter(mContext, userPresenter, tokensPresenter, apiAuth)
    }

    @Provides
    @Singleton
    internal fun provideDatabasePresenter(): DatabasePresenter {
        return DatabasePresenter(mContext)
    }

    @Provides
    @Singleton
    internal fun provideKeysPresenter(): KeysPresenter {
        return KeysPresenter(mContext)
    }

    @Provides
    @Singleton
    internal fun provideDevicePresenter(sharedPrefPresenter: SharedPrefPresenter): DevicePresenter {
        return DevicePresenter(mContext, sharedPrefPresenter)
    }

    @Provides
    @Singleton
    internal fun provideSharedPrefPresenter(): SharedPrefPresenter {
        return SharedPrefPresenter(mContext)
    }

    @Provides
    @Singleton
    internal fun provideChatPresenter(databasePresenter: DatabasePresenter, api: Api): ChatPresenter {
        return ChatPresenter(mContext, databasePresenter, api)
    }

    @Provides
    @Singleton
    internal fun provideSettingsPresenter(apiAuth: ApiAuth): SettingsPresenter {
        return SettingsPresenter(apiAuth)
    }

}
