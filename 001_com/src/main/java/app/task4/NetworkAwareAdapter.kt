/*
 * Wraps one object and exposes it through three callback interfaces, casting it to whatever type
 * each callback needs: a function for accept, an a_2 for the codec score, and a Context for the
 * network check. A call fails with ClassCastException if the object is not the type that call
 * expects.
 */
package app.task4

import android.content.Context
import androidx.media3.common.a_2
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil
import androidx.media3.exoplayer.mediacodec.e_2
import com.heytap.log.INetAvailable
import com.oplus.utrace.hlog.HLogUtils
import consumers.ValueConsumer

class NetworkAwareAdapter(private val source: Any) : MediaCodecUtil.b_2, ValueConsumer<Any?>, INetAvailable {

    override fun accept(t: Any?) {
        (source as Function1<Any?, Unit>).invoke(t)
    }

    // Scores 1 when the codec's mime type matches the format and the codec supports it, else 0.
    override fun a(obj: Any?): Int {
        val source = this.source as a_2
        val state = obj as e_2
        // A match on either the field o or the value MediaCodecUtil.b derives from the same object
        // is enough.
        val flag = state.b == source.o || state.b == MediaCodecUtil.b(source)
        if (flag && state.c(source, false) && state.d(source)) {
            return 1
        }
        return 0
    }

    override fun isNetworkAvailable(): Boolean {
        return HLogUtils.isNetworkAvailable(source as Context)
    }
}
