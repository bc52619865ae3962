/*
 * Runs the action chosen by method, casting target and arg1 to that branch's types.
 */
package tags

import com.heytap.voiceassistant.sdk.tts.SpeechException
import com.heytap.voiceassistant.sdk.tts.closure.cloud.f_2
import com.tencent.qgame.animplayer.d_2
import com.tencent.qgame.animplayer.i_2

class DispatchRunnable(val method: Int, val target: Any?, val arg1: Any?) : Runnable {

    override fun run() {
        when (method) {
            1 -> f_2.b(target as f_2, arg1 as SpeechException)

            0 -> {
                val result = target as BriefResult
                // Only in state 0 is value replaced. The callback fires only when old and new
                // differ by equals, so setting "a" over "a" notifies nobody.
                if (result.state == 0) {
                    val oldValue = result.value
                    result.value = arg1
                    if (oldValue != arg1) {
                        result.callback.onValueChanged(oldValue, arg1)
                    }
                }
            }

            else -> (target as d_2).a(arg1 as i_2)
        }
    }
}
