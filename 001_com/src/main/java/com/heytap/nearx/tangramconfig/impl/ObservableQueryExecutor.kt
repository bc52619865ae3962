/*
 * Turns an entity query into an observable that re-runs whenever the config's trace state changes.
 * queryEntities registers this executor on the ConfigTrace, which then calls invoke with each new
 * state code. invoke decides whether to push configCode into the observable. The map step runs
 * realQuery on the IO scheduler and routes a null or empty-named file result to onError.
 * Subscribing fires immediately if the state is already usable. firedEvent stops later load or
 * failure codes from firing again. Disposing unregisters from the trace.
 */
package com.heytap.nearx.tangramconfig.impl

import com.heytap.nearx.tangramconfig.TangramConfigCtrl
import com.heytap.nearx.tangramconfig.bean.ConfigTrace
import com.heytap.nearx.tangramconfig.bean.EntityQueryParams
import com.heytap.nearx.tangramconfig.bean.isExist
import com.heytap.nearx.tangramconfig.bean.isFailed
import com.heytap.nearx.tangramconfig.bean.isSuccess
import com.heytap.nearx.tangramconfig.observable.Observable
import com.heytap.nearx.tangramconfig.observable.OnErrorSubscriber
import com.heytap.nearx.tangramconfig.observable.OnSubscribe
import com.heytap.nearx.tangramconfig.observable.Scheduler
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean

class ObservableQueryExecutor<T>(private val cloudConfig: TangramConfigCtrl, configCode: String) : QueryExecutor<T>(cloudConfig, configCode), (Int) -> Unit, OnErrorSubscriber {
    /**
     * Set after every emission; once true, only success or exception codes emit again.
     */
    private val firedEvent = AtomicBoolean(false)
    private val trace: ConfigTrace = cloudConfig.trace(configCode)
    private val observable =
            Observable.create(object : OnSubscribe<String> {
                override fun call(subscriber: (String) -> Unit) {
                    val state = trace.state
                    // Branch order matters: when initialized, only an existing or failed local
                    // state fires; before init, only success or failure fires; anything else waits
                    // for invoke.
                    when {
                        cloudConfig.isInitialized() -> {
                            if (isExist(state) || isFailed(state)) {
                                invokeAndSet("onConfigSubscribed, fireEvent user localResult ${trace.errorInfo()}")
                            }
                        }

                        (isSuccess(state) || isFailed(state)) -> {
                            invokeAndSet("onConfigSubscribed, fireEvent with netResult $state")
                        }
                        else -> {
                            cloudConfig.logger.info(TAG, "onConfigSubscribed, wait for Init ...")
                        }
                    }
                }
            }) {
                trace.unregisterObserver(this)
                cloudConfig.logger.info(TAG, "onDisposed, unregister current observable ... ")
            }

    /**
     * Success and exception codes always fire. Otherwise nothing fires before init or after a
     * first emission. An existing config fires only when fireUntilFetched is off, and a failure
     * fires once.
     */
    override fun invoke(code: Int) {
        when {
            isSuccess(code) || trace.isException(code) ->
                invokeAndSet("onConfigChanged, fireEvent with state: ${trace.errorInfo()}...")
            !cloudConfig.isInitialized() || firedEvent.get() ->
                cloudConfig.logger.info(TAG, "onConfigStateChanged,  needn't fireEvent, state: ${trace.errorInfo()}")
            (isExist(code) && !cloudConfig.fireUntilFetched) ->
                invokeAndSet("onConfigLoaded, fireEvent for first time, state: ${trace.errorInfo()}")
            (isFailed(code)) ->
                invokeAndSet("onConfigFailed, fireEvent for first time, state: ${trace.errorInfo(true)}")
            else ->
                cloudConfig.logger.info(TAG, "onConfigStateChanged,  need not fireEvent, state: ${trace.errorInfo()}")
        }
    }

    private fun invokeAndSet(message: String) {
        // The flag is set after emitting, so the emission itself runs while firedEvent is still
        // false.
        observable(configCode)
        firedEvent.set(true)
        cloudConfig.logger.info(TAG, message)
    }

    /**
     * Forwards to the observable's error path so subscribers receive the failure.
     */
    override fun onError(e: Throwable) {
        observable.onError(e)
    }

    override fun <R> queryEntities(queryParams: EntityQueryParams, adapter: IDataWrapper): R? {
        // Observes state changes from the moment a query is built, so later codes reach invoke.
        trace.registerObserver(this)
        // Returns the mapped observable itself cast to R, not a query result; realQuery runs each
        // time the observable emits.
        return observable.observeOn(Scheduler.io()).map {
            val result = realQuery<R>(queryParams, adapter)
            if (result == null) {
                onError(IllegalStateException("未匹配到符合条件的数据"))
                null
            } else if (result is File && ((result.name?.length ?: 0) == 0)) {
                onError(IllegalStateException("未匹配到符合条件的文件"))
                null
            } else {
                result
            }
        } as
                R?
    }
}
