/*
 * Reads a status from the first row of a content provider and saves whether the chosen column
 * equals 1. queryStatus returns true only when a row was read. A missing provider client or any
 * exception sets pending, while a null or empty cursor returns false without setting it.
 * startActivity opens the screen named by StatusHelper's action and package.
 */
package status

import android.content.Context
import android.content.Intent
import android.net.Uri
import app.groupcard.permission.StatusHelper
import com.oplus.channel.server.utils.LogUtil
import com.oplus.groupcard.plugin.utils.GCPLog

abstract class ProviderStatusChecker : BaseStatusChecker() {

    /**
     * Name of the column read from the first row; subclasses override it.
     */
    protected open fun getSettingKey() = ""

    private fun queryStatus(context: Context, uri: Uri, settingKey: String): Boolean {
        runCatching {
            // An unstable client keeps this process alive if the provider process dies; use closes
            // the client on every exit path.
            context.contentResolver.acquireUnstableContentProviderClient(uri)
                ?.use { providerClient ->
                    setPending(false)
                    val cursor = providerClient.query(uri, null, null, null, null)
                    if (null == cursor) {
                        GCPLog.info(getLogTag(), "refreshStatus,cursor==null")
                        return false
                    }
                    cursor.use { cur ->
                        if (cur.moveToNext()) {
                            val columnIndex = cur.getColumnIndex(settingKey)
                            // A NULL column becomes null and compares unequal to 1, so it saves
                            // false, as do 0 or 2.
                            val status = if (cur.isNull(columnIndex)) {
                                null
                            } else {
                                cur.getInt(columnIndex)
                            }
                            updateStatus(status == 1)
                            GCPLog.info(
                                getLogTag(),
                                "refreshStatus, query status: ${getSavedStatus()}"
                            )
                            // Non-local return from the inline lambdas exits queryStatus directly.
                            return true
                        }
                    }
                } ?: run {
                GCPLog.info(getLogTag(), "refreshStatus,client==null")
                // A null client means the provider is unavailable, so the status is marked
                // pending.
                setPending(true)
                return false
            }
        }.onFailure {
            setPending(true)
            GCPLog.error(getLogTag(), "refreshStatus fail: $it")
        }
        // Also reached when the cursor has no rows; pending then stays false.
        return false
    }

    override fun refreshStatus(context: Context, isFirstRefresh: Boolean): Boolean {
        // isFirstRefresh is ignored; every refresh runs the same query.
        return queryStatus(context, getStatusUri(context), getSettingKey())
    }

    open fun startActivity(context: Context) {
        GCPLog.debug(getLogTag(), "startActivity")
        runCatching {
            val intent = Intent().apply {
                // NEW_TASK is required because the context may not be an Activity.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                action = StatusHelper.getAdviceStatementAction(context)
                `package` = StatusHelper.getAdvicePackage(context)
            }
            context.startActivity(intent)
        }.onFailure {
            LogUtil.e(getLogTag(), "startActivity error: $it")
        }
    }
}
