/*
 * Keeps one process-wide instance that watches a content provider URI, reads a host pid map and a
 * ums pid set from it, and forwards non-empty results to one registered PidObserver on the main
 * thread. register stores the observer, registers contentObserver and runs an initial query. Each
 * onChange repeats that query. sendKilledPidToUms writes pid info back through a provider call,
 * and unregister removes the content observer. The registered flag gates register and unregister,
 * and each provider operation runs in its own IO coroutine, where failures are only logged.
 */
package pid

import android.database.ContentObserver
import android.net.Uri
import android.os.Bundle
import com.oplus.seedling.common.log.SDPLog
import com.oplus.seedling.framework.manager.SeedlingSdkInternal
import com.oplus.seedling.sdk.pid.PidInfo
import com.oplus.seedling.sdk.pid.PidObserver
import app.dispatch.DispatchersUtil2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import util.TraceUtil
import java.util.concurrent.atomic.AtomicBoolean

/**
 *  进程和信息的管理器
 */
class PidHelper private constructor() {
    /**
     * Flipped with compareAndSet so only one of several concurrent register or unregister calls
     * proceeds. It is flipped back if the asynchronous provider registration or unregistration
     * throws.
     */
    private val registered = AtomicBoolean(false)
    /**
     * With a null Handler, onChange is not posted to a looper. queryAndNotify hands the work to a
     * coroutine, so the callback returns at once.
     */
    private val contentObserver = object : ContentObserver(null) {
        override fun onChange(selfChange: Boolean) {
            super.onChange(selfChange)
            SDPLog.info("PidHelper", "receive pid onChange event from ums")
            queryAndNotify()
        }
    }
    /**
     * Set in register and cleared in unregister's IO coroutine. notifyPidChange reads it once into
     * a local so the null check and the call use the same value.
     */
    private var pidObserver: PidObserver? = null

    companion object {
        private const val TAG = "PidHelper"

        // pid提供者的URI
        private val PROVIDER_URI: Uri = Uri.parse("content://com.oplus.garsatia.ums.HostPidProvider/pid")

        @Volatile
        private var instance: PidHelper? = null

        private fun createInstance(): PidHelper = PidHelper()

        /**
         * Double-checked locking. The volatile read skips the lock once the instance is set, and
         * the second check inside synchronized stops two threads from each creating one.
         */
        fun getInstance(): PidHelper =
            instance ?: synchronized(this) {
                instance ?: createInstance().also { instance = it }
            }
    }

    /**
     * 特殊检查处理，返回pidInfo是否为空
     *
     * @param pidInfo 进程信息
     * @return 结果
     */
    private fun isPidInfoEmpty(pidInfo: PidInfo): Boolean {
        // Empty only when every host set and the ums set are empty. For example, map {a=[], b=[]}
        // with an empty umsPidSet counts as empty, but {a=[12]} does not.
        return isHostPidMapEmpty(pidInfo.hostPidMap) && pidInfo.umsPidSet.isEmpty()
    }

    /**
     * 特殊检查处理，返回pidInfo是否不为空
     *
     * @param pidInfo 进程信息
     * @return 结果
     */
    private fun isPidInfoNotEmpty(pidInfo: PidInfo): Boolean {
        return !isPidInfoEmpty(pidInfo)
    }

    /**
     * 判断host pid map是否为空（所有pid集合的大小之和为0）
     *
     * @param hostPidMap host pid map
     * @return 结果
     */
    private fun isHostPidMapEmpty(hostPidMap: HashMap<String, HashSet<Int>>): Boolean {
        // Sums the set sizes instead of testing map emptiness, so keys mapped to empty sets still
        // count as empty. An empty map gives a total of 0, which returns true.
        var total = 0
        val entryIterator = hostPidMap.values.iterator()
        while (entryIterator.hasNext()) {
            val hostPidSet = entryIterator.next()
            total += hostPidSet.size
        }
        return total == 0
    }



    /**
     * 通知进程信息改变
     *
     * @param newInfo 进程信息
     */
    private fun notifyPidChange(newInfo: PidInfo) {
        val currentPidObserver = pidObserver
        if (null != currentPidObserver) {
            SDPLog.info(TAG, "notifyPidChange, finally to entrance, newInfo:$newInfo")
            currentPidObserver.onPidChanged(newInfo)
        } else {
            SDPLog.error(TAG, "notifyPidChange error, because hostPidObserver is null")
        }
    }

    /**
     * 查询并通知
     */
    private fun queryAndNotify() {
        // Each call starts a coroutine in a new scope, so several change events can query in
        // parallel. Each one notifies when its own query finishes.
        CoroutineScope(DispatchersUtil2.getIoDispatcher()).launch {
            val newInfo = queryPidFromUms()
            // The observer callback and the trace section run on the main thread, while the
            // blocking provider query stays on IO.
            withContext(Dispatchers.Main) {
                TraceUtil.beginSection("panta:sdp:PidHelper.queryAndNotify")
                if (isPidInfoNotEmpty(newInfo)) {
                    notifyPidChange(newInfo)
                } else {
                    SDPLog.warn(TAG, "queryAndNotify, newInfo is empty, so don't notify entrance, " +
                            "newInfo:$newInfo")
                }
                TraceUtil.endSection()
            }
        }
    }

    /**
     * 从ums服务获取宿主pid及宿主组件的ums pid
     *
     * @return pid info
     */
    private fun queryPidFromUms(): PidInfo {
        // If the client or bundle is null, or the call throws, the returned PidInfo keeps whatever
        // fields it was constructed with. Nothing is rethrown, so callers always receive an
        // object.
        val pidInfo = PidInfo()
        var errorInfo: Throwable? = null
        try {
                val providerClient = SeedlingSdkInternal.contextProxy?.acquireClient(PROVIDER_URI)
                if (providerClient == null) {
                    SDPLog.error(TAG,
                        "queryPidFromUms error, because providerClient is null")
                } else {
                    // use closes the provider client after the call, including when the call
                    // throws.
                    providerClient.use {
                        val bundle = it.call("queryHostPids", null, null)
                        if (bundle != null) {
                            val hostPidMapKey = "bundle_key_host_pid_map"
                            val hostPid = bundle.getSerializable(hostPidMapKey)
                            // A missing key or a non-HashMap value becomes an empty map. The cast
                            // is unchecked, so key and element types are not verified here.
                            pidInfo.hostPidMap = if (hostPid is HashMap<*, *>) {
                                hostPid as HashMap<String, HashSet<Int>>
                            } else {
                                hashMapOf()
                            }

                            val slavePidSetKey = "bundle_key_ums_pid_set"
                            val slavePidSetArray = bundle.getIntegerArrayList(slavePidSetKey)
                            // A missing list becomes an empty set, and duplicate pids collapse
                            // into one.
                            pidInfo.umsPidSet = slavePidSetArray?.toHashSet() ?: hashSetOf()
                        } else {
                            SDPLog.error(TAG,
                                "queryPidFromUms error, because bundle is null")
                        }
                    }
                }

        } catch (throwable: Throwable) {
            errorInfo = throwable
        }
        if (null != errorInfo) {
            SDPLog.error(TAG, "queryPidFromUms error, errorMsg:${errorInfo.message}")
        }
        SDPLog.info(TAG, "queryPidFromUms, from ums pidInfo:$pidInfo")
        return pidInfo
    }

    /**
     * 注册pid监听器
     *
     * @param pidObserver pid监听器
     */
    fun register(pidObserver: PidObserver) {
        // Only a call made while unregistered proceeds. Later calls are ignored and keep the first
        // observer.
        if (registered.compareAndSet(false, true)) {
            this.pidObserver = pidObserver

            CoroutineScope(DispatchersUtil2.getIoDispatcher()).launch {
                var errorInfo: Throwable? = null
                try {
                    // If contextProxy is null, the safe call skips registration without throwing,
                    // so registered stays true.
                    SeedlingSdkInternal.contextProxy?.registerContentObserver(PROVIDER_URI, false, contentObserver)

                    // 注册成功后，再查询一次，看ums是否有pid变化
                    queryAndNotify()
                } catch (throwable: Throwable) {
                    errorInfo = throwable
                }
                // Rolling the flag back lets a later register retry. pidObserver keeps the value
                // just assigned.
                if (null != errorInfo) {
                    // 注册监听失败时，将registered置为false
                    registered.set(false)
                    SDPLog.error(TAG,
                        "register error, errorMsg:${errorInfo.message}")
                }
            }
        } else {
            SDPLog.info(TAG, "register, has already register pid, just ignore")
        }
    }

    /**
     * 向ums发送进程信息
     *
     * @param pidInfo 进程信息
     */
    fun sendKilledPidToUms(pidInfo: PidInfo) {
        // The emptiness check runs on the caller's thread before any coroutine starts. When both
        // the host sets and the ums set are empty, nothing is sent.
        if (isPidInfoEmpty(pidInfo)) {
            val message = "sendKilledPidToUms error, pidInfo from entrance isEmpty, don't send to ums, from " +
                    "entrance, pidInfo:$pidInfo"
            SDPLog.warn(TAG, message)
            return
        } else {
            SDPLog.info(TAG, "sendKilledPidToUms, from entrance, pidInfo:$pidInfo")
        }
        CoroutineScope(DispatchersUtil2.getIoDispatcher()).launch {
            var errorInfo: Throwable? = null
            try {
                val providerClient = SeedlingSdkInternal.contextProxy?.acquireClient(PROVIDER_URI)
                if(providerClient==null) {
                    SDPLog.error(TAG, "sendKilledPidToUms error, " +
                            "because client is null")
                    return@launch
                } else {
                    providerClient.use {
                        // Uses the same keys the query reads. The ums set is copied into an
                        // ArrayList because Bundle stores integer lists, not sets.
                        val bundle = Bundle().apply {
                            putSerializable("bundle_key_host_pid_map", pidInfo.hostPidMap)
                            putIntegerArrayList("bundle_key_ums_pid_set", ArrayList<Int>().apply {
                                addAll(pidInfo.umsPidSet)
                            })
                        }
                        SDPLog.info(TAG, "sendKilledPidToUms, send to ums, bundle:$bundle")
                        // The returned Bundle is not inspected.
                        it.call("sendKilledPidsToUms", null, bundle)
                    }
                }

            } catch (throwable: Throwable) {
                errorInfo = throwable
            }
            if (null != errorInfo) {
                SDPLog.error(TAG, "sendKilledPidToUms error, errorMsg:${errorInfo.message}")
            }
        }
    }

    /**
     * 注销pid监听器
     */
    fun unregister() {
        // The flag is cleared before the asynchronous work runs, so a register call made in the
        // meantime can start a new registration.
        if (registered.compareAndSet(true, false)) {
            CoroutineScope(DispatchersUtil2.getIoDispatcher()).launch {
                var errorInfo: Throwable? = null
                try {
                    SeedlingSdkInternal.contextProxy?.unregisterContentObserver(contentObserver)
                    // Cleared only after unregistering returns. If that call throws, the observer
                    // is kept and the flag is restored to true.
                    pidObserver = null
                } catch (throwable: Throwable) {
                    errorInfo = throwable
                }
                if (null != errorInfo) {
                    // 解注册监听失败时，将registered置为true
                    registered.set(true)
                    SDPLog.error(TAG, "unregister error, errorMsg:${errorInfo.message}")
                }
            }
        } else {
            SDPLog.info(TAG, "unregister, has not register pid, just ignore")
        }
    }
}
