package com.sybenex.sdk.community.di

import com.sybenex.sdk.community.config.api.ConfigApiService
import com.sybenex.sdk.community.config.api.ConfigHostSelector
import com.sybenex.sdk.community.conti.api.ContiApiService
import com.sybenex.sdk.community.conti.api.ContiHostSelector
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.io.IOException

/**
 * The two API services (config server, content server). Their base URLs are not fixed: each
 * request is sent to the URL its host selector holds at that moment.
 */
val networkModule = module {
    single { ConfigHostSelector() }
    single { ContiHostSelector() }
    single<ConfigApiService> {
        val selector = get<ConfigHostSelector>()
        provideRetrofit { selector.getUrl() }.create(ConfigApiService::class.java)
    }
    single<ContiApiService> {
        val selector = get<ContiHostSelector>()
        provideRetrofit { selector.url }.create(ContiApiService::class.java)
    }
}

// Retrofit needs a base URL; this one is never called, the interceptor replaces it on every request.
private const val UNSET_BASE_URL = "http://unset.invalid/"

private fun provideRetrofit(baseUrl: () -> String): Retrofit = Retrofit.Builder()
    .baseUrl(UNSET_BASE_URL)
    .client(OkHttpClient.Builder().addInterceptor(hostInterceptor(baseUrl)).build())
    .addConverterFactory(GsonConverterFactory.create())
    .build()

/**
 * Resolves the request's path and query against the current base URL, e.g. "app/key?app_id=1"
 * against "http://host/config" gives "http://host/config/app/key?app_id=1".
 */
private fun hostInterceptor(baseUrl: () -> String) = Interceptor { chain ->
    val request = chain.request()
    val url = baseUrl()
    val base = HttpUrl.parse(url.trimEnd('/') + "/") ?: throw IOException("Invalid base url. (url=$url)")
    val relative = request.url().encodedPath().removePrefix("/") + (request.url().encodedQuery()?.let { "?$it" } ?: "")
    chain.proceed(request.newBuilder().url(base.resolve(relative)!!).build())
}
