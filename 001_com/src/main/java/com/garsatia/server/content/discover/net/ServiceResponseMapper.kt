/*
 * Turns a fetched ServiceResponse into a SeedlingCacheInfo cache record, first filling derived
 * fields on the response itself. Host package, component, minimum host version and size are taken
 * from the cards. Entries are taken from the phone, car and watch devices, and sizes are then
 * completed against those entries and the platform version. A JSONException during this step is
 * logged, and the record is still built from whatever was set by then. The access-control value is
 * saved to shared preferences before the record is returned with state 1.
 */
@file:JvmName("ServiceResponseMapper")

package com.garsatia.server.content.discover.net

import context.AppContextHolder
import com.oplus.ums.card.configuration.data.CardConfigHelper2
import com.oplus.ums.common.logger.LogUtils2
import com.garsatia.server.common.utils.SharedPrefsUtils
import com.garsatia.server.connect.ploy.http.ServiceResponse
import com.garsatia.server.repository.util.NordeViaSizeHelper
import com.garsatia.server.repository.util.SupportUtil
import mapping.EntryMask
import mapping.NameTable
import mapping.SrcTypeMap
import org.json.JSONException
import app.seedling.SeedlingCacheInfo

@JvmField
val codeByName: Map<String, Int> = EntryMask.nameToEntryMap

@JvmField
val namesByCode: Map<Int, Array<String>> = NameTable.entryToNameMap

fun ServiceResponse.toServiceInfo(): SeedlingCacheInfo {
    try {
        val srcType = this.srcType
        // -1 marks a missing or unmapped srcType and is what ends up in type and in the cached
        // record.
        var srcTypeValue = -1
        if (!srcType.isNullOrEmpty()) {
            SrcTypeMap.stringToSrcTypeMap[srcType]?.let { srcTypeValue = it }
        }
        this.type = srcTypeValue
        // A field is filled only while it is still null, so across cards the first non-null value
        // wins and values already on the response are kept; a card with no size is formatted from
        // an empty string.
        this.cards?.forEach { cardResponse ->
            if (this.hostPkgName == null) {
                this.hostPkgName = cardResponse.hostPkgName
            }
            if (this.hostComponentName == null) {
                this.hostComponentName = cardResponse.hostCompName
            }
            if (this.minHostVersion == null) {
                this.minHostVersion = cardResponse.minHostVersion
            }
            if (this.supportSize == null) {
                this.supportSize = SupportUtil.formatSize(cardResponse.supportSize ?: "")
            }
        }
        // Device types match case-insensitively through uppercase, and only the first device of
        // each type is used.
        val entry = this.supportHardware?.devices?.firstOrNull { it.type?.uppercase() == "PHONE" }?.entry
        LogUtils2.i("ServiceResponse", "phoneEntry is: $entry")
        val entry4 = this.supportHardware?.devices?.firstOrNull { it.type?.uppercase() == "WATCH" }?.entry
        LogUtils2.i("ServiceResponse", "watchEntry is: $entry4")
        // Car entries get a "car" prefix, so an entry 1 becomes "car1" and stays distinct from
        // phone and watch entries.
        val array = this.supportHardware?.devices?.firstOrNull { it.type?.uppercase() == "CAR" }?.entry?.map { "car$it" }
        LogUtils2.i("ServiceResponse", "carEntry is: $array")
        // The joined strings are concatenated in the order phone, car, watch.
        this.supportEntry = SupportUtil.joinEntries(entry) + SupportUtil.joinEntries(array) + SupportUtil.joinEntries(entry4)
        LogUtils2.i("ServiceResponse", "supportEntry is: " + this.supportEntry + ",supportSize is:" + this.supportSize + ",remindControl:" + this.remindControl)
        // supportSize is a comma-separated list; it is split, completed by NordeViaSizeHelper,
        // then rejoined with commas, replacing the card-derived value.
        val supportSizeList = this.supportSize?.split(",")
        val supportEntry = this.supportEntry
        val useSoftware = this.useSoftware
        val completeSizeList = NordeViaSizeHelper.completeSizeList(supportSizeList, supportEntry, useSoftware?.platformVersion)
        this.supportSize = completeSizeList.joinToString(",")
        LogUtils2.i("ServiceResponse", "new supportSize is: " + this.supportSize)
        this.seedlingType = this.interactive?.seedlingType
        LogUtils2.i("ServiceResponse", "interactive:" + this.interactive + " seedlingType: " + this.seedlingType)
        // useTemplate comes only from the car device, so it stays null when no CAR device is
        // listed.
        val text = this.supportHardware?.devices?.firstOrNull { it.type?.uppercase() == "CAR" }?.useTemplate
        this.useTemplate = text
        LogUtils2.i("ServiceResponse", "useTemplate: " + this.useTemplate)
    } catch (e: JSONException) {
        CardConfigHelper2.logMessage("parse response error: ", e.message, "ServiceResponse")
    }
    val serviceId = this.serviceId
    val version = this.version
    val accessControl = this.accessControl
    // The value is saved only when serviceId is non-empty and accessControl is non-null, under the
    // key "<serviceId>_<version>", e.g. "abc_2" for service abc at version 2.
    if (!serviceId.isNullOrEmpty() && accessControl != null) {
        LogUtils2.i("ServiceResponse", "saveAccessControl save accessControl, ${serviceId}_$version = $accessControl")
        SharedPrefsUtils.putValue(AppContextHolder.context, accessControl, "${serviceId}_$version", "access_control_config")
    } else {
        LogUtils2.i("ServiceResponse", "saveAccessControl serviceId is null or accessControl is null.")
    }
    // A null serviceId becomes "", and a missing platform version or minimum host version becomes
    // -1. The actions are joined with the default ", " separator, and the first action is also
    // passed on its own.
    return SeedlingCacheInfo(
        this.serviceId ?: "",
        this.version,
        this.url,
        this.name,
        this.domain,
        this.action?.joinToString(),
        this.supportEntry,
        this.supportSize ?: "",
        this.type,
        this.useSoftware?.platformVersion ?: -1L,
        this.hostPkgName,
        this.hostComponentName,
        this.minHostVersion ?: -1L,
        -1,
        this.action?.firstOrNull(),
        seedlingType = this.seedlingType,
        useTemplate = this.useTemplate,
        remindControl = this.remindControl,
        brandName = this.brandName,
        brandCode = this.brandCode
    ).apply { state = 1 }
}
