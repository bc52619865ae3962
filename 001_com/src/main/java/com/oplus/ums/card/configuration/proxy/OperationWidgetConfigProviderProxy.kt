/*
 * Serves widget-configuration requests that arrive through a host ContentProvider's call method.
 * It dispatches by method name to lookups in a widget-query service or in the operation-config
 * repository, and answers with Bundles. Each call first asks the repository to initialize itself,
 * so every handler can read its caches. onCreate subscribes to the repository's change subject
 * and, on each emission, sends a change notice through the host provider; setProviderHost must
 * therefore have been called for those notices to reach anyone. Card-store requests are gated on a
 * stored preference flag and then filtered by the calling package.
 */
package com.oplus.ums.card.configuration.proxy

import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.os.UserHandle
import com.oplus.ums.card.common.BundleUtils2
import com.oplus.ums.card.common.StringMaskUtils
import com.oplus.ums.card.common.log.CardLogger
import com.oplus.ums.card.configuration.WidgetProviderQuery
import com.oplus.ums.card.configuration.widget.data.OperationWidgetConfigPO
import com.oplus.ums.card.configuration.widget.repository.OperationWidgetConfigRepository
import com.oplus.ums.card.configuration.widget.utils.ScrollToTopManager
import io.reactivex.functions.Consumer
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class OperationWidgetConfigProviderProxy : BaseProviderCallProxy(), KoinComponent {

    companion object {
        private const val TAG = "OperationWidgetConfigProviderProxy"
        const val METHOD_BIND_WIDGET = "bind_widget"
        const val METHOD_GET_INSTALLED_WIDGETS = "get_installed_widgets"
        const val METHOD_GET_WIDGET_INFO = "get_widget_info"
        const val METHOD_GET_CARD_STORE_WIDGETS = "get_card_store_widgets"

        const val PARAM_WIDGET_PROVIDER = "provider"
        const val PARAM_WIDGET_PROVIDER_INFO = "widgetProviderInfo"
        const val PARAM_WIDGET_ID = "appWidgetId"
        const val PARAM_WIDGET_TYPE = "type"

        const val RESULT_PARAM_WIDGET_INFO = "result"

        // Caller kinds of get_card_store_widgets
        private const val FROM_OTHER = 0
        private const val FROM_MY_SCREEN = 1
        private const val FROM_SMART_ENGINE = 2

        /**
         * Configs of this type are always excluded from card-store results, whatever the caller.
         */
        private const val TYPE_SMART_ASSISTANT = 201

        // Path of the change notice sent through the host provider when the available configs change
        private const val VIEW_URI = "WidgetConfigChange"
    }

    /**
     * Koin resolves these dependencies lazily, the first time .value is read, which happens inside
     * call and onCreate rather than at construction.
     */
    private val repository: Lazy<OperationWidgetConfigRepository> = inject()
    private val configService: Lazy<WidgetProviderQuery> = inject()
    private val context: Lazy<Context> = inject()

    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        CardLogger.debug(TAG, "call:$method")
        // Runs before every dispatch, including unknown method names, which then return null.
        repository.value.initRepository()
        return when (method) {
            // A null extras Bundle gives an empty Bundle; otherwise the result key is always
            // written, holding null when no lookup key matched.
            METHOD_GET_WIDGET_INFO -> {
                if (extras == null) {
                    CardLogger.warn(TAG, "getAppWidgetInfo failed: null extras")
                    Bundle()
                } else {
                    val result = getAppWidgetInfo(extras)
                    Bundle().apply { putParcelable(RESULT_PARAM_WIDGET_INFO, result) }
                }
            }

            METHOD_GET_INSTALLED_WIDGETS -> {
                getInstalledAppWidgetList(extras)
            }

            METHOD_BIND_WIDGET -> {
                bindAppWidgetInfo(extras)
            }

            METHOD_GET_CARD_STORE_WIDGETS -> {
                getCardStoreWidgets(extras)
            }

            else -> null
        }
    }

    /**
     * Cursor queries are not served here, and every query returns null; data is exchanged only
     * through call.
     */
    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor? {
        return null
    }

    override fun onCreate(): Boolean {
        CardLogger.debug(TAG, "onCreate")
        val rebuildPortalObservable =
            repository.value.configChangeSubject
        // Each emission maps to one notifyChange on the host with the fixed path; failures of that
        // reflective call are logged, not thrown.
        rebuildPortalObservable.subscribe(
            Consumer {
                notifyChange(VIEW_URI)
            })
        return true
    }

    /**
     * Keys are tried in a fixed priority of widget id, then type, then provider component; only
     * the first key present is used, even if others are also set.
     */
    private fun getAppWidgetInfo(args: Bundle): AppWidgetProviderInfo? {
        if (args.containsKey(PARAM_WIDGET_ID)) {
            val widgetId = args.getInt(PARAM_WIDGET_ID)
            CardLogger.debug(TAG, "getAppWidgetInfo for id:$widgetId")
            return configService.value.getWidgetInfo(widgetId)
        } else if (args.containsKey(PARAM_WIDGET_TYPE)) {
            val type = args.getInt(PARAM_WIDGET_TYPE)
            CardLogger.debug(TAG, "getAppWidgetInfo for type:$type")
            val cache = repository.value.providerConfigInfoCache
            // The scan holds the cache's monitor, so it does not interleave with other code that
            // locks the same list; the first entry with the requested type wins.
            return synchronized(cache) {
                cache.firstOrNull { it.type == type }?.providerInfo
            }
        } else if (args.containsKey(PARAM_WIDGET_PROVIDER)) {
            val provider = BundleUtils2.getParcelable(args, PARAM_WIDGET_PROVIDER, ComponentName::class.java)
            CardLogger.debug(TAG, "getAppWidgetInfo for ${StringMaskUtils.maskEvenChars(provider?.className)}")
            return configService.value.getWidgetInfoByComponent(provider)
        }
        return null
    }

    /**
     * Missing extras yield an empty Bundle with no result key; otherwise pkgName and user may each
     * be null and are passed to the query service as they are.
     */
    private fun getInstalledAppWidgetList(extras: Bundle?): Bundle {
        if (extras == null) {
            CardLogger.warn(TAG, "getInstalledAppWidgetList failed: null extras")
            return Bundle()
        }
        val pkgName = extras.getString("pkgName")
        val userHandle = BundleUtils2.getParcelable(extras, "user", UserHandle::class.java)
        val list = configService.value.getWidgetsForPackage(pkgName, userHandle)
        val results = list.toTypedArray()
        return Bundle().also { it.putParcelableArray("result", results) }
    }

    /**
     * The result is always present as a Boolean. It is false for null extras, for a non-positive
     * widget id (getInt returns 0 when the key is absent) or for missing provider info; otherwise
     * it is whatever checkWidgetInfo reports.
     */
    private fun bindAppWidgetInfo(extras: Bundle?): Bundle {
        val result = Bundle()
        if (extras == null) {
            CardLogger.warn(TAG, "bindAppWidgetInfo failed: null extras")
            result.putBoolean("result", false)
            return result
        }
        val widgetId = extras.getInt(PARAM_WIDGET_ID)
        val widgetInfo = BundleUtils2.getParcelable(extras, "widgetProviderInfo", AppWidgetProviderInfo::class.java)

        if (widgetId > 0 && widgetInfo != null) {
            val ret = configService.value.checkWidgetInfo(widgetId, widgetInfo)
            result.putBoolean("result", ret)
            return result
        }
        result.putBoolean("result", false)
        return result
    }

    private fun getCardStoreWidgets(extras: Bundle?): Bundle? {
        val context = this.context.value ?: return null
        // Returns null until the app's default shared preferences hold has_checked_with_guider as
        // true.
        val preferences = context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)
        val cloudCheckResult = preferences.getBoolean("has_checked_with_guider", false)

        if (!cloudCheckResult) return null

        val callerPackage = getCallingPackage()

        // The caller is classified once: membership in the white list wins over the fixed package
        // match, and any other package counts as FROM_OTHER.
        val callFrom = when {
            callerPackage in ScrollToTopManager.WHITE_PACKAGE_NAME -> {
                FROM_SMART_ENGINE
            }

            callerPackage == "com.coloros.assistantscreen" -> {
                FROM_MY_SCREEN
            }

            else -> FROM_OTHER
        }
        val oPassData = repository.value.cloudConfigs.toMutableList()
        val defaultList: MutableList<ComponentName> = mutableListOf()
        val filteredList = oPassData.filter { it.type != TYPE_SMART_ASSISTANT }
        if (filteredList.isNotEmpty()) {
            val withFeatureList: ArrayList<OperationWidgetConfigPO> = ArrayList()
            filteredList.forEach { portalAppData ->
                val shouldAdd = when (callFrom) {
                    // Each caller kind checks its own bit of supportShortcutSetting and its own
                    // modelSettings value, with 0 accepted by both. For example,
                    // supportShortcutSetting 1 with modelSettings 2 passes for a white-listed
                    // caller (1 and 2 is 0) but fails for the fixed-package caller (1 and 1 is 1).
                    // Other callers get every config.
                    FROM_SMART_ENGINE -> (portalAppData.supportShortcutSetting and 2) == 0
                            && (portalAppData.modelSettings == 2 || portalAppData.modelSettings == 0)

                    FROM_MY_SCREEN -> (portalAppData.supportShortcutSetting and 1) == 0
                            && (portalAppData.modelSettings == 1 || portalAppData.modelSettings == 0)

                    else -> true
                }

                if (shouldAdd) {
                    withFeatureList.add(portalAppData)
                }
            }
            // Configs lacking a package or class name are dropped, so the returned list can be
            // shorter than the configs that passed the filter.
            val providerNameList = withFeatureList.mapNotNull {
                if (it.packageName.isNotEmpty() && it.className.isNotEmpty()) {
                    ComponentName(it.packageName, it.className)
                } else {
                    null
                }
            }
            defaultList.addAll(providerNameList)
        }
        CardLogger.debug(TAG, "operationWidgetProviderList callFrom:$callFrom size:${defaultList.size}")
        // A Bundle is returned even when no config survives, and then it holds an empty list.
        return Bundle().apply {
            putParcelableArrayList("key_card_store_widgets", ArrayList(defaultList))
        }
    }
}
