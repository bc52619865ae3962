/*
 * Builds the "[isPresetIntents]" log line from the two lists only when invoke runs; each list is
 * printed through its own toString.
 */
package com.garsatia.server.servicedecision.decisionmanager.utils

class PresetIntentLogMessage(
    val actions: List<*>,
    val presetActions: List<*>
) : Function0<Any> {

    override fun invoke(): Any {
        val stringBuilder = StringBuilder()
        stringBuilder
            .append("[isPresetIntents]  actions:")
            .append(this.actions)
            .append(" presetActions:")
            .append(this.presetActions)
        return stringBuilder.toString()
    }
}
