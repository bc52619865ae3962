/*
 * Builds a log message on demand. Type 0 lists permitted package names masked by
 * StringMaskUtils.maskEvenChars, and any other type lists "subDomain-brandCode" pairs of switch
 * entities with no match. As with the unchecked casts, items must match the branch chosen.
 */
package com.oplus.ums.card.middle.ocs

import com.oplus.ums.card.common.StringMaskUtils
import com.garsatia.server.content.discover.utils.QueryCloudSubdomainUtil
import com.garsatia.server.repository.db.service_govern_db.entity.ServiceSwitchEntity

class PermissionAndSubdomainLog(val items: ArrayList<*>, val type: Int) : () -> Any {
    override fun invoke(): Any = when (type) {
        0 -> {
            // toList takes a snapshot, so masking works on a copy rather than the caller's list.
            val mPermissionList = (items as List<String>).toList()
            "addPermissionStatusToList: size = ${items.size}, legalPackageList = ${mPermissionList.map { StringMaskUtils.maskEvenChars(it) }}"
        }
        else -> {
            val cloudSubdomainChangeUri = QueryCloudSubdomainUtil.subdomainChangeUri
            "checkSubdomainByBrandcode notFindSwitchDatas:" +
                    "${(items as List<ServiceSwitchEntity>).map { "${it.subDomain}-${it.brandCode}" }} "
        }
    }
}
