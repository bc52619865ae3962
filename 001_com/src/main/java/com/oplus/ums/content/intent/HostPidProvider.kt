/*
 * Exposes host pid data through a content provider's call interface and clears decision results
 * for killed pids. On creation it registers itself with HostPidService. Each onChange replaces the
 * cached string-keyed pid map and notifies observers of the pid URI. Callers that hold the
 * assistant permission can use sendKilledPidsToUms, which clears results for the reported pids on
 * a background thread. They can also use queryHostPids, which returns the cached map plus this
 * app's own process pids. The row operations query, insert, update, delete and getType return null
 * or zero.
 */
package com.oplus.ums.content.intent

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import com.oplus.ums.common.component.ComponentManager
import com.oplus.ums.common.env.UmsEnv
import com.oplus.ums.common.hostpid.HostPidChangeListener
import com.oplus.ums.common.hostpid.HostPidService
import com.oplus.ums.common.logger.LogUtils2
import com.oplus.ums.common.thread.ThreadPools
import com.oplus.ums.common.utils.BundleUtils
import com.garsatia.server.content.servicecore.StaticAndDecisionSdk
import java.util.ArrayList
import java.util.HashMap
import java.util.HashSet
import java.util.concurrent.ConcurrentHashMap

class HostPidProvider : ContentProvider(), HostPidChangeListener {
    companion object {
        private const val TAG = "HostPidProvider"

        const val PATH_PID: String = "pid"

        private const val METHOD_SEND_KILLED_PIDS_TO_UMS = "sendKilledPidsToUms"

        private const val METHOD_QUERY_HOST_PIDS: String = "queryHostPids"

        private const val HOST_PID_PROVIDER_AUTHORITY: String =
            "com.oplus.garsatia.ums.HostPidProvider"

        private const val BUNDLE_KEY_HOST_PID_MAP = "bundle_key_host_pid_map"

        private const val BUNDLE_KEY_UMS_PID_SET = "bundle_key_ums_pid_set"

        private const val FLAG_CONTENT_RESOLVER_NO_DELAY = 32768 // 1 << 15

        /**
         * Observers registered on this URI are told when notifyHostPidCacheChange runs.
         */
        private val hostPidUri: Uri = Uri.parse("content://$HOST_PID_PROVIDER_AUTHORITY/$PATH_PID")

        @SuppressLint("WrongConstant")
        fun notifyHostPidCacheChange() {
            LogUtils2.debug(TAG, "notifyHostPidCacheChange")
            val context = UmsEnv.applicationContext
            // Uses the notifyChange overload that takes an int flags value, which is why
            // WrongConstant is suppressed.
            context.contentResolver.notifyChange(hostPidUri, null, FLAG_CONTENT_RESOLVER_NO_DELAY)
        }
    }

    /**
     * Replaced in full on each onChange and returned by queryHostPids, so binder calls can read it
     * while the listener updates it.
     */
    private val changedHostPidCache = ConcurrentHashMap<String, HashSet<Int>>()

    override fun onCreate(): Boolean {
        LogUtils2.debug(TAG, "onCreate")
        ComponentManager.getService(HostPidService::class.java)?.registerListener(this)
        return true
    }

    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        // Without a context or without the permission, the call falls through to the base
        // ContentProvider call, which returns null.
        val context = getContext() ?: return super.call(method, arg, extras)
        if (context.checkCallingPermission("com.oplus.permission.safe.ASSISTANT")
            != PackageManager.PERMISSION_GRANTED
        ) {
            return super.call(method, arg, extras)
        }

        // Taken before the hand-off, so cleaning uses the time the call arrived.
        val callTime = System.currentTimeMillis()
        LogUtils2.debug(TAG, "call, method: $method, arg: $arg, extras: ${BundleUtils.bundleToJson(extras ?: Bundle())}")
        when (method) {
            // Returns at once after queuing; control then reaches the base call result below the
            // when block.
            METHOD_SEND_KILLED_PIDS_TO_UMS -> {
                ThreadPools.execute {
                    sendKilledPidToUms(extras, callTime)
                }
            }

            METHOD_QUERY_HOST_PIDS -> {
                return queryUmsAndHostPid()
            }
        }
        return super.call(method, arg, extras)
    }

    private fun sendKilledPidToUms(bundle: Bundle?, callTime: Long) {
        // Expects a serialized map whose values are collections of Int pids; the keys are not
        // used. A missing or non-map extra gives null, and then an empty pid set is queried.
        val killedHostPidMap =
            bundle?.getSerializable(BUNDLE_KEY_HOST_PID_MAP) as? HashMap<*, *>
        LogUtils2.debug(TAG, "sendKilledPidToUms, killedHostPidMap = $killedHostPidMap")
        // For example, {x: [10, 11], y: [11]} flattens to [10, 11, 11], and toHashSet below turns
        // that into {10, 11}.
        val needCleanPid = killedHostPidMap?.values?.flatMapTo(ArrayList(), { it as Iterable<Int> })
        val cardTypeMap = ComponentManager.getService(HostPidService::class.java)
            ?.queryPidProps(needCleanPid?.toHashSet() ?: HashSet())
        clearDecisionResult(cardTypeMap, callTime)
    }

    private fun queryUmsAndHostPid(): Bundle {
        val context = UmsEnv.applicationContext
        // Keeps only running processes whose name equals this app's opPackageName and takes their
        // pids.
        val pidList = context.getSystemService(
            Context.ACTIVITY_SERVICE,
        ).run {
            (this as ActivityManager)
                .runningAppProcesses?.filter {
                    it.processName == context.opPackageName
                }?.map {
                    it.pid
                }
        }
        // putIntegerArrayList needs an ArrayList; the as? cast gives null when the list is absent
        // or of another type.
        val pidHashSet = pidList as? ArrayList<Int>
        val sb = StringBuilder()
        changedHostPidCache.forEach {
            sb.append(it.key + " = ")
            sb.append(it.value.toList().toString() + ", ")
        }
        LogUtils2.debug(TAG, "queryUmsAndHostPid, changedHostPidCache : $sb umsPidList : $pidHashSet")

        return Bundle().apply {
            putSerializable(BUNDLE_KEY_HOST_PID_MAP, changedHostPidCache)
            putIntegerArrayList(BUNDLE_KEY_UMS_PID_SET, pidHashSet)
        }
    }

    /**
     * Same fallback rule as in HostLifeObserver: the input list is used when no non-empty mapping
     * is returned.
     */
    private fun queryServiceIdListByCardTypeList(cardTypeList: List<String>): List<String> {
        val hostPidService = ComponentManager.getService(HostPidService::class.java)
        // 查询是否配置了映射，未配置则使用原值
        val convertedList: List<String>? = hostPidService?.resolvePids(cardTypeList)
        return convertedList?.takeIf {
            it.isNotEmpty()
        } ?: cardTypeList
    }

    /**
     * 清理已死亡进程对应 cardType 的决策结果
     */
    private fun clearDecisionResult(
        hostCardTypeMap: HashMap<Int, ConcurrentHashMap<String, String>>?,
        callTime: Long,
    ) {
        if (hostCardTypeMap.isNullOrEmpty()) return
        // 获取该进程下cardType List
        val cardTypeList: MutableList<String> = ArrayList()
        // Flattens the card-type keys of every pid's map into one list; duplicates are removed
        // only after the service IDs are resolved.
        hostCardTypeMap.forEach { key, value ->
            val cardIdKey = value.keys
            cardTypeList += cardIdKey
        }

        // 将该轮需要清理的数据，转换为对应的真实服务 ID 后执行清理
        val serviceIdList = queryServiceIdListByCardTypeList(cardTypeList).distinct()
        LogUtils2.debug(
            TAG,
            "clearDecisionResult, hostCardTypeMap = $hostCardTypeMap, cardTypeList = $cardTypeList, serviceIdList = $serviceIdList",
        )

        StaticAndDecisionSdk.clearDecisionResultByCardTypeList(serviceIdList, callTime)
    }

    override fun onChange(pidHashMap: HashMap<String, HashSet<Int>>) {
        // Entries with a null key or value are dropped before caching.
        val filteredMap = pidHashMap.filter { it.key != null && it.value != null }
        // Clear followed by putAll replaces the whole cache, so pids dropped upstream vanish here
        // as well; observers are notified only after the new contents are stored.
        changedHostPidCache.clear()
        changedHostPidCache.putAll(filteredMap)
        notifyHostPidCacheChange()
    }

    /**
     * Serves no rows; all data goes through call.
     */
    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?,
    ): Cursor? = null

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = 0

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<out String>?,
    ): Int = 0
}
