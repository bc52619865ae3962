package garsatia.app.instant.engine

import android.os.Bundle
import com.nearme.instant.xcard.INotifyCallback
import garsatia.app.GarsatiaNotifyCallback

/** Hands the answer of a quick-app card's engine to a notice back to the host's callback. */
internal class NotifyCallbackAdapter(private val callback: GarsatiaNotifyCallback) : INotifyCallback {
    override fun callback(bundle: Bundle?) {
        callback.callback(bundle)
    }
}
