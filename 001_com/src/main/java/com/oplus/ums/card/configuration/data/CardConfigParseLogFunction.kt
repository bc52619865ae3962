/*
 * Builds a log message on demand from values, with caseIndex choosing the template; indexes 0 to 4
 * have their own text, and any other index formats values as ResultEntity results.
 */
package com.oplus.ums.card.configuration.data

import com.oplus.ums.card.configuration.data.po.RawCardConfigPO
import com.garsatia.server.repository.db.service_govern_db.dao.SafeOcsCacheDao
import com.garsatia.server.repository.util.UmsDataBase
import com.garsatia.server.repository.db.service_govern_db.entity.ResultEntity
import com.garsatia.server.servicedecision.decisionmanager.utils.DecisionUtils

class CardConfigParseLogFunction(@JvmField val values: List<Any?>,
  @JvmField val caseIndex: Int) : () -> Any? {
  override operator fun invoke(): Any? = when(caseIndex) {
    0 -> "insertCardSwitchingMappings ${values}"
    // Every value must be a RawCardConfigPO; any other type throws ClassCastException when the
    // function is invoked.
    1 -> "parsePresetCardConfigs: ${values.map { (it as
      RawCardConfigPO).cardCfgTypeDesc }}"
    2 -> {
      "get subdomain list info:${values}"
    }
    3 -> {
      // Reads the shared cache dao; the value itself is not used here.
      val cacheDataDao: SafeOcsCacheDao = UmsDataBase.cacheDataDao
      "ocs db dbCacheDatas result: ${values}"
    }
    4 -> "updateDecisionResult notMatchedIntents : ${values}"

    else -> "[isResultChanged] newList:${DecisionUtils.resultsToString(values as List<ResultEntity>)}"
  }
}
