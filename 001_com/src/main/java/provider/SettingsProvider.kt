/*
 * The update and observer-registration contract; BaseProvider implements it over a DataStorage.
 */
package provider

/** 对外提供设置数据的读取、更新与变化通知 */
interface SettingsProvider<K, D> {
    fun update(data: D): Boolean

    fun addObserver(observer: DataObserver<D>)

    fun removeObserver(observer: DataObserver<D>)
}
