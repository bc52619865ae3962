/*
 * Exposes card widgets to a host process through ContentProvider.call, not through its data table:
 * query, insert, update, delete and getType are final no-ops. Each call first checks that a
 * package of the calling uid passes PermissionUtil.isTrustedHost. It then routes the method name
 * to a create, destroy, event or update handler. Every handler reads "instanceId" from the extras,
 * looks up or builds the matching widget through CardWidgetManager, and answers with a Bundle
 * holding a "code" and a "message". onCreate registers the subclass's config and authority with
 * CardWidgetManager before any call is served.
 */
package org.brivirel.litecard

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.Binder
import android.os.Bundle
import android.util.Log

import org.brivirel.storage.util.PermissionUtil

import util.CardAction

abstract class CardWidgetProvider : ContentProvider() {

    companion object {
        /**
         * 创建卡片的回调函数名
         */
        const val ON_CARD_CREATE = "onCardCreate"

        /**
         * 销毁卡片的回调函数名
         */
        const val ON_CARD_DESTROY = "onCardDestroy"

        /**
         * 触发卡片事件回调函数名
         */
        const val ON_CARD_EVENT = "onCardEvent"

        /**
         * 更新卡片数据的回调函数名
         */
        const val ON_CARD_UPDATE = "onCardUpdate"

        const val TAG = "CardCallBackProvider"
    }

    /**
     * This is final, so subclasses supply setup only through getCardWidgetConfig and
     * configAuthority. Returning true reports that initialisation succeeded.
     */
    final override fun onCreate(): Boolean {
        CardWidgetManager.setCardWidgetConfig(getCardWidgetConfig())
        CardWidgetManager.setAuthority(configAuthority())
        return true
    }

    final override fun query(
        uri: Uri,
        projection: Array<String>?,
        selection: String?,
        selectionArgs: Array<String>?,
        sortOrder: String?
    ): Cursor? {
        return null
    }

    final override fun getType(uri: Uri): String? {
        return null
    }

    final override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return null
    }

    final override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        return 0
    }

    final override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<String>?
    ): Int {
        return 0
    }

    /**
     * Forwards to the three-argument overload so both entry points share the permission check and
     * dispatch.
     */
    final override fun call(authority: String, method: String, arg: String?, extras: Bundle?): Bundle? {
        return call(method, arg, extras)
    }

    final override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        // A rejected caller gets code -1 in a Bundle rather than an exception, and the calling pid
        // is logged.
        return if (!checkPermission()) {
            Log.w(TAG, "${Binder.getCallingPid()} permission denied to CardWidgetProvider")
            Bundle().apply {
                putInt("code", -1)
                putString("message", "permission denied to CardWidgetProvider")
            }
        } else {
            // An unknown method name yields null rather than an error Bundle.
            when (method) {
                ON_CARD_CREATE -> onCardCreate(extras)
                ON_CARD_DESTROY -> onCardDestroy(extras)
                ON_CARD_EVENT -> onCardEvent(extras)
                ON_CARD_UPDATE -> onCardUpdate(extras)
                else -> null
            }
        }
    }


    private fun checkPermission(): Boolean {
        // A shared uid can map to several packages, and one trusted package is enough. A null
        // context or a null package list counts as denied.
        val packageNames = context?.packageManager?.getPackagesForUid(Binder.getCallingUid())
        return packageNames?.any { packageName ->
            PermissionUtil.isTrustedHost(context!!, packageName, false)
        } ?: false
    }

    /**
     * 请求创建卡片回调
     * @param extras Bundle
     */
    private fun onCardCreate(extras: Bundle?): Bundle {
        // The widget is reused if CardWidgetManager already holds one for this instanceId,
        // otherwise it is built from the same extras. Missing ids and any thrown exception both
        // return code -2.
        return extras?.getString("instanceId")?.let { instanceId ->
            var bundle: Bundle?
            try {
                var cardWidget = CardWidgetManager.getCardWidget(context!!, instanceId)
                if (cardWidget == null) {
                    cardWidget = CardWidgetManager.createCardWidget(context!!, extras)
                }
                bundle = cardWidget.createCard(extras)
            } catch (e: Exception) {
                // Failures in lookup, creation or createCard all land here, and the exception's
                // message becomes "message".
                bundle = CardAction.createResult("code", -2)
                bundle.putString("message", e.message)
            }
            bundle
        } ?: Bundle().apply {
            putInt("code", -2)
            putString("message", "missing instance id")
        }
    }

    /**
     * 卡片销毁回调
     * @param extras Bundle
     */
    private fun onCardDestroy(extras: Bundle?): Bundle {
        // An absent id or an unknown widget is ignored and still reports code 0, so repeated
        // destroys are harmless. The widget's onCardDestroy runs before it is removed from the
        // manager.
        extras?.getString("instanceId")?.let { instanceId ->
            CardWidgetManager.getCardWidget(context!!, instanceId)?.let { cardWidget ->
                //卡片销毁回调
                cardWidget.onCardDestroy()
                //移除卡片
                CardWidgetManager.removeWidget(context!!, instanceId)
            }
        }
        return Bundle().apply {
            putInt("code", 0)
            putString("message", "success")
        }
    }

    /**
     * 卡片端触发事件回调
     * @param extras Bundle
     */
    private fun onCardEvent(extras: Bundle?): Bundle {
        // An event for an unknown instanceId builds the widget first, so events don't depend on a
        // prior create call.
        return extras?.getString("instanceId")?.let { instanceId ->
            var bundle: Bundle?
            try {
                var cardWidget = CardWidgetManager.getCardWidget(context!!, instanceId)
                if (cardWidget == null) {
                    cardWidget = CardWidgetManager.createCardWidget(context!!, extras)
                }
                bundle = cardWidget.handleCardEvent(extras)
            } catch (e: Exception) {
                bundle = CardAction.createResult("code", -2)
                bundle.putString("message", e.message)
            }
            bundle
        } ?: Bundle().apply {
            putInt("code", -2)
            putString("message", "missing instance id")
        }
    }

    /**
     * 请求更新卡片数据回调
     * @param extras Bundle
     */
    private fun onCardUpdate(extras: Bundle?): Bundle {
        // If the instance is unknown, or requestData returns null, the request falls back to
        // onCardCreate with the same extras. That fallback creates the widget and returns its
        // createCard result instead.
        return extras?.getString("instanceId")?.let { instanceId ->
            var bundle: Bundle? =
                CardWidgetManager.getCardWidget(context!!, instanceId)?.requestData(extras)
            if (bundle == null) {
                bundle = onCardCreate(extras)
            }
            bundle
        } ?: Bundle().apply {
            putInt("code", -2)
            putString("message", "missing instance id")
        }
    }

    /**
     * 供子类设置CardWidget的配置
     */
    open fun getCardWidgetConfig(): Map<String, String> {
        // The default is empty. Subclasses override it to pass settings into CardWidgetManager
        // during onCreate.
        return emptyMap()
    }

    /**
     * 供子类配置Provider authority
     * @return String
     */
    abstract fun configAuthority(): String
}
