/*
 * Builds one of five log texts from a captured list on invoke; each kind casts the elements to the
 * type it expects and maps them to one field or a masked form before printing.
 */
package com.oplus.ums.card.configuration.repository.local.proxy

import com.oplus.ums.card.common.StringMaskUtils
import com.oplus.ums.card.configuration.data.po.RawCardConfigPO
import com.garsatia.server.content.discover.discover.QueryInfo
import com.garsatia.server.repository.db.local_respository_db.entity.ServiceInfo

/** Builds a log message from a captured list; [kind] selects which message. */
class MultiListLogSupplier(val items: List<*>, val kind: Int) : () -> Any {
    override fun invoke(): Any = when (kind) {
        0 -> {
            val size = items.size
            val types = ArrayList<Any?>(items.size)
            for (item in items) {
                types.add((item as RawCardConfigPO).type)
            }
            ("handlePackageRemoved filter result: size = " + size + ", type = " + types)
        }
        1 -> {
            // Package names pass through StringMaskUtils.maskEvenChars before logging rather than
            // being printed raw; a null element fails the String cast.
            val packages = items.mapTo(ArrayList<Any?>(items.size)) { StringMaskUtils.maskEvenChars(it as String) }
            ("checkPackagePermission: legalPackageList = " + packages)
        }
        2 -> {
            val queries = items.mapTo(ArrayList<Any?>(items.size)) { (it as QueryInfo).action }
            ("queryCloudResult: " + queries)
        }
        3 -> ("getNeedUpdateSubDomain needUpdateList:" + items)
        else -> {
            // Any kind other than 0 to 3 lands here, so every element must be a ServiceInfo.
            val serviceIds = items.mapTo(ArrayList<Any?>(items.size)) { (it as ServiceInfo).serviceId }
            ("filterService: " + serviceIds)
        }
    }
}
