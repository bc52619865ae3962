/*
 * Processes a batch of dot events held as a JSON array string under "batchIntent" in a
 * ContentValues, run as a coroutine body. Events are intercepted and grouped per service, and each
 * service is checked and recorded. An allowed service whose status code is 6 is closed, and that
 * ends the run. Only when the strengthen-service setting is 1 are the events filtered, written
 * back into the same values, and passed on.
 */
package com.garsatia.server.decision.result

import android.content.ContentValues

import androidx.window.embedding.ScopeTaskSupplier
import androidx.window.embedding.SeedlingTaskSupplier

import context.AppContextHolder

import com.oplus.pantanal.ums.cardservice.di.StatisticsDefinition
import com.oplus.pantanal.ums.cardservice.proxy.ProxyFunctionAdapter
import com.oplus.providers.settings.ProviderSettings
import com.garsatia.server.common.utils.FeatureSwitch
import com.oplus.ums.common.logger.LogUtils2
import com.garsatia.server.decision.dot.DotManager
import com.garsatia.server.servicedecision.userbehavior.UserBehaviorDataManager

import kotlinx.coroutines.CoroutineScope

import org.json.JSONArray

internal class DecisionProviderInsertClosure1x1(private val values: ContentValues) : suspend (CoroutineScope) -> Unit {

  override suspend fun invoke(scope: CoroutineScope) {
    LogUtils2.info("DotManager", "Dot original data: $values")
    val dot: String? = values.getAsString("batchIntent")
    // Null and empty strings both end the run here, before any JSON parsing.
    if (dot.isNullOrEmpty()) {
      LogUtils2.info("DotManager", "Dot but has batchDotJson is isNullOrEmpty.")
      return
    }
    // Parsing and all steps below run inside runCatching, so a malformed JSON string or a failed
    // cast is only logged; the returns inside exit invoke itself, because runCatching is inline.
    runCatching {
      val events: JSONArray = DotManager.interceptEvents(JSONArray(dot))
      if (events.length() == 0) {
        LogUtils2.info("DotManager", "Dot after intercept event is null or empty.")
        return
      }
      val runningService = ArrayList<String>()
      // service id -> status collected from the events
      val serviceStatus = LinkedHashMap<String, Triple<*, *, *>>()
      DotManager.forEachEvent(events, ProxyFunctionAdapter(serviceStatus, 3))
      for ((serviceId, status) in serviceStatus) {
        val allowed: Boolean = DotManager.isServiceAllowed(serviceId)
        DotManager.recordServiceStatus(serviceId, status, allowed)
        if (!allowed) {
          LogUtils2.error("DomesticOrExportUtil", ScopeTaskSupplier(5))
        } else if ((status.second as Number).toInt() == 6) {
          LogUtils2.info("DotManager", "close system service:" + serviceId + " " + status.third)
          DecisionStoreHelper.closeSystemService(status.third as Long?, serviceId)
          // Returning here skips the remaining services and all filtering and processing below.
          return
        }
        runningService.add(serviceId)
      }
      val context = AppContextHolder.getInstance().context
      // A missing setting reads as -1, so only an explicit 1 lets the events go further.
      if (context != null && ProviderSettings.getInt(context.contentResolver, "metis_strengthen_service_toggle", -1) == 1) {
        // Wrapped on its own so that a failure while collecting statistics does not stop filtering
        // and processing.
        runCatching { DotManager.forEachEvent(events, StatisticsDefinition(1)) }
        // If filtering fails, values keeps the original batchIntent string, and processDot still
        // runs on it.
        if (DotManager.filterEvents(events, runningService)) {
          values.put("batchIntent", events.toString())
        } else {
          LogUtils2.error("DotManager", SeedlingTaskSupplier(12))
        }
        DotManager.processDot(values)
        if (FeatureSwitch.isEnabled(AppContextHolder.getApplication())) {
          UserBehaviorDataManager.getInstance().userEvent(values)
        }
      } else {
        LogUtils2.info("DotManager", "Metis Switch is Off")
        return
      }
    }.exceptionOrNull()?.let { exception ->
      LogUtils2.info("DotManager", "Dot but occurring an exception: $exception")
    }
  }
}
