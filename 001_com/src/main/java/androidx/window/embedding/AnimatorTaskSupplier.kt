package androidx.window.embedding

import android.animation.ValueAnimator
import android.os.Build
import com.oplus.ums.common.env.UmsEnv
import com.oplus.ums.common.system.SystemSettingsAccessor
import com.garsatia.server.repository.db.SettingDatabase
import app.log.AppLogger
import java.util.concurrent.atomic.AtomicInteger

/** Runs one of several merged lambda bodies, chosen by the class id. */
class AnimatorTaskSupplier(
    @JvmField val caseIndex: Int,
) : () -> Any? {

    override fun invoke(): Any? {
        return when (caseIndex) {
            // Starts at -1, not 0, so the value differs from any real count or index.
            1 -> AtomicInteger(-1)
            2 -> {
                val durationScale: Float
                // On API 33 and above the scale comes from ValueAnimator. Older releases read the
                // global system setting instead.
                if (Build.VERSION.SDK_INT >= 33) {
                    durationScale = ValueAnimator.getDurationScale()
                    // Both branches log only when level 3 is enabled for this tag. The returned
                    // scale does not depend on the logging.
                    if (AppLogger.printer.shouldPrint(3, "AnimatorDurationScaleAdapter", "")) {
                        AppLogger.log(
                            "AnimatorDurationScaleAdapter", "getDurationScale above T: " + durationScale, false,
                            "", false, 1, false, null
                        )
                    }
                } else {
                    val contentResolver = UmsEnv.getApplicationContext().contentResolver
                    durationScale = SystemSettingsAccessor.getFloat(contentResolver)
                    if (AppLogger.printer.shouldPrint(3, "AnimatorDurationScaleAdapter", "")) {
                        AppLogger.log(
                            "AnimatorDurationScaleAdapter", "getDurationScale below T: " + durationScale, false,
                            "", false, 1, false, null
                        )
                    }
                }
                durationScale
            }
            5 -> "call notifyFluidThirdChange()"
            6 -> SettingDatabase.getInstance()
            7 -> "[presetServiceVerify] verify start"
            else -> "dealWithCloseReminder: Notifying Metis to remove intent if needed."
        }
    }
}
