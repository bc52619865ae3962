/*
 * Runs an animation chain's entries in order inside a coroutine, picking a strategy for each entry
 * type. Sequential and parallel entries hold the loop until their completion callbacks fire.
 * Independent entries are launched as child jobs that run alongside later entries. The method
 * returns only after every collected independent job has been joined.
 */
package com.oplus.shortcuts.news.widget.loading

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch

/**
 * 执行动画链
 */
internal class AnimationChainExecuteEntriesClosure2(
    private val chain: AnimationChain2
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // 独立动画任务列表
        val independentJobs = mutableListOf<Job>()

        for (entry in chain.animators) {
            // Cancellation stops new entries from starting, but this return skips the final join
            // of independent jobs already launched.
            if (chain.cancelled) return

            when (entry) {
                // 顺序执行
                is AnimationStep.Sequential -> {
                    scope.launch {
                        val deferred = CompletableDeferred<Unit>()
                        // A null action completes the deferred at once, so the step is skipped;
                        // otherwise the step ends only when the action invokes its completion
                        // callback.
                        entry.action?.launch(this) {
                            deferred.complete(Unit)
                        } ?: deferred.complete(Unit)
                        deferred.await()
                    }.join()
                }

                // 并行执行
                is AnimationStep.Parallel -> {
                    // 延迟
                    if (entry.delayMs > 0) {
                        delay(entry.delayMs)
                    }

                    // 等待并行组完成
                    val deferred = CompletableDeferred<Unit>()
                    // The loop waits for both the parallel closure's child work and the completion
                    // callback before moving on.
                    coroutineScope(AnimationChainExecuteParallelClosure2(entry.actions) {
                        deferred.complete(Unit)
                    })
                    deferred.await()
                }

                // 独立执行
                is AnimationStep.Independent -> {
                    // This job is not joined here, so later entries start while it is still
                    // delaying or running.
                    val job = scope.launch {
                        if (entry.delayMs > 0) {
                            delay(entry.delayMs)
                        }
                        if (chain.cancelled) return@launch

                        // 并行启动本组动作，并等待全部完成
                        coroutineScope {
                            // A null or empty action list ends this job immediately.
                            if (entry.actions.isNullOrEmpty()) return@coroutineScope
                            val deferreds = entry.actions.map { action ->
                                async {
                                    val deferred = CompletableDeferred<Unit>()
                                    // 启动动画
                                    action.launch(this) { deferred.complete(Unit) }
                                    deferred.await()
                                }
                            }
                            deferreds.awaitAll()
                        }
                    }
                    independentJobs.add(job)
                }
            }
        }

        // 等待所有独立动画完成
        independentJobs.joinAll()
    }
}
