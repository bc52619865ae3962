/*
 * Acts as a one-argument function whose type picks the job. Type 0 runs the version 24 to 25
 * migration, and type 1 logs the size of an app widget list and refreshes the operation widget
 * configs. Other types take a Pair of host name and path, start a local download for the target
 * task's package, and return the download result with the host name set, or null.
 */
package com.oplus.ums.card.configuration.data

import com.oplus.ums.card.common.log.CardLogger
import com.oplus.ums.card.configuration.widget.repository.OperationWidgetConfigRepository
import app.AbsResolveTask
import app.LocalUpkDownloadTask
import androidx.sqlite.db.SupportSQLiteDatabase

class WidgetTask(private val target: Any, private val type: Int) :
    Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        return when (type) {
            0 -> {
                // Two databases are used here: target builds the migration action and p1 is the
                // database it is applied to.
                Migration24To25Action(target as SupportSQLiteDatabase).invoke(p1 as SupportSQLiteDatabase)
                Unit
            }
            1 -> {
                val list = p1 as List<*>
                CardLogger.log(
                    "OperationWidgetConfigRepository",
                    "subscribeInstalledAppWidgetProviderInfoChange, size:" + list.size
                )
                (target as OperationWidgetConfigRepository).refreshConfigs(true)
                Unit
            }
            else -> {
                (target as AbsResolveTask).let {
                    // Only the second element, the path, is used to build the download task; the
                    // first element is read after download.
                    val path = (p1 as Pair<*, *>).second as String
                    LocalUpkDownloadTask(it.taskInfo.packageName, path, it.forceUpdate)
                }.download(null)?.apply {
                    // The host name is set only when download returns a non-null result, which is
                    // also the value returned.
                    hostName = (p1 as Pair<*, *>).first as String
                }
            }
        }
    }

}
