/*
 * Launches intent tasks on a coroutine scope that uses Dispatchers.IO. Separately, it holds a
 * dispatcher backed by a single-thread executor that is created lazily.
 */
package com.garsatia.server.servicedecision.decisionmanager.utils

import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch

object SingleThreadPoolExecutorUtil {

    /**
     * The executor and its dispatcher are created on the first read of value; until then, no
     * thread exists.
     */
    internal val lazyDispatcher = lazy {
        Executors.newSingleThreadExecutor().asCoroutineDispatcher()
    }
    private val scope = CoroutineScope(Dispatchers.IO)

    /**
     * 在协程作用域中异步执行意图任务
     */
    @JvmStatic
    fun executeIntentTask(block: suspend () -> Unit) {
        // Returns at once without waiting; the block is handed over wrapped in
        // SingleThreadPoolExecutorUtilExecuteIntentTaskClosure.
        scope.launch(block = SingleThreadPoolExecutorUtilExecuteIntentTaskClosure(block))
    }
}
