/*
 * Tracks one entrance's card configuration process and reports it as the card config update event.
 * When the manager has a context, start creates a new infoMap with entrance fields, and it opens a
 * fresh process under code 1400. recordStep adds timestamped steps to that process, and flush
 * renders, uploads and resets it.
 */
package com.garsatia.fundation.internal.track

import android.content.Context
import android.util.SparseArray
import androidx.annotation.Keep
import garsatia.app.bean.Entrance
import java.util.concurrent.ConcurrentHashMap

/**
 * 卡片配置处理链路
 */
@Keep
class CardConfigTrackEvent(private val entranceType: Int) : BaseTrackEvent() {

  init {
    logTag = "entranceType:$entranceType"
  }

  fun start(triggerMode: String) {
    // Without a manager context, infoMap keeps its previous value or stays null, so the
    // trigger_mode put may be skipped.
    TrackEventManager.getInstance().context?.let { initInfo(it) }
    infoMap?.put("trigger_mode", triggerMode)
    processLists.add(Pair(CARD_CONFIG, SparseArray()))
  }

  private fun initInfo(context: Context) {
    infoMap = ConcurrentHashMap<String, Any>().also {
      it["entrance_type"] = entranceType
      it["entrance_name"] = Entrance.findByType(entranceType).name
      it["start_time"] = System.currentTimeMillis()
    }
  }

  fun flush(context: Context) {
    buildProcessDetail()
    reportEvent(context, EVENT_ID_CARD_CONFIG_UPDATE)
    processLists.clear()
    cancelTimeoutJob()
  }

  override fun onTimeout() {
    cancelTimeoutJob()
    // Nothing is reported on timeout unless a process was started and not yet flushed.
    if (processLists.isNotEmpty()) {
      TrackEventManager.getInstance().context?.apply {
        infoMap?.put("trigger_mode", "timeout")
        flush(this)
      }
    }
  }

  fun recordStep(step: Int) {
    addStep(CARD_CONFIG, step, true)
  }

  companion object {
    private const val CARD_CONFIG = 1400
    private const val EVENT_ID_CARD_CONFIG_UPDATE = "pantanl_card_config_update"
  }
}
