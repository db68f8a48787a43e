/*
 * Registers the config feature's Koin bindings in three modules, all as factories that build a new
 * instance on every lookup. Each get() resolves a constructor argument by type, so every binding
 * it needs must be loaded before resolution.
 */
package com.sybenex.sdk.community.di

import com.sybenex.sdk.community.config.api.ConfigApiHelper
import com.sybenex.sdk.community.config.api.ConfigApiHelperImpl
import com.sybenex.sdk.community.config.repository.ConfigLocalDataSource
import com.sybenex.sdk.community.config.repository.ConfigRemoteDataSource
import com.sybenex.sdk.community.config.repository.ConfigRepository
import com.sybenex.sdk.community.config.usecase.CheckMaintenanceUseCase
import com.sybenex.sdk.community.config.usecase.GetConfigUseCase
import org.koin.dsl.module

val configModule = module {
    factory {
        GetConfigUseCase(
            get(),
            get(),
        )
    }

    factory {
        CheckMaintenanceUseCase(
            get(),
            get(),
        )
    }
}

val configApiHelperModule = module {
    // Bound under the interface type, so requests for ConfigApiHelper receive ConfigApiHelperImpl,
    // while a request for the implementation class itself does not match this binding.
    factory<ConfigApiHelper> {
        ConfigApiHelperImpl(
            get(),
        )
    }
}

val configRepositoryModule = module {
    factory {
        // This is the only factory here that takes no dependencies, so it resolves without any
        // other binding.
        ConfigLocalDataSource()
    }

    factory {
        ConfigRemoteDataSource(
            get(),
            get(),
        )
    }

    factory {
        ConfigRepository(
            get(),
            get(),
        )
    }
}
