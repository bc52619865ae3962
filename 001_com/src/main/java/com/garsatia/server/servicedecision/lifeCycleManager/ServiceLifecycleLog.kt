/*
 * Formats, on invoke, an updateServiceLifecycle message with a service id, a scene id and the
 * intent's instance id, click count, show count and update time.
 */
package com.garsatia.server.servicedecision.lifeCycleManager

import com.garsatia.server.servicedecision.adapter.bean.GarsatiaIntent
import kotlin.jvm.functions.Function0

class ServiceLifecycleLog(
    private val serviceId: String,
    private val sceneId: Long,
    private val intent: GarsatiaIntent,
) : Function0<Any> {
    override fun invoke(): Any {
        // The intent fields are read when invoke runs, so they show the intent's state at that
        // moment rather than at construction.
        return "[updateServiceLifecycle] " +
                "serviceId:$serviceId " +
                "sceneId:$sceneId " +
                "serviceInstanceId:${intent.serviceInstanceId} " +
                "clickCount:${intent.clickCount} " +
                "showCount:${intent.showCount} " +
                "updateTime:${intent.updateTime}"
    }

}
