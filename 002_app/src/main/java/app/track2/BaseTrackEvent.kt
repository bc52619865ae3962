package app.track2

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.SparseArray
import com.oplus.seedling.common.log.SDPLog
import statistics.StatisticsTrackUtil2
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * A tracked flow of the card SDK: processes (by code) of recorded steps, the event's parameters,
 * and a timeout after which the subclass reports what it has. Reports go to the statistics
 * service with the processes written into the parameters.
 */
abstract class BaseTrackEvent {
    internal val processList: MutableList<Pair<Int, SparseArray<CardTrackStep>>> = CopyOnWriteArrayList()

    /** The event's parameters; null until the event starts. */
    protected var params: MutableMap<String, Any?>? = null

    private var tag: String = ""

    private val handler by lazy { Handler(Looper.getMainLooper()) }

    private val timeoutRunnable = Runnable { onTimeout() }

    fun setTag(tag: String) {
        this.tag = tag
    }

    fun eventTag(): String = "[$tag]"

    open fun onStart(context: Context) {
        params = ConcurrentHashMap<String, Any?>().also { p -> GarsatiaTrackUtil.getInstance().extras.forEach { p[it.key] = it.value } }
        restartTimer()
    }

    open fun onTimeout() {
        SDPLog.d("BaseTrackEvent", "${eventTag()} timeout")
    }

    fun stopTimer() {
        handler.removeCallbacks(timeoutRunnable)
    }

    fun restartTimer() {
        handler.removeCallbacks(timeoutRunnable)
        handler.postDelayed(timeoutRunnable, TIMEOUT_MILLIS)
    }

    /** Opens a new process of [processCode], starting with step 10. */
    open fun beginProcess(processCode: Int): BaseTrackEvent {
        val steps = SparseArray<CardTrackStep>()
        processList.add(processCode to steps)
        steps.putStep(CardTrackStep(processCode, 10, reportDate = true))
        return this
    }

    /** Opens a process of [processCode] unless one is open. */
    fun reportProcess(processCode: Int) {
        if (processList.none { it.first == processCode }) {
            processList.add(processCode to SparseArray())
        }
    }

    /** Records a step into the latest process of [processCode], opening one when there is none. */
    fun recordStep(processCode: Int, setCode: Int, reportDate: Boolean = false, checkResult: Boolean? = null) {
        val steps = processList.lastOrNull { it.first == processCode }?.second
            ?: SparseArray<CardTrackStep>().also { processList.add(processCode to it) }
        steps.putStep(CardTrackStep(processCode, setCode, reportDate = reportDate, checkResult = checkResult))
    }

    fun markProcess(processCode: Int, result: Int, isPre: Boolean? = null) =
        recordStep(processCode, result, checkResult = isPre)

    /** Writes the processes into the parameters, as "code:step,step;code:step". */
    fun fillProcessInfo() {
        params?.put("process_info", processList.joinToString(";") { (code, steps) ->
            "$code:" + (0 until steps.size()).joinToString(",") { i ->
                val step = steps.valueAt(i)
                if (step.reportDate) "${step.stepCode}@${step.timestamp}" else step.stepCode.toString()
            }
        })
    }

    fun reportTrack(context: Context, eventId: String) {
        fillProcessInfo()
        val map = params?.mapValues { it.value.toString() } ?: return
        StatisticsTrackUtil2.uploadTechTrack(context, eventId, map)
    }

    /** Puts the processes recorded so far into the parameters, for the next report. */
    fun flush() = fillProcessInfo()

    /** Ends the event: nothing more is reported for it. */
    open fun finish() {
        stopTimer()
        processList.clear()
    }

    open fun release() {
        stopTimer()
        processList.clear()
        params = null
    }

    companion object {
        private const val TIMEOUT_MILLIS = 30_000L
    }
}

internal fun SparseArray<CardTrackStep>.putStep(step: CardTrackStep) = put(step.stepCode, step)
