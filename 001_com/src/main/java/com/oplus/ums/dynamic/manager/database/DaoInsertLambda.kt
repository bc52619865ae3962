/*
 * Runs, as a no-argument function, either a card insert or a log-message builder, picked by
 * arityOfFunction.
 */
package com.oplus.ums.dynamic.manager.database

import com.oplus.ums.dynamic.manager.data.UServiceCardEntity
import com.garsatia.server.servicedecision.adapter.bean.GarsatiaIntent

class DaoInsertLambda(
    val arityOfFunction: Int,
    private val receiver: Any,
    private val arg: Any) : Function0<Any?> {
  override fun invoke(): Any? {

    // Selects which of the merged lambdas runs.
    return when (arityOfFunction) {
      // Returns the new row id from the DAO; any other arity needs both receiver and arg to be
      // GarsatiaIntent and returns text with their ids and counts.
      0 -> (receiver as UServiceCardRepository).uServiceCardDao.insert(arg as UServiceCardEntity)

      else ->
          "the intent :" +
              (receiver as GarsatiaIntent).intentId +
              "_" +
              receiver.sceneId +
              " is exist,update showCount:" +
              (arg as GarsatiaIntent).showCount +
              " ,clickCount:" +
              arg.clickCount
    }
  }
}
