/*
 * Builds a value chosen by kind, and nothing runs until invoke is called. Most kinds format a log
 * string from the cast value, kind 2 records a tracking event, and kind 5 queries a DAO. Callers
 * that never invoke it therefore pay for no string building and cause no side effects. The value
 * must have the type that its kind casts to, or invoke throws ClassCastException.
 */
package com.oplus.ums.card.configuration.repository

import android.content.ContentValues
import android.content.Context
import com.oplus.ums.card.configuration.data.entity.AppLocalCardConfig
import com.oplus.ums.card.configuration.data.vo.FilteredCard
import com.oplus.ums.common.env.UmsEnv
import com.oplus.ums.common.track.TrackUtil
import com.garsatia.teltavel.network.utils.ApiTrackData
import com.garsatia.server.repository.db.service_govern_db.dao.SeedlingCacheInfoByIdSafeDao
import com.garsatia.server.servicedecision.decisionpointsmanager.point.calculate.config.strategy.StrategyConfig
import app.seedling.SeedlingCacheInfo
import app.pkg.PackageInfo2

/**
 * Deferred value shared by several callers; [kind] selects what is built.
 */
class CardRepoDebugSupplier(val value: Any?, val kind: Int) : () -> Any? {
    override fun invoke(): Any? {
        return when (kind) {
            0 -> {
                val filtered = value as FilteredCard
                "missingCardConfig, filter result: $filtered"
            }
            1 -> {
                val config = value as AppLocalCardConfig
                "verifyAppCardConfig, engine version not match:$config"
            }
            2 -> {
                val trackData = value as ApiTrackData
                val context: Context = UmsEnv.getContext()
                // The duration is the absolute difference of startTime and endTime, so their order
                // does not matter: a start of 1000 and an end of 1250 give 250. Whatever
                // trackEvent returns becomes the result of invoke.
                TrackUtil.trackEvent(
                    context,
                    "llm_brief_summary_result",
                    mapOf(
                        Pair("biz_type", trackData.type),
                        Pair("request_id", trackData.requestId),
                        Pair("request_model", trackData.requestModel.toString()),
                        Pair("summary_length", trackData.summaryLength.toString()),
                        Pair("request_duration", Math.abs(trackData.startTime - trackData.endTime).toString()),
                        Pair("status", trackData.status.toString())
                    )
                )
            }
            3 -> {
                val cacheInfo = value as SeedlingCacheInfo
                "getMatchedRPKServices cacheInfo = $cacheInfo"
            }
            4 -> {
                val pkgInfo = value as PackageInfo2
                "record: $pkgInfo"
            }
            5 -> {
                val dao = value as SeedlingCacheInfoByIdSafeDao
                // Blocks the calling thread until the suspending queryAll finishes, and its result
                // is returned from invoke.
                kotlinx.coroutines.runBlocking { dao.getDao().queryAll() }
            }
            6 -> {
                val error = value as Throwable
                "checkLocalConfig failure out. error info : ${error.message}"
            }
            7 -> {
                // Only this kind accepts null, and the safe call then prints null in the string.
                val config = value as StrategyConfig?
                "strategyConfig config:${config?.toString()}"
            }
            else -> {
                // Every kind not matched above, negatives included, lands here and must be given
                // ContentValues.
                val contentValues = value as ContentValues
                "sendEventToMetis contentValues :$contentValues"
            }
        }
    }
}
