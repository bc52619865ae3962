/*
 * Sends bundles to a bound service through a Messenger and routes the service's replies to a click
 * helper. initContext must run first, or sendMessage logs and drops the bundle. sendMessage queues
 * the message with a reply messenger and arms a 2-second timeout. It then flushes the queue when
 * connected, or binds and lets onServiceConnected flush it. Replies and timeouts run on a private
 * handler thread. After each one, the proxy unbinds only once the queue and ElveToEventCache are
 * both empty. A refused or failed bind reports code -999 for every queued message.
 */
package elveto

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.IBinder
import android.os.Message
import android.os.Messenger
import card.click.ClickHelper
import card.click.ContextProxy
import com.oplus.seedling.remoteviewsengine.common.log.RVELog
import java.util.concurrent.ConcurrentLinkedQueue

class WxJumpProxy {

    companion object {
        /**
         * A message still unsent this many milliseconds after it was queued is dropped.
         */
        private const val REPLAY_TIMEOUT_MILS = 2000L
    }

    /**
     * Binds and unbinds the service and receives result codes. While it is null, sendMessage drops
     * messages and no results are reported.
     */
    private var resultHandler: ContextProxy? = null
    /** The seedling framework's context, whose click helper takes the replies when it set one. */
    private var frameworkHandler: app.click.ContextProxy? = null
    /**
     * Non-null only while connected. It is cleared on disconnect, binder death, unbind and
     * destroy, and a null value is what makes the proxy bind again.
     */
    private var messenger: Messenger? = null
    private var serviceAction: String = ""
    private var servicePackage: String = ""
    /**
     * Concurrent because timeouts on the handler thread remove entries without the lock, while
     * synchronized methods iterate the queue.
     */
    private var pendingMessages = ConcurrentLinkedQueue<Message>()
    private val deathRecipient = IBinder.DeathRecipient {
        onBinderDied()
    }

    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(componentName: ComponentName?, iBinder: IBinder?) {
            // A null binder is ignored, which leaves messenger null, so queued messages wait for
            // their timeouts.
            if (iBinder != null) {
                val onFailure: (Throwable) -> Unit = { throwable ->
                    RVELog.error(
                        "WxJumpProxy",
                        "onServiceConnected failed,$throwable"
                    )
                }
                runCatching {
                    RVELog.info("WxJumpProxy", "onServiceConnected")
                    messenger = Messenger(iBinder)
                    iBinder.linkToDeath(deathRecipient, 0)
                    dealPendingMessages("")
                }
                    .onFailure(onFailure)
            }
        }

        override fun onServiceDisconnected(componentName: ComponentName?) {
            RVELog.info("WxJumpProxy", "onServiceDisconnected")
            messenger = null
        }
    }

    private var handler: Handler? = null
    private var replyMessenger: Messenger? = null

    init {
        HandlerThread("seedling_sdk_wx_jump").let { handlerThread ->
            handlerThread.start()
            // Replies and timeouts are handled on this thread, never on the caller's thread.
            handler = android.os.Handler(handlerThread.looper, Handler.Callback { msg -> handleMessage(msg) })
            replyMessenger = Messenger(handler)
        }
    }

    private fun handleMessage(msg: Message): Boolean {
        if (msg.what == 101) {
            RVELog.info("WxJumpProxy", "receive ums reply message")
            // Lets the bundle's values unparcel with this class's loader.
            msg.data.classLoader = this::class.java.classLoader
            val elveToId = msg.data.getString("elveToId")
            // A missing code reads as -1. A missing elveToId skips reporting but still reaches the
            // unbind.
            val dataCode = msg.data.getInt("code", -1)
            if (elveToId != null) {
                val resultHandler = resultHandler
                resultHandler?.let {
                    // The framework's helper takes the reply when it is set, and the plain helper
                    // takes it otherwise. Both routes need resultHandler to be non-null.
                    frameworkHandler?.let { proxy -> app.click.ClickHelper.dealWithWxResultCode(proxy, elveToId, dataCode) }
                        ?: ClickHelper.dealWithWxResultCode(it, elveToId, dataCode)
                }
            }
            // Runs after every reply, but unbinding waits while other messages are queued or the
            // event cache has entries.
            unbindService()
            return true
        }
        RVELog.error("WxJumpProxy", "msg.what is invalid!")
        return true
    }

    @Synchronized
    private fun bindService(cardUniqueKey: String) {
        runCatching {
            val intent = Intent(serviceAction)
            if (servicePackage.isNotEmpty()) {
                // Without a package the intent stays implicit and resolves by action alone.
                intent.`package` = servicePackage
            }
            RVELog.info("WxJumpProxy", "$cardUniqueKey,bindService,serviceAction:$serviceAction")
            // Only an explicit false counts as refused. With a null resultHandler nothing binds
            // and nothing is reported, so queued messages wait for their timeouts.
            if (resultHandler?.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE or Context.BIND_IMPORTANT) == false) {
                RVELog.error("WxJumpProxy", "$cardUniqueKey,bindService refused")
                failPendingMessages(cardUniqueKey)
            }
        }.onFailure { throwable ->
            RVELog.error(
                "WxJumpProxy",
                "$cardUniqueKey,bindService failed,$throwable"
            )
            failPendingMessages(cardUniqueKey)
        }
    }

    @Synchronized
    private fun dealPendingMessages(cardUniqueKey: String) {
        val iterator = pendingMessages.iterator()
        while (iterator.hasNext() && messenger != null) {
            RVELog.info("WxJumpProxy", "$cardUniqueKey,dealMessage")
            // Removal comes after the send. A message whose send throws stays queued for its
            // timeout, and the exception goes to the caller's runCatching.
            messenger?.send(iterator.next())
            iterator.remove()
        }
        // Messages left over because the connection dropped mid-flush trigger a new bind.
        if (pendingMessages.isNotEmpty() && messenger == null) {
            bindService(cardUniqueKey)
        }
    }

    private fun scheduleTimeout(msg: Message) {
        val handlerInstance = handler
        handlerInstance?.postDelayed({ onTimeout(msg) }, REPLAY_TIMEOUT_MILS)
    }

    private fun onTimeout(msg: Message) {
        // A message still queued here was never sent. It is dropped without a result code, and
        // then an unbind is tried.
        if(pendingMessages.contains(msg)) {
            RVELog.error("WxJumpProxy", "dealTimeOutMsg")
            pendingMessages.remove(msg)
            unbindService()
        }
    }

    private fun failPendingMessages(cardUniqueKey: String) {
        RVELog.info("WxJumpProxy", "$cardUniqueKey,dealWithBackUpIntent")
        for (msg in pendingMessages) {
            resultHandler?.let {
                // Each queued message is reported with code -999 under its elveToId, or an empty
                // id if it has none. The queue is cleared even when nothing was reported.
                val elveToId = msg.data.getString("elveToId") ?: ""
                frameworkHandler?.let { proxy -> app.click.ClickHelper.dealWithWxResultCode(proxy, elveToId, -999, cardUniqueKey) }
                    ?: ClickHelper.dealWithWxResultCode(it, elveToId, -999, cardUniqueKey)
            }
        }
        pendingMessages.clear()
    }

    private fun onBinderDied() {
        RVELog.error("WxJumpProxy", "binder died")
        unlinkDeathRecipient()
        // The queue is kept. The next sendMessage or flush binds again.
        messenger = null
    }

    @Synchronized
    private fun unbindService() {
        val onFailure: (Throwable) -> Unit = { throwable ->
            RVELog.error(
                "WxJumpProxy",
                "unBindService failed,$throwable"
            )
        }
        runCatching {
            // The proxy keeps the connection while anything is queued or ElveToEventCache still
            // holds events.
            if (messenger != null && pendingMessages.isEmpty() && ElveToEventCache.getInstance().isEventCacheEmpty()) {
                unlinkDeathRecipient()
                RVELog.info("WxJumpProxy", "unBindService")
                resultHandler?.unbindService(serviceConnection)
                messenger = null
            }
        }.onFailure(onFailure)
    }

    private fun unlinkDeathRecipient() {
        messenger?.binder?.unlinkToDeath(deathRecipient, 0)
    }

    /** Sets the context that binds the service and receives results, and the service to bind. */
    fun initContext(resultHandler: ContextProxy, serviceAction: String, servicePackage: String) {
        this.resultHandler = resultHandler
        this.serviceAction = serviceAction
        this.servicePackage = servicePackage
    }

    /** The seedling framework's click helper: binds through the same user context and takes the replies itself. */
    fun initContext(resultHandler: app.click.ContextProxy, serviceAction: String, servicePackage: String) {
        // Binding goes through the framework context's own user context and context.
        // frameworkHandler is set afterwards, and the plain overload never clears it, so once set
        // it keeps taking replies.
        initContext(ContextProxy(resultHandler.userContext, resultHandler.context), serviceAction, servicePackage)
        frameworkHandler = resultHandler
    }

    /** Drops the pending messages and the connection and stops the reply thread; the proxy is not used again. */
    @Synchronized
    fun destroy() {
        pendingMessages.clear()
        runCatching {
            unlinkDeathRecipient()
            resultHandler?.unbindService(serviceConnection)
        }.onFailure { RVELog.error("WxJumpProxy", "destroy failed,$it") }
        messenger = null
        // quitSafely discards delayed messages, so pending timeouts never fire after destroy.
        handler?.looper?.quitSafely()
    }

    @Synchronized
    fun sendMessage(bundle: Bundle, cardUniqueKey: String) {
        RVELog.info("WxJumpProxy", "$cardUniqueKey,sendMessage")
        val onFailure: (Throwable) -> Unit = { throwable ->
            RVELog.error(
                "WxJumpProxy",
                "$cardUniqueKey,sendMessage failed,$throwable"
            )
        }
        runCatching {
            val resultHandler = resultHandler
            if (resultHandler != null) {
                val msg = Message.obtain()
                msg.what = 1
                msg.data = bundle
                if (replyMessenger == null) {
                    RVELog.info("WxJumpProxy", "$cardUniqueKey,replyToMessenger is null,new again!")
                    replyMessenger = Messenger(handler)
                }
                msg.replyTo = replyMessenger
                // The message is queued before any send attempt, so a flush triggered by the
                // connection callback picks it up.
                pendingMessages.add(msg)
                // The timeout is armed before the send attempt. A message already sent is no longer
                // queued, so its timeout does nothing.
                scheduleTimeout(msg)
                // When not connected, bindService starts the connection, and onServiceConnected
                // flushes the queue once it arrives.
                if (messenger == null) {
                    bindService(cardUniqueKey)
                } else {
                    dealPendingMessages(cardUniqueKey)
                }
            } else {
                RVELog.info("WxJumpProxy", "$cardUniqueKey,sendMessage failed,not init ")
            }
        }.onFailure(onFailure)
    }
}
