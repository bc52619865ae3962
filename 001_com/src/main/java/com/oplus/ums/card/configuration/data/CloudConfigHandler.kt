/*
 * Acts as a one-argument function whose type, fixed at construction, picks how target and p1 are
 * used. Type 0 is a schema migration that adds a cardMaintain column to two tables. Type 1 handles
 * a cloud card result for CloudCardConfigStore in two stages. It first turns the raw response into
 * either a list of configs or a failure, then publishes that outcome, merging any developer cards
 * first. The other types schedule enter animations for the views of an AnimatorSummaryView on the
 * given chain.
 */
package com.oplus.ums.card.configuration.data

import com.oplus.ums.card.common.ExceptionCollectHelper
import com.oplus.ums.card.common.log.CardLogger
import com.oplus.ums.card.configuration.CloudCardConfigResult
import com.oplus.ums.card.configuration.data.entity.ResponseModelV4
import com.oplus.ums.card.configuration.data.entity.flattenGroups
import com.oplus.ums.card.configuration.data.po.RawCardConfigPO
import com.oplus.ums.card.configuration.isActiveState
import com.oplus.ums.card.configuration.repository.cloud.CloudCardConfigStore
import com.oplus.ums.card.configuration.repository.local.impl.DevCardConfigCache
import com.garsatia.teltavel.main.anim.AnimationChain
import com.garsatia.teltavel.main.summary.AnimatorSummaryView
import com.garsatia.teltavel.main.summary.AnimatorTextView
import com.garsatia.teltavel.main.summary.ToAnimActionAnimation
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Each branch casts target to the receiver it expects, so a target of the wrong kind throws
 * ClassCastException when invoked.
 */
class CloudConfigHandler(
    private val target: Any, private val type: Int
) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        return when (type) {
            0 -> {
                (target as SupportSQLiteDatabase).apply {
                    // Each statement adds a nullable TEXT column, so existing rows read null for
                    // cardMaintain afterwards.
                    execSQL("ALTER TABLE CloudCardConfig ADD COLUMN cardMaintain TEXT")
                    execSQL("ALTER TABLE CardConfig ADD COLUMN cardMaintain TEXT")
                }
                Unit
            }
            1 -> {
                (target as CloudCardConfigStore).run {
                    val result = p1 as CloudCardConfigResult<*>
                    // Any exception in this stage, such as a failed cast, is caught and turned
                    // into a Failure by getOrElse below.
                    val finalResult: CloudCardConfigResult<*> = runCatching<CloudCardConfigResult<*>> {
                        if (result.isActiveState()) {
                            // Assumes an active result is a Success carrying ResponseModelV4; the
                            // inner data is the response payload, which may be null.
                            val responseData = (result as CloudCardConfigResult.Success<ResponseModelV4>).data.data
                            val cloudConfigs =
                                if (responseData != null && responseData.dataType == 2) {
                                    CloudCardConfigStore.mergeGroupConfigs(responseData.cardGroup)
                                } else {
                                    responseData?.cardGroup?.flattenGroups()
                                } ?: emptyList()

                            CardLogger.debugLazy("CloudCardConfigStore") {
                                "get cloud card configs: total-${cloudConfigs.size}"
                            }

                            CloudCardConfigResult.Success(cloudConfigs)
                        } else {
                            // A result that is neither active nor a Failure gets a generic
                            // "Unknown exception" cause.
                            val cause = (result as? CloudCardConfigResult.Failure)?.exception
                                ?: Exception("Unknown exception")
                            CardLogger.i(
                                "CloudCardConfigStore", "handleCloudResult error: $cause"
                            )
                            CloudCardConfigResult.Failure(cause)
                        }
                    }.getOrElse { error ->
                        CardLogger.d("CloudCardConfigStore", "handleCloudResult error: $error")
                        // Only the error's text is kept, so the new exception carries a fresh
                        // stack trace rather than the original one.
                        CloudCardConfigResult.Failure(Exception(error.toString()))
                    }

                    when {
                        // Checks finalResult rather than result, so an error raised during the
                        // first stage reaches the failure branch.
                        finalResult.isActiveState() -> {
                            val cloudConfigs =
                                (finalResult as CloudCardConfigResult.Success<List<RawCardConfigPO>>).data
                            CardLogger.i(
                                "CloudCardConfigStore", "restApiService get cloud card configs: ${cloudConfigs.size}"
                            )
                            // An empty list is only reported to ExceptionCollectHelper;
                            // publishResult is not called in this case.
                            if (cloudConfigs.isEmpty()) {
                                ExceptionCollectHelper.encapsulateExceptionMessage(
                                    "CloudCardConfigStore",
                                    exceptionMsg = "get cloud card configs is empty"
                                )
                            } else {
                                // Takes the original response model, not the converted list, and
                                // passes it along; it is null if the incoming result was not a
                                // Success.
                                val data =
                                    (result as? CloudCardConfigResult.Success<ResponseModelV4>)?.data
                                // Copies the cloud list, so cloudConfigs itself is not the list
                                // handed to the merge or to publishResult.
                                val mergeConfig = ArrayList(cloudConfigs)
                                val devCards = DevCardConfigCache.loadDevCards()
                                // Developer cards are merged only when there is at least one;
                                // otherwise the copied cloud list is published alone.
                                val resultWithDev = devCards.takeIf { it.isNotEmpty() }
                                    ?.let { CloudCardConfigResult.Success(DevCardConfigCache.mergeCardConfigs(it, mergeConfig)) }
                                    ?: CloudCardConfigResult.Success(mergeConfig)

                                // The true flag marks a non-empty successful fetch; the failure
                                // path below passes false and no response data.
                                publishResult(resultWithDev, data, true)
                            }
                        }
                        else -> publishResult(finalResult as CloudCardConfigResult<List<RawCardConfigPO>>, null, false)
                    }
                }
                Unit
            }
            else -> {
                (target as AnimatorSummaryView).run {
                    (p1 as AnimationChain).let { chain ->
                        summaryViews
                            .fold(0 to 0) { (anim, instant), view ->
                                when (view) {
                                    is AnimatorTextView -> {
                                        // Text views are spaced 33 apart from offset 0, counted
                                        // only among text views. With views [text, image, text,
                                        // image], the text views start at 0 and 33.
                                        chain.addEntry(anim * 33L, ToAnimActionAnimation(view))
                                        // The fold pair counts text views first and other views
                                        // second; the final pair is discarded.
                                        anim + 1 to instant
                                    }
                                    else -> {
                                        // Other views start at 350 and are spaced 67 apart; in
                                        // that example the image views start at 350 and 417.
                                        chain.addEntry((instant * 67L) + 350L, ToAnimActionAnimation(view))
                                        anim to instant + 1
                                    }
                                }
                            }
                    }
                }
                // Only the entries added to the chain matter; the branch returns Unit.
                Unit
            }
        }
    }

}
