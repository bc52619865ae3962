/*
 * Reports the quick-app card engine's start result to one entrance's SDK init callback, tagged as
 * the instant engine type. Each outcome is logged with the entrance taken from its configuration.
 */
package garsatia.client

import android.content.Context
import com.nearme.instant.xcard.ICardEngineCallback
import garsatia.app.bean.Configuration
import garsatia.app.bean.PantaCardEngineType
import logging.LogLevelHolder
import sdkinit.PantanalSdkInitCallback

/** The quick-app card engine's start result as the card SDK hands it to its host. */
class BusinessItem(
    private val client: GarsatiaClient,
    private val context: Context,
    private val configuration: Configuration,
    private val callback: PantanalSdkInitCallback
) : ICardEngineCallback {
    override fun onInitSuccess() {
        LogLevelHolder.i("GarsatiaClient", "instant sdk init success,entrance = ${configuration.entrance}")
        callback.onSuccess(PantaCardEngineType.INSTANT)
    }

    override fun onInitFailure(code: Int, error: Throwable?) {
        LogLevelHolder.e("GarsatiaClient", "instant sdk init failed,entrance = ${configuration.entrance},code = $code,msg = ${error?.message}")
        // A missing error or missing message is passed on as an empty string, so the callback
        // always gets non-null text.
        callback.onFailed(PantaCardEngineType.INSTANT, code, error?.message.orEmpty())
    }
}
