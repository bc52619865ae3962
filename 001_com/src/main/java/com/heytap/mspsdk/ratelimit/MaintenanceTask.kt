/*
 * Runs one of two maintenance jobs, chosen by type: 0 prunes stale rate-limit records from a
 * SharedPreferences file, and any other value checks the bundled "mappings" asset against the
 * stored mapping version and applies it through MappingUpdater. The pruning job reads every entry
 * and removes each one whose newest timestamp is too old, all in one batched edit. The mapping job
 * holds MappingUpdater's write lock for the whole check, so it cannot overlap other holders of
 * that lock.
 */
package com.heytap.mspsdk.ratelimit

import android.content.SharedPreferences
import android.text.TextUtils
import context.AppContextHolder
import cloud.CloudEntityManager
import com.heytap.mspsdk.core.MspSdkCore
import com.heytap.mspsdk.log.MspLog
import com.oplus.ums.common.logger.LogUtils2
import com.garsatia.server.content.discover.map.IntentMapReader
import com.garsatia.server.content.discover.map.MappingUpdater
import fileutils.FileReadUtils
import app.prefs.SharedPrefs
import java.io.IOException

/**
 * type selects the job: 0 prunes rate-limit records, and every other value runs the mapping check.
 */
class MaintenanceTask(@JvmField val type: Int) : Runnable {

    override fun run() {
        when (type) {
            0 -> {
                try {
                    val context = MspSdkCore.context
                    if (context == null) {
                        MspLog.e("RateLimitManager", "Context is null, cannot get clear_remote_data from sp")
                    } else {
                        // Both the file name and the skipped clear-up-time key go through
                        // BriefResult.buildKey, so the key comparison below must use the built
                        // key, not the raw name.
                        val spName = BriefResult.buildKey("msp_ipc_rate_limit_strategy")
                        val sharedPreferences = context.applicationContext.getSharedPreferences(spName, 0)
                        var changed = false
                        val map = try {
                            // If reading all entries throws, the error is logged and the map is
                            // treated as empty, so nothing is removed.
                            sharedPreferences.all
                        } catch (e: Exception) {
                            MspLog.e("SharedPreferencesHelper", e.message)
                            null
                        }
                        if (map != null && !map.isEmpty()) {
                            // The editor is created only when the first stale key is found, so a
                            // pass with nothing to drop opens no editor and writes nothing.
                            var editor: SharedPreferences.Editor? = null
                            for (entry in map.entries) {
                                val key = entry.key
                                val value = entry.value
                                // Only non-empty keys holding String values are parsed, and the
                                // clear-up-time bookkeeping key is never removed here.
                                if (!TextUtils.isEmpty(key) && key != BriefResult.buildKey("msp_ipc_rate_limit_clear_up_time") && value is String) {
                                    val deserializeToDeque = BriefResult.deserializeToDeque(value)
                                    if (deserializeToDeque != null && !deserializeToDeque.isEmpty()) {
                                        // The deque's last element is taken as a millisecond
                                        // timestamp. For example, an entry last touched 49 hours
                                        // ago is removed, while one touched 47 hours ago is kept.
                                        val last = deserializeToDeque.peekLast() as Long?
                                        // entries untouched for more than 48 hours are dropped
                                        if (last != null && System.currentTimeMillis() - last > 172800000L) {
                                            if (editor == null) {
                                                editor = sharedPreferences.edit()
                                            }
                                            editor.remove(key)
                                            changed = true
                                        }
                                    }
                                }
                            }
                            if (changed && editor != null) {
                                // apply writes every removal in one asynchronous commit.
                                editor.apply()
                            }
                        }
                    }
                } catch (e: Exception) {
                    // Exceptions from the whole pass are logged here and not rethrown.
                    MspLog.e("RateLimitManager", e)
                }
            }
            else -> {
                val lock = MappingUpdater.lock
                // The lock is released in the finally block, including on the early returns below.
                lock.writeLock().lock()
                try {
                    val intentSvrMuliMaps = try {
                        // An IOException while reading the asset gives null, and then no mappings
                        // are applied.
                        IntentMapReader.parseConfig(FileReadUtils.readAssetFile(AppContextHolder.getApplication(), "mappings"))
                    } catch (e2: IOException) {
                        LogUtils2.warn("IntentMapReader", "loadAssetsConfig wrong:${e2.message}")
                        null
                    }
                    if (intentSvrMuliMaps != null) {
                        val oldVer = SharedPrefs.getString("intent_mapping_version")
                        LogUtils2.debug("MappingUpdater") { "checkLocalStorage oldVer:$oldVer" }
                        if (oldVer != null) {
                            val oldVersion = oldVer.toIntOrNull()
                            if (oldVersion != null) {
                                val newVer = intentSvrMuliMaps.version
                                LogUtils2.debug("MappingUpdater") { "checkLocalStorage newVer:$newVer" }
                                if (newVer != null) {
                                    val newVersion = newVer.toIntOrNull()
                                    if (newVersion != null) {
                                        // The method skips only when the asset is not newer and
                                        // the mapping table already has rows. For example, stored
                                        // 5, asset 5 and count 3 returns, but with count 0 the
                                        // mappings are applied again.
                                        if (newVersion <= oldVersion) {
                                            CloudEntityManager.init()
                                            if (CloudEntityManager.srvMappingDao.count3() > 0) {
                                                LogUtils2.info("MappingUpdater", "checkLocalStorage no need to update")
                                                return
                                            }
                                        }
                                        SharedPrefs.remove("intent_mapping_version")
                                        MappingUpdater.applyMappings(intentSvrMuliMaps)
                                    }
                                }
                                // Once the stored version parses, the method returns here and
                                // never reaches the fallback below, so an asset version that is
                                // missing or not numeric applies nothing.
                                return
                            }
                        }
                        // This is reached when there is no stored version or it is not numeric,
                        // and then the asset mappings are applied unconditionally.
                        LogUtils2.info("MappingUpdater", "checkLocalStorage loadAssetsConfig:$intentSvrMuliMaps")
                        MappingUpdater.applyMappings(intentSvrMuliMaps)
                        LogUtils2.info("MappingUpdater", "checkLocalStorage load assets over")
                    }
                } finally {
                    lock.writeLock().unlock()
                    LogUtils2.info("MappingUpdater", "checkLocalStorage out.")
                }
            }
        }
    }
}
