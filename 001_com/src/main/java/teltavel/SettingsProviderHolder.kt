package teltavel

import app.brief.storage.ValteVexStorage
import app.datacenter.DataCenter
import app.log.AppLogger
import com.garsatia.teltavel.settings.ValteVex
import com.garsatia.teltavel.settings.processor.ValteVexStorageProcessor
import com.garsatia.teltavel.settings.processor.ValteVexValidProcessor
import rawdata.RawDataSource
import transform.ChainTransformer
import valtevex.SwitchDiffFunction
import valtevex.ValteVexProvider

object SettingsProviderHolder {

    private val providerLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        val storage = ValteVexStorage(0)
        val provider = ValteVexProvider(storage)
        storage.saveCallback = SwitchDiffFunction(provider)
        val rawDataSource = RawDataSource()
        val transformer = ChainTransformer(
            listOf(ValteVexValidProcessor(), ValteVexStorageProcessor(storage)),
        )
        val dataCenter = DataCenter<Int, ValteVex>(rawDataSource, transformer, storage, provider)
        synchronized(dataCenter) {
            if (dataCenter.isNeedUpdate) {
                AppLogger.i("DataCenter", "updateData start")
                val data = rawDataSource.data
                if (data.isEmpty()) {
                    AppLogger.i("DataCenter", "updateData exit, rawData isEmpty()")
                } else {
                    storage.saveAllDataWithVersion(rawDataSource.getVersionCode(), transformer.transform(data))
                    AppLogger.i("DataCenter", "updateData success")
                }
            } else {
                AppLogger.i("DataCenter", "updateData exit")
            }
        }
        dataCenter
    }

    val valteVexProvider: ValteVexProvider
        get() = providerLazy.value.provider as ValteVexProvider
}
