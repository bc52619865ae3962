package com.oplus.ums.card.middle.serverconfig

import android.os.Bundle
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.oplus.ums.common.logger.LogUtils2
import com.garsatia.server.repository.db.local_respository_db.entity.RepoInfo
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
     * throws ClassCastException when invoked. Unlisted kinds, including 2, 4, 6 and 7, fall to the LongArray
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
        3 -> {
            val repoInfo = payload as RepoInfo
            "repoInfo register:  id : " + repoInfo.serviceId + ", packageName:\$," + repoInfo.packageName
        }
        5 -> {
            val subdomain = payload as String
            "checkMetaData subdomain:$subdomain"
        }
        8 -> {
            val bundle = payload as Bundle
            "sendRemoveIntentsToMetis bundle :$bundle-->"
        }
        else -> "diffCountUpdate: ${(payload as LongArray).contentToString()}"
    }
}
