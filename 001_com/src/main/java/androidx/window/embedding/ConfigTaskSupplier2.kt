/*
 * Acts as a no-argument function whose kind, fixed at construction, picks the single value built
 * on each invoke: a cloud request service, a literal log message, a newly wired data center, or an
 * instance obtained from getInstance. For kind 3 it wires one storage into a provider, a save
 * callback, a two-processor chain transformer and a data center, then runs one update pass under a
 * lock before returning the data center. Any kind outside 1 to 8 returns a fixed log string.
 */
package androidx.window.embedding

import storage.ApkInfoManager
import app.log.AppLogger
import app.brief.storage.ValteVexStorage
import valtevex.ValteVexProvider
import valtevex.SwitchDiffFunction
import com.oplus.ums.card.configuration.data.ConfigLambdaHandler
import com.oplus.ums.card.configuration.repository.cloud.CloudRequestApi
import com.oplus.ums.card.middle.env.EnvConfigManager
import com.oplus.ums.card.middle.request.ServiceClient
import com.garsatia.teltavel.settings.processor.ValteVexStorageProcessor
import com.garsatia.teltavel.settings.processor.ValteVexValidProcessor
import com.garsatia.server.repository.db.ServiceGovernDatabase
import app.datacenter.DataCenter
import rawdata.RawDataSource
import transform.ChainTransformer

/**
 * Lambda implementation for configuration flow tasks.
 */
class ConfigTaskSupplier2(
    val kind: Int
) : () -> Any? {

    /**
     * The branch is re-evaluated on each call, so kinds 1 and 3 construct new objects every time
     * rather than caching them.
     */
    override fun invoke(): Any? = when (kind) {
        // Cloud request API service
        1 -> ServiceClient.createService(
            if (EnvConfigManager.env == 2) {
                // When env equals 2 the base URL is read from testBaseUrl; any other value uses
                // the fixed literal address, and each created service passes values through a new
                // ConfigLambdaHandler(0).
                EnvConfigManager.testBaseUrl
            } else {
                "https://api.service.example/"
            },
            CloudRequestApi::class.java,
        ) { ConfigLambdaHandler(0)(it) } as CloudRequestApi
        // Config change callback log message
        2 -> "init and register config change callback"
        // Brief switch data center initialization
        3 -> {
            val storage = ValteVexStorage(0)

            val randomProvider = ValteVexProvider(storage)
            // The callback is assigned before the update pass below, so it is already in place
            // when saveAllDataWithVersion runs.
            storage.saveCallback = SwitchDiffFunction(randomProvider)
            val rawDataSource = RawDataSource()
            // The validation processor is listed ahead of the storage processor, and the storage
            // processor holds the same storage instance that the data center and provider use.
            val transformer = ChainTransformer(
                listOf(ValteVexValidProcessor(), ValteVexStorageProcessor(storage)),
            )
            val dataCenter = DataCenter(
                rawDataSource,
                transformer,
                storage,
                randomProvider,
            )
            synchronized(dataCenter) {
                // isNeedUpdate decides whether a pass runs at all; when it is false, the only
                // effect is an "updateData exit" log line.
                if (dataCenter.isNeedUpdate) {
                    val printer = AppLogger.printer
                    // Every log call here is guarded by shouldPrint with identical arguments, so
                    // each info line appears only when the printer accepts that level and the
                    // DataCenter tag.
                    if (printer.shouldPrint(4, "DataCenter", "")) {
                        AppLogger.i("DataCenter", "updateData start", false, "", false, 1, false, null)
                    }
                    val data = rawDataSource.data
                    // Empty raw data ends the pass without transforming or saving, so storage
                    // keeps whatever it already held.
                    if (data.isEmpty()) {
                        if (printer.shouldPrint(4, "DataCenter", "")) {
                            AppLogger.i(
                                "DataCenter", "updateData exit, rawData isEmpty()", false, "", false, 1, false,
                                null
                            )
                        }
                    } else {
                        // Only non-empty raw data reaches the transformer.
                        val transformed = transformer.transform(data)
                        // The saved data is tagged with the raw source's version code, which
                        // isNeedUpdate can use to skip the next update.
                        storage.saveAllDataWithVersion(rawDataSource.getVersionCode(), transformed)
                        if (printer.shouldPrint(4, "DataCenter", "")) {
                            AppLogger.i("DataCenter", "updateData success", false, "", false, 1, false, null)
                        }
                    }
                } else {
                    if (AppLogger.printer.shouldPrint(4, "DataCenter", "")) {
                        AppLogger.i("DataCenter", "updateData exit", false, "", false, 1, false, null)
                    }
                }
            }
            // The data center is returned in every case, whether the pass was skipped, exited on
            // empty data or saved new data.
            dataCenter
        }
        // APK info manager load
        4 -> {
            ApkInfoManager.getInstance()
        }
        // Network callback registration log message
        5 -> {
            "innerRegisterNetworkCallback, has registered!"
        }
        // Fluid system change log message
        6 -> {
            "call notifyFluidSystemChange"
        }
        // Service govern database instance
        7 -> {
            // Yields the DAO taken from the database singleton, not the database itself.
            ServiceGovernDatabase.getInstance().getDiscoveryIntentDao()
        }
        // Like kinds 2, 5 and 6, this kind returns a literal log string.
        8 -> {
            "updateConfig start"
        }
        // Fallback: cloud update unlock log message
        else -> {
            "checkCloudUpdate finally unlock"
        }
    }
}
