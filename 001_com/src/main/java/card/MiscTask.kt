package card

import androidx.media3.exoplayer.video.a_2
import com.garberex.appcompat.panel.COUIBottomSheetDialogFragment
import com.oplus.shortcuts.player.common.PlayState
import com.oplus.shortcuts.player.impl.ListPlayController
import com.oplus.statistics.agent.AtomAgent
import com.oplus.statistics.data.CommonBean
import com.oplus.ums.common.logger.LogUtils2
import com.oplus.utrace.hlog.ULoggerImpl
import com.oplus.utrace.hlog.`ULoggerImpl$activityLifecycleCallbacks$1`
import garsatia.decision.MultiInstanceDecisionAdapter
import app.pool.ErrorLog

/**
 * 按 [kind] 选择并执行针对 [target] 的操作。
 */
class MiscTask(
    @JvmField val target: Any,
    @JvmField val kind: Int,
) : Runnable {
    /**
     * Each kind expects its own target type, and a mismatch throws ClassCastException.
     */
    override fun run() {
        when (kind) {
            0 -> (target as a_2.a_3).`this$0`.g.f()
            1 -> {
                val target = target as ListPlayController
                // Only a playing controller is paused; in any other state nothing happens.
                if (target.playState == PlayState.PLAY_STATE_PLAYING) {
                    val player = target.getPlayer()
                    // Player errors are caught and logged so the task does not throw.
                    val result = runCatching {
                        val exoPlayer = player.exoPlayer
                        exoPlayer.R()
                        exoPlayer.O(1, false)
                    }
                    if (result.exceptionOrNull() != null) {
                        ErrorLog.log("pause error: ", result.exceptionOrNull()?.message, "SimplePlayer")
                    }
                }
            }
            2 -> {
                val commonBean = target as CommonBean
                AtomAgent.recordAtomCommon(commonBean.context, commonBean)
            }
            3 -> {
                val target = target as COUIBottomSheetDialogFragment
                LogUtils2.v("EditDefaultCardActivity", "showPanelFragment bottomSheetDialog=${target.getBottomSheetDialog()}")
                // The dialog may not exist yet, in which case this does nothing.
                target.getBottomSheetDialog()?.setCanceledOnTouchOutside(false)
            }
            // Any kind besides those listed falls through to the adapter binding.
            0x00000004 -> `ULoggerImpl$activityLifecycleCallbacks$1`.handleLifecycleEvent(target as ULoggerImpl)
            else -> MultiInstanceDecisionAdapter.bindUmsClient(target as MultiInstanceDecisionAdapter)
        }
    }
}
