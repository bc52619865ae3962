/*
 * Shares one quick-app card engine across callers and tracks its start in initState. initAsync
 * queues the caller while a start is running, answers at once after success, or else starts the
 * engine and queues the caller; the engine's result callback then notifies and empties the queue.
 * The first non-null interceptor given runs at most once until destroy2, which resets everything
 * so the next initAsync starts the engine again.
 */
package garsatia.app.instant.engine

import android.content.Context
import com.nearme.instant.xcard.CardClient
import com.nearme.instant.xcard.ICardEngineCallback
import com.nearme.instant.xcard.InstantCard
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import logging.LogLevelHolder
import garsatia.app.bean.Configuration

internal object InstantAppCardClient {
    private class InitCallback2 : ICardEngineCallback {
        override fun onInitSuccess() {
            LogLevelHolder.i("InstantCardClient", "init success")
            synchronized(InstantAppCardClient) {
                // 2 is the value isInitSuccess checks, so later initAsync calls answer at once.
                initState.state.set(2)
                if (interceptor != null) {
                    // compareAndSet lets only the first success since the last destroy2 run the
                    // interceptor, whether reached here or in initAsync.
                    val compareAndSet = hadSetInterceptor.compareAndSet(false, true)
                    if (compareAndSet) {
                        interceptor?.invoke()
                    } else {
                        LogLevelHolder.i("InstantCardClient", "hadSetInterceptor is true.")
                    }
                }
                // Every caller queued during the start is told, then the list is emptied so none
                // is told twice.
                pendingCallbacks.forEach {
                    it.onInitSuccess()
                }
                pendingCallbacks.clear()
            }
        }

        override fun onInitFailure(code: Int, error: Throwable?) {
            LogLevelHolder.i("InstantCardClient", "init failure")
            synchronized(InstantAppCardClient) {
                // After failure the state is neither 1 nor 2, so the next initAsync falls to the
                // else branch and starts the engine again.
                initState.state.set(3)
                pendingCallbacks.forEach {
                    it.onInitFailure(code, error)
                }
                pendingCallbacks.clear()
            }
        }
    }

    internal class InitState {
        lateinit var state: AtomicInteger
        fun isInitSuccess(): Boolean {
            return state.get() == 2
        }

        override fun toString(): String {
            return "InitState={state:$state}"
        }
    }

    private val hadSetInterceptor = AtomicBoolean(false)

    private var interceptor: (() -> Unit)? = null
    /**
     * Callers waiting on a running start; touched only under the object's monitor.
     */
    private val pendingCallbacks = ArrayList<ICardEngineCallback>()

    internal val initState = InitState().apply {
        state = AtomicInteger(0)
    }

    private val initCallback = InitCallback2()
    /**
     * When set and its context is still alive, initAsync passes that context to the engine as a
     * second context.
     */
    var resContextRef: WeakReference<Context>? = null
    val cardMap: ConcurrentHashMap<String, InstantCard> by lazy {
        ConcurrentHashMap()
    }
    val cache = HashMap<String, Any>()



    @Synchronized
    fun initAsync(
        context: Context,
        configuration: Configuration,
        callback: ICardEngineCallback,
        setInterceptorCallback: (() -> Unit)?,
    ) {
        LogLevelHolder.i(
            "InstantCardClient",
            "initAsync init state: $initState, resContext=${resContextRef?.get()}, weakResContext=$resContextRef"
        )
        if (interceptor == null) {
            interceptor = setInterceptorCallback
        }

        when {
            // 1 is set just before the engine start, so a second caller is queued instead of
            // starting it again.
            initState.state.get() == 1 -> {
                LogLevelHolder.i("InstantCardClient", "initAsync isInitializing add to pending task. ")
                pendingCallbacks.add(callback)
            }

            initState.isInitSuccess() -> {
                LogLevelHolder.i("InstantCardClient", "initAsync already init. call onInitSuccess.")
                if (interceptor != null) {
                    val compareAndSet = hadSetInterceptor.compareAndSet(false, true)
                    if (compareAndSet) {
                        interceptor?.invoke()
                    } else {
                        LogLevelHolder.i("InstantCardClient", "hadSetInterceptor is true.")
                    }
                }

                callback.onInitSuccess()
            }

            else -> {
                // Example: resContextRef is set but its context was collected, giving null here,
                // so the two-argument engine call is used.
                val weakResContext = if (resContextRef != null) {
                    resContextRef!!.get()
                } else {
                    null
                }
                // The state goes to 1 and the caller is queued before the engine call, so even a
                // result delivered at once finds the caller in the list.
                initState.state.set(1)
                pendingCallbacks.add(callback)
                if (weakResContext != null) {

                    LogLevelHolder.i("InstantCardClient", "initAsync with resContext")
                    CardClient.initAsync(
                        context, weakResContext, initCallback,
                        configuration.getBundle()
                    )
                } else {

                    CardClient.initAsync(
                        context, initCallback,
                        configuration.getBundle()
                    )
                }
            }
        }
    }

    /** A quick-app card made by the engine, null when the engine makes none. */
    fun createCard(context: Context): InstantCard? = CardClient.getInstance().createCard(context)

    @Synchronized
    fun destroy2() {
        LogLevelHolder.i("InstantCardClient", "destroy begin")
        // Back to 0 so the next initAsync starts the engine; callers still queued are dropped
        // without being called.
        initState.state.set(0)
        pendingCallbacks.clear()
        cache.clear()
        cardMap.clear()
        CardClient.getInstance().setLaunchInterceptorV1(null)
        CardClient.getInstance().setLaunchInterceptor(null)
        CardClient.getInstance().destroy()
        // Cleared so the interceptor can run again after the next successful start.
        hadSetInterceptor.set(false)
        interceptor = null
        resContextRef?.clear()
        resContextRef = null

    }
}
