package card

import com.oplus.channel.server.ClientProxyImpl
import com.oplus.pantanal.ums.cardservice.domain.CardEventHandler
import com.oplus.garsatia.ums.cardservice.domain.CardServiceImpl
import com.oplus.pantanal.ums.cardservice.domain.Function1Predicate
import com.oplus.pantanal.ums.cardservice.valueobject.CardIdentify
import com.oplus.vfxsdk.naive.parse.COERenderer
import kotlin.jvm.functions.Function1
import app.log.AppLogger
import garsatia.app.Card
import garsatia.app.ILifecycle
import tags.LogTags
import text.StringFormatter

/**
 * Runs one of several unrelated actions chosen by kind; target and payload are cast to the types
 * that kind expects, so a mismatched pair throws ClassCastException when run.
 */
class ResumeRunnable(val kind: Int, val target: Any, val payload: Any) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                val dispatcher = target as androidx.media3.exoplayer.video.g_2.a_2
                val item = payload as androidx.media3.exoplayer.i_2
                // Reading the field triggers the class's static initialization.
                LogTags.TAG
                dispatcher.b.j(item)
            }

            1 -> {
                // The callback receives the raw byte payload unchanged.
                ClientProxyImpl.invokeOnceCallback(target as Function1<*, *>, payload as ByteArray)
            }

            2 -> {
                // Drop every pending entry that belongs to this card.
                val impl = target as CardServiceImpl
                val identify = payload as CardIdentify
                val cards = impl.cards
                val matcher = CardEventHandler(identify, 0)
                // CardEventHandler built with 0 is wrapped as a predicate and applied to every
                // entry in cards, removing all it matches in one pass.
                cards.removeIf(Function1Predicate(matcher))
            }

            3 -> {
                COERenderer.process(target as COERenderer, payload as String)
            }

            else -> {
                // Any kind other than 0 to 3 is treated as a card resume.
                val lifecycle: ILifecycle = target as Card
                val id = payload as String
                // The message is only built when level 4 is enabled for this tag, so no string
                // concatenation happens otherwise.
                if (AppLogger.filter.shouldPrint(4, "CardLifeCycleManager", "")) {
                    AppLogger.print(
                        "CardLifeCycleManager",
                        StringFormatter.concat("onResume, id: ", id),
                        false,
                        "",
                        false,
                        1,
                        false,
                        null
                    )
                }
                // Runs after the log line, whether or not that line was printed.
                lifecycle.onShow()
            }
        }
    }
}
