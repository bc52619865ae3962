package card.click

import elveto.WxJumpProxy

/**
 * Creates a new [WxJumpProxy] on every call.
 */
internal object ClientStateFactory : () -> WxJumpProxy {
    /**
     * A fresh proxy each call, so no jump state is shared between clicks.
     */
    override fun invoke(): WxJumpProxy {
        return WxJumpProxy()
    }
}
