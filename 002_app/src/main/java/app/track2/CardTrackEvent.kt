/*
 * Tracks one card load as a series of numbered stages (2100, 2200, 2300, 2400, 2500, 2600), each
 * stage a list of step results, and sends the collected params as the "seedling_card_load" track.
 * onStart fills the base params and opens stage 2100; the mark and record methods then open stages
 * or record results on them, mostly returning this for chaining. finish opens 2600, reports with
 * result "Success" and releases, while reportFailed reports with "Failed" and leaves the event
 * usable. Both reports are sent only once GarsatiaTrackUtil holds a context.
 */
package app.track2

import android.content.Context
import android.util.SparseArray
import com.oplus.seedling.common.log.SDPLog
import seedling.EntranceTypeUtil

class CardTrackEvent(private val entranceType: Int, private val serviceId: String?) :
    BaseTrackEvent() {

    /**
     * The tag joins both keys, e.g. type 3 with id "abc" gives "card:3&abc"; a null id prints as
     * "card:3&null".
     */
    init {
        setTag("card:$entranceType&$serviceId")
    }

    override fun onStart(context: Context) {
        super.onStart(context)
        params?.apply {
            put("service_id", serviceId)
            put("entrance_type", entranceType)
            put("start_time", System.currentTimeMillis())

        }
        // A failed name lookup only leaves "entrance_name" out; stage 2100 is still opened below.
        runCatching {
            EntranceTypeUtil.getEntranceName(entranceType).let {
                params?.put("entrance_name", it)
            }
        }
        beginProcess(2100)
    }

    fun markEntrance(result: Int, isPre: Boolean? = null) =
        apply {
            markProcess(2100, result, isPre = isPre)
        }





    fun markLoading(result: Int, isPre: Boolean? = null) = apply {
        markProcess(2500, result, isPre = isPre)
    }


    fun markStage(processCode: Int, result: Int, isPre: Boolean?) = apply {
        markProcess(processCode, result, isPre = isPre)
    }

    fun markPrepared() = apply {
        this.beginProcess(2300)
    }

    /**
     * Written when stage 2400 opens; recordResult reads "start_time" from params, not this field.
     */
    private var startTime: Long = 0

    fun setRealEngineType(realEngineType: String): CardTrackEvent {
        startTime = System.currentTimeMillis()
        beginProcess(2400)
        params?.put("real_engine_type", realEngineType)
        return this
    }


    /**
     * Opens a new 2500 stage and records result 10 on it, so after markLoading there are two 2500
     * entries in processList.
     */
    fun markComplete(isPre: Boolean?) =
        apply {
            beginProcess(2500)
            markStage(
                2500,
                10,
                isPre = isPre
            )
        }

    // 新建流程阶段并记录起始步骤
    override fun beginProcess(code: Int): CardTrackEvent {
        SDPLog.d("BaseTrackEvent", "beginProcess processCode:$code")
        runCatching {
            val steps = SparseArray<CardTrackStep>()
            processList
                .add(code to steps)
            steps.putStep(CardTrackStep(code, 10, reportDate = true))
        }.onFailure {
            SDPLog.d("BaseTrackEvent", "reportEvent error " + it.message)
        }
        return this
    }

    /**
     * Process info and result are filled before sending, and release runs only after the send
     * attempt.
     */
    private fun reportEvent() {
        SDPLog.d("StartSeedlingTrack", " begin reportEvent ")

        runCatching {
            fillProcessInfo()
            recordResult("Success")
            GarsatiaTrackUtil.getInstance().context?.let {
                reportTrack(it, "seedling_card_load")
            }

            release()
        }.onFailure {
            SDPLog.d("BaseTrackEvent", "reportEvent error " + it.message)
        }
    }

    /**
     * time_consuming = now − start_time, e.g. start 1000 and now 1450 gives 450; when start_time
     * is absent it is stored as now, giving 0. Callers run this inside runCatching, so a non-Long
     * start_time is caught and logged.
     */
    private fun recordResult(result: String) {

        params?.let {
            val startTime =
                if (it.containsKey("start_time")) (it["start_time"] as Long) else System.currentTimeMillis().apply {
                    this.let { it1 ->
                        it.put("start_time",
                            it1
                        )
                    }
                }
            it.put("time_consuming",
                System.currentTimeMillis() - startTime
            )
            it.put("result", result)
        }
    }

    /**
     * Stage 2600 is opened before reportEvent so it is part of the sent process info.
     */
    override fun finish() {
        beginProcess(2600)
        reportEvent()
        release()
    }

    /**
     * Does not release, so later stages or finish can still be recorded after a failure report.
     */
    fun reportFailed(message: String): CardTrackEvent {
        SDPLog.d("StartSeedlingTrack", "reportFailed message $message")
        runCatching {

            recordResult("Failed")
            params?.put("message", message)
            fillProcessInfo()
            GarsatiaTrackUtil.getInstance().context?.let {
                reportTrack(it, "seedling_card_load")
            }
        }.onFailure {
            SDPLog.d("BaseTrackEvent", "reportEvent error " + it.message)
        }
        return this
    }

    /**
     * Records result 20 on stage 2300; upk_load_consuming = now − timeStamp, and a null from is
     * stored as "null".
     */
    fun recordUpkLoad(from: String?, timeStamp: Long) =
        apply {
            markProcess(2300, 20)
            params?.apply {
                put("upk_info", from.toString())

                put("upk_load_consuming", System.currentTimeMillis() - timeStamp)

            }
        }



    fun markDecision(result: Int, isPre: Boolean? = null) = apply {
        markProcess(2200, result, isPre = isPre)
    }
}
