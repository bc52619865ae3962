package action

import java.util.UUID

/** Gives each card action that the SDK sends to the card service an id of its own. */
object ActionIdGenerator {
    fun generate(): String = UUID.randomUUID().toString()
}
