package storage

/**
 * 设置数据的持久化：按 id 读取、更新单项，以及连同数据源版本号整体保存
 */
interface DataStorage<K, D> {
    fun getVersionCode(): Int

    fun getAll(): List<D>

    fun findBySwitchId(integer: K): D?

    fun update(newData: D): Boolean

    fun saveAllDataWithVersion(versionCode: Int, data: List<D>)
}
