/*
 * Generic over the item type D, which load returns as a list.
 */
package datasource

/**
 * 设置数据的来源：默认数据及其版本号
 */
interface DataSource<D> {
    fun isForceUpdate(): Boolean

    fun getVersionCode(): Int

    fun load(): List<D>
}
