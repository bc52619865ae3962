/*
 * Returns a copy of one normal card item with its view list rebuilt for its card kind. The kind
 * comes from bizSourceData.bizType, and subBizType further splits device-usage cards. News, topic,
 * calendar and device-usage cards build a single view from the item's first view. Health items and
 * all other items hand the whole item to the loader.
 */
package com.garsatia.teltavel.main.data.loader

import android.util.Log
import com.garsatia.teltavel.foundation.model.BriefBizType
import com.garsatia.teltavel.foundation.model.BriefSubBizType
import com.garsatia.teltavel.foundation.model.NormalBizItemV2
import news.NewsDataManager
import kotlinx.coroutines.CoroutineScope
import app.log.AppLogger

/**
 * 加载单个普通卡片项
 *
 * 处理流程:
 * - 根据 bizType / subBizType 判断卡片类型（新闻/话题订阅/日历/设备使用/健康/普通卡片）
 * - 按类型调用对应的视图加载方法
 * - 返回替换了视图列表的项目副本
 */
internal class CardViewLoaderV2LoadSingleNormalItemClosure2(
    private val item: NormalBizItemV2,
    private val loader: CardViewLoaderV2,
) : suspend (CoroutineScope) -> NormalBizItemV2 {

    override suspend fun invoke(scope: CoroutineScope): NormalBizItemV2 {
        // 判断卡片类型（单例仅被访问，返回值未使用）
        NewsDataManager.getInstance()
        // A null bizSourceData leaves every bizType flag false, so such an item ends in the
        // standard-card branch.
        val currentBizSourceData = item.bizSourceData
        val isNewsCard = currentBizSourceData?.bizType == BriefBizType.AI_NEWS
        NewsDataManager.getInstance()
        val isTopicSubscriber = item.bizSourceData?.bizType == BriefBizType.AI_TOPIC_TRACKING
        val isCalendar = item.bizSourceData?.bizType == BriefBizType.CALENDAR
        val isDeviceUsage = item.bizSourceData?.bizType == BriefBizType.DEVICE_USAGE
        // These subBizType flags only matter together with isDeviceUsage; a device-usage item
        // whose subBizType is neither of them also falls through to the standard-card branch.
        val isDeviceUsageApp = item.subBizType == BriefSubBizType.DEVICE_APP_USAGE
        val isDeviceUsageData = item.subBizType == BriefSubBizType.DEVICE_DATA_USAGE

        if (AppLogger.printer.shouldPrint(Log.INFO, "CardViewLoaderV2", "")) {
            AppLogger.logInfo(
                "CardViewLoaderV2",
                "loadSingleNormalItem bizType:${item.bizSourceData?.bizType},subBizType:${item.subBizType},isNews:$isNewsCard," +
                        "isTopicSubscriber:$isTopicSubscriber,isCalendar:$isCalendar,isDeviceUsage:$isDeviceUsage," +
                        "isDeviceUsageApp:$isDeviceUsageApp,isDeviceUsageData:$isDeviceUsageData",
                false, "", false, 1, false, null
            )
        }
        val isHealthCard = item.bizSourceData?.bizType == BriefBizType.HEALTH
        // 根据卡片类型加载对应视图
        val updatedViews = when {
            // Branches are tested top to bottom and the first true one wins. The bizType flags
            // exclude one another, so only the device-usage pair depends on subBizType.
            // firstOrNull passes null to the builder when the item has no views.
            isNewsCard -> {
                listOf(loader.createNewsView(item.views.firstOrNull()))
            }
            isTopicSubscriber -> {
                listOf(loader.createNewsSubscriber(item.views.firstOrNull()))
            }
            isCalendar -> {
                listOf(loader.createCalendarViewSubBiz(item, item.views.firstOrNull(), item.bizSourceData))
            }
            isDeviceUsage && isDeviceUsageData -> {
                listOf(loader.createMobileTrafficView(item.views.firstOrNull(), item.bizSourceData))
            }
            isDeviceUsage && isDeviceUsageApp -> {
                listOf(loader.createUsageDayView(item.views.firstOrNull(), item.bizSourceData))
            }
            isHealthCard -> {
                loader.handleHealthItem(item)
            }
            else -> {
                loader.loadStandardCardViews(item)
            }
        }
        // filterNotNull drops any view a builder returned as null, so a news card whose builder
        // yields null ends with an empty views list; copy keeps every other field.
        return item.copy(views = updatedViews.filterNotNull())
    }
}
