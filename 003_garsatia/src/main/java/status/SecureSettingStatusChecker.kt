/*
 * Reads a status from secure settings through StatusHelper under the key from getSettingKey and
 * saves it. refreshStatus always reports success, so the base observer never schedules a retry for
 * these checkers. startActivity builds an intent whose action depends on the advice host package
 * and whose target package comes from StatusHelper.
 */
package status

import android.content.Context
import android.content.Intent
import app.groupcard.broadcast.AdviceHostHelper
import app.groupcard.permission.SettingsArea
import app.groupcard.permission.StatusHelper
import com.oplus.channel.server.utils.LogUtil
import com.oplus.groupcard.plugin.utils.GCPLog

abstract class SecureSettingStatusChecker : BaseStatusChecker() {

    companion object {
        private const val ACTION_GUIDE_UMS_SEEDLING_SWITCH =
            "com.oplus.advice.ACTION_GUIDE_SEEDLING_SWITCH.combine.external.ums"
        private const val ACTION_GUIDE_PAS_SEEDLING_SWITCH =
            "com.oplus.advice.ACTION_GUIDE_SEEDLING_SWITCH.combine.external.pas"
        private const val PACKAGE_UMS = "com.oplus.garsatia.ums"
        private const val PACKAGE_PAS = "com.coloros.sceneservice"
        private const val ACTION_GUIDE_SEEDLING_SWITCH = "com.oplus.advice.ACTION_GUIDE_SEEDLING_SWITCH"
    }

    internal abstract fun getSettingKey(): String

    override fun refreshStatus(
        context: Context,
        isFirstRefresh: Boolean
    ): Boolean {
        val status = StatusHelper.getEnhanceServiceState(context, getSettingKey(), SettingsArea.Secure)
        GCPLog.info(getLogTag(), "refreshStatus status: $status")
        updateStatus(status)
        // Always true, even when the read setting is false, so a change never leads to the delayed
        // retry.
        return true
    }

    open fun startActivity(context: Context) {
        GCPLog.debug(getLogTag(), "startActivity")
        runCatching {
            val intent = Intent().apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                // The action comes from AdviceHostHelper's package lookup, while the target
                // package below comes from a separate StatusHelper lookup.
                action = getSeedlingAction(context)
                addCategory(Intent.CATEGORY_DEFAULT)
                `package` = StatusHelper.getAdvicePackage(context)
            }
            // Failures such as no matching activity are only logged.
            context.startActivity(intent)
        }.onFailure {
            LogUtil.e(getLogTag(), "startActivity error: $it")
        }
    }

    private fun getSeedlingAction(context: Context): String {
        // Each of the two known host packages gets its own action; any other value, including
        // null, falls back to the generic action.
        val action = when (AdviceHostHelper.getAdvicePackage(context)) {
            PACKAGE_UMS -> ACTION_GUIDE_UMS_SEEDLING_SWITCH
            PACKAGE_PAS -> ACTION_GUIDE_PAS_SEEDLING_SWITCH
            else -> ACTION_GUIDE_SEEDLING_SWITCH
        }
        return action
    }
}
