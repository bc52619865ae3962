/*
 * A ContentProvider whose only working entry point is call(), gated by a permission check on the
 * caller; query, insert, update, delete and getType all throw SecurityException. call() dispatches
 * on the method name: it passes sub-domain switch states to the headset component, reports which
 * sub-domains are available, returns brand codes for one sub-domain, or sets the xiaobu switch on
 * SwitchStatusFull. Sub-domain names arrive with a "context_aware_" prefix. The prefix is stripped
 * before StaticAndDecisionSdk is asked and added back on result keys. Every call returns a Bundle
 * with KEY_RESULT plus any method-specific entries.
 */
package com.oplus.ums.content.switchs

import android.content.ContentProvider
import android.content.ContentValues
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import com.oplus.ums.common.component.ComponentManager
import com.oplus.ums.common.env.UmsEnv
import com.oplus.ums.common.headset.HeadsetComponent
import com.oplus.ums.common.logger.LogUtils2
import com.oplus.ums.common.switches.SwitchStatusFull
import com.oplus.ums.common.utils.CallingPackageUtil
import com.garsatia.server.common.utils.SharedPrefsUtils
import com.garsatia.server.content.servicecore.StaticAndDecisionSdk

/**
 * 处理开关设置、查询是否支持的域名的content provider
 */
class SwitchProvider : ContentProvider() {

    /**
     * Method names accepted by call(), plus the Bundle keys for its extras and results.
     */
    companion object {
        private const val TAG = "SwitchProvider"
        private const val METHOD_SWITCH = "switch"
        private const val METHOD_CHECK_SUBDOMAIN = "checkSubdomainAvailable"
        private const val METHOD_REQUEST_BRAND_CODES = "requestBrandCodes"
        private const val METHOD_SWITCH_ALL = "switchAll"
        private const val KEY_RESULT = "result"
        private const val SUBDOMAIN_LIST = "subdomainList"
        private const val BRAND_CODES_KEY = "brand_codes"
        private const val SUB_DOMAIN = "sub_domain"     // 传入参数：子域名
        private const val SUB_DOMAIN_STATUS_LIST = "sub_domain_status_list"
        private const val SWITCH_STATUS = "switch_status"   // 主开关状态
    }

    override fun call(method: String, arg: String?, extras: Bundle?): Bundle {
        val result = Bundle()
        context?.apply {
            // A null context or a denied permission skips all dispatch, but the Bundle is still
            // returned with KEY_RESULT.
            if (checkCallingPermission("com.oplus.permission.safe.ASSISTANT") == PackageManager.PERMISSION_GRANTED) {
                LogUtils2.log(
                    10, TAG, "call method $method, call, " +
                            "callingPackage=${CallingPackageUtil.getCallingPackage(context, extras)}"
                )
                when (method) {
                    METHOD_SWITCH -> {
                        if (SwitchStatusFull.instance.isSupportFluidSettings()) {
                            LogUtils2.d(TAG, "switch, support fluid settings")
                            // return@apply leaves only the apply block, so KEY_RESULT is still set
                            // below.
                            return@apply
                        }
                        val bundle = extras?.getBundle(SUB_DOMAIN_STATUS_LIST)
                        LogUtils2.d(TAG, "switch, bundle $bundle")
                        LogUtils2.log(
                            10,
                            "SwitchProviderHelper",
                            "switch, call handleSwitch"
                        )
                        // The bundle may be null, and nothing happens if no HeadsetComponent
                        // service is registered.
                        ComponentManager.getService(HeadsetComponent::class.java)?.handleExtras(bundle)
                    }
                    METHOD_CHECK_SUBDOMAIN -> checkSubdomain(result, extras)
                    // Missing extras or a missing key count as false.
                    METHOD_SWITCH_ALL -> xiaobuSwitchAll(extras?.getBoolean(SWITCH_STATUS) ?: false)
                    METHOD_REQUEST_BRAND_CODES -> {
                        val subdomainFromXiaoBu = extras?.getString(SUB_DOMAIN)
                        LogUtils2.log(10, TAG, "subdomainFromXiaoBu = $subdomainFromXiaoBu")
                        if (subdomainFromXiaoBu != null) {
                            // Example: "context_aware_music" becomes "music"; a value without the
                            // prefix passes through unchanged.
                            val serviceId = subdomainFromXiaoBu.removePrefix("context_aware_")
                            LogUtils2.i(TAG, "subdomain = $serviceId after removePrefix")
                            LogUtils2.i("SwitchProviderHelper", "getBrandCodes subdomain $serviceId")
                            val brandCodes = StaticAndDecisionSdk.getBrandCodes(serviceId)
                            if (brandCodes != null) {
                                result.putStringArrayList(BRAND_CODES_KEY, ArrayList(brandCodes))
                            } else {
                                // A null answer from the SDK becomes an empty list, so callers
                                // that sent a sub_domain always find the key. With no sub_domain,
                                // the key is absent.
                                result.putStringArrayList(BRAND_CODES_KEY, ArrayList())
                            }
                        }
                    }
                }
            }
        }
        // Set on every path after dispatch, whatever the method or its outcome.
        result.putBoolean(KEY_RESULT, true)
        return result
    }

    private fun checkSubdomain(result: Bundle, extras: Bundle?) {
        // With no list in extras, an empty list flows through and an empty string is stored below.
        val checkList = extras?.getStringArrayList(SUBDOMAIN_LIST) ?: ArrayList()
        LogUtils2.log(10, TAG, "checkSubdomainAvailable, checkList size = ${checkList.size}, \n checkList =  $checkList")
        // entrance_headset is reported true without asking the SDK, and only its first occurrence
        // is removed before the rest are checked.
        if (checkList.contains("entrance_headset")) {
            checkList.remove("entrance_headset")
            result.putBoolean("entrance_headset", true)
            LogUtils2.log(10, TAG, "ENTRANCE_HEADSET,HAS_FEATURE_HEADSET = true")
        }
        checkList.map {
            it.removePrefix("context_aware_")
        }.apply {
            // 以 "&" 分隔保存待检查的子域名
            val builder = StringBuilder()
            forEach {
                builder.append(it)
                builder.append("&")
            }
            SharedPrefsUtils.putString(UmsEnv.applicationContext, SUBDOMAIN_LIST, builder.toString())
            LogUtils2.i("SwitchProviderHelper", "checkSubdomainAvailable subdomainList $this")
            // Each result key gets the prefix back, so "b" above is reported as "context_aware_b"
            // whether or not it arrived with the prefix.
            val availableSubdomains = StaticAndDecisionSdk.checkSubdomainAvailable(this)
            forEach {
                if (availableSubdomains.contains(it)) {
                    result.putBoolean("context_aware_$it", true)
                } else {
                    result.putBoolean("context_aware_$it", false)
                }
            }
        }
    }

    private fun xiaobuSwitchAll(openStatus: Boolean) {
        LogUtils2.d(TAG, "xiaobu switch, openStatus = $openStatus")
        SwitchStatusFull.instance.apply {
            xiaobuSwitch = openStatus
            // Before the main switch is initialised, the value is only stored and no update is
            // fired.
            if (isMainSwitchInit) {
                onStatusUpdate()
            }
        }
    }

    /**
     * Data access through the standard CRUD methods is refused outright; only call() does work.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? = throw SecurityException(
        "Permission denied: not allowed to call insert"
    )

    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor? = throw SecurityException(
        "Permission denied: not allowed to call query"
    )

    /**
     * No setup is needed; all work happens per call().
     */
    override fun onCreate(): Boolean = true

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = throw SecurityException(
        "Permission denied: not allowed to call delete"
    )

    override fun getType(uri: Uri): String? = throw SecurityException(
        "Permission denied: not allowed to call getType"
    )

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<out String>?
    ): Int = throw SecurityException(
        "Permission denied: not allowed to call update"
    )
}
