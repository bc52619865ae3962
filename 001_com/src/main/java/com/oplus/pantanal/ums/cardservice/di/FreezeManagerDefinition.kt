/*
 * Koin definition that ignores its scope and parameters and returns a new FreezeManager on each
 * call.
 */
package com.oplus.pantanal.ums.cardservice.di

import com.oplus.pantanal.ums.cardservice.valueobject.oplusHansFreeze.FreezeManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class FreezeManagerDefinition: Function2<Scope, ParametersHolder, FreezeManager> {
    override fun invoke(p1: Scope, p2: ParametersHolder): FreezeManager {
        return FreezeManager()
    }
}
