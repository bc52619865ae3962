/*
 * Koin definition that ignores the scope and parameters and builds a new `CloudCardConfigStore`
 * each time Koin invokes it.
 */
package com.oplus.ums.card.configuration.di

import com.oplus.ums.card.configuration.repository.cloud.CloudCardConfigStore
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal class CloudCardConfigStoreFactory : Function2<Scope, ParametersHolder, CloudCardConfigStore> {

    override fun invoke(p1: Scope, p2: ParametersHolder): CloudCardConfigStore {
        return CloudCardConfigStore()
    }

}
