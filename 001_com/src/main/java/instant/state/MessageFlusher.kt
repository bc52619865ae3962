package instant.state

/** Keeps the messages that a quick-app card could not take yet and sends them on [flush]. */
class MessageFlusher(val listener: MessageListener) {
    interface MessageListener {
        fun sendMessage(identifier: Int, msg: String)

        fun replyMessage(identifier: Int, msg: String)
    }

    @Volatile
    var pending: MessageSet? = null

    fun flush() {
        val messages = pending ?: return
        pending = null
        messages.messageSend.forEach { (code, msg) -> listener.sendMessage(code, msg) }
        messages.messageReply.forEach { (code, msg) -> listener.replyMessage(code, msg) }
    }
}
