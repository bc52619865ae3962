package androidx.window.layout

import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import androidx.media3.exoplayer.b1_2
import androidx.window.reflection.ReflectionUtils
import com.oplus.ums.card.common.thread.CardThreadHolder
import com.oplus.ums.card.configuration.data.entity.RpkLocalCardConfig
import com.oplus.ums.card.middle.login.UCAccountProxy
import com.oplus.ums.card.middle.utils.JsonUtils
import com.garsatia.server.content.servicecore.provider.CloudSettingProvider
import com.garsatia.server.servicedecision.adapter.bean.GarsatiaIntent
import io.reactivex.internal.schedulers.ExecutorScheduler
import okhttp3.c0_2
import scheduler.SchedulerProvider
import text.StringConcat
import java.util.concurrent.ExecutorService

// Holds several merged lambda bodies; mType selects which one runs on mSource.
class f_2(@JvmField val mSource: Any?, @JvmField val mType: Int) : Function0<Any?> {

    override fun invoke(): Any? {
        val i = this.mType
        val obj = this.mSource
        // Unknown mType values fall to the else branch and cast mSource to GarsatiaIntent.
        return when (i) {
            0 -> {
                val loadClass = (obj as SafeWindowLayoutComponentProvider).a.loadClass("androidx.window.extensions.layout.FoldingFeature")
                val method = loadClass.getMethod("getBounds")
                val method2 = loadClass.getMethod("getType")
                val method3 = loadClass.getMethod("getState")
                // All three getters must pass both checks; && stops at the first failure, so later
                // methods are not checked.
                ReflectionUtils.b(method, Rect::class) && ReflectionUtils.e(method) && ReflectionUtils.b(method2, Int::class) && ReflectionUtils.e(method2) && ReflectionUtils.b(method3, Int::class) && ReflectionUtils.e(method3)
            }
            1 -> StringConcat.concat("changeCardInfo error: ", (obj as Throwable).message)
            2 -> {
                // Reading ioExecutor.value may create the executor on first use if it is lazy.
                val executor = (obj as CardThreadHolder).ioExecutor.value as ExecutorService
                val scheduler = SchedulerProvider.DEFAULT
                // Every call wraps the executor in a new ExecutorScheduler; the DEFAULT read is
                // unused.
                ExecutorScheduler(executor)
            }
            // mSource may be null here; the nullable cast accepts it and the log reports true.
            3 -> b1_2.a("cacheResponse is null:", (obj as c0_2?) == null)
            4 -> StringConcat.concat("getCardSwitchingMappingResult: ", JsonUtils.toJson3(obj as Bundle))
            // Throws ClassCastException if any element is not an RpkLocalCardConfig; an empty list
            // gives an empty list.
            5 -> (obj as List<*>).map { (it as RpkLocalCardConfig).type }
            6 -> {
                val intent = obj as Intent
                // Unused read of the login state; only the intent is logged.
                val loginState = UCAccountProxy.Companion.loginState
                "LoginStateReceiver onReceive, intent: " + intent
            }
            7 -> {
                @Suppress("UNCHECKED_CAST")
                CloudSettingProvider.logAllSwitchResult(obj as HashMap<String, String>)
            }
            else -> {
                val garsatiaIntent = obj as GarsatiaIntent
                g_2.a("deleteResultByIntent ", garsatiaIntent.intentId, " with action:", garsatiaIntent.action).append(" ").toString()
            }
        }
    }
}
