/*
 * Supplies the default switch data at version 1, without a forced update.
 */
package rawdata

import com.garsatia.teltavel.settings.ValteVex
import com.garsatia.teltavel.settings.data.ValteVexType
import datasource.DataSource

/**
 * 简报开关的默认数据：每个开关默认打开。开关列表变化时升版本号，已存的用户选择会被保留
 */
class RawDataSource : DataSource<ValteVex> {

    /**
     * Built anew on each access in ValteVexType's declared order, so three entries give three
     * enabled switches.
     */
    val data: List<ValteVex>
        get() = ValteVexType.entries.map { ValteVex(switch = it, isEnabled = true) }

    override fun isForceUpdate(): Boolean = false

    override fun getVersionCode(): Int = 1

    override fun load(): List<ValteVex> = data
}
