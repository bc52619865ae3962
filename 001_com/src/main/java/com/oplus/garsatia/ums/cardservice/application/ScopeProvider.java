/*
 * Looks up the root scope of the Koin instance a component belongs to, through that instance's
 * scope registry.
 */
package com.oplus.garsatia.ums.cardservice.application;

import org.koin.core.component.KoinComponent;
import org.koin.core.scope.Scope;

/**
 * 域提供者
 * 提供根作用域
 */
public final class ScopeProvider {

    public static Scope rootScopeOf(KoinComponent koinComponent) {
        return koinComponent.getKoin().getScopeRegistry().getRootScope();
    }
}
