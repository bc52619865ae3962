/*
 * Runs as a suspend function value for a HealthChangeListener. When the listener is enabled and
 * the privacy status is 1 or 2, it clears the stored daily reminder record and notifies
 * DataChangeManager with no biz type. It then disables the listener, so later invocations return
 * at once.
 */
package com.garsatia.teltavel.datamanager.listener

import android.util.Log
import com.garsatia.server.common.utils.SharedPrefsUtils
import app.health.manager.HealthDataManager
import kotlinx.coroutines.CoroutineScope
import app.log.AppLogger

private const val TAG = "HealthDataManager"

/**
 * 隐私协议未同意或健康无权限时，重置健康无权限提示的每日记录并通知数据变化
 */
internal class HealthChangeListenerOnResumeClosure(
    private val listener: HealthChangeListener
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        if (!listener.enabled) {
            return
        }

        val privacyAgreementStatus =
            HealthDataManager.getPrivacyAgreementStatus(null)
        // Any other status returns early and leaves the listener enabled, so a later call checks
        // again.
        if (privacyAgreementStatus == 2 || privacyAgreementStatus == 1) {
        } else {
            return
        }

        if (AppLogger.printer.shouldPrint(Log.INFO, TAG, "")) AppLogger.d(TAG, "resetNoPermissionReminderFrequency")
        val context = HealthDataManager.resolveContext(null)
        // 清除每日提示“健康无授权”的提示记录
        SharedPrefsUtils.put(context, "no_healh_permission_executions", "")

        DataChangeManager.getInstance().notifyDataChange(null, "Health Agreement Privacy", true)

        // Cleared only after the notification, so a failure earlier leaves the listener enabled
        // for another attempt.
        listener.enabled = false
    }
}
