/*
 * Supplies a HiddenPackageStore to Koin, picking the real AccessControlObserver or the no-op one
 * from AccessControlUtils.accessControlEnabled.
 */
package com.oplus.ums.card.configuration.di

import com.oplus.ums.card.common.observer.HiddenPackageStore
import com.oplus.ums.card.common.observer.AccessControlObserver
import com.oplus.ums.card.common.observer.AccessControlUtils
import com.oplus.ums.card.common.observer.NoOpAccessControlObserver
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * 存取控制相关的 定义
 */
class AccessControlObserverDefinition : (Scope, ParametersHolder) -> HiddenPackageStore {
    override fun invoke(scope: Scope, holder: ParametersHolder): HiddenPackageStore {
        // The flag is read only when Koin runs this definition, and its value decides which store
        // is returned; false yields NoOpAccessControlObserver.
        return if (AccessControlUtils.accessControlEnabled.value) {
            AccessControlObserver()
        } else {
            NoOpAccessControlObserver()
        }
    }
}
