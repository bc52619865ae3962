/*
 * Keeps system secure settings and the advice master switch in step with the group card's
 * uninstall support and state, opens a tips guide, and reports uninstall results. Feature support
 * is read from AppFeature on an IO coroutine and stored as 1 or 0. The uninstall state from an
 * extras Bundle is written synchronously, while the advice switch is set through a content
 * provider call in the background. startGuide tries a fixed list of intents in order and stops at
 * the first that launches.
 */
package com.oplus.ums.groupcard.uninstall

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.oplus.coreapp.appfeature.AppFeatureProviderUtils
import com.oplus.ums.common.env.UmsEnv
import com.oplus.ums.common.logger.LogUtils2
import com.oplus.ums.common.switches.AdviceUtils
import com.oplus.ums.common.track.TrackUtil
import com.oplus.ums.common.utils.AppSettingUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object GroupCardUninstallUtils {
    private const val TAG = "GroupCardUninstallUtils"
    private const val TIPS_CARD_GUIDE_URL = "https://cdn.example/download/H5/tips_11_34_1490/dist/index.html"

    /**
     * 通过AppFeature判断是否支持主卡片卸载，并写入系统设置
     */
    @JvmStatic
    fun putSupportUninstallFeatureIntoSettings(context: Context) {
        // The work runs in a new IO scope that is never joined, so this method returns before the
        // setting is written, and callers cannot tell when or whether the write completes.
        CoroutineScope(Dispatchers.IO).launch {
            val isSupportUninstall = kotlin.runCatching {
                AppFeatureProviderUtils.isFeatureSupport(context.contentResolver, "com.oplus.pantanal.ums.group_card_uninstall")
            }.onFailure {
                LogUtils2.e(TAG, "isSupportUninstall error:", it)
            }.getOrDefault(false)
            LogUtils2.i(TAG, "putSupportUninstallFeatureIntoSettings isSupportUninstall:$isSupportUninstall")
            AppSettingUtils.putSecureInt(
                context.contentResolver,
                "group_card_uninstall_feature",
                convert(isSupportUninstall),
            )
        }
    }

    /**
     * 将卸载状态写入到系统设置表中
     */
    @JvmStatic
    fun setUninstallState(context: Context?, extras: Bundle?): Boolean {
        // Without extras there is nothing to store, so false is returned and neither the setting
        // nor the advice switch is touched.
        if (extras == null) {
            return false
        }
        // A missing uninstall_state key reads as 0.
        val uninstallState = extras.getInt("uninstall_state", 0)
        // The write uses the application context, so it still happens when context is null. Its
        // result alone is what this method returns, whatever happens to the switch call below.
        val resultBoolean = AppSettingUtils.putSecureInt(
            UmsEnv.getApplicationContext().contentResolver,
            "group_card_uninstall_state",
            uninstallState,
        )
        if (context != null) {
            // True for every state except 1: for example 0 gives enabled, 1 gives disabled and 2
            // gives enabled.
            val isEnable = uninstallState == 0 || uninstallState != 1
            val bundle = Bundle().apply { putBoolean("enabled", isEnable) }
            // The switch change is fire-and-forget: its outcome is only logged and never affects
            // the returned value.
            CoroutineScope(Dispatchers.IO).launch {
                val isSuccess = kotlin.runCatching {
                    val cr = context.contentResolver
                    // The unstable client is closed by use. A null client, a null result bundle or
                    // a missing set_switch_result key each count as false.
                    cr.acquireUnstableContentProviderClient(AdviceUtils.getAdviceSettingsAuthority(context))?.use {
                        it.call("set_advice_master_switch_enable", null, bundle)?.getBoolean("set_switch_result", false)
                            ?: false
                    } ?: false
                }.onFailure {
                    LogUtils2.e(TAG, "call error:", it)
                }.getOrDefault(false)
                LogUtils2.i(TAG, "changeAdviceSwitch success:$isSuccess")
            }
        }
        return resultBoolean
    }

    /**
     * 启动提示卡片引导页
     */
    @JvmStatic
    fun startGuide(context: Context): Boolean {
        var isSuccess = false
        val intentList = ArrayList<Intent>()
        val uri = Uri.parse("fat://fb/web?target=$TIPS_CARD_GUIDE_URL")
        val fatIntent = Intent(Intent.ACTION_VIEW, uri)
        // Order matters here. This first intent clears its target task, while the three later ones
        // only clear above the target activity. NEW_TASK on each allows starting from a
        // non-Activity context.
        addIntent(fatIntent, Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, intentList)

        val intent = Intent("coloros.intent.action.sceneservice.seedlingcard.tips").apply {
            putExtra("card_url", TIPS_CARD_GUIDE_URL)
        }
        addIntent(intent, Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP, intentList)

        val recommendIntent = Intent("com.oplus.operationManual.FEEDBACK_AND_TIPS").apply {
            putExtra("card_url", TIPS_CARD_GUIDE_URL)
        }
        addIntent(recommendIntent, Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP, intentList)

        val httpIntent = Intent(Intent.ACTION_VIEW, Uri.parse(TIPS_CARD_GUIDE_URL))
        addIntent(httpIntent, Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP, intentList)

        // 枚举Intent，当其中一个跳转成功后便不继续跳转其他类型的Intent，如果全失败，就返回false
        for (index in intentList.indices) {
            val realIntent = intentList[index]
            kotlin.runCatching {
                context.startActivity(realIntent)
            }.onFailure {
                isSuccess = false
                LogUtils2.e(TAG, "startActivity error: ", it)
            }.onSuccess {
                isSuccess = true
            }

            LogUtils2.d(TAG, "startGuide:$index,isSuccess:$isSuccess,intent:$realIntent")
            // Returning here means at most one intent is launched. For example, if index 0 throws
            // and index 1 starts, the method returns true after two attempts.
            if (isSuccess) {
                LogUtils2.i(TAG, "startGuide success:$index")
                return true
            }
        }
        // Reached only when all four startActivity calls threw.
        return false
    }

    /**
     * Adds the flags to the passed intent itself before appending it, so the list keeps the order
     * of the calls.
     */
    private fun addIntent(newIntent: Intent, flags: Int, intentList: ArrayList<Intent>) {
        newIntent.addFlags(flags)
        intentList.add(newIntent)
    }

    /**
     * 上传卡片挂件的卸载结果
     */
    @JvmStatic
    fun uploadUninstallTrace(context: Context?, extras: Bundle?, isSuccess: Boolean) {
        if (extras == null) {
            LogUtils2.d(TAG, "uploadTrace extras is null")
            return
        }
        // Missing keys are reported as -1 for fromSource and 0 for uninstallState.
        val fromSource = extras.getInt("from_source", -1)
        val uninstallState = extras.getInt("uninstall_state", 0)
        LogUtils2.d(TAG, "setGCPUninstallState uninstallState:$uninstallState, fromResource:$fromSource")
        // With a null context the values are still logged above, but no event is uploaded.
        if (context != null) {
            val bizParams = mapOf(
                "uninstallState" to uninstallState.toString(),
                "fromSource" to fromSource.toString(),
                "result" to if (isSuccess) "1" else "0",
                "timestamp" to System.currentTimeMillis().toString(),
            )
            TrackUtil.uploadBusinessEvent(context, "set_group_card_uninstall_status", bizParams)
        }
    }

    private fun convert(boolean: Boolean?): Int {
        // Only an explicit true maps to 1; false and null both give 0.
        return if (boolean == true) {
            1
        } else {
            0
        }
    }
}
