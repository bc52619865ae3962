/*
 * Creates a new, empty ConcurrentHashMap on each invoke, so each caller gets its own map instance.
 */
package com.garsatia.server.content.decision

import java.util.concurrent.ConcurrentHashMap

internal object SceneDecisionCenterMSceneMultiInstanceListObserverMapClosure2 :
    () -> ConcurrentHashMap<Any?, Any?> {
    override fun invoke(): ConcurrentHashMap<Any?, Any?> {
        return ConcurrentHashMap<Any?, Any?>()
    }
}
