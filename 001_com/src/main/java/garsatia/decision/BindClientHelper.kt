package garsatia.decision

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import com.oplus.ums.common.logger.LogUtils2
import com.oplus.ums.common.thread.ThreadPools
import java.util.concurrent.TimeUnit

/**
 * Keeps the host bound to the ums decision service while the static SDK recommends services: the
 * adapter binds once a non-empty list arrives and unbinds after a while of empty lists, and a lost
 * connection is bound again after a delay as long as the last list was not empty.
 */
class BindClientHelper(private val context: Context?) {

    @Volatile
    private var bound = false

    @Volatile
    private var listSize = 0

    private val connection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            LogUtils2.i(TAG, "onServiceConnected, $name")
            bound = true
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            LogUtils2.i(TAG, "onServiceDisconnected, $name")
            bound = false
            ThreadPools.schedule({ runDelayedAction() }, REBIND_DELAY_SECONDS, TimeUnit.SECONDS)
        }
    }

    fun setListSize(size: Int) {
        listSize = size
    }

    fun isBound(): Boolean = bound

    fun bindUmsClient(context: Context?) {
        val ctx = (context ?: this.context)?.applicationContext ?: return
        val intent = Intent().setClassName(UMS_PACKAGE, DECISION_SERVICE)
        // bindService answers false when the service can't be found; the helper stays unbound.
        bound = runCatching { ctx.bindService(intent, connection, Context.BIND_AUTO_CREATE) }.getOrDefault(false)
        LogUtils2.i(TAG, "bindUmsClient, bound = $bound")
    }

    fun unbindUmsClient(context: Context?) {
        val ctx = (context ?: this.context)?.applicationContext ?: return
        runCatching { ctx.unbindService(connection) }
        bound = false
        LogUtils2.i(TAG, "unbindUmsClient")
    }

    /** Runs after a lost connection: binds again while the last list still held services. */
    fun runDelayedAction() {
        if (!bound && listSize > 0) {
            bindUmsClient(context)
        }
    }

    private companion object {
        const val TAG = "BindClientHelper"
        const val UMS_PACKAGE = "com.oplus.garsatia.ums"
        const val DECISION_SERVICE = "com.oplus.ums.content.DecisionService"
        const val REBIND_DELAY_SECONDS = 5L
    }
}
