/*
 * Sets up Koin dependency injection for the SDK: a global Koin context is started only if none
 * exists, then the SDK's modules are loaded into whichever context is active.
 */
package com.sybenex.sdk.community

import android.content.Context
import com.sybenex.sdk.community.di.appModule
import com.sybenex.sdk.community.di.configApiHelperModule
import com.sybenex.sdk.community.di.configModule
import com.sybenex.sdk.community.di.configRepositoryModule
import com.sybenex.sdk.community.di.contiApiHelperModule
import com.sybenex.sdk.community.di.contiModule
import com.sybenex.sdk.community.di.contiRepositoryModule
import com.sybenex.sdk.community.di.networkModule
import com.sybenex.sdk.community.utils.CLog
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.GlobalContext
import org.koin.core.context.loadKoinModules
import org.koin.core.context.startKoin

val communitySdkKoinModule = listOf(
    appModule,
    networkModule,
    configModule,
    configApiHelperModule,
    configRepositoryModule,
    contiModule,
    contiApiHelperModule,
    contiRepositoryModule,
)

fun startKoin(context: Context) {
    CLog.force("CommunitySdkKoin", "Welcome to CommunitySDK (2.0.9.0)")

    // Start Koin only if no global instance exists yet
    if (GlobalContext.getOrNull() == null) {
        startKoin {
            // The application context outlives any Activity passed in, so the global container
            // never holds a screen.
            androidContext(context.applicationContext)
        }
    }
    // Runs even when the host app already started Koin, so the SDK's modules are added to that
    // existing context.
    loadKoinModules(communitySdkKoinModule)
}
