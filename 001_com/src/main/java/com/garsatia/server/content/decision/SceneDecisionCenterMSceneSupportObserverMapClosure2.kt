/*
 * Returns a fresh, empty ConcurrentHashMap on every call, so separate calls never share a map.
 */
package com.garsatia.server.content.decision

import java.util.concurrent.ConcurrentHashMap

internal object SceneDecisionCenterMSceneSupportObserverMapClosure2 : () -> ConcurrentHashMap<Any?, Any?> {
    override fun invoke(): ConcurrentHashMap<Any?, Any?> {
        return ConcurrentHashMap<Any?, Any?>()
    }
}
