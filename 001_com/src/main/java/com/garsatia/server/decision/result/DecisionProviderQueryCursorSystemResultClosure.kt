/*
 * Runs as a coroutine body for a system decision-result query: it calls CheckDataUtils.getStatus()
 * first, then renames columns in the shared selection and passes it to the provider's
 * system-result filter.
 */
package com.garsatia.server.decision.result

import android.database.Cursor

import com.garsatia.server.decision.util.CheckDataUtils

import java.util.concurrent.atomic.AtomicReference

import kotlinx.coroutines.CoroutineScope

internal class DecisionProviderQueryCursorSystemResultClosure(
  private val provider: DecisionProvider,
  private val sortOrder: String?,
  private val select: AtomicReference<String?>,
  private val projection: Array<String>?,
  private val selectionArgs: Array<String>?
) : suspend (CoroutineScope) -> Cursor? {

  override suspend fun invoke(scope: CoroutineScope): Cursor? {
    CheckDataUtils.getStatus()
    // select must hold a string by now, or the !! throws; the case-sensitive replace turns
    // "timestamp > ?" into "createTime > ?".
    val selection = select.get()!!.replace("timestamp", "createTime", false)
    return provider.filterSystemDecisionResult(projection, selection, selectionArgs, sortOrder)
  }
}
