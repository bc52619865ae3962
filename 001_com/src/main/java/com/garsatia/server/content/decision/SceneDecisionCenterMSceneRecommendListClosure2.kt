/*
 * Returns a new, empty CopyOnWriteArrayList per call, where each write copies the backing array.
 */
package com.garsatia.server.content.decision

import java.util.concurrent.CopyOnWriteArrayList

internal object SceneDecisionCenterMSceneRecommendListClosure2 :
    () -> CopyOnWriteArrayList<Any?> {
    override fun invoke(): CopyOnWriteArrayList<Any?> {
        return CopyOnWriteArrayList<Any?>()
    }
}
