package app.datacenter

import android.util.Log
import datasource.DataSource
import app.log.AppLogger
import persistence.DataStorageImpl
import provider.SettingsProvider
import providers.SettingsProviderImpl
import sources.DataSourceImpl
import storage.DataStorage
import transform.ChainTransformer
import transform.DataResult

class DataCenter<K, D>(
    dataSource: DataSourceImpl,
    processor: ChainTransformer,
    storage: DataStorageImpl,
    provider: SettingsProviderImpl,
) {
    lateinit var current: DataResult<D>

    /**
     * These casts are unchecked, so a type mismatch appears only later, where an element is used.
     */
    @Suppress("UNCHECKED_CAST")
    val dataSource: DataSource<D> = dataSource as DataSource<D>

    @Suppress("UNCHECKED_CAST")
    val storage: DataStorage<K, D> = storage as DataStorage<K, D>

    @Suppress("UNCHECKED_CAST")
    val provider: SettingsProvider<K, D> = provider as SettingsProvider<K, D>

    val isNeedUpdate: Boolean
        get() {
            if (AppLogger.printer.shouldPrint(Log.INFO, "DataCenter", "")) {
                AppLogger.log("DataCenter", "isNeedUpdate,forceUpdate = false", false, "", false, 1, false, null)
            }

            val source = dataSource
            val dataSourceForceUpdate = source.isForceUpdate()
            if (AppLogger.printer.shouldPrint(Log.INFO, "DataCenter", "")) {
                AppLogger.log(
                    "DataCenter",
                    "isNeedUpdate,dataSourceForceUpdate = $dataSourceForceUpdate",
                    false, "", false, 1, false, null
                )
            }
            // A forced update skips the version comparison entirely.
            if (dataSourceForceUpdate) {
                return true
            }

            val newVersionCode: Int = source.getVersionCode()
            // The stored version is the one kept by storage.
            val lastVersionCode: Int = storage.getLastVersionCode()
            if (AppLogger.printer.shouldPrint(Log.INFO, "DataCenter", "")) {
                AppLogger.log(
                    "DataCenter",
                    " newVersionCode = $newVersionCode, lastVersionCode = $lastVersionCode",
                    false, "", false, 1, false, null
                )
            }
            // Any difference triggers an update, including a lower new version.
            return newVersionCode != lastVersionCode
        }
}
