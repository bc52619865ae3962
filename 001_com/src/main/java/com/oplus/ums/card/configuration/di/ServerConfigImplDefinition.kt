/*
 * Koin definition that constructs a ServerConfigImpl with no dependencies, leaving the scope and
 * parameters unused.
 */
package com.oplus.ums.card.configuration.di

import com.oplus.ums.card.middle.serverconfig.ServerConfigImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class ServerConfigImplDefinition : (Scope, ParametersHolder) -> ServerConfigImpl {
    override fun invoke(scope: Scope, holder: ParametersHolder): ServerConfigImpl = ServerConfigImpl()
}
