/*
 * Decides whether stored data must be refreshed by comparing the data source with storage. The
 * transformer and settings provider are held here but not read by this check.
 */
package app.datacenter

import android.util.Log
import datasource.DataSource
import app.log.AppLogger
import provider.SettingsProvider
import storage.DataStorage
import transform.ChainTransformer

class DataCenter<K, D>(
    val dataSource: DataSource<D>,
    val processor: ChainTransformer<D>,
    val storage: DataStorage<K, D>,
    val provider: SettingsProvider<K, D>,
) {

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
            // A forced update from the source returns true at once, so neither version code is
            // read.
            if (dataSourceForceUpdate) {
                return true
            }

            val newVersionCode: Int = source.getVersionCode()
            val lastVersionCode: Int = storage.getVersionCode()
            if (AppLogger.printer.shouldPrint(Log.INFO, "DataCenter", "")) {
                AppLogger.log(
                    "DataCenter",
                    " newVersionCode = $newVersionCode, lastVersionCode = $lastVersionCode",
                    false, "", false, 1, false, null
                )
            }
            // Any mismatch counts, not only a newer source. Source 6 against stored 5 gives true,
            // 4 against 5 also gives true, and 5 against 5 gives false.
            return newVersionCode != lastVersionCode
        }
}
