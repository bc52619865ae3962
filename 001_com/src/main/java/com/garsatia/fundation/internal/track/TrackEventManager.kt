/*
 * Process-wide singleton that hands out one tracking event per key and holds the context and
 * common fields the events share. computeIfAbsent creates each event at most once per key, so
 * repeated callers get the same instance until removeCardLoadEvent drops it.
 */
package com.garsatia.fundation.internal.track

import android.content.Context
import java.util.concurrent.ConcurrentHashMap

class TrackEventManager {
  val commonInfo = ConcurrentHashMap<String, Any>()
  var context: Context? = null
  @get:JvmName("cardLoadEvents")
  private val cardLoadEventMap by lazy { ConcurrentHashMap<String, CardLoadTrackEvent>() }
  private val cardConfigEventMap by lazy { ConcurrentHashMap<Int, CardConfigTrackEvent>() }
  private val serviceDecisionTrackEventMap by lazy { ConcurrentHashMap<Int, ServiceDecisionTrackEvent>() }

  fun getCardLoadEvent(
    cardType: Int,
    cardCategory: Int,
    serviceId: String?,
    cardId: Int,
    pid: Int,
    entranceType: Int
  ): CardLoadTrackEvent {
    // Card load events are keyed by type, id and pid, e.g. cardType 3, cardId 5, pid 7 gives
    // "3&5&7"; the other arguments don't affect the key.
    val key = "$cardType&$cardId&$pid"
    return getCardLoadEventMap().computeIfAbsent(key) { k ->
      CardLoadTrackEvent(cardType, cardCategory, serviceId, cardId, entranceType, pid)
    }
  }

  fun getCardLoadEventByWidget(widgetCode: String): CardLoadTrackEvent? {
    return cardLoadEventMap[widgetCode]
  }

  fun getCardLoadEventMap() = cardLoadEventMap

  fun getCardConfigEvent(entranceType: Int): CardConfigTrackEvent =
    cardConfigEventMap.computeIfAbsent(entranceType) { k -> CardConfigTrackEvent(k) }

  fun getServiceDecisionEvent(entranceType: Int): ServiceDecisionTrackEvent =
    serviceDecisionTrackEventMap.computeIfAbsent(entranceType) { k -> ServiceDecisionTrackEvent(k) }


  fun removeCardLoadEvent(cardType: Int, cardId: Int, pid: Int) {
    val key = "$cardType&$cardId&$pid"
    val remove = cardLoadEventMap.remove(key)
    // The removed event is marked finished and reported once if a context is set, and then its
    // lists, timeout and info map are cleared.
    remove?.apply {
      loadFinished.set(true)
      getInstance().context?.let { this.reportActive(it) }
      processLists.clear()
      uiDataInfos.clear()
      cancelTimeoutJob()
      cancelTimeoutJob()
      infoMap = null
    }
  }

  companion object {

    @Volatile
    private var instance : TrackEventManager? = null

    @JvmStatic
    fun getInstance(): TrackEventManager {
      // Double-checked locking: the volatile field makes a fully built instance visible without
      // locking after the first call.
      return instance ?: synchronized(this) {
        instance ?: TrackEventManager().also { instance = it }
      }
    }
  }
}
