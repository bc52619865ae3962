/*
 * Builds the greeting text entity for a news card. getCardSummary runs four gates in order: the
 * companion app is installed, that app reports agreement through a provider call, the AI_NEWS
 * switch is on, and the device supports news. If any gate fails, the result is null. Once all
 * gates pass, the text is chosen by card type and wrapped in a GreetingEntity tagged "shortcuts".
 * The whole body sits inside runCatching, so any thrown exception is logged and also becomes null.
 */
package com.garsatia.teltavel.datamanager.bizprocessor.news.commend

import android.content.Context
import android.content.pm.PackageManager
import teltavel.SettingsProviderHolder
import com.oplus.shortcuts.common.utils.ProviderUtils
import com.oplus.shortcuts.news.widget.NewsWidgetClient
import com.oplus.ums.common.env.UmsEnv
import com.garsatia.teltavel.datamanager.greeting.CardType
import com.garsatia.teltavel.datamanager.greeting.bean.GreetingEntity
import com.garsatia.teltavel.datamanager.greeting.handler.GreetingHandler
import com.garsatia.teltavel.foundation.model.BizSourceData
import com.garsatia.teltavel.settings.data.ValteVexType
import content.TextContent
import app.log.AppLogger
import app.traffic.NewsData
import com.garsatia.teltavel.datamanager.api.BizAggregator

class NewsCardSummaryExtractor(private val context: Context) : BizAggregator<NewsData> {

    override suspend fun getCardSummary(
        type: CardType,
        sourceData: BizSourceData<NewsData>?
    ): GreetingEntity? {
        AppLogger.info(TAG, "getCardSummary: start, cardType: $type")
        // return@runCatching null leaves only this lambda with a successful null result, so
        // onFailure does not log those early exits.
        return runCatching {
            if (!isShortCutsAppInstalled()) {
                AppLogger.debug(TAG, "getCardSummary: 快讯应用未安装")
                return@runCatching null
            }

            if (!isShortCutsAuthorized()) {
                AppLogger.debug(TAG, "getCardSummary: 快讯应用未授权")
                return@runCatching null
            }

            if (!SettingsProviderHolder.valteVexProvider.isSwitchEnabled(ValteVexType.AI_NEWS)) {
                AppLogger.info(TAG, "getCardSummary: 快讯业务开关已关闭")
                return@runCatching null
            }

            val newsWidgetClient = NewsWidgetClient
            if (!newsWidgetClient.isSupportNews(context)) {
                AppLogger.info(TAG, "getCardSummary: 快讯业务不支持")
                return@runCatching null
            }

            // Default text for the 2x1 and 2x2 cards. The 4x2 card swaps it for a one-line
            // variant with a random title in front.
            var summary = "来看看最新的\n\uD83D\uDCF0 AI 快讯"
            // Only CARD_4X2 changes the text. When pickRandomTitle returns null, the prefix is an
            // empty string and the text starts with the comma; with a title "T" it reads
            // "T,来看看最新的📰 AI 快讯".
            when (type) {
                CardType.CARD_2X1,
                CardType.CARD_2X2,
                CardType.UNKNOWN -> {}
                CardType.CARD_4X2 -> {
                    summary = "${GreetingHandler.Companion.pickRandomTitle()?.first ?: ""},来看看最新的📰 AI 快讯"
                }
            }

            // Text content plus the fixed type tag "shortcuts"; nothing from sourceData is used.
            val entity = GreetingEntity(
                content = TextContent(summary),
                type = "shortcuts"
            )
            AppLogger.info(TAG, "getCardSummary: 成功生成卡片问候语, cardType: $type")
            entity
        }.onFailure {
            AppLogger.error(TAG, "getCardSummary: 异常: ${it.message}", it)
        }.getOrNull()
    }

    companion object {
        private const val TAG = "NewsCardSummaryExtractor"

        /**
         * Queries a content provider with the method "getAgreementState", using the application
         * context from UmsEnv rather than an instance context, which is why this can live in the
         * companion. It is authorized only if the returned Bundle holds true under "statement". A
         * null Bundle, a missing key (getBoolean defaults to false) or any exception gives false.
         */
        private fun isShortCutsAuthorized(): Boolean {
            return runCatching {
                val bundle = ProviderUtils.callProviderByAuthority(
                    UmsEnv.applicationContext,
                    "getAgreementState",
                    null,
                    null
                )
                val authorized = bundle?.getBoolean("statement") ?: false
                AppLogger.debug(TAG, "isShortCutsAuthorized: 快讯授权状态: $authorized")
                authorized
            }.onFailure {
                AppLogger.error(TAG, "isShortCutsAuthorized: 检查快讯授权状态异常: ${it.message}", it)
            }.getOrElse { false }
        }
    }

    /**
     * getApplicationInfo throws NameNotFoundException when the package is absent, and that case is
     * logged at debug level as a normal outcome. Any other Throwable is logged as an error. Both
     * paths report false.
     */
    private fun isShortCutsAppInstalled(): Boolean {
        return try {
            context.packageManager.getApplicationInfo(
                "com.coloros.shortcuts", 
                PackageManager.GET_META_DATA
            )
            AppLogger.debug(TAG, "isShortCutsAppInstalled: 快讯应用已安装")
            true
        } catch (e: Throwable) {
            if (e is PackageManager.NameNotFoundException) {
                AppLogger.debug(TAG, "isShortCutsAppInstalled: 快讯应用未安装, ${e.message}")
            } else {
                AppLogger.error(TAG, "isShortCutsAppInstalled: 检查快讯应用安装状态异常", e)
            }
            false
        }
    }
}
