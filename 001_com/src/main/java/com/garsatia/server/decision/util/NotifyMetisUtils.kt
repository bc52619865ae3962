/*
 * Keeps a process-wide set of entry codes and pushes the whole set to a content provider through a
 * call on ALL_ENTRY_URI. updateEntryData merges incoming codes and triggers a send on the first
 * call and whenever a code not yet in the set arrives. sendEntranceToMetis coalesces delayed sends
 * through the sendPending flag. hasCloseEntry and hasSubDomainSwitchOff read the stored service
 * switches of one subdomain.
 */
package com.garsatia.server.decision.util

import android.net.Uri
import android.os.Bundle
import app.prefs.SharedPrefs
import com.oplus.ums.common.logger.LogUtils2
import com.garsatia.server.repository.db.service_govern_db.dao.SafeServiceSwitchDao
import com.garsatia.server.repository.db.service_govern_db.entity.ServiceSwitchEntity
import executor.ExecutorProvider
import mapping.EntryMask
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import context.AppContextHolder
import java.util.Collections
import java.util.HashSet
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 通知小布建议管控入口数据变化情况
 */
object NotifyMetisUtils {

    @JvmField
    val ALL_ENTRY_URI: Uri = Uri.parse("content://com.oplus.metis.all_entry_data")
    /**
     * Nothing in this object removes codes, and every send carries the full set.
     */
    @JvmField
    val entryDataSet = Collections.synchronizedSet(HashSet<Int>())
    /**
     * Makes the first updateEntryData call send even when it brings no new codes, possibly sending
     * an empty set.
     */
    private val firstSend = AtomicBoolean(true)
    private val sendPending = AtomicBoolean(false)
    private val serviceSwitchDao = lazy { SafeServiceSwitchDao() }

    @JvmStatic
    fun updateEntryData(newEntries: Array<String>?) {
        LogUtils2.debug("NotifyMetisUtils") { "updateEntryData" }
        // Each string must parse as an Int; a non-numeric value throws NumberFormatException out
        // of this method.
        val newEntrySet: Set<Int>? = newEntries?.map { it.toInt() }?.toSet()
        LogUtils2.debug("NotifyMetisUtils") { "newEntrySet: $newEntrySet" }
        val shouldSendToMetis = if (newEntrySet.isNullOrEmpty() || entryDataSet.containsAll(newEntrySet)) {
            false
        } else {
            entryDataSet.addAll(newEntrySet)
            true
        }

        // 第一次调用不管服务是否存在都需要发送一个空数据给小布, 那么在接到通知时需要判断一下
        if (firstSend.get()) {
            firstSend.set(false)
            sendEntranceToMetis(false)
        } else if (shouldSendToMetis) {
            sendEntranceToMetis(false)
        }
    }

    private fun getEntranceList(subdomain: String): List<ServiceSwitchEntity> {
        return serviceSwitchDao.value.getBySubDomain(subdomain)
    }

    @JvmStatic
    fun hasCloseEntry(subdomain: String): Boolean {
        val serviceSwitchEntityList = getEntranceList(subdomain)
        if (serviceSwitchEntityList.isNullOrEmpty()) {
            return false
        }
        // The shared close_entry preference is OR-ed with each row's own closeEntry.
        val closedEntry: Int = SharedPrefs.getInt("close_entry")
        serviceSwitchEntityList.forEach { serviceSwitchEntity ->
            val supportEntry = serviceSwitchEntity.supportEntry
            val hasFluidEntry = EntryMask.ENTRY_FLUID_CLOUD_SUGGESTION.any { (it and supportEntry) > 0 }
            LogUtils2.debug("NotifyMetisUtils") { "hasFluidEntry: $hasFluidEntry $serviceSwitchEntity" }
            // True when at least one supportEntry bit lies outside both close masks; for example,
            // supportEntry 0b0110 with a combined mask of 0b0100 leaves 0b0010, so the value is
            // true.
            val hasFluidCloseEntry = ((serviceSwitchEntity.supportEntry xor (serviceSwitchEntity.closeEntry or closedEntry)) and serviceSwitchEntity.supportEntry) > 0
            if (hasFluidEntry && serviceSwitchEntity.brandSwitch == 1
                && serviceSwitchEntity.domainSwitch == 1 && hasFluidCloseEntry
            ) {
                return true
            }
        }
        return false
    }

    @JvmStatic
    fun hasSubDomainSwitchOff(subdomain: String): Boolean {
        val serviceSwitchList = getEntranceList(subdomain)
        // An empty subdomain list gives false.
        return serviceSwitchList.any { it.subDomainSwitch == 0 }
    }

    @JvmStatic
    fun sendEntranceToMetis(flag: Boolean) {
        // With flag false, a send is scheduled only if none is pending, so calls within the
        // 5-second window collapse into one. With flag true, the send runs at once and is skipped
        // only while a delayed send is pending; it never sets the flag.
        if (if (flag) sendPending.get() else !sendPending.compareAndSet(false, true)) {
            return
        }
        GlobalScope.launch(ExecutorProvider.governDefaultDispatcher()) {
            try {
                if (!flag) {
                    delay(5000)
                }
                // The flag is cleared before the set is read, so codes added after this point
                // schedule a fresh send.
                sendPending.set(false)
                val bundle = Bundle()
                bundle.putIntegerArrayList("all_entry_data", ArrayList<Int?>(entryDataSet))
                // Nothing is sent if the provider cannot be acquired. use closes the client
                // afterwards, and the returned Bundle is ignored.
                AppContextHolder.getContext().contentResolver.acquireUnstableContentProviderClient(ALL_ENTRY_URI)?.use {
                    val call: Bundle? =
                        it.call("method_entry_information", null, bundle)
                }
            } catch (e: Throwable) {
                LogUtils2.debug("NotifyMetisUtils") {
                    "send metis error:${e.message}"
                }
            }
        }
    }
}
