/*
 * Sets the caller's shared meta and engine file holders in one call, so both move to the new
 * engine together.
 */
package org.brivirel.card.sdk

import kotlin.jvm.internal.Ref
import org.json.JSONObject
import java.io.File

internal class UpdateEngineMetaAction(
    private val localMeta: Ref.ObjectRef<JSONObject>,
    private val engineFile: Ref.ObjectRef<File>
) {
    operator fun invoke(tempMeta: JSONObject, finalApk: File) {
        localMeta.element = tempMeta
        engineFile.element = finalApk
    }
}
