package com.garsatia.server.servicedecision.decisionmanager

import com.garsatia.server.servicedecision.adapter.bean.GarsatiaIntent
import scene.DiscoverResult2

/**
 * Builds the log message describing the services found for a scene and intent.
 */
class SceneIntentSupplier(
    val scene: DiscoverResult2,
    val intent: GarsatiaIntent,
    val foundServices: List<*>
) : () -> String {
    /**
     * Built only when invoked, so the string is produced just when the log line is actually
     * needed.
     */
    override fun invoke(): String {
        // Scene and intent ids are joined with an underscore, e.g. scene "a" and intent "b" give
        // "a_b".
        return "sceneId_intentId:${scene.sceneId}_${intent.intentId} foundService:$foundServices"
    }
}
