package com.garsatia.teltavel.main.data

import android.app.Application
import android.content.Context
import app.log.AppLogger
import com.garsatia.teltavel.datamanager.TeltaVelDataManager
import com.garsatia.teltavel.foundation.model.NormalBizItemV2
import com.garsatia.teltavel.pantasdk.CardConfigDataManager
import converter.BizDataConverter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * The brief screen's repository: fetches the overall brief through [TeltaVelDataManager] (the business
 * processors) and keeps the top data and the normal items that the screen's view model observes.
 */
class TeltaVelRepositoryV2(app: Application) {
    val context: Context = app

    private val dataManager by lazy { TeltaVelDataManager(context) }

    private val converter by lazy { BizDataConverter(CardConfigDataManager.getInstance(context)) }

    private val topBizDataFlow = MutableStateFlow(TopBizCombineModelV2())

    private val updateState = MutableStateFlow(ContentStatus.DEFAULT)

    private val summaryState = MutableStateFlow<List<NormalBizItemV2>>(emptyList())

    private var normalItems: List<NormalBizItemV2> = emptyList()

    fun getTopBizData(): TopBizCombineModelV2 = topBizDataFlow.value

    fun getTopBizDataFlow(): StateFlow<TopBizCombineModelV2> = topBizDataFlow.asStateFlow()

    fun getUpdateState(): Flow<ContentStatus> = updateState.asStateFlow()

    fun getSummaryState(): StateFlow<List<NormalBizItemV2>> = summaryState.asStateFlow()

    /**
     * Fetches the brief once (the data manager caches it) and publishes its top cards and summaries; with
     * neither the top content is NONE. Its normal items wait for [loadItems].
     */
    suspend fun fetchTopBizData(scope: CoroutineScope) {
        val data = dataManager.fetchAndCacheOverallBriefData(scope)
        val top = converter.convertToTopBizCombineModel(data.topBizList)
        normalItems = converter.convertToNormalBizItems(data.normalBizList)
        val status = if (top.cards.isEmpty() && top.summaries.isEmpty()) ContentStatus.NONE else ContentStatus.DEFAULT
        AppLogger.i(TAG, "fetchTopBizData: cards=${top.cards.size}, summaries=${top.summaries.size}, normal=${normalItems.size}, status=$status")
        topBizDataFlow.value = top.copy(topContentState = status)
        updateState.value = status
    }

    /** Publishes the brief's normal items (their card views wait on the card view loader, which isn't built). */
    fun loadItems() {
        summaryState.value = normalItems
    }

    companion object {
        private const val TAG = "AIFlowRepositoryV2"
    }
}
