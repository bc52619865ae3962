/*
 * Serves read-only AI brief data to other apps through two URI paths: "greeting" yields a one-row
 * cursor built from GreetingHelper, and "info" yields a one-row cursor describing a brief card of
 * the size named in the "card" query parameter. Each query blocks its calling thread with
 * runBlocking until the data is fetched, then copies the entity fields into a MatrixCursor,
 * substituting empty strings or "0" for missing values. notifyDataChange lets other code tell
 * observers of the greeting URI, the info URI or both to re-query. Insert, update and delete
 * change nothing.
 */
package com.garsatia.teltavel.provider

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import teltavel.display.LocaleUtils
import com.garsatia.teltavel.datamanager.greeting.CardType
import com.garsatia.teltavel.datamanager.greeting.GreetingHelper
import com.garsatia.teltavel.datamanager.greeting.bean.GreetingEntity
import com.garsatia.teltavel.datamanager.listener.DataChangeManager
import app.pageconfig.BriefCardConfig
import app.log.AppLogger
import kotlinx.coroutines.runBlocking
import java.util.Calendar
import java.util.concurrent.atomic.AtomicReference

/**
 * AI简报专属ContentProvider，对外提供问候语和卡片信息。
 */
class AiBriefContentProvider : ContentProvider() {

    companion object {
        private const val TAG = "AiBriefContentProvider"

        /** 内容提供者的Authority地址 */
        const val AUTHORITY = "com.oplus.teltavel.provider.AiBriefContentProvider"

        /** 问候语URI路径 */
        private const val PATH_GREETING = "greeting"

        /** 卡片信息URI路径 */
        private const val PATH_INFO = "info"

        /** 查询参数名：类型 */
        private const val QUERY_PARAM_TYPE_GREETING = "greeting"

        /** 查询参数名：卡片信息 */
        private const val QUERY_PARAM_TYPE_INFO = "info"

        /** Cursor列名：类型 */
        private const val KEY_TYPE = "type"

        /** Cursor列名：卡片标题 */
        private const val KEY_TITLE = "title"

        /** Cursor列名：卡片内容 */
        private const val KEY_CONTENT = "content"

        /** Cursor列名：卡片标题颜色 */
        private const val KEY_TITLE_COLOR = "titleColor"

        /** Cursor列名：卡片内容颜色 */
        private const val KEY_CONTENT_COLOR = "contentColor"

        /** Cursor列名：卡片背景资源url */
        private const val KEY_CARD_BACKGROUND_URL = "cardBackgroundUrl"

        /** Cursor列名：卡片按钮资源url */
        private const val KEY_CARD_BUTTON_URL = "cardButtonUrl"

        /** Cursor列名：卡片是否预加载成功 */
        private const val KEY_IS_PRE_LOAD_SUCCESS = "isPreLoadSuccess"

        /** 卡片标题 - 白天 */
        private const val CARD_TITLE_DAYTIME = "已备好今日简报"

        /** 卡片标题 - 白天（4x2） */
        private const val CARD_TITLE_DAYTIME_4X2 = "已为你备好今日简报"

        /** 卡片标题 - 夜间 */
        private const val CARD_TITLE_NIGHT = "已备好夜间简报"

        /** 卡片标题 - 夜间（4x2） */
        private const val CARD_TITLE_NIGHT_4X2 = "已为你备好夜间简报"

        /** 时间边界 - 白天开始时间（小时） */
        private const val TIME_4 = 4

        /** 时间边界 - 白天结束时间（小时） */
        private const val TIME_18 = 18

        /** 卡片摘要获取超时时间 */
        private const val CARD_SUMMARY_FETCH_TIMEOUT_MS = 4000L

        /** 问候语的ContentProviderUri */
        private val CONTENT_URI_GREETING: Uri = DataChangeManager.greetingUri

        /** 信息的ContentProviderUri */
        private val CONTENT_URI_INFO: Uri = DataChangeManager.infoUri
    }

    /**
     * Returning true reports the provider as loaded; nothing is set up here, so all data is
     * fetched when a query arrives.
     */
    override fun onCreate(): Boolean {
        AppLogger.d(TAG) { "onCreate" }
        return true
    }

    override fun getType(uri: Uri): String? = null

    /**
     * 通知数据变化 — 供外部调用；uriPath 为空时通知全部路径。
     */
    fun notifyDataChange(uriPath: String? = null) {
        AppLogger.i(TAG) {
            "notifyDataChange: 外部调用通知数据变化, uriPath=$uriPath"
        }
        // The context is only present once the provider is attached; without it there is no
        // ContentResolver to notify, so the call logs and returns.
        val ctx = context ?: run {
            AppLogger.e(TAG) { "notifyDataChange: context is null, cannot notify" }
            return
        }
        try {
            // A null path notifies both URIs; "greeting" or "info" notifies just that one; any
            // other string notifies nothing.
            if (uriPath == null || uriPath == PATH_GREETING) {
                ctx.contentResolver.notifyChange(CONTENT_URI_GREETING, null)
                AppLogger.i(TAG) { "notifyDataChange: 已通知问候语数据变化, uri=$CONTENT_URI_GREETING" }
            }
            if (uriPath == null || uriPath == PATH_INFO) {
                ctx.contentResolver.notifyChange(CONTENT_URI_INFO, null)
                AppLogger.i(TAG) { "notifyDataChange: 已通知卡片信息数据变化, uri=$CONTENT_URI_INFO" }
            }
        } catch (e: Throwable) {
            // Failures from notifyChange are logged and swallowed, so callers never see an
            // exception from this method.
            AppLogger.e(TAG, e) { "notifyDataChange: 通知数据变化异常, error: ${e.message}" }
        }
    }

    /**
     * 查询数据 — 按 URI 路径返回问候语或卡片信息的 Cursor。
     */
    override fun query(
        uri: Uri,
        projection: Array<String>?,
        selection: String?,
        selectionArgs: Array<String>?,
        sortOrder: String?
    ): Cursor? {
        AppLogger.i(TAG) {
            "query: 外部查询请求, uri=$uri, lastPathSegment=${uri.lastPathSegment}, " +
                "projection=${projection?.joinToString(",")}, selection=$selection, " +
                "selectionArgs=${selectionArgs?.joinToString(",")}"
        }
        // An empty cursor with no columns is only returned for unrecognised paths, so such callers
        // get an empty result rather than null.
        val cursor = MatrixCursor(arrayOf())
        val lastPath = uri.lastPathSegment

        when (lastPath) {
            PATH_GREETING -> {
                // 获取问候语数据
                var greetingEntity = GreetingEntity()
                // Blocks the querying thread until the suspend call finishes; if it throws, the
                // default GreetingEntity is kept and a row is still returned.
                runBlocking {
                    try {
                        greetingEntity = GreetingHelper.getCardGreeting(null)
                        AppLogger.i(TAG) {
                            "query: 外部获取问候语结果, type=${greetingEntity.type}, " +
                                "content=${greetingEntity.content.text}, icon=${greetingEntity.icon}"
                        }
                    } catch (e: Throwable) {
                        AppLogger.e(TAG, e) { "query: 获取问候语异常, error: ${e.message}" }
                    }
                }
                // Column order matters to the row below: "title" carries the greeting content
                // text, "subtitle" is always empty and "weather" carries the icon.
                val greetingCursor = MatrixCursor(arrayOf("greetingType", "title", "subtitle", "weather"))
                greetingCursor.addRow(
                    arrayOf(greetingEntity.type ?: "", greetingEntity.content.text, "", greetingEntity.icon)
                )
                return greetingCursor
            }

            PATH_INFO -> {
                // Only the exact typeName() of the 2x1, 2x2 or 4x2 card is recognised; a missing
                // or unknown value leaves cardType null.
                val cardTypeStr = uri.getQueryParameter("card")
                AppLogger.i(TAG) { "query: 外部传入卡片类型参数, cardTypeStr=$cardTypeStr" }

                val cardType = when (cardTypeStr) {
                    CardType.CARD_2X1.typeName() -> CardType.CARD_2X1
                    CardType.CARD_2X2.typeName() -> CardType.CARD_2X2
                    CardType.CARD_4X2.typeName() -> CardType.CARD_4X2
                    else -> null
                }
                AppLogger.i(TAG) { "query: 解析卡片类型结果, cardType=$cardType" }

                // 获取卡片数据
                val briefCardConfig = AtomicReference<BriefCardConfig?>()
                val cardInfo = AtomicReference<GreetingEntity?>(GreetingEntity())
                // The block receives cardType and both references and runs before the cursor is
                // built; whatever it leaves in cardInfo is what gets returned.
                runBlocking(block = AiBriefContentProviderQueryClosure6(cardType, briefCardConfig, cardInfo))

                val infoCursor = MatrixCursor(
                    arrayOf(
                        KEY_TITLE,
                        KEY_TITLE_COLOR,
                        KEY_CONTENT,
                        KEY_CONTENT_COLOR,
                        KEY_TYPE,
                        KEY_CARD_BACKGROUND_URL,
                        KEY_CARD_BUTTON_URL,
                        KEY_IS_PRE_LOAD_SUCCESS,
                    )
                )
                // The `!!` requires that the block never stores null into cardInfo; it starts out
                // holding a fresh GreetingEntity.
                val info = cardInfo.get()!!
                // The fetched title wins; the time-based fallback is used only when it is empty,
                // and with a null cardType the fallback is also empty.
                if (info.title.text.isEmpty()) {
                    info.title.text = getCardTitle(cardType)
                }
                // Values are added in the same order as the columns declared above; null colours
                // and URLs become "", and a null type becomes "0".
                infoCursor.addRow(
                    arrayOf(
                        info.title.text,
                        info.title.color?.originColor ?: "",
                        info.content.text,
                        info.content.color?.originColor ?: "",
                        info.type ?: "0",
                        info.cardBackgroundUrl ?: "",
                        info.cardButtonUrl ?: "",
                        isPreloadSuccess(),
                    )
                )
                AppLogger.i(TAG) { "query: 返回给外部数据, GreetingEntity=$info" }
                return infoCursor
            }

            else -> {
                AppLogger.e(TAG) { "query: 未知的URI路径, lastPathSegment=${uri.lastPathSegment}, uri=$uri" }
            }
        }
        return cursor
    }

    /**
     * 获取是否预加载成功。
     */
    private fun isPreloadSuccess(): Boolean = LocaleUtils.isSimplifiedChinese()

    /**
     * 获取卡片名称
     *
     * @param cardType 卡片类型
     */
    fun getCardTitle(cardType: CardType?): String {
        // An unrecognised or missing card size gets an empty title.
        if (cardType == null) return ""
        val hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
        // Hours 18–23 and 0–3 set isDaytime, and that value picks the night titles below; hours
        // 4–17 pick the daytime ones. For example, at hour 20 a 2x1 card gets 已备好夜间简报, and at hour
        // 10 it gets 已备好今日简报.
        val isDaytime: Boolean = hour in TIME_18..23 || hour in 0..<TIME_4
        return when (cardType) {
            CardType.CARD_2X1, CardType.CARD_2X2 -> if (isDaytime) CARD_TITLE_NIGHT else CARD_TITLE_DAYTIME
            // The 4x2 card uses the longer wording with 为你 for both periods.
            CardType.CARD_4X2 -> if (isDaytime) CARD_TITLE_NIGHT_4X2 else CARD_TITLE_DAYTIME_4X2
            else -> ""
        }
    }

    /**
     * No writes are supported; insert returns no URI, and delete and update below report zero
     * rows.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int = 0
}
