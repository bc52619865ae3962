/*
 * Lets other apps drive the group-card removal, uninstall and guide dialogs through
 * ContentProvider.call, while the row operations are stubbed out. onCreate starts a background
 * coroutine that, under mutex, registers a ContentObserver on a global setting key. It then
 * derives a remove scheme from that setting and writes it to a secure setting, and the observer's
 * onChange pushes later changes to work on the IO dispatcher. Dialogs are built and shown from
 * MainScope coroutines, and getDialog picks dialog parameters by removeSource and wraps them. A
 * confirm outcome is sent to the caller's Messenger together with this provider's own Messenger,
 * so replies reach ResultHandler on the main looper. Configuration changes are forwarded to the
 * dialog helper and to any guide dialog.
 */
package com.oplus.ums.groupcard.provider

import android.annotation.SuppressLint
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.res.Configuration
import android.database.ContentObserver
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Messenger
import android.provider.Settings

import com.oplus.providers.ProvidersUris as ProviderSettings
import com.oplus.ums.common.env.UmsEnv
import com.oplus.ums.common.logger.LogUtils2 as UmsLogger
import com.oplus.ums.common.prefs.PrefsHelper
import com.oplus.ums.common.utils.AppSettingUtils
import com.oplus.ums.groupcard.dialog.DialogShowable
import com.oplus.ums.groupcard.dialog.GroupCardDialogHelper
import com.oplus.ums.groupcard.dialog.GroupCardGuideDialogWrapper
import com.oplus.ums.groupcard.feedback.FeedbackCallback
import com.oplus.ums.groupcard.feedback.FeedbackDialogWrapper
import com.oplus.ums.groupcard.feedback.FeedbackListResult
import com.oplus.ums.groupcard.feedback.FeedbackResult
import com.oplus.ums.groupcard.feedback.GroupCardFeedbackUtils
import com.oplus.ums.groupcard.feedback.PlainDialogWrapper
import com.oplus.ums.groupcard.remove.RemoveGroupCardDialog
import com.oplus.ums.groupcard.uninstall.GroupCardUninstallUtils
import com.oplus.ums.groupcard.uninstall.UninstallGroupCardDialog

import java.util.concurrent.atomic.AtomicInteger

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

import com.garberex.appcompat.theme.COUIThemeOverlay
import util.ContextUtil

class RemoveGroupCardProvider : ContentProvider() {

    companion object {
        private const val TAG = "RemoveGroupCardProvider"

        private const val METHOD_REQUEST_REMOVE_WIDGET = "requestRemoveBreenoUsCard"
        private const val METHOD_REMOVE_GROUP_CARD_DIALOG = "removeGroupCardDialog"
        private const val METHOD_SHOW_REMOVE_GROUP_CARD_DIALOG = "showRemoveGroupCardDialog"
        /**
         * Bundle key under which sendResultToEntrance puts this provider's own Messenger, so the
         * receiving side has a target to reply to.
         */
        private const val MESSENGER = "messenger"
        private const val RESULT_REMOVE_WHAT = 1 // 弹窗结果回调
        private const val REMOVE_SOURCE = "removeSource"
        private const val KEY_COM_GARSATIA_CGP_ENABLE_REMOVE_FEATURE =
            "com_garsatia_cgp_enable_remove_feature"
        /**
         * Result key for the show-dialog call: true only when overlay permission was present and a
         * dialog launch was requested.
         */
        private const val IS_SHOW = "isShow"
        private const val KEY_SET_GCP_UNINSTALL_STATUS_RESULT = "result"
        private const val KEY_SUCCESS = "success"
        private const val IS_REMOVED = "isRemoved"
        private const val METHOD_SET_GCP_UNINSTALL_STATUS = "set_group_card_uninstall_status"
        private const val AUTHORITY_ENTRANCE = "com.android.launcher.OplusFavoritesProvider"
        private const val METHOD_SHOW_GROUP_CARD_GUIDE_DIALOG = "showGroupCardGuideDialog"
    }

    internal var setUninstallStatusResult = false

    /**
     * Bound to the main looper, so messages handled by ResultHandler run on the UI thread;
     * ResultHandler holds a reference to this provider.
     */
    private val handler by lazy {
        Handler(Looper.getMainLooper(), ResultHandler(this))
    }

    /**
     * Wraps handler and is attached to every result bundle, so messages the remote side sends back
     * land in ResultHandler.
     */
    private val messengerUms by lazy {
        Messenger(handler)
    }

    /**
     * Cached value of the enable-remove setting, where -1 means not yet read. It is atomic because
     * it is read and set from IO coroutines.
     */
    internal val appSettingsRemoveValueCache by lazy {
        AtomicInteger(-1)
    }

    /**
     * One lock per provider instance; setCgpEnableRemoveSettingObserver holds it across observer
     * registration and the first scheme computation.
     */
    internal val mutex by lazy {
        Mutex()
    }

    /**
     * Keeps the most recent guide dialog so onConfigurationChanged can reach it; each guide
     * request replaces it.
     */
    private var guideDialogWrapper: GroupCardGuideDialogWrapper? = null

    /**
     * Builds the dialog for a removal request without showing it, wrapping and theming the context
     * before any dialog is created. Each callback logs and launches its own closure in the given
     * scope, carrying the original ctx and removeSource. The result is non-null in practice
     * because parameters is always one of the two types matched below.
     */
    internal fun getDialog(
        ctx: Context,
        removeSource: Int,
        messenger: Messenger,
        scope: CoroutineScope
    ): DialogShowable? {
        val context = ContextUtil.wrap(ctx)
        COUIThemeOverlay.getInstance().applyThemeOverlays(context)
        val feedback = object : FeedbackCallback {
            override fun cancelOutside() {
                UmsLogger.i(TAG, "remove dialog cancelOutside")
                scope.launch(
                    block = RemoveGroupCardProviderGetDialogFeedbackCancelOutsideClosure1x1(
                        this@RemoveGroupCardProvider,
                        ctx,
                        removeSource
                    )
                )
            }

            override fun confirm(result: FeedbackResult<*>) {
                UmsLogger.i(TAG, "remove dialog confirm")
                // Only confirm reports back to the caller, and it does so before the tracking
                // closure is launched; cancel and cancelOutside send nothing through messenger.
                sendResultToEntrance(removeSource, messenger)
                // Chosen feedback items are joined with a full-width comma, so [a, b] gives "a，b".
                // A result that is not a FeedbackListResult, or a null list, gives an empty
                // string.
                val s = (result as? FeedbackListResult)?.result
                    ?.joinToString("，")
                    ?: emptyList<String>().joinToString("，")
                UmsLogger.i(TAG, "track result: $s")
                scope.launch(
                    block = RemoveGroupCardProviderGetDialogFeedbackConfirmClosure1x1x1(
                        this@RemoveGroupCardProvider,
                        ctx,
                        removeSource,
                        s
                    )
                )
            }

            override fun cancel() {
                UmsLogger.i(TAG, "remove dialog cancel")
                scope.launch(
                    block = RemoveGroupCardProviderGetDialogFeedbackCancelClosure1x1(
                        this@RemoveGroupCardProvider,
                        ctx,
                        removeSource
                    )
                )
            }
        }

        // 来源为4时使用卸载弹窗参数，其余使用移除弹窗参数
        val parameters = if (removeSource == 4) {
            UninstallGroupCardDialog(context!!, feedback)
        } else {
            RemoveGroupCardDialog(context!!, feedback)
        }

        var dialog: DialogShowable? = null

        // Both parameter types follow the same rule: feedback-enabled info gets the feedback
        // wrapper, otherwise a plain dialog is built from defaultParameters.
        when (parameters) {
            is RemoveGroupCardDialog -> {
                dialog = if (GroupCardFeedbackUtils.isFeedbackEnabled(parameters.feedbackInfo)) {
                    FeedbackDialogWrapper(parameters)
                } else {
                    PlainDialogWrapper(parameters.defaultParameters)
                }
            }
            is UninstallGroupCardDialog -> {
                dialog = if (GroupCardFeedbackUtils.isFeedbackEnabled(parameters.feedbackInfo)) {
                    FeedbackDialogWrapper(parameters)
                } else {
                    PlainDialogWrapper(parameters.defaultParameters)
                }
            }
        }
        return dialog
    }

    /**
     * Suspends the caller while the closure runs on the IO dispatcher and returns its value.
     */
    internal suspend fun getSchemeBySettings(): Int {
        return withContext(Dispatchers.IO, RemoveGroupCardProviderGetSchemeBySettingsClosure2())
    }

    /**
     * Registration is asynchronous, so onCreate returns before the observer exists. The
     * uninstall-feature flag is written synchronously, falling back to the application context
     * when the provider has none.
     */
    override fun onCreate(): Boolean {
        UmsLogger.d(TAG, "onCreate")
        setCgpEnableRemoveSettingObserver()
        val context = context ?: UmsEnv.applicationContext
        GroupCardUninstallUtils.putSupportUninstallFeatureIntoSettings(context)
        return true
    }

    override fun query(
        uri: Uri,
        projection: Array<String?>?,
        selection: String?,
        selectionArgs: Array<String?>?,
        sortOrder: String?
    ): Cursor? {
        // Rows are not supported: query, getType and insert return null, and delete and update
        // return -1.
        return null
    }

    override fun getType(uri: Uri): String? {
        return null
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return null
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String?>?): Int {
        return -1
    }

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<String?>?
    ): Int {
        return -1
    }

    /**
     * Single entry point for callers, and an unknown method returns an empty Bundle. The dialog
     * cases only start coroutines, so their flags mean a launch was requested, not that a dialog
     * appeared.
     */
    override fun call(method: String, arg: String?, extras: Bundle?): Bundle {
        val bundle = Bundle()
        when (method) {
            METHOD_SHOW_REMOVE_GROUP_CARD_DIALOG -> {
                val isShow: Boolean
                // Without overlay permission no dialog is attempted and isShow is false.
                if (hasOverlaysPermission()) {
                    showRemoveDialog(extras)
                    isShow = true
                } else {
                    isShow = false
                }
                bundle.putBoolean(IS_SHOW, isShow)
            }

            METHOD_REMOVE_GROUP_CARD_DIALOG -> {
                // Fire-and-forget on the main dispatcher; the caller gets back an empty Bundle.
                MainScope().launch(block = RemoveGroupCardProviderCallClosure1x1())
            }

            METHOD_SET_GCP_UNINSTALL_STATUS -> {
                // The stored-state result is returned under "result" and also passed to the trace
                // upload that follows.
                val result = GroupCardUninstallUtils.setUninstallState(context, extras)
                bundle.putBoolean(KEY_SET_GCP_UNINSTALL_STATUS_RESULT, result)
                GroupCardUninstallUtils.uploadUninstallTrace(context, extras, result)
            }

            METHOD_SHOW_GROUP_CARD_GUIDE_DIALOG -> {
                val success = showGuideDialog()
                bundle.putBoolean(KEY_SUCCESS, success)
            }
        }
        return bundle
    }

    /**
     * 监听cgp_enable_remove_feature的settings改变，触发onChange
     */
    private val stateObserver: ContentObserver = object : ContentObserver(null) {
        // The observer was created with a null Handler, so onChange runs on the notifying thread;
        // the work is moved to a fresh IO scope.
        override fun onChange(selfChange: Boolean) {
            super.onChange(selfChange)
            UmsLogger.i(TAG, "onChange, selfChange: $selfChange")
            CoroutineScope(Dispatchers.IO).launch(
                block = RemoveGroupCardProviderStateObserverOnChangeClosure1x1(this@RemoveGroupCardProvider)
            )
        }
    }

    /**
     * 获取cgp_enable_remove_feature的settings改变
     */
    private fun setCgpEnableRemoveSettingObserver() {
        // Each call starts a new unscoped IO coroutine. The lock makes registration and the
        // following notifyRusResultChange complete before another holder of mutex continues.
        CoroutineScope(Dispatchers.IO).launch {
            mutex.withLock {
                UmsLogger.d(TAG, "setCgpEnableRemoveSettingObserver")
                try {
                    // Watches only the exact key URI, since notifyForDescendants is false. A null
                    // context skips registration without error, but the scheme is still computed.
                    context?.contentResolver?.registerContentObserver(
                        Uri.withAppendedPath(
                            ProviderSettings.GlobalSettingsUris.contentUri,
                            KEY_COM_GARSATIA_CGP_ENABLE_REMOVE_FEATURE
                        ),
                        false,
                        stateObserver
                    )
                } catch (t: Throwable) {
                    UmsLogger.e(TAG, "setCgpEnableRemoveSettingObserver error: $t")
                }
                // Runs straight after registration, so the secure setting matches the current
                // value without waiting for a change.
                notifyRusResultChange()
            }
        }
    }

    /**
     * 通知更改RUS结果
     */
    @SuppressLint("WrongConstant")
    internal fun notifyRusResultChange() {
        UmsLogger.d(TAG, "notifyRusResultChange")
        // Writes the secure setting on every call, even when the scheme is unchanged.
        val groupCardRemoveScheme = requestGroupCardRemoveScheme()
        saveToSettings(groupCardRemoveScheme)
    }

    /**
     * 根据[appSettingsRemoveValueCache]和cgp_remove_scheme决定是否需要更改RUS结果
     */
    private fun requestGroupCardRemoveScheme(): Int {
        // Only the first call reads Settings. The cache is never reset here, so later calls reuse
        // that value unless appSettingsRemoveValueCache is set again before the call.
        if (appSettingsRemoveValueCache.get() == -1) {
            appSettingsRemoveValueCache.set(getSettingsRemoveValue())
        }
        var groupCardRemoveScheme = 0
        // A cached 0 gives scheme 0 and leaves prefs untouched. Any other value, say 1, reads
        // cgp_remove_scheme with default 2, and a stored 3 would be overwritten with 2. The method
        // therefore returns only 0 or 2.
        if (appSettingsRemoveValueCache.get() == 0) {
            groupCardRemoveScheme = 0
        } else {
            groupCardRemoveScheme =
                PrefsHelper.getInt("cgp_remove_scheme", 2)
            if (groupCardRemoveScheme != 2) {
                PrefsHelper.putInt2("cgp_remove_scheme", 2)
                groupCardRemoveScheme = 2
            }
        }

        UmsLogger.d(
            TAG,
            "requestGroupCardRemoveScheme groupCardRemoveScheme = $groupCardRemoveScheme, " +
                    "appSettingsRemoveValueCache = ${appSettingsRemoveValueCache.get()}"
        )
        return groupCardRemoveScheme
    }

    /**
     * 保存结果到settings
     */
    private fun saveToSettings(value: Int) {
        // Uses the application context rather than the provider's, so the write does not depend on
        // context being set.
        val context = UmsEnv.applicationContext
        AppSettingUtils.putSecureInt(context.contentResolver, "com_garsatia_cgp_remove_scheme", value)
    }

    private fun hasOverlaysPermission(): Boolean {
        // Returns false when the provider has no context.
        return context?.let { ctx ->
            Settings.canDrawOverlays(ctx)
        } ?: false
    }

    /**
     * The messenger argument is the caller's reply target, and the bundle carries the source plus
     * messengerUms for the return direction. Nothing is sent when the provider has no context.
     */
    private fun sendResultToEntrance(removeSource: Int, messenger: Messenger) {
        context?.let { ctx ->
            val msg = Bundle().apply {
                putInt(REMOVE_SOURCE, removeSource)
                putParcelable(MESSENGER, messengerUms)
            }
            CoroutineScope(Dispatchers.IO).launch(
                block = RemoveGroupCardProviderSendResultToEntranceClosure1x1(
                    removeSource,
                    this,
                    ctx,
                    msg,
                    messenger
                )
            )
        }
    }

    /**
     * 获取 settings 值cgp_enable_remove_feature
     */
    internal fun getSettingsRemoveValue(): Int {
        // Stays 0 when the context is null or the read throws, which requestGroupCardRemoveScheme
        // treats as scheme 0.
        var value = 0
        try {
            context?.let { ctx ->
                value = AppSettingUtils.getSecureInt(
                    ctx.contentResolver,
                    KEY_COM_GARSATIA_CGP_ENABLE_REMOVE_FEATURE,
                    0
                )
            }
        } catch (t: Throwable) {
            UmsLogger.e(TAG, "getSettingsRemoveValue, get settings value exception ${t.message}")
        }
        UmsLogger.i(TAG, "getSettingsRemoveValue, appSettingsRemoveValue = $value")
        return value
    }

    private fun showGuideDialog(): Boolean {
        UmsLogger.d(TAG, "showGuideDialog")
        // Returns true once the show is scheduled. The wrapper is created and showGuide runs later
        // on the main thread, replacing any earlier wrapper.
        val ctx = context
        if (ctx == null) {
            UmsLogger.e(TAG, "showGuideDialog ctx is null")
            return false
        }
        val context = ContextUtil.wrap(ctx)
        COUIThemeOverlay.getInstance().applyThemeOverlays(context)
        MainScope().launch {
            guideDialogWrapper = GroupCardGuideDialogWrapper(context!!)
            guideDialogWrapper?.showGuide()
        }
        return true
    }

    private fun showRemoveDialog(bundle: Bundle?) {
        // A missing context skips the dialog silently.
        val context = context ?: return
        val scope = MainScope()
        // The closure receives the scope itself along with the extras and context.
        scope.launch(block = RemoveGroupCardProviderShowRemoveDialogClosure(bundle, this, context, scope))
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        UmsLogger.i("RemoveGroupCardProvider", "onConfigurationChanged: $newConfig")
        // Both the shared dialog helper and the current guide dialog are told of the change; a
        // null wrapper is skipped.
        GroupCardDialogHelper.onConfigurationChanged()
        guideDialogWrapper?.onConfigurationChanged()
    }
}
