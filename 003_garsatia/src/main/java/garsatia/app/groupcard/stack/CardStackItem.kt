package garsatia.app.groupcard.stack

/** One page of the group card's stack as the host lists it: its id and its state (2: a scene page). */
open class CardStackItem @JvmOverloads constructor(val id: String, val state: Int, val serviceId: String? = null) {
    override fun toString(): String = "CardStackItem(id=$id, state=$state)"
}
