package scheduler

import com.oplus.ums.common.thread.ThreadPools
import java.util.concurrent.Executor

/**
 * The app's shared schedulers, written from their callers: [background] runs short work off the
 * caller's thread on the app's cached thread pool.
 */
object SchedulerProvider {
    @JvmField
    val background: Executor = ThreadPools.cachedExecutor
}
