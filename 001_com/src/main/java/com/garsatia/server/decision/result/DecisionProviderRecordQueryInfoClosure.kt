/*
 * Runs as a coroutine body that saves a caller's latest query info to shared preferences.
 */
package com.garsatia.server.decision.result

import android.app.Application

import context.AppContextHolder

import com.garsatia.server.common.utils.SharedPrefsUtils

import kotlinx.coroutines.CoroutineScope

internal class DecisionProviderRecordQueryInfoClosure(
  private val caller: String,
  private val queryInfo: String?
) : suspend (CoroutineScope) -> Unit {

  override suspend fun invoke(scope: CoroutineScope) {
    val application: Application = AppContextHolder.getApplication()
    // The key joins a fixed prefix with the caller name, so caller "abc" gives
    // "last_query_decision_result_abc"; a null queryInfo is passed through as is.
    SharedPrefsUtils.putValue(
      application,
      queryInfo,
      "last_query_decision_result_$caller",
      "query_decision_result_sp_name")
  }
}
