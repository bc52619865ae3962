/*
 * Holds a standalone Koin module that binds AuthManager to one shared AuthManagerImpl.
 */
package com.oplus.garsatia.ums.cardservice.di

import com.oplus.ums.card.middle.auth.AuthManager
import com.oplus.ums.card.middle.auth.AuthManagerImpl
import org.koin.core.module.Module
import org.koin.dsl.module

object CardServiceModules {
    val module: Module = module {
        single<AuthManager> { AuthManagerImpl() }
    }
}
