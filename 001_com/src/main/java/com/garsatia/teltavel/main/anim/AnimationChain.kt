/*
 * Builds an ordered list of animation steps and runs them on the main dispatcher under one
 * supervisor job. addEntry and then append steps, and start launches a single coroutine that walks
 * the list in order. Sequential and parallel steps suspend the walk until their completion
 * callbacks fire. Independent steps are launched as child coroutines and joined together at the
 * end. cancel sets a flag, cancels the job and empties the list, which stops a running walk
 * between steps.
 */
package com.garsatia.teltavel.main.anim

import android.util.Log
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext
import app.log.AppLogger

/**
 * 动画链构建器
 *
 * 组装顺序成组动画或并行动画
 * 所有动画组合成链
 */
class AnimationChain : CoroutineScope {

    /**
     * Cancelling this job stops every coroutine started by start, and later launches on this scope
     * begin already cancelled.
     */
    private val job = SupervisorJob()
    override val coroutineContext: CoroutineContext = Dispatchers.Main + job

    internal val entries = mutableListOf<AnimationStep>()
    /**
     * Checked between steps and again after an independent step's delay, so a cancel during a run
     * skips the remaining work.
     */
    private var cancelled = false

    /**
     * 发送一个动画执行步骤到链上
     * @param delayMs 该步骤开始执行前的延迟（ms）
     */
    fun addEntry(delayMs: Long, vararg actions: AnimationLauncher) {
        // The loop does not wait for this step, so its delay counts from when the walk reaches it:
        // entries with 100 and 300 ms start about 100 and 300 ms after start.
        entries.add(AnimationStep.Independent(delayMs, actions.toList()))
    }

    /** Adds a step that starts once the step before it has completed. */
    fun then(action: AnimationLauncher, delayMs: Long = 0L) {
        entries.add(AnimationStep.Sequential(delayMs, action))
    }

    /**
     * 取消整个动画链（如窗口提前关闭）
     */
    fun cancel() {
        if (AppLogger.filter.shouldPrint(Log.DEBUG, "AnimationChain", "")) {
            AppLogger.printLog("AnimationChain", "${hashCode()} cancel", false, "", false, 1, false, null)
        }
        cancelled = true
        job.cancel()
        entries.clear()
    }

    /**
     * 启动动画链，返回执行整条链的协程 Job
     */
    fun start(): Job {
        return launch {
            if (AppLogger.filter.shouldPrint(Log.DEBUG, "AnimationChain", "")) {
                AppLogger.printLog("AnimationChain", "${hashCode()} start", false, "", false, 1, false, null)
            }
            // 线性链路遍历 entries
            // 按 [AnimationStep] 类型分支处理
            // 最后 join 保证全部完成
            coroutineScope {
                val runningJobs = mutableListOf<Job>()
                for (entry in entries) {
                    // Returning leaves only the coroutineScope block, so the remaining entries and
                    // the final joinAll are skipped.
                    if (cancelled) return@coroutineScope
                    when (entry) {
                        is AnimationStep.Sequential -> {
                            if (entry.delayMs > 0) delay(entry.delayMs)
                            // The inner launch gives the launcher a scope, and the join holds the
                            // walk until the completion callback completes the deferred.
                            launch {
                                val baseDeferred = CompletableDeferred<Unit>()
                                entry.action.launch(this) { baseDeferred.complete(Unit) }
                                baseDeferred.await()
                            }.join()
                        }
                        is AnimationStep.Parallel -> {
                            if (entry.delayMs > 0) delay(entry.delayMs)
                            val baseDeferred = CompletableDeferred<Unit>()
                            coroutineScope(AnimationChainExecuteParallelClosure2(entry.actions) {
                                baseDeferred.complete(Unit)
                            })
                            // Suspends until the parallel closure's completion callback has run.
                            baseDeferred.await()
                        }
                        is AnimationStep.Independent -> {
                            // Not joined here, so the walk moves on at once; the job is kept for
                            // the final joinAll.
                            runningJobs.add(launch {
                                if (entry.delayMs > 0) delay(entry.delayMs)
                                if (cancelled) return@launch
                                coroutineScope(AnimationChainExecuteIndependentParallelClosure2(entry.actions))
                            })
                        }
                    }
                }
                // 对于 Independent 并发步骤：此处 join 确保全部完成
                runningJobs.joinAll()
            }
        }
    }
}
