/*
 * Checks that SceneUpdateHandler starts a queued load once the running load, which needs no
 * animation, finishes. Load marks its start by releasing a latch when the handler gives it a
 * finish callback. The test runs that callback itself to end the first load, and the second load
 * must then receive its own callback.
 */
package garsatia.appplugin.groupcard.childcard

import android.app.Application
import executor.CardLoadExecutor
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SceneUpdateHandlerTest {

    /** A load that needs no animation; it finishes when the test runs its finish callback. */
    private class Load(private val priority: Int) : SceneUpdateHandler.AbsTask {
        val started = CountDownLatch(1)
        /**
         * Set by the handler when it starts the task; running it tells the handler that this load
         * is done.
         */
        var finish: SceneUpdateHandler.OnFinishCallback? = null

        override fun getPriority() = priority
        override fun addOnFinishListener(onFinishCallback: SceneUpdateHandler.OnFinishCallback) {}
        override fun setOnFinishListener(onFinishCallback: SceneUpdateHandler.OnFinishCallback) {
            finish = onFinishCallback
            started.countDown()
        }
        override fun isCancelable() = true
        override fun cancel(msg: String) {}
        override fun markPending() {}
        override fun isRunning() = false
        override fun prepareRun() {}
        override fun release() {}
        override fun getWrappers(): List<*> = emptyList<Any>()
        /**
         * false makes the handler treat this load as needing no animation.
         */
        override fun needRunAnim() = false
        override fun setNeedDisplayDirectly(needDisplayDirectly: Boolean) {}
    }

    @Test
    fun aLoadQueuedBehindOneThatNeedsNoAnimationStartsWhenThatLoadFinishes() {
        // The executor is started before the handler gets any work, and it is shut down at the
        // end.
        val executor = CardLoadExecutor().apply { start() }
        val handler = SceneUpdateHandler(executor, handlerId = 1L)
        val first = Load(0)
        val queued = Load(1)
        handler.tryRun(first, false, null)
        // Waiting here makes sure the first load is running before the second is queued, so the
        // second has to wait behind it.
        assertTrue(first.started.await(5, TimeUnit.SECONDS))
        handler.tryRun(queued, false, null)

        // Runs the finish callback on the test thread, as a task would when its load ends.
        first.finish!!.run()

        assertTrue("the queued load starts", queued.started.await(5, TimeUnit.SECONDS))
        executor.shutdown()
    }
}
