package com.oplus.garsatia.ums.cardservice.hostpid

import com.oplus.ums.common.env.UmsEnv
import com.oplus.ums.common.logger.LogUtils2
import com.oplus.ums.common.utils.JsonUtils2
import com.garsatia.server.common.utils.SharedPrefsUtils

import kotlinx.coroutines.CoroutineScope

/**
 * Serializes the host pid cache to JSON and stores it in shared preferences.
 */
internal class HostPidManagerImplStoreHostPidCacheClosure(
    private val hostPidManager: HostPidManagerImpl,
    private val isSync: Boolean
) : suspend (CoroutineScope) -> Unit {

    /**
     * Copies the manager's host pid cache via snapshot, serializes it to JSON and saves it under
     * key_host_pids_cache; the scope argument is unused.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        val context = UmsEnv.getApplicationContext()
        val json = JsonUtils2.toJson(hostPidManager.hostPidCache.snapshot())
        LogUtils2.d("HostPidManagerImpl", "mapToStr, json: $json")
        // isSync is passed straight through to SharedPrefsUtils.putString.
        SharedPrefsUtils.putString(context, "key_host_pids_cache", json, null, isSync)
    }
}
