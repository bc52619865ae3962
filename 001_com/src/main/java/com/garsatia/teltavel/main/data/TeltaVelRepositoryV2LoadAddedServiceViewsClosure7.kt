/*
 * Loads a card view for each placeholder, adding either the loaded view or an error-status copy to
 * the shared loadedViews list. It then merges that list into every item in repository.bizItemsFlow
 * whose biz type matches, and moves each merged view that has card view info to Resume. The merge
 * and lifecycle steps run only when loadedViews is non-empty. The CoroutineScope argument is not
 * used.
 */
package com.garsatia.teltavel.main.data

import com.garsatia.teltavel.foundation.model.BizViewData
import com.garsatia.teltavel.foundation.model.BriefBizType
import com.garsatia.teltavel.foundation.model.ModelDataStatus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.update
import app.log.AppLogger
import garsatia.app.ICardLifecycle
import app.card.lifecycle.CardLifeCycleManager
import garsatia.app.bean.generateUniqueCardKey

/**
 * Loads views for the given placeholders and merges them into the items
 * of the matching biz type.
 *
 * This class encapsulates the complexity of:
 * - Loading card views
 * - Handling load failures with error placeholders
 * - Merging new views with existing ones
 *
 * @param bizTag - Tag used in log messages
 */
internal class TeltaVelRepositoryV2LoadAddedServiceViewsClosure7(
    private val newViewPlaceholders: List<BizViewData>,
    private val loadedViews: MutableList<BizViewData>,
    private val repository: TeltaVelRepositoryV2,
    private val methodName: String,
    private val bizTag: String,
    private val bizType: BriefBizType,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val logger = AppLogger.instance
        
        // 1. Load each view
        for (viewPlaceholder in newViewPlaceholders) {
            try {
                val loadedView = repository.viewLoader.createNormalCardView(viewPlaceholder)
                loadedViews += loadedView
                logger.debug(
                    FLAG,
                    "${methodName} ${bizTag}: Loaded view for serviceId=${loadedView.originServiceInfo.serviceId}",
                )
            } catch (e: Exception) {
                logger.error(
                    FLAG,
                    "${methodName} ${bizTag}: Failed to load view for serviceId=${viewPlaceholder.originServiceInfo.serviceId}",
                    e
                )
                // A failed load does not stop the loop: the placeholder is kept with
                // CARD_VIEW_LOAD_ERROR status, so every placeholder yields exactly one entry.
                loadedViews += viewPlaceholder.copy(dataStatus = ModelDataStatus.CARD_VIEW_LOAD_ERROR)
            }
        }

        // 2. Merge loaded views into data structure
        if (loadedViews.isNotEmpty()) {
            // update may run this lambda more than once if the flow changes concurrently, so the
            // info log below can repeat.
            repository.bizItemsFlow.update { previousItems ->
                previousItems.map { item ->
                    if (item.bizSourceData?.bizType != bizType) return@map item

                    val originViews = item.views
                    // sortedWith is stable, so among equal priorities the new views stay ahead of
                    // existing ones; for example, a new view and an old view both at priority 5
                    // put the new one first.
                    val addedViews: List<BizViewData> = loadedViews + originViews

                    logger.info(
                        FLAG,
                        "${methodName} ${bizTag}: Updated views, before=${originViews.size}, after=${addedViews.size}",
                    )
                    item.copy(
                        views = addedViews.sortedWith(DescendingViewComparator()),
                    )
                }
            }

            // 3. Trigger lifecycle update for each loaded view
            loadedViews.forEach {
                it.cardViewInfo?.let { cardViewInfo ->
                    CardLifeCycleManager.moveTo(
                        cardViewInfo.generateUniqueCardKey(),
                        ICardLifecycle.LifeCycleValue.Resume
                    )
                }
            }

            logger.info(
                FLAG,
                "${methodName} ${bizTag}: Completed, added ${loadedViews.size} views",
            )
        } else {
            // Each placeholder adds an entry, so this branch runs only when there were no
            // placeholders and loadedViews started empty.
            logger.warn(
                FLAG,
                "${methodName} ${bizTag}: No views successfully loaded"
            )
        }
    }
}

/**
 * Tag for every log call in this file; it is private to the file.
 */
private const val FLAG = "AIFlowRepositoryV2"
