package app.capsule

import android.os.SystemClock
import android.util.SparseArray
import app.card.CardEngine
import app.card.Logger2
import com.oplus.ule.lite.components.Component
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * Runs the status-bar capsule: it builds the display model of each data update through
 * [CapsuleModel] off the view, shows it on [view] with the capsule's new size, and holds it back
 * while the capsule's width is still animating; the host's geometry changes (camera hole, maximum
 * height, display mode, masking) lay the shown model out again.
 */
class CapsulePresenter(
    private val engine: CardEngine,
    private val model: CapsuleModel,
    private val view: CapsuleContract
) {
    private val scope = MainScope()
    private var updateJob: Job? = null
    private var firstPageChange = false

    private val logTag: String
        get() = "CapsuleView${engine.host.instanceId}_Presenter"

    /** The scale the capsule's sizes are drawn at, which the immediate animations follow. */
    fun animationConfig(): Float = model.scale

    fun toPx(dp: Float): Int = model.dpToPx(dp)

    fun displayModel(): StatusBarCapsuleData? = model.getCurrentDisplayModel()

    fun currentParameter(): StatusBarCapsuleData.Parameter = model.restoreParams

    fun restoreParameters(parameter: StatusBarCapsuleData.Parameter) {
        model.restoreParameters(parameter)
    }

    fun setComponents(components: SparseArray<Component>) {
        model.setComponents(components)
    }

    /** The next data comes with a page change: it is shown at its size at once. */
    fun setFirstPageChangeUpdate() {
        firstPageChange = true
    }

    /** Builds the display model of the current components; a newer update replaces one still loading. */
    fun update() {
        updateJob?.cancel()
        updateJob = scope.launch {
            val data = model.processDisplayModel(SystemClock.uptimeMillis())
            model.updateDisplayModel(data)
            show(data)
        }
    }

    /** Shows the model that waited while the width animated, once nothing holds it back. */
    fun requestUpdate() {
        if (isHeld()) return
        val pending = model.getPendingDisplayModel() ?: return
        show(pending)
    }

    fun onAttached() {
        requestUpdate()
    }

    fun onWidthAnimationStart(fromWidth: Int, toWidth: Int) {
        Logger2.debug(logTag) { "width animation $fromWidth -> $toWidth" }
        model.setPaused(true)
    }

    fun onWidthAnimationEnd(width: Int) {
        Logger2.debug(logTag) { "width animation end $width" }
        model.setPaused(false)
        requestUpdate()
    }

    fun setMiddleBlankWidth(width: Float) {
        model.setCameraWidth(width)?.let { relayout(it) }
    }

    fun setCameraHeight(height: Float) {
        model.onWidthScaleChanged(height)?.let { relayout(it) }
    }

    fun setCameraTopMargin(margin: Float) {
        model.onHeightScaleChanged(margin)?.let { relayout(it) }
    }

    fun setMaxHeight(height: Int) {
        model.setMaxHeight(height)?.let { relayout(it) }
    }

    fun setDisplayMode(mode: Int) {
        model.setDisplayMode(mode)?.let { relayout(it) }
    }

    fun maskSensitiveInformation(mask: Boolean) {
        model.setMaskSensitiveInformation(mask)?.let { relayout(it) }
    }

    private fun isHeld(): Boolean = view.isWidthChanging() || model.getIsPaused()

    private fun show(data: StatusBarCapsuleData) {
        if (isHeld()) {
            Logger2.debug(logTag) { "hold the update while the width changes" }
            model.setDisplayModel(data, true)
            return
        }
        val animated = !data.isFirstLoad && !firstPageChange
        firstPageChange = false
        model.setDisplayModel(data)
        view.updateDisplayModel(data, true, false)
        view.updateCapsuleSize(data.size.width, data.size.height, animated)
    }

    /** The shown model laid out anew: its parts are redrawn in place. */
    private fun relayout(data: StatusBarCapsuleData) {
        view.updateDisplayModel(data, false, false)
        view.updateCapsuleSize(data.size.width, data.size.height, true)
    }
}
