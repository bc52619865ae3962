/*
 * Provides a Koin definition function that ignores its scope and parameters and builds a new
 * AppFeatureChangeObserver on each invocation.
 */
package com.oplus.ums.card.configuration.di

import com.oplus.ums.card.common.observer.AppFeatureChangeObserver
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

public class AppFeatureObserverFactory : (Scope, ParametersHolder) -> AppFeatureChangeObserver {
  override fun invoke(p0: Scope, p1: ParametersHolder): AppFeatureChangeObserver {
    return AppFeatureChangeObserver()
  }
}
