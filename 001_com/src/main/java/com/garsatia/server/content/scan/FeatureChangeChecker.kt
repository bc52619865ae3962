/*
 * Works out which feature-controlled services must be closed on this device and passes their
 * packages to ScanBridge.scanSet. run keeps stored services that have a non-blank
 * supportFeatureControl and whose package appears in the repository's package list. It then looks
 * up each such package's card provider and parses the service's feature beans. A bean counts only
 * if it is enabled and its metaDataKey has a non-empty value in that provider's metadata. In that
 * case, a system feature the device does not support marks the package as closed.
 */
package com.garsatia.server.content.scan

import android.content.Intent
import android.content.pm.PackageManager
import androidx.window.embedding.GroupCardTaskSupplier
import context.AppContextHolder
import storage.ApkInfoManager
import com.oplus.ums.card.configuration.data.ScanBridge
import com.oplus.ums.card.configuration.repository.cloud.CloudResultLogSupplier
import com.oplus.ums.card.configuration.repository.local.impl.FilterResultSupplier
import com.oplus.ums.common.logger.LogUtils2 as LogUtils
import com.garsatia.server.common.utils.SystemFeatureHelper
import com.garsatia.server.repository.support.ServiceIdResolver

private const val TAG = "FeatureChangedUtil"

private const val GARSATIA_PROVIDER_CARD_ACTION = "com.oplus.seedling.action.SEEDLING_CARD"

class FeatureChangeChecker: Runnable {
    override fun run() {
        val serviceInfo = ServiceIdResolver().serviceInfoDao.getAllServices()
        // A null package list becomes empty, so no service passes the second filter and nothing is
        // closed.
        val providerList = ApkInfoManager.getInstance().repoDao.getAllPackageNames().orEmpty()
        val featureList = serviceInfo.filter {
            it.supportFeatureControl.isNullOrBlank().not()
        }.filter {
            providerList.contains(it.packageName)
        }
        val pkgNameList = featureList.map { it.packageName }
        LogUtils.debug(TAG, CloudResultLogSupplier(pkgNameList, 2))
        if (pkgNameList.isNotEmpty()) {
            // query card providers
            val closedServicePkgNameList = mutableListOf<String>()
            val packageManager = AppContextHolder.instance.get().packageManager
            val cardProvidersIntent = Intent(GARSATIA_PROVIDER_CARD_ACTION)
            // GET_META_DATA is required because each feature's presence is read from the
            // provider's metadata below.
            val providers = packageManager.queryIntentContentProviders(
                cardProvidersIntent,
                PackageManager.GET_META_DATA
            )
            val cardProviders = providers.filter { info ->
                pkgNameList.contains(info.providerInfo.applicationInfo.packageName)
            }
            featureList.forEach { file ->
                val supportFeatureControl = file.supportFeatureControl ?: ""
                val featureBeanList = file.featureBeanParser(supportFeatureControl)
                // If the package has no card provider, every feature lookup yields an empty string
                // and none of its beans is checked.
                val cardProvider = cardProviders.find {
                    it.providerInfo.applicationInfo.packageName == file.packageName
                }
                featureBeanList.forEach {
                    val featureMetaDataMap =
                        cardProvider?.providerInfo?.metaData?.getString(it.metaDataKey).orEmpty()
                    LogUtils.debug(TAG, GroupCardTaskSupplier(it, 5))
                    if (it.enable && featureMetaDataMap.isNotEmpty()) {
                        val systemFeatureResult = SystemFeatureHelper.isFeatureSupported(
                            it.featureName, AppContextHolder.instance.get()
                        )
                        LogUtils.debug(
                            TAG,
                            FeatureResultMessage(
                                systemFeatureResult,
                                file,
                                featureMetaDataMap
                            )
                        )
                        if (!systemFeatureResult) {
                            // A package is added once for every unsupported feature, and the set
                            // conversion below collapses these repeats.
                            closedServicePkgNameList.add(file.packageName)
                        }
                    }
                }
            }
            LogUtils.debug(TAG, FilterResultSupplier(closedServicePkgNameList, 1))
            if (closedServicePkgNameList.isNotEmpty()) {
                // ScanBridge is called only when at least one package is closed.
                ScanBridge.scanSet(closedServicePkgNameList.toSet())
            }
        }
    }
}
