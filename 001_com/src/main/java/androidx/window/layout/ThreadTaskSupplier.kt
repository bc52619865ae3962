package androidx.window.layout

import android.content.Intent
import android.os.Bundle
import com.oplus.ums.card.common.thread.CardThreadHolder
import com.oplus.ums.card.configuration.data.entity.RpkLocalCardConfig
import com.oplus.ums.card.middle.utils.JsonUtils
import com.garsatia.server.servicedecision.adapter.bean.GarsatiaIntent
import io.reactivex.schedulers.Schedulers
import okhttp3.Response
import text.StringFormatter
import java.util.concurrent.ExecutorService

// Holds several merged lambda bodies; mType selects which one runs on mSource.
class ThreadTaskSupplier(@JvmField val mSource: Any?, @JvmField val mType: Int) : Function0<Any?> {

    override fun invoke(): Any? {
        val obj = this.mSource
        // Unknown mType values fall to the else branch and cast mSource to GarsatiaIntent.
        return when (mType) {
            1 -> StringFormatter.concat("changeCardInfo error: ", (obj as Throwable).message)
            2 -> {
                // Reading ioExecutor.value may create the executor on first use if it is lazy.
                val executor = (obj as CardThreadHolder).ioExecutorLazy.value as ExecutorService
                // Every call wraps the executor in a new scheduler.
                Schedulers.from(executor)
            }
            // mSource may be null here; the nullable cast accepts it and the log reports true.
            3 -> StringFormatter.concat("cacheResponse is null:", (obj as Response?) == null)
            4 -> StringFormatter.concat("getCardSwitchingMappingResult: ", JsonUtils.toJson3(obj as Bundle))
            // Throws ClassCastException if any element is not an RpkLocalCardConfig; an empty list
            // gives an empty list.
            5 -> (obj as List<*>).map { (it as RpkLocalCardConfig).type }
            6 -> {
                val intent = obj as Intent
                "LoginStateReceiver onReceive, intent: " + intent
            }
            7 -> {
                "result: " + (obj as HashMap<*, *>)
            }
            else -> {
                val garsatiaIntent = obj as GarsatiaIntent
                IntentTextBuilder.appendParts("deleteResultByIntent ", garsatiaIntent.intentId, " with action:", garsatiaIntent.action).append(" ").toString()
            }
        }
    }
}
