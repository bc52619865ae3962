package executor

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

/** The thread the group card loads its child cards on; started with the plug-in, shut down with it. */
class CardLoadExecutor {

    @Volatile
    private var service: ExecutorService? = null

    @Synchronized
    fun start() {
        if (service == null || service?.isShutdown == true) {
            service = Executors.newSingleThreadExecutor { runnable -> Thread(runnable, "GroupCardPlugin-card-loader") }
        }
    }

    @Synchronized
    fun shutdown() {
        service?.shutdownNow()
        service = null
    }

    /** Runs [task] on the loader thread, starting the thread first if it is not running. */
    fun submit(task: Runnable): Future<*> {
        val executor = service ?: synchronized(this) { start(); service!! }
        return executor.submit(task)
    }
}
