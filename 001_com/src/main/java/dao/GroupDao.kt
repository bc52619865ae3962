/*
 * Each table is read whole, and no method filters rows or touches a single row, so callers always
 * work with complete lists.
 */
package dao

import com.garsatia.teltavel.dataproducer.bean.GroupItem
import com.garsatia.teltavel.dataproducer.bean.SwitchBean

/**
 * 简报库的分组表（group_table）与云端开关表（switch_table）
 */
interface GroupDao {
    fun getAll(): List<GroupItem>

    /** 以新配置整体替换分组表，返回各行的 rowId */
    fun insertAll(groups: List<GroupItem>): LongArray

    fun getAllSwitches(): List<SwitchBean>

    /** 以新列表整体替换开关表 */
    fun replaceAll(switches: List<SwitchBean>)
}
