/*
 * Creates named coroutine dispatchers backed by Java executors of three kinds: single-thread,
 * fixed pools sized from the core count, and cached pools. Each dispatcher is held in a lazy
 * property, so it is built on first access and then reused. The public getters expose the
 * group-card, statistics and normal-decision dispatchers.
 */
package dispatch

import app.dispatch.NamedThreadFactory2 as NamedThreadFactory
import java.util.concurrent.Executors
import kotlin.jvm.JvmStatic
import com.oplus.seedling.common.log.SDPLog as AppInfo2
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher

object DispatchersUtil2 {

    /**
     * By default, lazy is synchronized, so concurrent first callers share one executor instead of
     * each creating its own.
     */
    private val normalDecisionLazy by lazy { createSingleDispatcher("panta_sdk_normal_decision") }
    private val groupCardLazy by lazy { createMultipleDispatcher("panta_sdk_group_card") }
    private val cardModelLazy by lazy { createSingleDispatcher("panta_sdk_card_model") }
    private val cardServerLazy by lazy { createSingleDispatcher("panta_sdk_card_server") }
    private val instantAppCardLazy by lazy { createSingleDispatcher("panta_sdk_instant_app_card") }
    private val statisticsLazy by lazy { createCachedDispatcher("panta_sdk_statistics") }
    private val cardConvertLazy by lazy { createSingleDispatcher("panta_sdk_card_convert") }
    private val queryInfoLazy by lazy { createMultipleDispatcher("panta_sdk_query_info") }
    private fun normalDecisionDispatcher(): ExecutorCoroutineDispatcher = normalDecisionLazy

    private fun groupCardScope(): CoroutineDispatcher = groupCardLazy

    /**
     * 统计上报线程
     */
    private fun statisticsDispatcher(): ExecutorCoroutineDispatcher = statisticsLazy

    @JvmStatic
    fun getGroupCardScope(): CoroutineDispatcher {
        return groupCardScope()
    }

    /**
     * 统计上报线程
     */
    @JvmStatic
    fun getStatisticsScope(): CoroutineDispatcher {
        return statisticsDispatcher()
    }

    /**
     * Returns the single-thread normal-decision dispatcher, so everything dispatched here runs on
     * one thread.
     */
    @JvmStatic
    fun getDefaultDispatcher(): CoroutineDispatcher {
        return normalDecisionDispatcher()
    }

    /**
     * 获取可用核数
     *
     * @return 核数
     */
    @JvmStatic
    fun availableCores(): Int = runCatching {
        // Falls back to 8 if availableProcessors throws, and logs either outcome.
        Runtime.getRuntime().availableProcessors().also {
            AppInfo2.info(
                "DispatchersUtil",
                "core = $it"
            )
        }

    }.onFailure {
        AppInfo2.error(
            "DispatchersUtil",
            "availableProcessors error, use default count:8"
        )
    }.getOrDefault(8)

    @JvmStatic
    internal fun createSingleDispatcher(threadName: String): ExecutorCoroutineDispatcher {
        // Every thread this factory creates gets the same fixed name.
        val single = Executors.newSingleThreadExecutor {
            Thread(it, threadName)
        }
        return single.asCoroutineDispatcher()
    }

    @JvmStatic
    internal fun createMultipleDispatcher(name: String): ExecutorCoroutineDispatcher {
        val core = availableCores()
        AppInfo2.info("DispatchersUtil", "createMultipleDispatcher cores:$core")
        // The pool size is twice the core count. For example, 4 cores give 8 threads, and the
        // fallback of 8 gives 16.
        val multiple = Executors.newFixedThreadPool(core * 2, NamedThreadFactory(name))
        return multiple.asCoroutineDispatcher()
    }

    @JvmStatic
    internal fun createCachedDispatcher(threadName: String): ExecutorCoroutineDispatcher {
       // The cached pool grows on demand, reuses idle threads and drops those idle for 60 seconds.
       // All of its threads share one name.
       val cache = Executors.newCachedThreadPool {
           Thread(it, threadName)
       }
        return cache.asCoroutineDispatcher()
    }
}
