/*
 * Receives intents and capability queries from other apps, and accepts them only through call();
 * every CRUD method and getType throws a permission-denied exception instead. call() routes by
 * method name. "start_intents" and "cancel_intents" go to the IntentProviderManager singleton
 * together with the caller's package. Any other name is handled as a capability query, which a
 * lazily created SupportHelper answers in a Bundle, usually as one boolean stored under a key
 * chosen per method.
 */
package com.oplus.ums.content.intent

import android.annotation.SuppressLint
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import com.oplus.ums.common.logger.LogUtils2
import com.oplus.ums.common.utils.BundleUtils
import com.oplus.garsatia.seedling.SeedlingGuard

/**
 * 通过call接收intent及能力查询的入口
 */
class IntentProvider : ContentProvider() {

    override fun onCreate(): Boolean {
        LogUtils2.d(TAG, "Created")
        return true
    }

    @SuppressLint("ContentProviderCall")
    override fun call(authority: String, method: String, arg: String?, extras: Bundle?): Bundle? {
        // Sets the class loader before anything reads the extras, so classes from this app can be
        // unmarshalled, such as the list that querySupport reads with getSerializable.
        extras?.classLoader = IntentProvider::class.java.classLoader
        return when (method) {
            METHOD_INTENT_RECEIVED -> {
                // ContentProvider's callingPackage is the package behind the current binder call
                // and may be null; it is masked before logging and passed through unmasked.
                val callingPackage = callingPackage
                LogUtils2.log(
                    10, TAG,
                    "start call method:$method, callingPackage=${BundleUtils.maskPackageName(callingPackage)}"
                )
                IntentProviderManager.getInstance()
                        .handleReceivedIntent(callingPackage, method, extras)
            }
            METHOD_INTENT_CANCEL -> {
                val callingPackage = callingPackage
                LogUtils2.log(
                    10, TAG,
                    "start call method:$method, callingPackage=${BundleUtils.maskPackageName(callingPackage)}"
                )
                IntentProviderManager.getInstance()
                        .cancelIntent(callingPackage, method, extras)
            }
            else -> {
                val callingPackage = callingPackage
                LogUtils2.log(
                    10, TAG,
                    "start call method:$method, callingPackage=${BundleUtils.maskPackageName(callingPackage)}"
                )
                // Every method name not matched above ends up here, so an unknown or misspelled
                // name gets a Bundle rather than an error, and that Bundle is empty unless the
                // name is a known query.
                querySupport(method, extras)
            }
        }

    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        // 本质上是没有实现insert功能
        throw SeedlingGuard.permissionDenied(uri, "uri", "Permission denied: not allowed to call insert")
    }

    /**
     * Like insert, each data operation throws instead of returning null or 0, so callers cannot
     * mistake it for an empty result.
     */
    override fun query(uri: Uri, projection: Array<String?>?, selection: String?, selectionParams: Array<String?>?, sortOrder: String?): Cursor? {
        throw SeedlingGuard.permissionDenied(uri, "p0", "Permission denied: not allowed to call query")
    }

    override fun delete(uri: Uri, selection: String?, selectionParams: Array<String?>?): Int {
        throw SeedlingGuard.permissionDenied(uri, "p0", "Permission denied: not allowed to call delete")
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionParams: Array<String?>?): Int {
        throw SeedlingGuard.permissionDenied(uri, "p0", "Permission denied: not allowed to call update")
    }

    override fun getType(uri: Uri): String? {
        throw SeedlingGuard.permissionDenied(uri, "p0", "Permission denied: not allowed to call getType")
    }

    /**
     * Built on the first capability query rather than in onCreate; Kotlin's default lazy is
     * synchronized, so concurrent binder threads share one instance.
     */
    private val supportHelper: SupportHelper by lazy { SupportHelper() }

    /**
     * Always returns a non-null Bundle; it stays empty when the method is unknown or required
     * input is missing, so callers must treat an absent key as "no answer".
     */
    private fun querySupport(method: String, extras: Bundle?): Bundle {
        val result = Bundle()
        when (method) {
            METHOD_FLUID_CLOUD_SUPPORT -> {
                val isNordeViaSupport = supportHelper.isSupportNordeVia()
                LogUtils2.log(10, TAG, "querySupport, isNordeViaSupport = $isNordeViaSupport")
                result.putBoolean(KEY_FLUID_CLOUD_SUPPORT, isNordeViaSupport)
            }
            METHOD_MULTI_INSTANCE_SUPPORT -> {
                val isMultiInstanceSupport = supportHelper.isSupportMultiInstance()
                LogUtils2.log(10, TAG, "querySupport isMultiInstanceSupport = $isMultiInstanceSupport")
                // This answer is stored under the method name itself
                // ("isUmsSupportMultiInstance"), not under an is_* key like the other booleans.
                result.putBoolean(METHOD_MULTI_INSTANCE_SUPPORT, isMultiInstanceSupport)
            }
            METHOD_SYSTEM_INTENT_SUPPORT -> {
                val isSystemIntentSupport = supportHelper.isSystemSendIntentSupport()
                LogUtils2.log(10, TAG, "querySupport, isSystemIntentSupport = $isSystemIntentSupport")
                result.putBoolean(KEY_SYSTEM_INTENT_SUPPORT, isSystemIntentSupport)
            }
            METHOD_SEEDLING_SUPPORT -> {
                val isSeedlingSupport = supportHelper.isSeedlingSupport()
                LogUtils2.log(10, TAG, "querySupport, isSeedlingSupport = $isSeedlingSupport")
                result.putBoolean(KEY_SEEDLING_SUPPORT, isSeedlingSupport)
            }
            METHOD_SERVICE_MULTI_INSTANCE_SUPPORT -> {
                // With no extras there is no service list to check, so an empty Bundle is returned
                // early.
                extras ?: kotlin.run {
                    LogUtils2.w(TAG, "querySupport isServiceSupportMultiInstance extras is null")
                    return result
                }

                // The safe cast yields null for a value of any other type, for example a String
                // array, which then takes the empty-result path below; the element type is not
                // checked at runtime.
                val serviceIdList = extras.getSerializable(KEY_SERVICE_IDS) as? ArrayList<String>
                if (serviceIdList.isNullOrEmpty()) {
                    LogUtils2.w(TAG, "querySupport isServiceSupportMultiInstance serviceIdList is null or empty")
                    return result
                }

                LogUtils2.log(
                    10, TAG,
                    "querySupport isServiceSupportMultiInstance serviceIdList = $serviceIdList"
                )

                val isServiceMultiInstanceSupport = supportHelper.isServiceSupportMultiInstance(serviceIdList)
                LogUtils2.log(
                    10, TAG,
                    "querySupport isServiceSupportMultiInstance = $isServiceMultiInstanceSupport"
                )
                // The value is stored with putSerializable under the method name, in whatever type
                // SupportHelper.isServiceSupportMultiInstance returns for the list.
                result.putSerializable(METHOD_SERVICE_MULTI_INSTANCE_SUPPORT, isServiceMultiInstanceSupport)
            }
            else -> {
                LogUtils2.log(10, TAG, "querySupport, else")
            }
        }
        return result
    }

    companion object {
        private const val TAG = "IntentProvider"

        /**
         * 判断是否支持流体云
         */
        private const val METHOD_FLUID_CLOUD_SUPPORT = "isNordeViaSupport"

        /**
         * 判断UMS是否支持多实例
         */
        private const val METHOD_MULTI_INSTANCE_SUPPORT = "isUmsSupportMultiInstance"
        /**
         * 判断是否支持系统发送intent
         */
        private const val METHOD_SYSTEM_INTENT_SUPPORT = "isSystemSendIntentSupport"
        /**
         * 判断是否使能秧苗服务能力
         */
        private const val METHOD_SEEDLING_SUPPORT = "isSeedlingSupport"

        /**
         * 判断给定的服务是否支持多实例
         */
        private const val METHOD_SERVICE_MULTI_INSTANCE_SUPPORT = "isServiceSupportMultiInstance"
        private const val KEY_SERVICE_IDS = "key_service_ids"

        const val KEY_CALL_RESULT = "result"
        private const val KEY_FLUID_CLOUD_SUPPORT = "is_fluid_cloud_support"
        private const val KEY_SYSTEM_INTENT_SUPPORT = "is_system_send_intent_support"
        private const val KEY_SEEDLING_SUPPORT = "is_seedling_support"
        const val METHOD_INTENT_OK: Int = 1
        const val METHOD_INTENT_ERROR: Int = 0

        /**
         * Public method names that callers pass as the method argument of call() to start or
         * cancel intents.
         */
        const val METHOD_INTENT_RECEIVED: String = "start_intents"
        const val METHOD_INTENT_CANCEL: String = "cancel_intents"
    }
}
