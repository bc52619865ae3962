/*
 * Builds a log message on demand, with caseIndex choosing a template that the values list is
 * inserted into; any index outside 0 to 4 uses the last template.
 */
package com.oplus.ums.card.configuration.data

import com.oplus.ums.card.configuration.data.po.RawCardConfigPO
import com.oplus.ums.common.logger.LogUtils2
import com.garsatia.server.repository.db.service_govern_db.dao.SafeOcsCacheDao
import com.garsatia.server.repository.util.UmsDataBase

class CardConfigLogFunction(@JvmField val values: List<Any?>, @JvmField val caseIndex: Int) : () -> Any? {
    override operator fun invoke(): Any? = when(caseIndex) {
        0 -> "deleteAndInsertInTransaction ${values}"
        // Casts every value to RawCardConfigPO, so any other element type throws
        // ClassCastException when the message is built.
        1 -> "onDataChanged, size = ${values.size} type = ${values.map { (it as RawCardConfigPO).cardCfgTypeDesc }}"
        2 -> {
            // Reads the shared cache dao; the value itself is not used here.
            val cacheDataDao: SafeOcsCacheDao = UmsDataBase.cacheDataDao
            "ocs db overTimeDatas: ${values}"
        }
        3 -> "[reduceSceneServices] results:${LogUtils2.formatLogText(values.toString())}"
        4 -> "calculateScoreByServiceId: sortedListWeekday:${values}"

        else -> "startUserEventHandler expiredMap : ${values}"
    }
}
