/*
 * Runs as a coroutine body that logs the start of the wait, then queries preview decision results
 * through the provider.
 */
package com.garsatia.server.decision.result

import android.database.Cursor

import com.oplus.ums.common.logger.LogUtils2

import java.util.concurrent.atomic.AtomicReference

import kotlinx.coroutines.CoroutineScope

internal class DecisionProviderQueryPreviewResultsClosure(
  private val provider: DecisionProvider,
  private val sortOrder: String?,
  private val select: AtomicReference<String?>,
  private val projection: Array<String>?,
  private val selectionArgs: Array<String>?
) : suspend (CoroutineScope) -> Cursor? {

  override suspend fun invoke(scope: CoroutineScope): Cursor? {
    LogUtils2.info("DecisionResultProvider", "start wait preview data ready")
    // The selection is read from the AtomicReference only when this runs, may be null, and is
    // passed without the column renaming done for system results.
    return provider.filterPreviewDecisionResult(projection, select.get(), selectionArgs, sortOrder)
  }
}
