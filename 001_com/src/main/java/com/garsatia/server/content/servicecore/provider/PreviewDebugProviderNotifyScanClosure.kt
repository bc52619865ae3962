/*
 * Runs a notify-scan request as a suspend function object and publishes its Bundle through the
 * shared AtomicReference rather than returning it. It checks the preview switch, parses arg into a
 * NotifyScanBean, registers the bean through provider.upkRegister, and wraps every status code
 * with provider.result.
 */
package com.garsatia.server.content.servicecore.provider

import android.os.Bundle
import com.google.gson.JsonIOException
import com.google.gson.JsonParseException
import com.google.gson.JsonSyntaxException
import com.garsatia.server.common.utils.JsonUtils
import com.oplus.ums.common.logger.LogUtils2 as LogUtils
import com.garsatia.server.common.utils.PreviewUtils
import com.garsatia.server.content.servicecore.bean.NotifyScanBean
import kotlinx.coroutines.CoroutineScope
import org.json.JSONException
import java.util.concurrent.atomic.AtomicReference

internal class PreviewDebugProviderNotifyScanClosure(
    private val result: AtomicReference<Bundle?>,
    private val provider: PreviewDebugProvider,
    private val arg: String?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Scan notifications are only handled while the preview debug switch is on
        val currentSwitchStatus = PreviewUtils.getInstance().switchStatus
        if (currentSwitchStatus == "off") {
            LogUtils.warn("PreviewDebugProvider", "switchState is off.")
            // When the switch is off, this stores the -5 bundle and returns before any parsing.
            result.set(provider.result(-5))
            return
        }
        val bundle = try {
            // A null arg gives a null bean, so it ends in the same -2 result as malformed JSON.
            val notifyScanBean = arg?.let { JsonUtils.fromJson(NotifyScanBean::class.java, it) }
            LogUtils.debug("PreviewDebugProvider") {
                "notifyScan bean:$notifyScanBean"
            }
            if (notifyScanBean != null) {
                provider.result(provider.upkRegister(notifyScanBean, arg))
            } else {
                provider.result(-2)
            }
        } catch (e: JsonSyntaxException) {
            LogUtils.error("PreviewDebugProvider", e)
            provider.result(-2)
        } catch (e: JSONException) {
            LogUtils.error("PreviewDebugProvider", e)
            provider.result(-2)
        } catch (e: JsonIOException) {
            LogUtils.error("PreviewDebugProvider", e)
            provider.result(-2)
        } catch (e: JsonParseException) {
            LogUtils.error("PreviewDebugProvider", e)
            provider.result(-2)
        }
        // Reached on success and on each caught JSON error, so on those paths the reference always
        // receives a bundle.
        result.set(bundle)
    }
}
