/*
 * Formats, on invoke, a dealWithFenroLia message with a service id, the intent's sceneId and a
 * delete count.
 */
package com.garsatia.server.servicedecision.lifeCycleManager

import com.garsatia.server.servicedecision.adapter.bean.GarsatiaIntent
import kotlin.jvm.functions.Function0

class FenroLiaLog(
    private val serviceId: String,
    private val intent: GarsatiaIntent?,
    private val deleteCount: Int
) : Function0<Any> {
    override fun invoke(): Any {
        // If intent is null, sceneId prints as the text null and no exception is raised.
        return "[dealWithFenroLia] " +
                " delete SceneDecisionResultByServiceId:$serviceId " +
                "sceneId:${intent?.sceneId} deleteCount:$deleteCount"
    }

}
