/*
 * Bundles four callbacks behind one Function1, picked by kind, and each casts the fixed owner and
 * the argument to its own types. Kind 0 logs an establish error for a card. Kind 1 ORs a Boolean
 * into a shared Ref.BooleanRef. Kind 2 tells whether a query's service has an unexpired cache
 * entry. The remaining kind resolves an item for an AbsResolveTask. A .package item is unzipped
 * through processPackage, each extracted upk goes to the task, and then the package file is
 * deleted.
 */
package com.oplus.garsatia.ums.cardservice.domain.card

import app.AbsResolveTask
import app.ItemInfo
import app.PackageProcessor
import app.ProcessPackageLog
import app.fileutil.IoUtils
import app.seedling.SeedlingCacheInfo
import com.oplus.garsatia.ums.cardservice.common.commonlegacy.utils.log.DebugLog
import com.oplus.garsatia.ums.cardservice.common.commonlegacy.utils.log.LogValueProvider
import com.oplus.pantanal.ums.cardservice.valueobject.toDisplayName
import com.oplus.ums.common.logger.LogUtils2
import com.garsatia.server.content.discover.discover.QueryInfo
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.util.zip.ZipInputStream
import kotlin.jvm.internal.Ref

class CardCallback2(val owner: Any, val kind: Int) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        when (kind) {
            0 -> {
                return logEstablishError(owner as Card, p1 as Throwable?)
            }

            1 -> {
                return accumulateAny(owner as Ref.BooleanRef, p1 as Boolean)
            }

            2 -> {
                return hasValidCache(owner as List<*>, p1 as QueryInfo)
            }

            else -> {
                return resolveItem(owner as AbsResolveTask, p1 as ItemInfo?)
            }
        }
    }

    private fun logEstablishError(
        card: Card,
        error: Throwable?
    ): Unit =
            DebugLog.debug("Card", "${card.identify.toDisplayName()} error in requestEstablishCardObservable $error ")

    /**
     * Once the shared flag is true it stays true, so applying this over many values tells whether
     * any of them was true.
     */
    private fun accumulateAny(result: Ref.BooleanRef, value: Boolean) {
        result.element = result.element || value
    }

    private fun hasValidCache(
        cacheInfos: List<*>,
        query: QueryInfo
    ): Boolean {
        // Only the first entry with the query's service id is checked, and later duplicates are
        // ignored. An entry with expireTime 1000 counts as valid at time 1000 but not at 1001.
        val cacheInfo = cacheInfos.firstOrNull { query.serviceId == (it as SeedlingCacheInfo).serviceId } as SeedlingCacheInfo?
        return cacheInfo != null && cacheInfo.expireTime >= System.currentTimeMillis()
    }

    private fun resolveItem(task: AbsResolveTask, itemInfo: ItemInfo?): Any {
        if (itemInfo == null) {
            LogUtils2.debug("AbsResolveTask", LogValueProvider(9))
            // Post-increment, so the count before this call is returned while failureCount goes
            // up by one.
            return task.failureCount++
        }
        val path = itemInfo.path
        // The suffix match is case-sensitive, so a path ending in .PACKAGE is handled as a single
        // plain item.
        if (path.endsWith(".package", false)) {
            val (packageItem, upkMap) = processPackage(itemInfo)
            val packageName = packageItem?.name
            val mainName = packageItem?.mainUpkPath ?: ""
            LogUtils2.debug("AbsResolveTask", ProcessPackageLog(packageName.toString(), mainName, upkMap))
            // Upk entries whose name contains the package item's main name are passed with flag 1.
            for ((name, upkItem) in upkMap) {
                // For example, with main name main.upk, an entry dir/main.upk gets flag 1 and
                // dir/other.upk gets 0.
                val flag = if (name.contains(mainName, false)) 1 else 0
                task.handleItem(upkItem, packageName, flag)
            }
            // The package file is deleted whether or not any upk was extracted, because
            // processPackage reports failure only through a missing package item or an empty or
            // partial map.
            File(path).delete()
        } else {
            // A plain item is handled on its own, with no package name and flag 1.
            task.handleItem(itemInfo, null, 1)
        }
        return Unit
    }

    // Unpacks a ".package" zip: reads its "package.info" entry and copies out every ".upk" entry.
    private fun processPackage(itemInfo: ItemInfo): Pair<AbsResolveTask.PackageItem?, Map<String, ItemInfo>> {
        LogUtils2.info("PackageProcessor", "process. itemInfo=$itemInfo")
        val resultMap = HashMap<String, ItemInfo>()
        val id = itemInfo.hostName
        val packageFile = File(itemInfo.path)
        if (!packageFile.exists()) {
            LogUtils2.error("PackageProcessor", "packageFile is not exist.")
            return Pair(null, resultMap)
        }
        val fileName = packageFile.name
        if (!fileName.endsWith(".package", false)) {
            LogUtils2.error("PackageProcessor", "incorrect file format.")
            return Pair(null, resultMap)
        }
        var packageItem: AbsResolveTask.PackageItem? = null
        var stream: ZipInputStream? = null
        try {
            val zip = ZipInputStream(FileInputStream(packageFile))
            stream = zip
            while (true) {
                val entry = zip.nextEntry ?: break
                val entryName = entry.name ?: ""
                if (entryName.endsWith("package.info", false)) {
                    packageItem = PackageProcessor.parsePackageInfo(zip)
                    // continue skips the upk check for this entry. If several entries end in
                    // package.info, the last one parsed wins.
                    continue
                }
                if (entryName.endsWith(".upk", false)) {
                    val upkItem = PackageProcessor.savePackageFile(id, entryName, zip)
                    if (upkItem != null) {
                        // Copied upk items inherit the host of the package they came from.
                        upkItem.hostName = itemInfo.hostName
                        LogUtils2.info("PackageProcessor", "copyUpkFromPackage success. the upk file name is $entryName")
                        // Entries with the same name overwrite each other, so the map keeps the
                        // last copy.
                        resultMap[entryName] = upkItem
                    }
                }
            }
        } catch (e: IOException) {
            // An IOException ends the scan but keeps what was already collected, so callers may
            // get a partial map and a null package item.
            LogUtils2.error("PackageProcessor", "flatMapPackage error. e=" + e.message)
        } finally {
            IoUtils.closeQuietly(stream)
        }
        LogUtils2.info("PackageProcessor", "process. packageItem=$packageItem, resultMap=$resultMap")
        return Pair(packageItem, resultMap)
    }
}
