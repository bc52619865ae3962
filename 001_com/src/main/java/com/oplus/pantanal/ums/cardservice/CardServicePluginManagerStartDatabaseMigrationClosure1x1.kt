package com.oplus.pantanal.ums.cardservice

import android.content.Context
import com.oplus.ums.common.logger.LogUtils2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal class CardServicePluginManagerStartDatabaseMigrationClosure1x1(
    private val context: Context
) : suspend (CoroutineScope) -> Unit {

    /**
     * The flag is set only after init returns, so readers seeing true also see init done.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        CardServicePluginManager.init(context)
        CardServicePluginManager.isDatabaseMigrated = true
        // Notification is a separate launch, so a slow listener does not hold up this closure.
        GlobalScope.launch { CardServicePluginManager.notifyInstallListeners() }
        LogUtils2.info("CardServicePluginManager", "wait finished")
    }
}
