/*
 * Builds a log message on demand, chosen by type: 0 lists trimmed legal packages, 1 lists brand
 * codes, 2 lists scene-result service ids, and any other type lists pre-auth packages. The casts
 * are unchecked, so items must hold the element type the chosen branch expects, or invoke fails
 * when called.
 */
package com.oplus.ums.card.middle.ocs

import com.oplus.ums.card.common.trimOrNull
import com.garsatia.server.repository.db.service_govern_db.entity.SceneResultEntity
import com.garsatia.server.repository.util.OcsCacheHelper

class OcsLogMessageSupplier(
    val items: ArrayList<*>,
    val type: Int
) : () -> Any? {
    override fun invoke(): Any? = when (type) {
        0 -> {
            val currentList = items as List<String>
            "addPermissionStatusToList: size = ${currentList.size}, legalPackageList = ${currentList.map { it.trimOrNull() }}"
        }
        1 -> {
            "allSwitchBrandCodes: ${items as MutableList<String>}"
        }
        2 -> {
            val result = items as List<SceneResultEntity>
            "storeSceneResult: results = ${result.map { it.serviceId }}"
        }
        else -> {
            val oCSPreAuthPkg = OcsCacheHelper.cache
            "pre auth pkg = ${items as List<String>}"
        }
    }
}
