/*
 * Registers the engine's launch interceptor with the instant card client once that client has
 * initialised. invoke passes the interceptor, the configuration's enableInstantCardView flag and
 * the engine's initAllowed flag to a helper. The helper only logs if client init has not
 * succeeded. Otherwise it installs both a V1 and a plain wrapper around the same interceptor.
 */
package garsatia.app.instant.engine

import com.nearme.instant.xcard.CardClient
import com.oplus.ums.common.logger.LogUtils2 as LogUtils
import garsatia.app.ILaunchInterceptor
import garsatia.app.bean.Configuration

/**
 * Passes the engine's launch interceptor on to the instant card client.
 *
 * @property engine The engine whose launch interceptor is forwarded.
 * @property configuration Supplies whether the instant card view is enabled.
 */
internal class InstantCardEngineInitCardClientClosure2(
    private val engine: InstantCardEngine,
    private val configuration: Configuration
) : () -> Unit {

    override fun invoke() {
        if (engine.launchInterceptor != null) {
            // engine.initAllowed is what selects the V2 callback in both wrappers.
            setInstantCardLaunchInterceptor(engine.launchInterceptor, configuration.enableInstantCardView, engine.initAllowed)
        }
    }

    private fun setInstantCardLaunchInterceptor(interceptor: ILaunchInterceptor?, enableInstantCardView: Boolean,
                                                enableV2Callback: Boolean) {
        interceptor ?: return
        // Nothing is retried here, so a call made before init succeeds has no effect.
        if (InstantAppCardClient.initState.isInitSuccess().not()) {
            LogUtils.error("InstantCardClient", "setLaunchInterceptor cardClient not init, please try later")
        } else {
            LogUtils.i("InstantCardClient", "setLaunchInterceptor to instantApp, cb:$interceptor, enableV2Callback=$enableV2Callback," +
                "enableInstantCardView=$enableInstantCardView")
            CardClient.getInstance().setLaunchInterceptorV1(CardLaunchInterceptorV1(interceptor, enableInstantCardView, enableV2Callback))
            // The two constructors take the flags in opposite order: V1 takes the view flag first,
            // the plain one takes the V2 flag first.
            CardClient.getInstance().setLaunchInterceptor(CardLaunchInterceptor(interceptor, enableV2Callback, enableInstantCardView))
        }
    }
}
