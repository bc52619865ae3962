/*
 * Factory switched on kind, whose two untyped arguments mean different things in each branch. Kind
 * 0 takes a Koin parameter holder, kind 1 ignores both arguments and builds a DataVersionSafeDao,
 * and kinds 2 and above take an entity and a String.
 */
package com.oplus.garsatia.ums.cardservice.di

import com.oplus.pantanal.ums.cardservice.repository.CacheDataRepository
import com.oplus.garsatia.ums.cardservice.valueobject.cachemanager.CacheDataDao
import com.oplus.ums.card.configuration.data.DataVersionSafeDao
import com.oplus.ums.card.configuration.di.CardConfigModules
import com.garsatia.server.decision.result.DecisionProvider
import com.garsatia.server.decision.result.SceneDecisionProvider
import com.garsatia.server.repository.db.service_govern_db.entity.ResultEntity
import com.garsatia.server.repository.db.service_govern_db.entity.SceneResultEntity
import org.koin.core.parameter.ParametersHolder

internal class CardDefinitions(private val kind: Int) : (Any?, Any?) -> Any? {
  override fun invoke(first: Any?, second: Any?): Any? {
    when (kind) {
      // The first argument is ignored, and the CacheDataDao must be the parameter at index 0. An
      // argument of the wrong type throws ClassCastException at the cast.
      0 -> return CacheDataRepository((second as ParametersHolder).get<CacheDataDao>(0))
      1 -> {
        val cardConfigModule = CardConfigModules.cardConfigModule
        return DataVersionSafeDao()
      }
      2 -> return DecisionProvider.setSgExtraInfo(first as ResultEntity, second as String)
      else -> return SceneDecisionProvider.setSgExtraInfo(first as SceneResultEntity, second as String)
    }
  }
}
