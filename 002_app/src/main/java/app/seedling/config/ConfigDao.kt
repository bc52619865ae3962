/*
 * Supplies seedling service configs to the BaseDao layer by reading them from the content
 * StaticSdk singleton and converting each entry into the SDK's SeedlingConfig type.
 * queryCurrentList fetches the current list once, while registerObserver hands every later list
 * that the content SDK pushes to the caller's observer. Both paths go through the same toSdkConfig
 * conversion. unregisterObserver asks the content SDK to drop its config callback.
 */
package app.seedling.config

import com.oplus.seedling.common.log.SDPLog
import com.oplus.seedling.framework.manager.SeedlingSdkInternal
import com.oplus.seedling.sdk.serviceconfig.SeedlingConfig as SdkSeedlingConfig
import com.garsatia.server.content.sdk.StaticSdk as ContentSdk
import com.garsatia.server.content.upkmanage.config.SeedlingConfig
import seedling.servicelist.BaseDao

class ConfigDao : BaseDao<SdkSeedlingConfig>() {
    companion object {
        private const val TAG = "ConfigDao"
    }


    val logTag: String
        get() = TAG

    override fun queryCurrentList(entranceSet: Set<String>): List<SdkSeedlingConfig> {
        // An empty result here only triggers the warning below, and the query goes ahead either
        // way.
        val data = super.resolveEntranceTypes(entranceSet)
        if (data.isEmpty()) {
            SDPLog.logWarn(logTag, "queryCurrentList from static sdk,entranceTypeSet is empty.")
        }
        // The content SDK returns its whole config list, which is mapped item by item into the SDK
        // bean type.
        val seedlingConfigList = ContentSdk.getInstance()
            .getSeedlingConfigInfo()
        SDPLog.logInfo(
            TAG, "queryCurrentList," +
                    "getSeedlingConfigInfo,get data from staticSdk," +
                    "result data size = ${seedlingConfigList.size}"
        )
        return seedlingConfigList.map { it.toSdkConfig() }
    }

    override fun registerObserver(observer: (List<SdkSeedlingConfig>, Long?) -> Unit) {
        SDPLog.logInfo(TAG, "begin registerObserver to staticSdk")
        ContentSdk.getInstance()
            .registerSeedlingConfig(fun(newList: List<SeedlingConfig>) {
                notifyNewConfigs(observer, newList)
            })
    }

    private fun notifyNewConfigs(
        observer: (List<SdkSeedlingConfig>, Long?) -> Unit,
        newList: List<SeedlingConfig>
    ) {
        SDPLog.logInfo(
            TAG,
            "registerObserver,registerSeedlingConfig,new data from staticSdk,size = ${newList.size}"
        )
        // The second observer argument is always null on this path, because pushed updates carry
        // no Long value.
        observer.invoke(newList.map { it.toSdkConfig() }, null)
    }

    override fun unregisterObserver(observer: (List<SdkSeedlingConfig>, Long?) -> Unit) {
        SDPLog.logInfo(TAG, "begin unregisterObserver to staticSdk")
        ContentSdk.getInstance()
            .unregisterSeedlingConfig()
    }

    /**
     * Copies the eight constructor fields directly. groupTitle is copied only when the entrance
     * SDK version is at least 1000035, so a version of 1000034 leaves it unset by this mapping.
     */
    private fun SeedlingConfig.toSdkConfig(): SdkSeedlingConfig {
        return this.let {
            SdkSeedlingConfig(
                it.serviceId,
                it.name,
                it.des,
                it.previewImgUri,
                it.packageName,
                it.supportEntrance,
                it.size,
                it.extraData
            ).apply {
                // The version is read again for every config converted, so a list of 10 items logs
                // it 10 times.
                val entranceSdkVersionCode = SeedlingSdkInternal.entranceSdkVersionCode
                SDPLog.logInfo(TAG, "toSeedlingSdkBean, sdkVersion = $entranceSdkVersionCode")
                // groupTitle is only supported by newer entrance SDK versions
                if (entranceSdkVersionCode >= 1000035) {
                    // runCatching catches any Throwable, including linkage errors, so the config
                    // is still returned without groupTitle if setting it fails.
                    runCatching {
                        this.groupTitle = it.groupTitle
                        SDPLog.logInfo(
                            TAG,
                            "toSeedlingSdkBean, seedlingConfig.groupTitle = ${it.groupTitle}"
                        )
                    }.onFailure {
                        SDPLog.logError(
                            TAG,
                            "toSeedlingSdkBean" +
                                    ", set groupTitle error, maybe version is not compatible"
                        )
                    }
                }
            }
        }
    }
}
