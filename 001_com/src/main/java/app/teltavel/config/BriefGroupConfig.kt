/*
 * getGroups reads group rows from the database, falls back to ServiceGroupParser's data when that
 * read fails or returns nothing, and converts each row with toGroupBean. Rows that fail conversion
 * are logged and left out, so the result can be shorter than its source, or empty.
 */
package app.teltavel.config

import app.log.AppLogger
import app.teltavel.sync.ServiceGroupParser
import app.timeslice.timeSliceForOrder
import com.garsatia.teltavel.datamanager.database.TeltaVelDatabase
import com.garsatia.teltavel.dataproducer.bean.GroupBean
import com.garsatia.teltavel.dataproducer.bean.GroupItem
import com.garsatia.teltavel.foundation.model.DecisionFlag
import com.oplus.ums.common.env.UmsEnv

/**
 * 简报的业务分组配置：取库中（云端或内置文件写入）的分组，库为空时取内置的 ai_service_group.json
 */
class BriefGroupConfig {

    fun getGroups(): List<GroupBean> {
        val items = runCatching {
            TeltaVelDatabase.getInstance(UmsEnv.applicationContext).getGroupDao().getAll()
        }.onFailure {
            AppLogger.e(TAG, "getGroups: read group_table failed, ${it.message}")
        }.getOrNull()
        // A failed read and an empty table both fall back; a null parse result gives an empty
        // list.
        val source = if (items.isNullOrEmpty()) ServiceGroupParser.parseAiServiceGroup()?.data.orEmpty() else items
        return source.mapNotNull { it.toGroupBean() }
    }

    /**
     * Time slices and scores are comma lists, so "1, 2" gives scores [1, 2]; a non-number throws
     * and drops the whole row.
     */
    private fun GroupItem.toGroupBean(): GroupBean? = runCatching {
        GroupBean(
            groupName = groupName,
            des = des,
            timeSliceList = timeSlice.split(",").map { timeSliceForOrder(it.trim()) },
            scoreList = score.split(",").map { it.trim().toInt() },
            decisionFlag = DecisionFlag.fromValue(decisionFlag)
        )
    }.onFailure {
        AppLogger.e(TAG, "toGroupBean: bad group $groupName, ${it.message}")
    }.getOrNull()

    companion object {
        private const val TAG = "BriefGroupConfig"
    }
}
