/*
 * Runs one of two deferred actions as a no-argument function, picked by arityOfFunction.
 */
package com.oplus.ums.dynamic.manager.database

import com.garsatia.server.servicedecision.adapter.bean.GarsatiaIntent

class DaoDeleteLambda(
    val arityOfFunction: Int,
    private val receiver: Any,
    private val arg: Any) : Function0<Any?> {
  override fun invoke(): Any? {

    // Selects which of the merged lambdas runs.
    return when (arityOfFunction) {
      // Returns the DAO's deleted-row count; any other arity returns a log string built from an
      // intent id and a list.
      0 -> (receiver as UServiceCardRepository).uServiceCardDao.deleteBySeedlingCardId(arg as String)

      else ->
          "sendIntentList, " + "intentId:" + (receiver as GarsatiaIntent).intentId + " foundService:" + (arg as List<*>)
    }
  }
}
