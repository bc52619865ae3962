/*
 * Tracks one card's activation as a tagged event, and reports it as seedling_card_active once a
 * load has succeeded. Callers record numbered steps under process codes into the inherited
 * processList: 3100 from trackLoadStart, 3400 from onVisibleChange, 3700 for UI data and 3800 for
 * UI and release codes. loadSuccess gates every report; onLoadSuccess sets it and the end of
 * onStart clears it. onStart first attempts the pending report, then rewrites the card parameters
 * and flushes. onLoadSuccess reports, then clears processes and UI data, restarts the timer and
 * finishes. UI data arrivals are kept in their own list and joined into one parameter at report
 * time.
 */
package app.track2

import android.content.Context
import android.util.SparseArray
import com.oplus.seedling.common.log.SDPLog
import seedling.EntranceTypeUtil
import statistics.StatisticsTrackUtil2 as DateUtils
import java.util.concurrent.atomic.AtomicBoolean

class CardActiveTrackEvent(
    private val cardType: Int,
    private val cardId: Int,
    private val serviceId: String,
    private val entranceType: Int,
    val entranceCode: Int
) : BaseTrackEvent() {
    /**
     * Timestamp in milliseconds and data size of each receiveUIData call, oldest first and capped
     * at ten entries; reset clears it.
     */
    private val uiDataList = mutableListOf<Pair<Long, Int>>()
    /**
     * Gates reportActiveEvent; only onLoadSuccess sets it and the end of onStart clears it, so it
     * stays true between a success and the next start.
     */
    private val loadSuccess = AtomicBoolean(false)

    init {
        // The tag comes from type, id and entrance type, e.g. makeKey(1, 5, 3) gives "card:1&5&3";
        // serviceId and entranceCode are not part of it.
        setTag(makeKey(cardType, cardId, entranceType))
    }


    private fun putCardInfo() {
        // The card fields are written only when params is non-null; start_time records when this
        // start began.
        params?.let {
            it["card_type"] = cardType
            it["card_Id"] = cardId
            it["service_id"] = serviceId
            it["entrance_type"] = entranceType
            it["entrance_type"] = entranceCode
            it["start_time"] = System.currentTimeMillis()
        }

        // The name lookup is wrapped so a failure there leaves the fields above in place;
        // entrance_name is set only when a name is found.
        runCatching {
            val entranceName = EntranceTypeUtil.getEntranceName(entranceCode)
            entranceName?.let {
                params?.let { p ->
                    p["entrance_name"] = it
                }
            }

        }
    }


    /**
     * Does nothing unless loadSuccess is set. Otherwise it stops the timer, adds the joined UI
     * data, reports and clears processList, but leaves uiDataList and loadSuccess as they are.
     */
    private fun reportActiveEvent(context: Context) {
        if (loadSuccess.get()) {
            stopTimer()
            putUiDataInfo()
            reportTrack(context, "seedling_card_active")
            processList.clear()
        }
    }

    private fun buildEvent(context: Context) {
        // Runs only while params is non-null; both branches log the flag and then call
        // reportActiveEvent, which checks loadSuccess itself.
        params?.let {
            if (loadSuccess.get()) {
                SDPLog.info("CardActiveTrackEvent","${eventTag()} buildEvent  loadSuccess is true reportActiveEvent " )
               reportActiveEvent(context)
            } else {
                SDPLog.info("CardActiveTrackEvent","${eventTag()} buildEvent  loadSuccess is false reportLoadEvent " )
                reportActiveEvent(context)
            }
        }
    }


    fun trackRelease(trackSetCode: Int = 0) {
        runCatching {
            val processCode = 3800
            // Adds an empty 3800 entry when none is present before recording, a check that
            // trackUiCode and trackFinishCode do not make; exceptions are logged, not thrown.
            val process = processList.firstOrNull { it.first == processCode }
            if (process == null) {
                processList.add(Pair(processCode, SparseArray<CardTrackStep>()))
            }
            recordStep(processCode, trackSetCode, true)
        }.onFailure {
            SDPLog.info("CardActiveTrackEvent"," trackRelease error $it")
        }


    }

    //添加ui数据的step
    fun trackUiData(trackSetCode: Int, checkResult: Boolean? = null): CardActiveTrackEvent {
        // Steps go under process 3700, which receiveUIData opens; returns this so calls can be
        // chained.
        val processCode = 3700
        recordStep(processCode, trackSetCode, checkResult = checkResult)
        return this
    }

    override fun onStart(context: Context) {
        runCatching {
            // The pending report is attempted before the card info is written again, so it goes
            // out with the params held before this start. loadSuccess is cleared last, so a new
            // load must succeed before the next report.
            buildEvent(context)
            super.onStart(context)
            putCardInfo()
            flush()
            loadSuccess.set(false)

        }.onFailure {
            SDPLog.error("CardActiveTrackEvent","${eventTag()} receiveUIData error ", it)
        }
    }



    /**
     * 在已有的流程中添加工况，不会新建工况
     */
    fun addLifecycleSubStep(processCode: Int, setCode: Int): CardActiveTrackEvent {
        // Process code 0 is ignored without logging.
        if (processCode == 0) {
            return this
        }
        SDPLog.info("CardActiveTrackEvent","${eventTag()} addLifecycleSubStep processCode is $processCode setCode:$setCode " )
        recordStep(processCode, setCode)
        return this

    }

    override fun beginProcess(processCode: Int): CardActiveTrackEvent {
        runCatching {
            val tempList = processList.filter { it.first == processCode }
            // When more than five entries already share this code, the last of them is removed
            // before the new one is appended, e.g. six 3700 entries drop to five and then grow
            // back to six.
            if (tempList.size > 5) {
                processList.remove(tempList.last())
            }
            SDPLog.info("BaseTrackEvent","${eventTag()} beginProcess processCode:$processCode")
            val track = SparseArray<CardTrackStep>()
            processList.add(Pair(processCode, track))
            // Each new process starts with step 10, flagged with reportDate.
            track.putStep(CardTrackStep(processCode, 10, reportDate = true))
        }.onFailure {
            SDPLog.error("CardActiveTrackEvent","${eventTag()} onVisibleChange error ", it)
        }
        return this
    }


    fun onLoadSuccess() {
        // Set before reporting so reportActiveEvent goes ahead. Without an app context nothing is
        // reported, but processes and UI data are still cleared and the event is finished.
        loadSuccess.set(true)
        GarsatiaTrackUtil.getInstance().context?.let {
            reportActiveEvent(it)
        }
        reset()
        finish()

    }

    fun onVisibleChange(processCode: Int, setCode: Int) {
        // The step is recorded before counting, and the count is logged on every call.
        recordStep(processCode, setCode)
        val tempList = processList.filter { processCode == it.first }
        val size = tempList.size
        SDPLog.info(
            "CardActiveTrackEvent", "${eventTag()}" +
                    " onVisibleChange processCode is $processCode " +
                    "setCode:$setCode  filterList:${size}  loadFinsih:${loadSuccess.get()}"
        )
        runCatching {
            // Only process 3400 with set code 30 can trigger a report, and only once at least five
            // 3400 entries exist and a load has succeeded.
            if (processCode == 3400 && setCode == 30) {
                val temp = processList.filter { processCode == it.first }
                if (temp.size >= 5) {
                    GarsatiaTrackUtil.getInstance().context?.let {
                        reportActiveEvent(it)
                    }
                }
            }

        }.onFailure {
            SDPLog.error("CardActiveTrackEvent","${eventTag()} onVisibleChange error ", it)
        }
    }

    /**
     * Clears all recorded processes and UI data and restarts the timer; called after a successful
     * load.
     */
    private fun reset() {
        processList.clear()
        uiDataList.clear()
        restartTimer()
    }

    fun trackLoadStart(track: Int) {
        val processCode = 3100
        // Set codes are offset by 40, e.g. track 2 records step 42 under process 3100.
        val setCode = 40 + track
        recordStep(processCode, setCode)

    }


    fun trackUiCode(trackSetCode: Int = 0) {
        val processCode = 3800
        // Offset 30 under process 3800, e.g. the default 0 records step 30.
        val setCode = 30 + trackSetCode
        recordStep(processCode, setCode)
    }


    fun trackFinishCode(trackSetCode: Int) {
        val processCode = 3800
        // Offset 40 under process 3800, e.g. trackSetCode 1 records step 41.
        val setCode = 40 + trackSetCode
        recordStep(processCode, setCode)
    }


    fun receiveUIData(dataSize: Int): CardActiveTrackEvent {
        SDPLog.info("CardActiveTrackEvent","${eventTag()} receiveUIData dataSize :$dataSize" )
        runCatching {
            // At ten entries the oldest is dropped first, so the list never grows past ten.
            if (uiDataList.size == 10) {
                uiDataList.removeAt(0)
            }
            uiDataList.add(Pair(System.currentTimeMillis(), dataSize))
            // Each arrival opens a new 3700 process, which trackUiData then records into.
            beginProcess(3700)
        }.onFailure {
            SDPLog.error("CardActiveTrackEvent","${eventTag()} receiveUIData error ", it)
        }
        return this
    }

    private fun putUiDataInfo() {
        // Each entry becomes [date:size] with no separator, in arrival order; an empty list gives
        // an empty string.
        val formatString =
            uiDataList.joinToString("") { "[${DateUtils.formatDate(it.first)}:${it.second}]" }
        params?.let {
            it["ui_data_info"] = formatString
        }
    }

    companion object {
        /**
         * 构建key
         */
        fun makeKey(cardType: Int, cardId: Int, entranceType: Int): String =
            "card:$cardType&$cardId&$entranceType"

    }
}
