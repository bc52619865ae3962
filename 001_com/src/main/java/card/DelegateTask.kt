package card

import androidx.media3.exoplayer.video.VideoSink
import com.google.common.util.concurrent.Futures
import com.oplus.cardwidgethelper.CardWidgetHelper
import java.util.concurrent.Future

/**
 * 按 [kind] 选择并执行针对 [target] 的操作。
 */
class DelegateTask(
    @JvmField val target: Any,
    @JvmField val kind: Int,
) : Runnable {
    /**
     * kind picks the cast and the call; any unknown kind treats target as a no-argument function.
     */
    override fun run() {
        when (kind) {
            0 -> (target as VideoSink.a_2).f()
            1 -> Futures.a(target as Future<*>)
            2 -> CardWidgetHelper.refresh(target as Class<*>)
            else -> (target as Function0<*>).invoke()
        }
    }
}
