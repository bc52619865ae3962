/*
 * Reads a named configuration blob from the ROM update content provider and tells registered
 * listeners when that configuration changes. queryValue is a one-shot synchronous lookup that
 * always ends by passing the caller's callback either the xml text or null. init registers one
 * RusUpdateReceiver per process. When the update broadcast names filters, the receiver runs each
 * matching listener set from the singleton's dataChangedCallbacks on ThreadPools. RusCallback
 * reads the same map and notifies listeners on its own calling thread.
 */
package com.oplus.ums.common.rus

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.database.Cursor
import android.net.Uri
import com.oplus.ums.common.env.UmsEnv
import com.oplus.ums.common.logger.LogUtils2
import com.oplus.ums.common.thread.ThreadPools
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Receives the xml column text, or null when nothing could be read.
 */
typealias DataParseCallback = (String?) -> Any?

class RusClient {

    companion object {

        private const val TAG = "RusManager"

        val UPDATE_LIST_URI: Uri =
            Uri.parse("content://com.oplus.romupdate.provider.db/update_list")

        var mInstance: RusClient? = null

        /**
         * Double-checked creation under the companion lock. The receiver reads mInstance directly,
         * so it sees no listeners until this getter has run once.
         */
        val instance: RusClient
            get() = mInstance ?: synchronized(this) {
                mInstance ?: RusClient().also { mInstance = it }
            }

        /**
         * 获取配置文件
         * @param filterName
         */
        fun queryValue(context: Context, filterName: String, dataParseCallback: DataParseCallback) {
            LogUtils2.logD(TAG, "getConfigXmlFromProvider filterName = $filterName")
            val projection: Array<String> = arrayOf("version", "xml")
            val selectArgs: Array<String> = arrayOf(filterName)
            var content: String? = null
            try {
                // Returns null when no provider answers the uri. The cursor then stays null, and
                // the callback gets null.
                val client = context.contentResolver.acquireUnstableContentProviderClient(UPDATE_LIST_URI)
                var cursor: Cursor? = null
                try {
                    cursor = client?.query(UPDATE_LIST_URI, projection, "filtername=?", selectArgs, null)
                    // Only the first matching row is read. If several rows share one filter name,
                    // the rest are ignored.
                    if (cursor != null && cursor.count > 0) {
                        val index = cursor.getColumnIndex("xml")
                        cursor.moveToNext()
                        content = cursor.getString(index)
                    } else {
                        LogUtils2.logE(
                            TAG,
                            "getConfigXmlFromProvider, the Filtrate app cursor is null !"
                        )
                    }
                } finally {
                    cursor?.close()
                    client?.close()
                }
            } catch (Exception: Throwable) {
                LogUtils2.logE(
                    TAG,
                    "getConfigXmlFromProvider, can not get Filtrate app data from provider, because of ${Exception.message}"
                )
            }
            // Runs on the caller's thread after the cursor and client are closed, whether or not
            // data was found.
            dataParseCallback(content)
        }
    }

    val initialized = AtomicBoolean(false)

    var receiver: RusUpdateReceiver? = null

    // Maps each filter name to its listeners. Concurrent types are used because the broadcast
    // thread iterates the map while other threads may touch it, and the set keeps one entry per
    // listener.
    val dataChangedCallbacks = ConcurrentHashMap<String, CopyOnWriteArraySet<DataChangeListener>>()

    /**
     * Registers the update receiver once per process; later calls do nothing.
     */
    fun init() {
        // compareAndSet lets exactly one caller register the receiver, even when calls happen at
        // the same time.
        if (initialized.compareAndSet(false, true)) {
            receiver = RusUpdateReceiver().also {
                UmsEnv.applicationContext.registerReceiver(
                    it, IntentFilter("oplus.intent.action.ROM_UPDATE_CONFIG_SUCCESS"), Context.RECEIVER_EXPORTED
                )
            }
        }
    }

    interface DataChangeListener {
        fun onDataChange()
    }

    class RusUpdateReceiver : BroadcastReceiver() {

        companion object {
            const val DEFAULT_CODE = 0
        }

        // 接收方法
        override fun onReceive(context: Context, intent: Intent) {
            LogUtils2.logD(
                "RusUpdateBroadCastReceiver",
                "onReceive"
            )
            val action = intent.action
            if ("oplus.intent.action.ROM_UPDATE_CONFIG_SUCCESS" == action) {
                val configList =
                    intent.getStringArrayListExtra("ROM_UPDATE_CONFIG_LIST")
                if (configList != null) {
                    // Example: a list [a, b] with keys a and c runs only a's listeners, as one
                    // pooled task per matched filter name.
                    mInstance?.dataChangedCallbacks?.forEach { map ->
                        if (configList.contains(map.key)) {
                            // 发现数据有更新，重新执行解析
                            ThreadPools.execute { map.value.forEach { it.onDataChange() } }
                        }
                    }
                }
                LogUtils2.logD(
                    "RusUpdateBroadCastReceiver",
                    "intent action = $action, configs = $configList, " +
                            "mDataChangedCallbackMap = ${mInstance?.dataChangedCallbacks?.keys}"
                )
            }
        }
    }
}
