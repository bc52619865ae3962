/*
 * Collects step codes for one tracked process and reports them as a statistics event. A subclass
 * adds a (type, SparseArray) pair to processLists and then feeds steps through addStep.
 * buildProcessDetail renders every pair into "process_detail" in infoMap, and reportEvent merges
 * the shared fields and uploads the map. At most one timeout job is pending at a time, and when it
 * fires onTimeout lets the subclass flush.
 */
package com.garsatia.fundation.internal.track

import android.content.Context
import android.util.SparseArray
import logging.LogLevelHolder
import kotlinx.coroutines.Job
import statistics.StatisticsTrackUtil2
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

abstract class BaseTrackEvent {

  var infoMap: ConcurrentHashMap<String, Any>? = null
  var logTag = ""
  protected var timeoutJob: Job? = null
  /**
   * Each pair is a process type and its steps, keyed by the tens value of the step code; several
   * pairs may share a type.
   */
  val processLists = CopyOnWriteArrayList<Pair<Int, SparseArray<CardTrackStep>>>()


  fun cancelTimeoutJob() {
    try {
      timeoutJob?.cancel()
      timeoutJob = null
    } catch (e: Throwable) {
      LogLevelHolder.i(TAG, "$logTag cancelTimeoutJob error ${e.message}")
    }
  }

  fun startTimeoutJob() {
    // Only one timeout may be pending; a new one can start only after cancelTimeoutJob has cleared
    // the field.
    if (timeoutJob != null) {
      return
    }
    try {
      timeoutJob = StatisticsTrackUtil2.delayTask(CALLER_TIMEOUT) {
        onTimeout()
      }
    } catch (e: Throwable) {
      LogLevelHolder.i(TAG, "$logTag cancelTimeoutJob error ${e.message}")
    }
  }

  protected abstract fun onTimeout()

  @JvmOverloads
  fun addStep(type: Int, step: Int, reportData: Boolean = false) {
    try {
      // Steps go to the most recently added process of this type; if there is none, the step is
      // dropped.
      val filter = processLists.filter { it.first == type }
      if (filter.isEmpty()) {
        return
      }
      addProcessCode(step, filter[filter.size - 1].second, reportData, type)
    } catch (e: Throwable) {
      LogLevelHolder.e(TAG, "$logTag addStep error $e", true)
    }
  }

  /**
   * 同一类处理过程的step用十进制细分，去掉个位后的值作为该类步骤的key
   *
   * {10}->{10，11，12}表示该步骤又细化为三步，需要添加子步骤的就在对应的个位数值上加1，依次类推
   */
  @Synchronized
  protected fun addProcessCode(
    step: Int,
    processList: SparseArray<CardTrackStep>,
    reportData: Boolean = false,
    processCode: Int,
  ) {
    try {
      // Drops the units digit, e.g. steps 20, 21 and 23 all land under key 20 with subStepArr [20,
      // 21, 23].
      val key = step - step % 10
      val trackStep = processList[key] ?: CardTrackStep(processCode, key, reportData).also {
        processList.put(key, it)
      }
      trackStep.subStepArr.add(step)
    } catch (e: Throwable) {
      LogLevelHolder.e(TAG, "$logTag buildProcessField error $e", true)
    }
  }

  @Synchronized
  protected fun buildProcessDetail() {
    val processBuilder = StringBuilder()
    try {
      processLists.forEach {
        val processList = it.second
        val size = processList.size()
        for (i in 0 until size) {
          val trackStep = processList.valueAt(i)
          if (trackStep.reportData) {
            processBuilder.append(StatisticsTrackUtil2.formatDate(trackStep.timestamp))
          }
          processBuilder.append('[')
          if (trackStep.subStepArr.isNotEmpty()) {
            trackStep.subStepArr.forEachIndexed { index, code ->
              processBuilder.append(StatisticsTrackUtil2.formatNumber(trackStep.processCode + code))
              if (index < trackStep.subStepArr.size - 1) {
                processBuilder.append('-')
              }
            }
          }
          processBuilder.append(']')
        }
      }
    } catch (e: Throwable) {
      LogLevelHolder.e(TAG, "$logTag buildProcessField error $e", true)
    }
    infoMap?.put("process_detail", processBuilder)
  }

  @JvmOverloads
  protected fun reportEvent(context: Context, eventId: String) {
    try {
      infoMap?.apply {
        // Shared fields overwrite same-named keys in this event's map, and null values become
        // empty strings before upload.
        putAll(TrackEventManager.getInstance().commonInfo)
        val stringMap = LinkedHashMap<String, String>()
        forEach { (key, value) ->
          stringMap[key] = (value ?: "").toString()
        }
        LogLevelHolder.i(TAG, "$logTag $eventId reportEvent infoMap : $stringMap")
        StatisticsTrackUtil2.uploadTechTrack(context, eventId, stringMap.toMap())
      }
    } catch (e: Throwable) {
      LogLevelHolder.i(TAG, "$logTag reportEvent error ${e.message}")
    }
  }

  companion object {
    private const val TAG = "BaseTrackEvent"
    /**
     * 10 * 1000 + 200 = 10200 milliseconds before onTimeout runs.
     */
    private const val CALLER_TIMEOUT = 10 * 1000L + 200L
  }
}
