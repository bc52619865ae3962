/*
 * Keeps a list of IAldeVikObserver callbacks and one ContentObserver that is registered with the
 * context proxy on the first registration and unregistered once the list is empty. On each change
 * notification, onChange sends the keys of runningServiceAldeVik to the provider through
 * call("getAldeVikList") and reads back a map of service id to Long. It compares that map with the
 * aldeVik of every RunningCard stored under the same id. For each mismatch it builds a UpkVersion,
 * then hands the whole list to a snapshot of the registered observers.
 */
package aldevik

import android.database.ContentObserver
import android.net.Uri
import android.os.Bundle
import com.oplus.seedling.common.log.SDPLog
import com.oplus.seedling.framework.manager.SeedlingSdkInternal
import com.oplus.seedling.framework.upkmanage.RunningCard
import com.oplus.seedling.sdk.callback.IAldeVikObserver
import com.oplus.seedling.sdk.entity.UpkVersion
import logging.LogHelper
import com.oplus.ums.card.common.VersionUtils2
import java.util.concurrent.ConcurrentHashMap

/**
 * runningServiceAldeVik is supplied by the caller and only read here: its keys become the
 * requested service ids, and its RunningCard lists supply the old values compared in onChange.
 */
class AldeVikHelper(private val runningServiceAldeVik: ConcurrentHashMap<String, ArrayList<RunningCard>>)  {

    /**
     * Guarded by synchronizing on the list itself in register, unregister and the notify step.
     */
    private val observerList = ArrayList<IAldeVikObserver>()
    /**
     * True while contentObserver is registered with contextProxy, so the provider observer is
     * added once no matter how many callbacks share it.
     */
    private var umsRegistered = false


    /**
     * Reads the size without taking the observerList lock.
     */
    fun getObserverCount(): Int {
        return observerList.size
    }

    companion object {
        private val URI_UPK_VERSION_LIST =
            Uri.parse("content://com.oplus.garsatia.ums.statictis/getAldeVikList")
    }

    fun registerAldeVikObserver(observer: IAldeVikObserver) {
        synchronized(observerList) {
            // Duplicate registrations are ignored, so one observer gets at most one
            // onAldeVikChanged per change.
            if (!observerList.contains(observer)) {
                observerList.add(observer)
            }
        }


        if (umsRegistered) {
            LogHelper.info(SDPLog, "AldeVikHelper", "registerAldeVikObserver umsRegistered is true ,return")
            return
        }
        // The flag is set before the register call; onFailure resets it so a later
        // registerAldeVikObserver tries again.
        umsRegistered = true
        runCatching {
            SeedlingSdkInternal.contextProxy?.registerContentObserver(
                URI_UPK_VERSION_LIST,
                false,
                contentObserver
            )
            LogHelper.info(SDPLog, "AldeVikHelper", "registerAldeVikObserver register for ums")
        }.onFailure {
            umsRegistered = false
            LogHelper.error(SDPLog, "AldeVikHelper", "registerAldeVikObserver register error: ${it.message}")
        }
    }

    fun unregisterAldeVikObserver(observer: IAldeVikObserver) {

        // The removal and the size are read under one lock. For example, with two observers,
        // removing one leaves a size of 1 and the method returns without touching the provider.
        val observerSize = synchronized(observerList) {
            observerList.remove(observer)
            observerList.size
        }

        if (observerSize > 0) {
            LogHelper.info(SDPLog, "AldeVikHelper", "unregisterAldeVikObserver" + " observerList.size > 0 , no need unregister for ums")
            return
        }

        if (!umsRegistered) {
            LogHelper.warn(SDPLog, "AldeVikHelper", "unregisterAldeVikObserver" + " umsRegistered is false, return")
            return
        }

        runCatching {
            SeedlingSdkInternal.contextProxy?.unregisterContentObserver(contentObserver)
            umsRegistered = false
            LogHelper.info(SDPLog, "AldeVikHelper", "unregisterAldeVikObserver" + " unregister success")
        }.onFailure {
            // The flag goes back to true after a failed unregister, so the next call with an empty
            // list retries.
            umsRegistered = true
            LogHelper.error(SDPLog, "AldeVikHelper", "unregisterAldeVikObserver unregister error: ${it.message}")
        }

    }

    @Suppress("UNCHECKED_CAST")
    private val contentObserver = object : ContentObserver(null) {
        override fun onChange(selfChange: Boolean) {
            super.onChange(selfChange)
            runCatching {
                LogHelper.info(SDPLog, "AldeVikHelper", "contentObserver onChange: $selfChange")
                // With no running cards there is nothing to compare, so the provider is not
                // queried.
                if (runningServiceAldeVik.size == 0) {
                    LogHelper.info(SDPLog, "AldeVikHelper", "contentObserver onChange runningServiceAldeVik size is 0 , return")
                    return
                }
                val client = SeedlingSdkInternal.contextProxy?.acquireClient(URI_UPK_VERSION_LIST)
                if (client == null) {
                    LogHelper.info(SDPLog, "AldeVikHelper", "contentObserver onChange query, client  is null")
                    return
                }
                // use closes the acquired client when the block ends, including when call throws.
                client.use {
                    val list = runningServiceAldeVik.keys.toMutableList()
                    LogHelper.info(SDPLog, "AldeVikHelper", "contentObserver onChange list size: ${list.size}")
                    val bundle = Bundle().apply {
                        // The key set is copied into an ArrayList so it can go into the Bundle as
                        // a Serializable.
                        putSerializable("serviceIdList", ArrayList(list))
                    }
                    val result = it.call("getAldeVikList", null, bundle)
                    // Android 13 and later use the typed getSerializable overload. A null reply or
                    // a value of another type falls back to an empty map, so no observer is
                    // notified.
                    val map = if (VersionUtils2.isAndroid13OrLater()) {
                        result?.getSerializable("replyServiceIdList", HashMap::class.java) as? HashMap<String, Long> ?: HashMap()
                    } else {
                        result?.getSerializable("replyServiceIdList") as? HashMap<String, Long> ?: HashMap()
                    }
                    LogHelper.info(SDPLog, "AldeVikHelper", "contentObserver onChange, map size :${map.size}")
                    // Collect running cards whose known version differs from the version reported by UMS
                    val resultList = mutableListOf<UpkVersion>()
                    for ((serviceId, newAldeVik) in map) {
                        val list = runningServiceAldeVik[serviceId]
                        list?.forEach { info ->
                            val oldAldeVik = info.aldeVik
                            // Both versions must be positive and differ. For example, old 3 and
                            // new 5 give UpkVersion(serviceId, "5", "3"), while 0 or equal values
                            // are skipped. Each card under the id adds its own entry.
                            if (oldAldeVik > 0 && newAldeVik > 0 && oldAldeVik != newAldeVik) {
                                val aldeVik = UpkVersion(serviceId, newAldeVik.toString(), oldAldeVik.toString())
                                resultList.add(aldeVik)
                                LogHelper.info(SDPLog, "AldeVikHelper", "contentObserver onChange onAldeVikChanged serverId:" + serviceId + "   newAldeVik: " + newAldeVik)
                            }
                        }
                    }
                    LogHelper.info(SDPLog, "AldeVikHelper", "contentObserver onChange resultList size:" + resultList.size)
                    if (resultList.size > 0) {
                        // Observers are called on a copy, outside the lock, so a callback can
                        // register or unregister without deadlock or concurrent modification.
                        synchronized(observerList) { observerList.toList() }.forEach { it.onAldeVikChanged(resultList) }
                    }
                }
            }.onFailure {
                LogHelper.error(SDPLog, "AldeVikHelper", "contentObserver onChange, error : ${it.message}")
            }
        }
    }



}
