/*
 * Persists a list of ValteVex switch entries as one Gson JSON string in the private
 * SharedPreferences file "brief_switch_storage", with a separate integer version code beside it.
 * Every read goes through readAllData, which reparses the stored JSON, drops entries lacking a
 * switch or category, and returns an empty list on any failure. Writes go through saveAllData,
 * which stores the JSON and then passes the new and previous lists to the optional saveCallback.
 * update and saveAllDataWithVersion both rewrite the whole list.
 */
package app.brief.storage

import android.content.SharedPreferences
import com.google.gson.Gson
import com.oplus.ums.common.env.UmsEnv
import com.garsatia.teltavel.settings.ValteVex
import com.garsatia.teltavel.settings.storage.ValteVexSPStorageReadAllDataTypeClosure
import app.log.AppLogger
import storage.DataStorage

/**
 * 简报开关存储类
 *
 * **职责**：管理简报策略开关的数据存储与读取
 *
 * **设计特点**：
 * - 使用 SharedPreferences 存储开关数据
 * - 存储数据包含：List<ValteVex> 和 dataSourceVersionCode
 * - 仅通过 [update] 方法更新单个开关项
 * - 所有方法内部处理异常，不向上传递
 */
class ValteVexStorage(currentVersionCode: Int) : DataStorage<Int, ValteVex> {

    /**
     * One Gson instance, shared by reads and writes, with its default settings.
     */
    private val gson = Gson()

    /** SharedPreferences 实例 */
    private val preferences: SharedPreferences = run {
        // 获取 SharedPreferences（使用独立的文件名）
        UmsEnv.applicationContext
            .getSharedPreferences("brief_switch_storage", android.content.Context.MODE_PRIVATE)
    }

    /** 版本号存储 key */
    private val versionCodeKey = "brief_switch_version_code"

    /** 数据存储 key */
    private val dataKey = "brief_switch_data"

    /**
     * 暴露给外部注入的持久化成功回调
     */
    var saveCallback: ((List<ValteVex>, List<ValteVex>) -> Unit)? = null

    /**
     * 获取 dataSourceVersionCode
     *
     * @return dataSourceVersionCode
     */
    @Synchronized
    override fun getVersionCode(): Int {
        // Returns 0 when no version code has been stored yet.
        return preferences.getInt(versionCodeKey, 0)
    }

    /**
     * 获取所有BriefSwitch数据列表（不包括元数据）
     *
     * @return [List<ValteVex>] - 简报策略开关列表（如果存储的数据为空，返回空列表）
     */
    override fun getAll(): List<ValteVex> {
        // No cache: each call reparses the stored JSON.
        return readAllData()
    }

    /**
     * 根据 switchId 查找对应的BriefSwitch项
     *
     * @param integer switchId
     * @return 找到的BriefSwitch项，未找到时返回 null
     */
    override fun findBySwitchId(integer: Int): ValteVex? {
        // Returns the first entry whose switch id matches, or null when none does.
        return getAll().find { it.switch.id == integer }
    }

    /**
     * 更新BriefSwitch项
     *
     * 根据 switch id 用新数据替换对应的项
     *
     * @param newData 新数据（需要包含完整的对象）
     * @return [Boolean] - 是否更新成功
     */
    @Synchronized
    override fun update(newData: ValteVex): Boolean {
        // 获取当前数据列表
        val currentData = readAllData()

        // The snapshot is taken before the list is changed in place, so the callback receives the
        // old contents as previousData.
        val previousData = arrayListOf<ValteVex>()
        previousData.addAll(currentData)
        // 查找要更新的项
        val index = currentData.indexOfFirst { it.switch.id == newData.switch.id }
        // An unknown id returns false with no write and no callback. For example, with stored ids
        // [1, 2, 3], an update for id 5 does nothing.
        if (index == -1) {
            return false
        }

        // For id 2 in [1, 2, 3], index 1 is replaced and the order is kept.
        currentData[index] = newData

        // 保存更新后的数据
        return saveAllData(currentData, previousData)
    }

    /**
     * 读取所有BriefSwitch数据
     *
     * @return [List<ValteVex>] - BriefSwitch列表（如果没有数据或读取失败，返回空列表）
     */
    fun readAllData(): ArrayList<ValteVex> {
        val json = preferences.getString(dataKey, null)
        AppLogger.instance.info("ValteVexSPStorage", "readAllData: json = $json")
        // A missing or blank value gives an empty list without parsing.
        return if (json.isNullOrBlank()) {
            ArrayList()
        } else {
            try {
                // The closure class supplies the generic list Type, which Gson needs to
                // deserialize List<ValteVex>.
                val storageType = ValteVexSPStorageReadAllDataTypeClosure().type
                val parsedList =
                    gson.fromJson<List<ValteVex>>(json, storageType) ?: ArrayList()
                AppLogger.instance.info("ValteVexSPStorage", "readAllData: result.size = ${parsedList.size}, result = $parsedList")
                val validResult =
                    ArrayList(parsedList.filter { it.switch != null && it.switch.category != null })
                AppLogger.instance.info("ValteVexSPStorage", "readAllData: validResult.size = ${validResult.size},validResult = $validResult")
                validResult
            } catch (e: Exception) {
                AppLogger.instance.error("ValteVexSPStorage", "readAllData Exception: ${e.message}")
                ArrayList()
            }
        }
    }

    /**
     * 保存所有BriefSwitch数据
     *
     * @param newDataSource 新数据源
     * @param previousData 保存前的数据，为 null 时重新读取
     * @return [Boolean] - 是否保存成功
     */
    fun saveAllData(newDataSource: List<ValteVex>, previousData: List<ValteVex>?): Boolean {
        return try {
            // When the caller passes no snapshot, the store is read before it is overwritten, so
            // the callback still gets the prior contents.
            val newRealPreviousData = previousData ?: readAllData()
            val json = gson.toJson(newDataSource)
            val editor = preferences.edit()
            editor.putString(dataKey, json)
            // apply updates memory at once and writes to disk in the background, so true does not
            // confirm the disk write.
            editor.apply()
            AppLogger.instance.info("ValteVexSPStorage", "saveAllData," + json)
            saveCallback?.let {
                // Exceptions thrown by the callback are swallowed, so they never turn the result
                // false.
                runCatching {
                    it(newDataSource, newRealPreviousData)
                    AppLogger.instance.info("ValteVexSPStorage", "notifySaveSuccess")
                }
            }
            true
        } catch (e: Exception) {
            AppLogger.instance.error("ValteVexSPStorage", "saveAllData," + e.message)
            false
        }
    }

    /**
     * 保存所有数据（包含版本号）
     *
     * 注意：调用此方法时：
     * 1. 保存所有数据（直接保存，不进行合并）
     * 2. 更新 dataSourceVersionCode
     *
     * @param versionCode dataSourceVersionCode
     * @param data 新数据
     */
    @Synchronized
    override fun saveAllDataWithVersion(versionCode: Int, data: List<ValteVex>) {
        // 保存所有数据
        saveAllData(data, null)

        // 更新 dataSourceVersionCode
        val editor = preferences.edit()
        // This write uses its own editor and runs even if saveAllData returned false, because that
        // result is ignored.
        editor.putInt(versionCodeKey, versionCode)
        editor.apply()
        AppLogger.instance.info("ValteVexSPStorage", "saveAllData,dataSourceVersionCode = $versionCode")
    }
}
