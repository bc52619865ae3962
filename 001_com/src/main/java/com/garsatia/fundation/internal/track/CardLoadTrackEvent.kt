/*
 * Tracks the loading of one card as an analytics event. buildEvent opens a fresh infoMap with card
 * fields and a timeout, the record methods add step codes under fixed process codes, and the first
 * loadSuccess reports it as garsatia_card_load. After that the event counts as finished, and later
 * steps can be flushed as garsatia_card_active. A timeout or reportFailed instead reports a failed
 * load. processLists and uiDataInfos are cleared after each report, so every report carries only
 * what was recorded since the previous one.
 */
package com.garsatia.fundation.internal.track

import android.content.Context
import android.util.SparseArray
import logging.LogLevelHolder
import helper.ClassLogTagHelper
import java.util.LinkedList
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import statistics.StatisticsTrackUtil2

class CardLoadTrackEvent(
    val cardType: Int,
    val cardCategory: Int,
    val serviceId: String?,
    val cardId: Int,
    val entranceSubtype: Int,
    val entranceType: Int,
): BaseTrackEvent() {

    /**
     * False from buildEvent until the first loadSuccess or reportFailed; it decides whether a
     * flush goes out as a load or an active event, and whether recordResult uses process 800 or
     * 100.
     */
    internal val loadFinished = AtomicBoolean(false)
    /**
     * Pairs of (epoch millis, card code), oldest first, capped at ten by recordUiDateInfo and
     * rendered by buildUIDateInfoField.
     */
    internal val uiDataInfos = LinkedList<Pair<Long, Int>>()

    init {
        // Identifies this card in log lines, e.g. cardType 3, cardId 12 and entranceSubtype 1 give
        // 3&12&1.
        logTag = "$cardType&$cardId&$entranceSubtype"
    }
    /**
     * The timer is cancelled first, then the pending load is reported as failed; nothing is
     * reported when the manager has no context.
     */
    override fun onTimeout() {
        cancelTimeoutJob()
        TrackEventManager.getInstance().context?.apply {
            reportFailed(this, "$logTag loading timeout, report loading event")
        }
    }

    /**
     * Errors go under process 400 via startStep, which creates that process entry on first use.
     */
    fun recordError(@CardLoadStepCode errorCode: Int) {
        startStep(400, errorCode)
    }

    /**
     * Stores the status in infoMap and opens a new process-list entry for it, returning this for
     * chaining.
     */
    fun recordStatus(status: Int): CardLoadTrackEvent {
        infoMap?.put("status", status)
        runCatching {
            val statusList = processLists.filter {
                status == it.first
            }
            // Existing entries for this status are counted before the new one is added, and the
            // oldest is dropped when more than five exist, so each status keeps at most six; e.g.
            // six 500 entries become five plus the new one.
            statusList.run {
                if (size > 5) processLists.remove(statusList.first())
            }
            val statsList = SparseArray<CardTrackStep>()
            processLists.add(Pair(status, statsList))
            addProcessCode(10, statsList, true, status)
        }.onFailure {
            LogLevelHolder.e("BaseTrackEvent", "$logTag buildProcessField error $it", true)
        }
        return this
    }

    /**
     * Sub-steps go under process 500 with an offset of 10, e.g. sub code 2 becomes step 12.
     */
    fun recordSubStep(@CardLoadStepCode subCodeCode: Int) {
        addStep(500, subCodeCode + 10)
    }

    fun recordStep(@CardLoadProcessCode processCode: Int, @CardLoadStepCode stepCode: Int) {
        addStep(processCode, stepCode)
        runCatching {
            val filterList = processLists.filter {
                processCode == it.first
            }
            // Once the load has finished, step 20 of process 600 flushes an active report when at
            // least five 600 entries are pending.
            if (processCode == 600 && loadFinished.get()
                && stepCode == 20) {
                processLists.filter {
                    processCode == it.first
                }.run {
                    if (this.size >= 5 ) {
                        TrackEventManager.getInstance().context?.run {
                            reportActive(this)
                        }
                    }
                }
            }
        }.onFailure {
            LogLevelHolder.e("BaseTrackEvent", "$logTag buildProcessField error $it", true)
        }
    }

    /**
     * Result steps are offset by 40 and land in process 100 while loading or 800 once finished,
     * e.g. stepCode 3 before loadSuccess gives (100, 43).
     */
    fun recordResult(@CardLoadStepCode stepCode: Int) {
        var processCode = 800
        if (!loadFinished.get()) {
            processCode = 100
        }
        addStep(processCode, stepCode + 40)
    }

    /**
     * Writes card identity and a fresh start_time into the current infoMap; does nothing while
     * infoMap is null.
     */
    fun buildCardFields() {
        infoMap?.apply {
            put("card_type", cardType)
            put("card_category", cardCategory)
            put("card_Id", cardId)
            serviceId?.let { put("service_id", it) }
            put("entrance_type", entranceType)
            put("entrance_type", entranceSubtype)
            put("start_time", System.currentTimeMillis())
        }
    }

    /**
     * Renders uiDataInfos as concatenated [date-code] blocks, e.g. two entries give [d1-5][d2-7].
     */
    fun buildUIDateInfoField() {
        runCatching {
            val stringBuilder = StringBuilder()
            uiDataInfos.forEach {
                stringBuilder.append("[")
                stringBuilder.append(StatisticsTrackUtil2.formatDate(it.first))
                stringBuilder.append("-")
                stringBuilder.append(it.second)
                stringBuilder.append("]")
            }
            infoMap?.put("ui_data_info", stringBuilder.toString())
        }.onFailure {
            LogLevelHolder.e("CardLoadTrackEvent", "$logTag buildUIDateInfoField error $it", true)
        }
    }

    /**
     * Step (400, 70) is always added, but only the first call after buildEvent reports the load
     * event; setting loadFinished afterwards stops repeated calls from reporting twice.
     */
    fun loadSuccess() {
        addStep(400, 70)
        LogLevelHolder.i("CardLoadTrackEvent", "$logTag loadSuccess loadFinish:$loadFinished")
        if (!loadFinished.get()) {
            TrackEventManager.getInstance().context?.run {
                reportLoadEvent(this)
            }
            loadFinished.set(true)
        }
    }

    fun recordUiDateInfo(cardCode: Int) {
        runCatching {
            // Drops the oldest entry at ten so the list never exceeds ten, then records status 500
            // for the new UI data.
            if (uiDataInfos.size == 10) {
                uiDataInfos.removeAt(0);
            }
            val timeStamp = System.currentTimeMillis()
            uiDataInfos.add(Pair(timeStamp, cardCode))
            recordStatus(500)
        }.onFailure {
            LogLevelHolder.e("BaseTrackEvent", "$logTag buildProcessField error $it", true)
        }
    }

    /**
     * Does nothing until the load has finished; infoMap is kept, so later active reports reuse the
     * same card fields.
     */
    fun reportActive(context: Context) {
        if (loadFinished.get()) {
            buildProcessDetail()
            reportEvent(context, "garsatia_card_active")
            processLists.clear()
            uiDataInfos.clear()
            cancelTimeoutJob()
        }
    }

    fun reportFailed(context: Context, message: String) {
        runCatching {
            infoMap?.run {
                // An existing start_time is kept; one is filled in only if missing.
                if (this.get("start_time") == null) {
                    this.put("start_time", System.currentTimeMillis())
                }
                this.put("result","Failed")
            }
            infoMap?.put("message", ClassLogTagHelper.formatValue(message))
            buildProcessDetail()
            buildUIDateInfoField()
            reportEvent(context, "garsatia_card_load")
            processLists.clear()
            uiDataInfos.clear()
            cancelTimeoutJob()
            // Marks the load finished, so a later loadSuccess does not report a second load event
            // and buildEvent flushes leftovers as active.
            loadFinished.set(true)
        }.onFailure {
            LogLevelHolder.e("BaseTrackEvent", "$logTag reportFailed error $it", true)
        }
    }

    fun reportLoadEvent(context: Context) {
        runCatching {
            buildProcessDetail()
            buildUIDateInfoField()
            infoMap?.run {
                if (this.get("start_time") == null) {
                    this.put("start_time", System.currentTimeMillis())
                }
                this.put("result", "Success")
            }
            reportEvent(context, "garsatia_card_load")
            processLists.clear()
            uiDataInfos.clear()
            cancelTimeoutJob()
            // Refills infoMap with card fields and a new start_time after the report, so later
            // active reports start from a fresh timestamp.
            buildCardFields()
        }.onFailure {
            LogLevelHolder.e("BaseTrackEvent", "$logTag reportLoadEvent error $it", true)
        }
    }

    /**
     * Starts a new tracking cycle; a previous cycle is flushed first as active or load depending
     * on loadFinished, which is why loadFinished is reset only at the end.
     */
    fun buildEvent(context: Context) {
        runCatching {
            if (infoMap != null) {
                if (loadFinished.get()) {
                    reportActive(context)
                } else {
                    reportLoadEvent(context)
                }
            }
            infoMap = ConcurrentHashMap()
            buildCardFields()
            startTimeoutJob()
            loadFinished.set(false)
        }.onFailure {
            LogLevelHolder.e("BaseTrackEvent", "$logTag buildEvent error $it", true)
        }

    }

    /**
     * End codes are recorded under process 1100 through startStep.
     */
    fun recordEnd(@CardLoadStepCode errorCode: Int) {
        startStep(1100, errorCode)
    }

    /**
     * Creates an empty step container for the process only when none exists yet, then adds the
     * step with reportData set.
     */
    fun startStep(@CardLoadProcessCode processCode: Int, @CardLoadStepCode stepCode: Int) {
        runCatching {
            val list = processLists.find {
                it.first == processCode
            }?.first
            if (list == null) {
                val statusList = SparseArray<CardTrackStep>()
                processLists.add(Pair(processCode, statusList))
            }
            addStep(processCode, stepCode, true)
        }.onFailure {
            LogLevelHolder.e("BaseTrackEvent", "$logTag buildProcessField error $it", true)
        }
    }
}
