/*
 * Registers Koin factory bindings for the conti feature, so every injection builds a fresh use
 * case, API helper, cache or repository, with each get() resolved by type from other bindings.
 */
package com.sybenex.sdk.community.di

import com.sybenex.sdk.community.conti.api.ContiApiHelper
import com.sybenex.sdk.community.conti.api.ContiApiHelperImpl
import com.sybenex.sdk.community.conti.repository.ContiLocalCache
import com.sybenex.sdk.community.conti.repository.ContiRepository
import com.sybenex.sdk.community.conti.usecase.GetContiUseCase
import org.koin.dsl.module

internal val contiModule = module {
    factory { GetContiUseCase(get(), get()) }
}

internal val contiApiHelperModule = module {
    // The explicit interface type lets get() requests for ContiApiHelper resolve to this
    // implementation.
    factory<ContiApiHelper> { ContiApiHelperImpl(get()) }
}

internal val contiRepositoryModule = module {
    factory { ContiLocalCache() }
    factory { ContiRepository(get(), get()) }
}
