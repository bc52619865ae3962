package card

import com.garberex.appcompat.panel.COUIBottomSheetDialogFragment
import com.oplus.statistics.agent.AtomAgent
import com.oplus.statistics.data.CommonBean
import com.oplus.ums.common.logger.LogUtils2

/**
 * 按 [kind] 选择并执行针对 [target] 的操作。Only kinds 2 and 3 are built: nothing creates the others, which reach
 * media3's internals, the list player's player, utrace's lifecycle lambda and a member that
 * MultiInstanceDecisionAdapter lacks.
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
        }
    }
}
