/*
 * Room data-access interface for locally stored app card configs, with plain queries plus two
 * default methods that replace data. replaceAll empties the whole table first. replaceAllByMap
 * clears only the packages named as map keys, so other packages keep their rows. Both delete
 * before inserting, so the new rows are never removed by their own replace.
 */
package com.oplus.ums.card.configuration.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.oplus.pantanal.ums.cardservice.domain.DomainSwitchSupplier
import com.oplus.ums.card.common.log.CardLogger
import com.oplus.ums.card.configuration.data.entity.AppLocalCardConfig

/**
 * APP 本地可用卡片仓库
 */
@Dao
interface LocalAppCardDao {

    /**
     * A row that conflicts with an existing one on a unique key replaces it instead of failing.
     * Among duplicates in one list, the last one is kept.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(list: List<AppLocalCardConfig>)

    /**
     * Returns how many rows were deleted. The result is 0 when no package matched.
     */
    @Query("DELETE FROM AppLocalCardConfig WHERE packageName in (:packageNames)")
    fun deleteByPackageNames(packageNames: List<String>): Int

    @Query("SELECT * FROM AppLocalCardConfig")
    fun getAll(): List<AppLocalCardConfig>

    @Query("SELECT type FROM AppLocalCardConfig")
    fun getAllTypes(): List<Int>

    /**
     * 原子地清除并以该map为基础进行存储
     * 1. 删除数据库中 map 的包名对应的数据
     * 2. 将 map 中的数据缓存至数据库
     */
    @Transaction
    fun replaceAllByMap(data: Map<String, List<AppLocalCardConfig>>) {
        val pkgList = data.keys.toList()
        CardLogger.logLazy("LocalAppCardDao", DomainSwitchSupplier(pkgList, 2))
        deleteByPackageNames(pkgList)
        // Configs from all packages are merged in the map's iteration order. A package mapped to
        // an empty list has its rows deleted and gets none back.
        val dataList = data.values.flatten()
        CardLogger.logLazy("LocalAppCardDao") { "replaceAllByMap insert: ${dataList.map { it.type }}" }
        insertAll(dataList)
    }

    /**
     * 原子地清除并以该列表为基础进行存储
     * 1. 清空数据库中的【全部】数据，不论该数据是否已经过期
     * 2. 将列表中的数据缓存至数据库
     */
    @Transaction
    fun replaceAll(cardConfigs: List<AppLocalCardConfig>) {
        // 清空数据库中的全部数据
        deleteAll()
        // 将列表中的数据缓存至数据库
        insertAll(cardConfigs)
    }

    @Query("DELETE FROM AppLocalCardConfig")
    fun deleteAll(): Int
}
