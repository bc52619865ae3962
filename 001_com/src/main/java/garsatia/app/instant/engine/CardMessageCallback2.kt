package garsatia.app.instant.engine

import instant.state.MessageFlusher
import com.oplus.ums.common.logger.LogUtils2 as LogUtils

/**
 * The CardMessageCallback2 class passes messages and replies on to the instant card of the engine.
 * 
 * @property engine The `engine` property is the `InstantCardEngine` whose card receives the messages.
 */
internal class CardMessageCallback2(
    private val engine: InstantCardEngine
) : MessageFlusher.MessageListener {
    override fun replyMessage(identifier: Int, msg: String) {
        // The card is read once into a local, so a concurrent change cannot null it between the
        // check and the call.
        val card = engine.instantAppCard
        if (card != null) {
            card.replyMessage(identifier, msg)
        } else {
            // A message for an engine without a card is dropped after logging; it is not
            // re-queued.
            LogUtils.e(
                "InstantCardEngine", "${engine.cardUniqueKey},cardSendMessageState "
                    + "replyMessage instantAppCard is null, error happened"
            );
        }
    }

    override fun sendMessage(identifier: Int, msg: String) {
        val card = engine.instantAppCard
        if (card != null) {
            card.sendMessage(identifier, msg)
        } else {
            LogUtils.e(
                "InstantCardEngine", "${engine.cardUniqueKey},cardSendMessageState "
                    + "sendMessage: instantAppCard is null, error happened"
            );
        }
    }
}
