/*
 * Loads one normal card item under a 5000 ms limit. On success the loaded item is first reported
 * to the loader and then passed to onItemUpdated with its index. A timeout or any other Exception
 * is turned into a failed item from createFailedItem, which is reported and passed back in the
 * same order. Coroutine cancellation is not caught as a failure, and cardTypeName only labels the
 * error logs.
 */
package com.garsatia.teltavel.main.data.loader

import android.util.Log
import com.garsatia.teltavel.foundation.model.NormalBizItemV2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withTimeout
import app.log.AppLogger

/**
 * 单个普通卡片项的加载逻辑
 *
 * 完整处理流程:
 * 1. 调用 [CardViewLoaderV2LoadNormalItemViewsUpdatedItemClosure3x1x1x1] 加载卡片视图（带5秒超时保护）
 * 2. 调用 [CardViewLoaderV2.reportLoadResult] 上报加载结果（成功或失败均上报）
 * 3. 调用 [onItemUpdated] 回调通知加载完成（成功或失败均回调）
 *
 * 异常处理策略:
 * - 5秒超时 → 生成失败项 + 回调
 * - 其他异常 → 生成失败项 + 回调
 *
 * @param loader CardViewLoaderV2 实例
 * @param onItemUpdated 项目更新回调
 * @param index 项目在列表中的索引
 * @param item 待加载的项目数据
 */
internal suspend fun CoroutineScope.loadNormalItemBlock(
    loader: CardViewLoaderV2,
    onItemUpdated: (index: Int, item: NormalBizItemV2) -> Unit,
    index: Int,
    item: NormalBizItemV2
) {
    try {
        // withTimeout cancels the loading block after 5000 ms and throws
        // TimeoutCancellationException, which the first catch handles.
        val updated = withTimeout(5000L, CardViewLoaderV2LoadNormalItemViewsUpdatedItemClosure3x1x1x1(item, loader))
        loader.reportLoadResult(updated)
        onItemUpdated(index, updated)

        // The log takes the types from the original item but the view count from the loaded copy.
        if (AppLogger.printer.shouldPrint(Log.DEBUG, "CardViewLoaderV2", "")) {
            AppLogger.logDebug(
                "CardViewLoaderV2",
                "loadNormalItemViews: item[$index] loaded, bizType=${item.bizType.displayName()}, " +
                        "subBizType=${item.subBizType?.displayName() ?: "null"}, " +
                        "viewCount=${updated.views.size}",
                false, "", false, 1, false, null
            )
        }
    } catch (e: TimeoutCancellationException) {
        // 超时: 记录日志，生成失败项并回调
        val cardType = cardTypeName(item)
        if (AppLogger.printer.shouldPrint(Log.ERROR, "CardViewLoaderV2", "")) {
            AppLogger.logError(
                "CardViewLoaderV2",
                "loadNormalItemViews: item[$index] timeout after 5000ms, " +
                        "bizType=${item.bizType.displayName()}, " +
                        "subBizType=${item.subBizType?.displayName() ?: "null"}, " +
                        "cardType=$cardType",
                false, "", false, 1, false, null
            )
        }
        // The reason text here names the timeout; the generic branch uses the exception message
        // instead.
        val fallbackItem = loader.createFailedItem(item, "Timeout after 5000ms")
        loader.reportLoadResult(fallbackItem)
        onItemUpdated(index, fallbackItem)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        // 其他异常: 记录详细错误日志，生成失败项并回调
        val cardType = cardTypeName(item)
        if (AppLogger.printer.shouldPrint(Log.ERROR, "CardViewLoaderV2", "")) {
            AppLogger.logError(
                "CardViewLoaderV2",
                "loadNormalItemViews: item[$index] failed, bizType=${item.bizType.displayName()}, " +
                        "subBizType=${item.subBizType?.displayName() ?: "null"}, " +
                        "cardType=$cardType, error=${e.message}",
                false, "", false, 1, false, e
            )
        }
        // A null exception message becomes "Unknown error".
        val fallbackItem = loader.createFailedItem(item, e.message ?: "Unknown error")
        loader.reportLoadResult(fallbackItem)
        onItemUpdated(index, fallbackItem)
    }
}

/**
 * Builds a log label from the category of the first view's card config. It gives N/A when there is
 * no view or no config, and a label with the raw code for any category outside the four listed.
 */
private fun cardTypeName(item: NormalBizItemV2): String {
    val card = item.views.firstOrNull()?.cardConfigInfo
    return when (card?.category) {
        1 -> "快应用"
        5 -> "Widget卡"
        2 -> "速览卡"
        100 -> "泛在卡"
        null -> "N/A"
        else -> "未知(${card?.category})"
    }
}
