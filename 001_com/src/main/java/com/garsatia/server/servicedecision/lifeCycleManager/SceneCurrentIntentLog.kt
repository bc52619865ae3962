/*
 * Formats, on invoke, a message with the scene's current intent action and its remaining entry
 * count.
 */
package com.garsatia.server.servicedecision.lifeCycleManager

import com.garsatia.server.servicedecision.adapter.bean.GarsatiaIntent
import kotlin.jvm.functions.Function0

class SceneCurrentIntentLog(private val remainEntry: Int, private val intent: GarsatiaIntent) :
    Function0<Any> {
    override fun invoke(): Any {
        // Unlike CurrentIntentLog, only the action is printed, without the service instance id.
        return "Scene Current Intent: ${intent.action}, sceneRemainEntry: $remainEntry"
    }
}
