/*
 * Builds one of two log strings, deferred until invoke. Kind 0 reports a copied asset's path and
 * file size, and any other kind reports a service's parsed map of icon and name.
 */
package com.oplus.ums.card.configuration.repository

import app.service.entity.ServiceEntity
import java.io.File
import java.io.Serializable

/**
 * Deferred log message shared by several callers; [kind] selects which one.
 */
class CopyAndParseLogSupplier(val kind: Int, val first: Any?, val second: Serializable?) : () -> Any? {
    override fun invoke(): Any? {
        return when (kind) {
            0 -> {
                val path = first as String
                // The length is read when invoke runs and is 0 for a missing file.
                val destFile = second as File
                "copyFromAsset finished, path: $path, fileLen: ${destFile.length()}"
            }
            else -> {
                val service = first as ServiceEntity
                val parseResult = second as Map<*, *>
                "service id ${service.serviceId} parse icon and name map : $parseResult"
            }
        }
    }
}
