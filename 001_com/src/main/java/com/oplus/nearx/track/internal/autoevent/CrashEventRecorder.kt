/*
 * Turns a CrashEntity into a JSON object and sends it as the preset app-crash event through the
 * track API of the entity's module. onRecordCheck reads by reflection the fields of CrashEntity
 * and of each superclass below Any, and copies every field marked with ReportField. It then tracks
 * the result, logs the exception and returns true.
 */
package com.oplus.nearx.track.internal.autoevent

import com.oplus.nearx.track.internal.common.content.ContextManager
import com.oplus.nearx.track.internal.db.CrashEntity
import com.oplus.nearx.track.internal.utils.LogHelper
import com.oplus.nearx.track.internal.utils.Logger
import com.oplus.omes.pcc.ssdk.core.RecognizedManagerProvider
import data.ReportField
import org.json.JSONObject

internal class CrashEventRecorder : RecognizedManagerProvider() {

    override fun onRecordCheck(crashEntity: CrashEntity): Boolean {
        val trackApi = ContextManager.getTrackApi(crashEntity.moduleId)
        val entity = JSONObject()
        var clazz: Class<*>? = CrashEntity::class.java
        do {
            // Walks CrashEntity and each superclass up to Any, so inherited fields marked with
            // ReportField are sent too. Fields without the annotation are skipped.
            clazz!!.declaredFields.forEach { field ->
                val fieldAlias = field.getAnnotation(ReportField::class.java)
                fieldAlias?.let {
                    // A non-empty annotation value becomes the JSON key; an empty one falls back
                    // to the field's own name.
                    val key = if (fieldAlias.value.isNotEmpty()) {
                        fieldAlias.value
                    } else {
                        field.name
                    }
                    // Needed so private fields can be read; without it field.get would throw
                    // IllegalAccessException.
                    field.isAccessible = true
                    entity.put(key, field.get(crashEntity))
                }
            }
            clazz = clazz.superclass
        } while (clazz != Any::class.java)
        trackApi.track("\$preset_event", "\$app_crash", entity)
        Logger.debug(LogHelper.logger, "TrackCrash", "recordException----->${crashEntity.exception}", 12)
        return true
    }
}
