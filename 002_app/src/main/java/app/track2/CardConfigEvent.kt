/*
 * Tracks rounds of configuration updates for one entrance type and reports each round as
 * seedling_card_config_update. A round opens with startTrigger, which restarts the event, sets
 * trigger_mode and appends an empty 1500 process. Steps are then recorded under 1500 with offset
 * set codes. notifyCallback, onTimeout or unregisterCallback reports the round and clears
 * processList. The first two act only while processList is non-empty, so an empty list means no
 * round is open.
 */
package app.track2

import android.content.Context
import android.util.SparseArray
import com.oplus.seedling.common.log.SDPLog
import seedling.EntranceTypeUtil

/**
 * 卡片更新与配置更新统计
 */
class CardConfigEvent (private val entranceType: Int) : BaseTrackEvent() {
    init {
        setTag("entranceType:$entranceType")
    }


    /**
     * The timer is stopped around the report and restarted after processList is cleared, so the
     * next round times from here.
     */
    private fun reportConfigUpdate(context: Context) {
        stopTimer()
        reportTrack(context, "seedling_card_config_update")
        processList.clear()
        restartTimer()
    }
    override fun onStart(context: Context) {
        super.onStart(context)
        params?.let {
            it["entrance_type"] = entranceType
            it["start_time"] = System.currentTimeMillis()
        }

        // Name lookup failures are swallowed; entrance_name is set only when a name is found.
        runCatching {
            val entranceName = EntranceTypeUtil.getEntranceName(entranceType)
            entranceName?.let {
                params?.let { p ->
                    p["entrance_name"] = it
                }
            }
        }
    }




    companion object {}

    override fun onTimeout() {
        super.onTimeout()
        SDPLog.info("CardConfigEvent","${eventTag()} loading timeout, report loading event" )
        // Reports only when a round is open, marking it as timeout; without an app context
        // processList keeps its entries.
        if (processList.isNotEmpty()) {
            GarsatiaTrackUtil.getInstance().context?.let {
                params?.let { p ->
                    p["trigger_mode"] = "timeout"
                }
                reportConfigUpdate(it)
            }

        }
    }

    /**
     * 添加流程
     */
    fun addConfigStep(trackSetCode: Int): CardConfigEvent {
        // All config steps go under process 1500, e.g. onConfigsUpdate records 40 and
        // notifyCallback 50.
        recordStep(1500, trackSetCode, true)
        return this
    }

    /**
     * 新的流程从这里开始
     */
    fun startTrigger(triggerMode: String) {
        val context = GarsatiaTrackUtil.getInstance().context
        context?.let {
            onStart(it)
        }
        params?.let { p ->
            p["trigger_mode"] = triggerMode
        }

        // The argument becomes the process code of a new empty entry, so 1500 here opens the
        // process that addConfigStep records into.
        addStep(1500)
    }

    fun addStep(trackSetCode: Int): CardConfigEvent {
        val track = SparseArray<CardTrackStep>()
        processList.add(Pair(trackSetCode, track))
        return this
    }

    fun notifyCallback() {
        SDPLog.debug("CardConfigEvent","${eventTag()} notifyCallback  processListSize: ${processList.size}" )
        if (processList.isNotEmpty()) {
            addConfigStep(50)
            GarsatiaTrackUtil.getInstance().context?.let {
                reportConfigUpdate(it)
            }
        }
    }

    /**
     * 配置更新，统计接收UMS的配置
     */
    fun onConfigsUpdate(configs: String, oldConfigSize: Int) {
        // An update arriving with no open round opens one itself before recording step 40.
        if (processList.isEmpty()) {
            startTrigger("ums_notify")
        }
        addConfigStep(40)
        params?.let {
            it["config_size"] = oldConfigSize
        }
        params?.let {
            it["configs"] = configs
        }

    }

    fun reportWithCode(trackSetCode: Int = 0): CardConfigEvent {
        if (processList.isNotEmpty()) {
            // Offset 30, e.g. trackSetCode 2 records 32; nothing is recorded or flushed when no
            // round is open.
            addConfigStep(trackSetCode + 30)
            flush()
        }
        return this
    }

    /**
     * 上一次处理过的配置数量
     */
    fun reportOldConfigSize(oldConfigSize: Int) {
        params?.let {
            it["old_config_size"] = oldConfigSize
        }
        addConfigStep(41)
    }

    fun addStepCode(trackSetCode: Int = 0): CardConfigEvent {
        // Offset 20, e.g. trackSetCode 3 records 23.
        addConfigStep(trackSetCode + 20)
        return this
    }


    fun unregisterCallback(size: Int) {
        // Always opens a fresh round, records 60 and reports it at once, then finishes the event.
        startTrigger("unregister")
        addConfigStep(60)
        params?.let {
            it["callback_size"] = size
        }
        SDPLog.info("CardConfigEvent","${eventTag()} unregisterCallback reportEvent : $params" )
        GarsatiaTrackUtil.getInstance().context?.let {
            reportConfigUpdate(it)
        }
        finish()

    }




}
