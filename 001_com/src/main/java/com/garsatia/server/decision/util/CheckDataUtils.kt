/*
 * Runs a one-time startup check that removes stored decision results whose host app process has
 * died, and lets callers wait briefly for that check. For secondary users, startCheckData loads a
 * cached map from host pid to card type/package pairs, asks the system which of those pids still
 * run, and deletes results for card types whose host is gone. When it finishes it sets dataChecked
 * and passes true to getStatus through a rendezvous channel.
 */
package com.garsatia.server.decision.util

import android.app.OplusActivityManager
import android.content.Context
import android.os.Build
import android.os.Process
import android.os.UserManager
import androidx.annotation.RequiresApi
import android.util.LruCache as BoundedLruCache
import com.google.gson.reflect.TypeToken
import com.oplus.ums.common.logger.LogUtils2 as LogUtils
import com.garsatia.server.common.utils.SharedPrefsUtils
import com.oplus.ums.common.utils.JsonUtils2
import com.garsatia.server.decision.result.DecisionStoreHelper
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ClosedSendChannelException
import kotlinx.coroutines.launch
import kotlinx.coroutines.newFixedThreadPoolContext
import kotlinx.coroutines.withTimeoutOrNull
import java.util.ArrayList
import java.util.HashSet
import java.util.concurrent.ConcurrentHashMap

object CheckDataUtils {
    private const val TAG = "CheckDataUtils"

    @Volatile
    private var dataChecked = false

    private val checkDataDispatcher = newFixedThreadPoolContext(1, "#sg_checkdata")

    /**
     * Rendezvous capacity means send suspends until a getStatus call receives the value or the
     * channel is closed.
     */
    private val statusChannel = Channel<Boolean>(Channel.RENDEZVOUS)

    @JvmStatic
    suspend fun getStatus(): Boolean{
        // Once the check is done, closing the channel frees a sender still suspended with no
        // receiver, through ClosedSendChannelException; the method then returns true.
        if (dataChecked){
            if (!statusChannel.isClosedForSend){
                LogUtils.debug(TAG, "statusChannel not close")
                statusChannel.close()
                statusChannel.cancel()
            }
        }else{
            // Waits at most 200 ms; a timeout yields true, so the caller goes on as if the check
            // had finished.
            val status = withTimeoutOrNull(200) {
                LogUtils.debug(TAG, "statusChannel receive...")
                statusChannel.receive()
            } ?: true
            return status
        }
        return dataChecked
    }
    @RequiresApi(Build.VERSION_CODES.O)
    @JvmStatic
    fun startCheckData(context: Context){
        LogUtils.debug(TAG, "start check data...")

        GlobalScope.launch(checkDataDispatcher) {
            val userHandle = Process.myUserHandle()
            val userManager = context.getSystemService(Context.USER_SERVICE) as UserManager
            val userSerialNumber = userManager.getSerialNumberForUser(userHandle)
            LogUtils.debug("GsonUtil", "userSerialNumber = ${userSerialNumber}")
            // Host pid check only runs for secondary users
            if (0L != userSerialNumber) {
                withTimeoutOrNull(200) {
                    val pidToPackagesJson = SharedPrefsUtils.getValue(context, "key_host_pids_cache", "") as String?
                    val pidToPackages = strToMap(pidToPackagesJson ?: "")

                    // Holds at most 100 pids, so larger stored maps lose their least recently used
                    // entries while they are copied in.
                    val hostPidToPackagesCache = BoundedLruCache<Int, ConcurrentHashMap<String, String>>(100)
                    pidToPackages?.forEach { pid, map ->
                        hostPidToPackagesCache.put(pid, map)
                    }
                    if (hostPidToPackagesCache.size() == 0){
                        LogUtils.debug(TAG,"no store host pid...")
                        return@withTimeoutOrNull
                    }

                    val pidToPackagesCache = hostPidToPackagesCache.snapshot()

                    // Only the cached pids are queried; any pid absent from the result counts as
                    // no longer running.
                    val runningAppProcesses = OplusActivityManager().getRunningAppProcessInfos(pidToPackagesCache.keys.toList())
                    val pids = pidToPackagesCache.keys.toHashSet()
                    runningAppProcesses!!.forEach {
                        pids.remove(it.pid)
                    }
                    val pidSet = hashSetOf<Int>()
                    // A dead pid is kept only if none of its package values matches a running
                    // process name, so a host restarted under a new pid keeps its results.
                    // Example: with {101: {A: p1}, 202: {B: p2}} cached and only pid 101 running
                    // as p1, only 202 remains, and card type B is removed.
                    pids.forEach { pid->
                        pidToPackagesCache[pid]?.let { pkgs->
                            val pikName = mutableListOf<String>()
                            runningAppProcesses.forEach {
                                pikName.add(it.processName)
                            }
                            if (pkgs.hasAnyValueIn(ArrayList(pikName))){
                                // This label belongs to the pids loop, so it skips adding the
                                // current pid.
                                return@forEach
                            }
                        }
                        pidSet.add(pid)
                    }
                    queryHostCardType(pidSet, hostPidToPackagesCache)?.let { cardTypes ->
                        if (pidToPackagesCache.isNotEmpty()) {
                            LogUtils.warn(TAG,"host app died,removeDecisionResultsByCardTypeList")
                            DecisionStoreHelper.removeDecisionResultsByCardTypeList(cardTypes)
                        }
                    }
                }
            }
            // This is also set for primary users, on timeout and on an empty cache, so getStatus
            // stops waiting in each of those cases.
            dataChecked = true
            LogUtils.debug(TAG, "statusChannel send data")
            try {
                statusChannel.send(true)
            } catch (e: ClosedSendChannelException) {
                LogUtils.debug(TAG, "statusChannel already closed")
            }
            LogUtils.debug(TAG,"start check data end...")
        }
    }

    /**
     * Gathers the card-type keys of each given pid's entry, duplicates included; null, which means
     * no removal, when pidSet is empty or no keys are found.
     */
    private fun queryHostCardType(pidSet: HashSet<Int>, cache: BoundedLruCache<Int, ConcurrentHashMap<String, String>>): ArrayList<String>? {
        LogUtils.debug(TAG, "queryHostCardType, pidSet=$pidSet")
        if (pidSet.isEmpty()) {
            return null
        }

        LogUtils.debug(TAG, "queryHostCardType, hostPidCache: ${cache.snapshot()}")
        val cardTypes = ArrayList<String>()
        pidSet.forEach {
            val cardTypeToPackage = cache.get(it)
            cardTypeToPackage?.let { pairs ->
                cardTypes.addAll(pairs.keys.toList())
            }
        }

        return if (cardTypes.isEmpty()) {
            null
        } else {
            cardTypes
        }
    }
    /**
     * True when any value, here a package name, appears in the process-name list; every value is
     * scanned.
     */
    private fun ConcurrentHashMap<*,String>.hasAnyValueIn(values: ArrayList<String>):Boolean{
        var result = false
        this.values.forEach {
            if(values.contains(it)){
                result = true
            }
        }
        return result
    }

    /**
     * Parses the stored JSON into maps from pid to card type/package through a Gson TypeToken; a
     * null result leaves the cache empty.
     */
    private fun strToMap(string: String): HashMap<Int, ConcurrentHashMap<String, String>>?{
        val typeToken = object : TypeToken<HashMap<Int, ConcurrentHashMap<String, String>>>() {}.type
        val map = JsonUtils2.fromJson<HashMap<Int, ConcurrentHashMap<String, String>>>(string, typeToken)
        LogUtils.debug(TAG, "strToMap, hashMap: $map")
        return map
    }

}
