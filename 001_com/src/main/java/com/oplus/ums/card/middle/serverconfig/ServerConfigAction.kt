package com.oplus.ums.card.middle.serverconfig

import android.os.Bundle
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.oplus.pantanal.ums.R
import com.garsatia.teltavel.main.summary.AnimatorSummaryView
import com.oplus.ums.common.logger.LogUtils2
import com.garsatia.server.repository.db.local_respository_db.entity.RepoInfo
import com.garsatia.server.repository.db.service_govern_db.dao.SafeRawQueryDao
import com.garsatia.server.servicedecision.decisionpointsmanager.point.localindividuation.ServiceIdConfigManager
import app.utils.RomUpdateProvider

/**
 * 按 kind 分派的延迟求值任务，多数分支只生成日志文本。
 */
internal class ServerConfigAction(
    private val payload: Any?,
    private val kind: Int,
) : () -> Any? {
    /**
     * Each branch casts payload to one fixed type, so a payload that does not match its kind
     * throws ClassCastException when invoked. Unlisted kinds, including 6, fall to the LongArray
     * branch.
     */
    override fun invoke(): Any? = when (kind) {
        0 -> "initPrefs error: ${payload as Throwable}"
        1 -> {
            val targetV = payload as RecyclerView
            targetV.apply {
                // The same params object is reassigned to layoutParams so the view is told its
                // height changed. This throws if layoutParams has not been set yet.
                layoutParams = layoutParams.apply {
                    height = ViewGroup.LayoutParams.WRAP_CONTENT
                }
            }
            Unit
        }
        2 -> {
            val context = this.payload as AnimatorSummaryView
            // Returns the dimension in whole pixels as an Int, not a log string.
            context.resources.getDimensionPixelSize(R.dimen.min_divider_margin_horizontal)
        }
        3 -> {
            val repoInfo = payload as RepoInfo
            "repoInfo register:  id : " + repoInfo.serviceId + ", packageName:\$," + repoInfo.packageName
        }
        4 -> {
            (payload as SafeRawQueryDao).database.dao()
        }
        5 -> {
            val subdomain = payload as String
            "checkMetaData subdomain:$subdomain"
        }
        7 -> {
            val targetV: ServiceIdConfigManager = payload as ServiceIdConfigManager
            LogUtils2.info("ServiceIdConfigManager", "load cloud service config")
            // With a null context no query is made, so this is treated the same as an empty
            // result.
            val resultQuery: String? = targetV.context?.let {
                RomUpdateProvider.UpdateListQuery.getXmlByFilterName(it, "cloud_service_config.json")
            }
            if (!resultQuery.isNullOrEmpty()) {
                // A config that fails validation is never saved, but onError is still called
                // below.
                val validate: Boolean = targetV.validateConfig(resultQuery)
                if (validate) {
                    LogUtils2.info("ServiceIdConfigManager", "saveDownLoadConfig")
                    val sharedPrefs = targetV.sharedPrefs
                    if (sharedPrefs != null) {
                        val prefsEditor = sharedPrefs.edit()
                        if (prefsEditor != null) {
                            prefsEditor.putString("key_download_config_json_str", resultQuery)
                            // apply writes to disk asynchronously, so a read right after may see
                            // the old file only if the process dies first.
                            prefsEditor.apply()
                        } else {
                            LogUtils2.warn("ServiceIdConfigManager", "saveDownLoadConfig skipped, mSharedPref is null")
                        }
                    } else {
                        LogUtils2.warn("ServiceIdConfigManager", "saveDownLoadConfig skipped, mSharedPref is null")
                    }
                }
                // onError("Cloud") runs on every path, whether the config was saved, rejected or
                // missing.
                targetV.listener.onError("Cloud")
            } else {
                LogUtils2.warn("ServiceIdConfigManager", "load cloud service config failed")
                targetV.listener.onError("Cloud")
            }
            Unit
        }
        8 -> {
            val bundle = payload as Bundle
            "sendRemoveIntentsToMetis bundle :$bundle-->"
        }
        else -> "diffCountUpdate: ${(payload as LongArray).contentToString()}"
    }
}
