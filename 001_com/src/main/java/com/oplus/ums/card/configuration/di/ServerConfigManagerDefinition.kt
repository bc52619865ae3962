/*
 * Koin definition that returns a newly built ServerConfigManager on each call, taking nothing from
 * the scope or parameters.
 */
package com.oplus.ums.card.configuration.di

import com.oplus.ums.card.middle.serverconfig.ServerConfigManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class ServerConfigManagerDefinition : (Scope, ParametersHolder) -> ServerConfigManager {
    override fun invoke(scope: Scope, holder: ParametersHolder): ServerConfigManager = ServerConfigManager()
}
