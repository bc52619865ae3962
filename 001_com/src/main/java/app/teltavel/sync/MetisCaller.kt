/*
 * Watches a content provider URI and calls notifyChange only when the filtered set of intents it
 * reports differs from the set seen at the previous change. onActive registers the observer and
 * onInactive unregisters it. Each onChange queries the provider through getActionListFromMetis,
 * compares the result with lastIntents, then stores it for the next comparison. Failures while
 * calling the provider or parsing its JSON are logged and leave the returned list empty.
 */
package app.teltavel.sync

import android.database.ContentObserver
import android.os.Bundle
import android.net.Uri
import app.log.AppLogger
import app.timeslice.jsonToListBean
import com.google.gson.reflect.TypeToken
import com.oplus.ums.common.env.UmsEnv
import com.garsatia.teltavel.dataproducer.bean.IntentFromMetis

/**
 * 监听并获取Metis后台数据变化
 *      URI_STRING = "content://com.oplus.contextaware.update.decisionintent"
 *
 */

class MetisCaller : ChangeNotifier() {
    override fun getTag(): String = "MetisCaller"
    @JvmField
    val observer = object : ContentObserver(null) {
        override fun onChange(selfChange: Boolean) {
            // 防止多个回调同时修改lastIntents
            synchronized(this@MetisCaller) {
                AppLogger.i("MetisCaller", "onChange in")
                // 每次变化获取最新的action list
                val actionList = getActionListFromMetis()
                // Before the first change lastIntents is null and counts as empty. A first
                // non-empty result therefore notifies, and a first empty one does not.
                if (isTargetChanged(actionList, lastIntents ?: listOf())) {
                    notifyChange()
                }
                lastIntents = actionList
            }
        }
    }

    // 存储当前变化的intent，用于下次比较
    @JvmField
    var lastIntents: ArrayList<IntentFromMetis>? = null

    override fun onActive() {
        AppLogger.i("MetisCaller", "registerSelfObserver URI_STRING = $URI_STRING")
        // A registration failure is only logged, and the observer then receives no changes.
        runCatching {
            UmsEnv.applicationContext.contentResolver.registerContentObserver(
                Uri.parse(URI_STRING),
                true,
                observer
            )
        }.onFailure {
            AppLogger.e("MetisCaller", "registerSelfObserver error: ${it.message}")
        }
    }


    override fun onInactive() {
        AppLogger.i("MetisCaller", "unRegisterSelfObserver URI_STRING = $URI_STRING")
        runCatching {
            UmsEnv.applicationContext.contentResolver.unregisterContentObserver(observer)
        }.onFailure {
            AppLogger.e("MetisCaller", "unRegisterSelfObserver error: ${it.message}")
        }
    }

    // 用于上次拿到的all intent个另次的all intent进行对比
    fun isTargetChanged(
        newAllIntent: ArrayList<IntentFromMetis>,
        allIntent: List<IntentFromMetis>
    ): Boolean {
        // Compares the two lists as sets, so order and repeats are ignored. For example, [A, B]
        // against [B, A, A] is unchanged, while [A] against [A, B] is changed. Matching relies on
        // IntentFromMetis equality.
        val result =
            !(newAllIntent.containsAll(allIntent) && allIntent.containsAll(newAllIntent))
        AppLogger.i("MetisCaller", "checkIsTargetChanged result = $result, newAllIntent = $newAllIntent, allIntent = $allIntent")
        return result
    }

    companion object {
        // 指定 latest Intent
        private const val URI_STRING = "content://com.oplus.contextaware.update.decisionintent"
        private const val PARAM_INTENT_LIST_DATA = "intent_list_data"
        private const val PARAM_INTENT_LIST_METHOD = "intent_list_method"
        private const val PARAM_INTENT_LIST_CODE = "code"
        private const val DISPATCH_INTENT_SHOW_TYPE_EX = "show_type_ex"

        fun getActionListFromMetis(): ArrayList<IntentFromMetis> {
            val bundle = Bundle()
            val intentList = ArrayList<IntentFromMetis>()

            runCatching {
                bundle.putInt(DISPATCH_INTENT_SHOW_TYPE_EX, 4)
                // "content://com.oplus.contextaware.update.decisionintent"
                val uri = Uri.parse(URI_STRING)
                // An unstable client is acquired and closed by use after the call. A null client
                // is logged, and the list stays empty.
                UmsEnv.applicationContext.contentResolver.acquireUnstableContentProviderClient(
                    uri
                )?.use {
                    val result = it.call(PARAM_INTENT_LIST_METHOD, null, bundle)
                    // A missing result or code falls back to 0. The code is only logged and does
                    // not stop the data string from being parsed.
                    val resultCode = result?.getInt(
                        PARAM_INTENT_LIST_CODE, PRAM_INTENT_LIST_CODE_ERROR
                    ) ?: (PRAM_INTENT_LIST_CODE_ERROR)
                    val intentDataJson = result?.getString(PARAM_INTENT_LIST_DATA)
                    AppLogger.i("MetisCaller", "getActionListFromMetis callAiBriefData responseCode=$resultCode")
                    val type = object : TypeToken<List<IntentFromMetis>>() {}
                    if (intentDataJson != null) {
                        runCatching {
                            // A parse failure is caught on its own, logged with its own message,
                            // and leaves the list empty.
                            intentDataJson.jsonToListBean<IntentFromMetis>(type)?.let { list ->
                                intentList.addAll(list)
                            }
                        }.onFailure {
                            AppLogger.e("MetisCaller", "getActionListFromMetis jsonToListBean e = $it")
                        }
                    }
                    AppLogger.i("MetisCaller", "getActionListFromMetis callAiBriefData intentList=$intentList")
                } ?: run {
                    AppLogger.e("MetisCaller", "getActionListFromMetis client is null!")
                }
            }.onFailure {
                AppLogger.e("MetisCaller", "getActionListFromMetis e = $it")
            }

            // Only intents whose action is in GroupManager.commuteDeliveryActions are returned.
            // Changes to other actions therefore never reach the comparison or trigger
            // notifyChange.
            return intentList.filter {
                it.action in GroupManager.commuteDeliveryActions
            }.toMutableList() as ArrayList<IntentFromMetis>
        }

        private const val PRAM_INTENT_LIST_CODE_ERROR = 0

    }
}
