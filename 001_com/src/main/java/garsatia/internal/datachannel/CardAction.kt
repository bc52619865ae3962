package garsatia.internal.datachannel

/**
 * A request of the card SDK to the card service: its [action] type (2 a step of a card's life cycle,
 * named by the "life_circle" param; 5 the publishing of the card configs) and its params.
 * [shouldForceFetch] makes the channel pull the card service at once, [shouldNotify] tells it of
 * the request.
 */
class CardAction(
    val action: Int,
    val param: MutableMap<String, String?>? = HashMap(),
    val id: String = "",
    val shouldForceFetch: Boolean = false,
    val shouldNotify: Boolean = true,
) {
    /** A copy of a request under its own id, with params of its own. */
    constructor(action: Int, id: String, shouldForceFetch: Boolean, shouldNotify: Boolean) :
        this(action, HashMap(), id, shouldForceFetch, shouldNotify)

    override fun toString(): String =
        "CardAction(action=$action, id=$id, param=$param, shouldForceFetch=$shouldForceFetch, shouldNotify=$shouldNotify)"

    companion object {
        const val ACTION_LIFE_CIRCLE = 2

        @JvmField val ACTION_CREATE = lifeCircle("create")
        @JvmField val ACTION_CREATE_FORCE_UPDATE = lifeCircle("create", forceUpdate = true)
        @JvmField val ACTION_SUBSCRIBED = lifeCircle("subscribed")
        @JvmField val ACTION_UNSUBSCRIBED = lifeCircle("unsubscribed")
        @JvmField val ACTION_RESUME = lifeCircle("resume")
        @JvmField val ACTION_RESUME_FORCE_UPDATE = lifeCircle("resume", forceUpdate = true)
        @JvmField val ACTION_PAUSE = lifeCircle("pause")
        @JvmField val ACTION_SHOW = lifeCircle("show")
        @JvmField val ACTION_HIDE = lifeCircle("hide")
        @JvmField val ACTION_UPDATE_DATA = lifeCircle("update_data")
        @JvmField val ACTION_SIZE_CHANGE = lifeCircle("size_change")
        @JvmField val ACTION_HOST_CHANGE = lifeCircle("host_change")
        @JvmField val ACTION_RENDER_FAIL = lifeCircle("render_fail")
        @JvmField val ACTION_DESTROY = lifeCircle("destroy")

        /** A forced update is a create or resume that the card service answers with fresh data. */
        private fun lifeCircle(step: String, forceUpdate: Boolean = false): CardAction {
            val param = HashMap<String, String?>()
            param["life_circle"] = step
            if (forceUpdate) {
                param["extra_key"] = "force_update"
            }
            return CardAction(ACTION_LIFE_CIRCLE, param, "", forceUpdate, true)
        }
    }
}
