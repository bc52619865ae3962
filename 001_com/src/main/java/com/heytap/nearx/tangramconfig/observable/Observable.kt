// Written from its callers: part of the bundled cloud-config SDK that the tree lacks.
package com.heytap.nearx.tangramconfig.observable

import android.os.Handler
import android.os.Looper
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger

/**
 * This is the handle that subscribe returns; disposing it detaches only that one subscriber.
 */
interface Disposable {
    fun dispose()
}

/**
 * call runs once per subscriber, on the subscribeOn scheduler when one is set, and may hand on any
 * number of values.
 */
interface OnSubscribe<T> {
    /** Runs when a subscriber comes; [subscriber] hands a value to it. */
    fun call(subscriber: (T) -> Unit)
}

interface OnErrorSubscriber {
    fun onError(e: Throwable)
}

/** Where subscribers run: the SDK's IO pool or the main thread. */
class Scheduler private constructor(private val executor: () -> Executor) {
    /**
     * The executor lambda is read on each call, so a pool set later through ioExecutor takes
     * effect for IO at once, even for streams already built.
     */
    fun execute(block: () -> Unit) = executor().execute(block)

    companion object {
        private val count = AtomicInteger()

        @Volatile
        private var ioExecutor: ExecutorService = Executors.newCachedThreadPool { r ->
            Thread(r, "TangramConfig-io-" + count.incrementAndGet()).apply { isDaemon = true }
        }

        private val IO = Scheduler { ioExecutor }
        // Each block is posted through a new Handler on the main looper, so it runs later on the
        // main thread, even when execute is called from that thread.
        private val MAIN = Scheduler { Executor { Handler(Looper.getMainLooper()).post(it) } }

        @JvmStatic
        fun io(): Scheduler = IO

        @JvmStatic
        fun main(): Scheduler = MAIN

        @JvmStatic
        fun executeIO(block: () -> Unit) = IO.execute(block)

        // Replaces the pool for later IO tasks. The old pool is not shut down here, and tasks
        // already queued on it still run there.
        @JvmStatic
        fun ioExecutor(executorService: ExecutorService) {
            ioExecutor = executorService
        }
    }
}

/**
 * A stream of config values: each value handed to [invoke] goes to every subscriber (on the
 * scheduler set by [observeOn]); [map] derives a stream; disposing the last subscriber runs the
 * dispose action.
 */
class Observable<T> private constructor(
    private val onSubscribe: OnSubscribe<T>?,
    private val onDispose: (() -> Unit)?,
    private val upstream: ((Subscriber<T>) -> Disposable)?
) {
    /**
     * Each subscriber keeps the scheduler that was in effect when it subscribed; a later observeOn
     * does not move it.
     */
    private class Subscriber<T>(
        private val onNext: (T) -> Unit,
        private val onError: ((Throwable) -> Unit)?,
        private val scheduler: Scheduler?
    ) {
        var upstream: Disposable? = null

        /**
         * With no scheduler, the block runs synchronously on the caller's thread.
         */
        private fun run(block: () -> Unit) = scheduler?.execute(block) ?: block()

        fun next(value: T) = run {
            try {
                onNext(value)
            } catch (t: Throwable) {
                // onError returns Unit, so the rethrow happens only when no error handler was
                // given. The rethrow then happens on the scheduler's thread if there is one.
                onError?.invoke(t) ?: throw t
            }
        }

        /**
         * Without an error handler, errors are ignored.
         */
        fun error(e: Throwable) = run { onError?.invoke(e) }
    }

    private val subscribers = CopyOnWriteArrayList<Subscriber<T>>()

    @Volatile
    private var observeScheduler: Scheduler? = null

    @Volatile
    private var subscribeScheduler: Scheduler? = null

    /**
     * A value reaches only the subscribers present now. With none it is lost, since nothing is
     * replayed to later subscribers.
     */
    operator fun invoke(value: T) {
        subscribers.forEach { it.next(value) }
    }

    fun onError(e: Throwable) {
        subscribers.forEach { it.error(e) }
    }

    /**
     * observeOn and subscribeOn change this stream itself and return it, so they affect only
     * subscribers that come afterwards.
     */
    fun observeOn(scheduler: Scheduler): Observable<T> = apply { observeScheduler = scheduler }

    fun subscribeOn(scheduler: Scheduler): Observable<T> = apply { subscribeScheduler = scheduler }

    /** Values for which [transform] answers null are dropped. */
    fun <R> map(transform: (T) -> R?): Observable<R> = Observable(null, null) { sub ->
        subscribe({ value -> transform(value)?.let { sub.next(it) } }, { sub.error(it) })
    }

    /**
     * The subscriber is added to the list before start runs, so values handed on during
     * onSubscribe.call already reach it. For a mapped stream, start subscribes to the parent and
     * keeps the parent's Disposable in subscriber.upstream.
     */
    @JvmOverloads
    fun subscribe(onNext: (T) -> Unit, onError: ((Throwable) -> Unit)? = null): Disposable {
        val subscriber = Subscriber(onNext, onError, observeScheduler)
        subscribers.add(subscriber)
        val start: () -> Unit = {
            if (upstream != null) {
                val up = upstream.invoke(subscriber)
                // This block shares the subscriber's lock with the handle's dispose. If the
                // subscriber was removed while the parent subscription was being made, the new
                // upstream is disposed at once, instead of staying subscribed.
                val disposed = synchronized(subscriber) {
                    subscriber.upstream = up
                    !subscribers.contains(subscriber)
                }
                if (disposed) up.dispose()
            } else {
                onSubscribe?.call { subscriber.next(it) }
            }
        }
        // Without subscribeOn, start runs before subscribe returns.
        subscribeScheduler?.execute(start) ?: start()
        return object : Disposable {
            override fun dispose() {
                val up = synchronized(subscriber) {
                    subscribers.remove(subscriber)
                    subscriber.upstream
                }
                up?.dispose()
                // The dispose action runs each time a handle's dispose leaves the list empty.
                if (subscribers.isEmpty()) onDispose?.invoke()
            }
        }
    }

    /**
     * Ends the whole stream: every subscriber's upstream is disposed, all subscribers are dropped,
     * and the dispose action runs even when there were none.
     */
    fun dispose() {
        subscribers.forEach { it.upstream?.dispose() }
        subscribers.clear()
        onDispose?.invoke()
    }

    companion object {
        @JvmStatic
        @JvmOverloads
        fun <T> create(onSubscribe: OnSubscribe<T>, onDispose: (() -> Unit)? = null): Observable<T> =
            Observable(onSubscribe, onDispose, null)
    }
}
