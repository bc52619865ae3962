/*
 * A Koin definition that ignores scope and parameters and builds a new StaticSdkCallbackImpl on
 * each call.
 */
package com.oplus.ums

import com.oplus.ums.dynamic.manager.impl.StaticSdkCallbackImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class StaticSdkCallbackDefinition : (Scope, ParametersHolder) -> Any {
    override fun invoke(scope: Scope, params: ParametersHolder): Any {
        return StaticSdkCallbackImpl()
    }
}
