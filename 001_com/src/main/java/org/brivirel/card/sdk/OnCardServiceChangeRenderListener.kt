/*
 * Watches the render of a replacement card and swaps it in for the old one when it succeeds. On
 * success the old view is removed and the new view added. Then the old card is destroyed and the
 * delegator config's callbacks and settings are reapplied to the new card. On failure the listener
 * only detaches from the new card, so the old card and its view stay in place.
 */
package org.brivirel.card.sdk

import android.util.Log
import org.brivirel.card.api.Card
import com.nearme.instant.xcard.IRenderListener

internal class OnCardServiceChangeRenderListener(
    private val oldProxy: Card,
    private val delegator: CardDelegator,
    private val newProxy: Card
) : IRenderListener {
    override fun onRenderFailed(code: Int, msg: String?): Boolean {
        Log.w("CardImpl", "card reload fail $code , $msg")
        // Detaching here means this listener gets no further events from the failed reload.
        newProxy.setRenderListener(null)
        return true
    }

    override fun onRenderException(code: Int, msg: String?) {
        Log.w("CardImpl", "card reload exception $code , $msg")
    }

    override fun onRenderProgress(): Boolean {
        return true
    }

    override fun onRenderSuccess() {
        Log.d("CardImpl", "card reload success")
        // The old view may be null, and in that case there is nothing to remove.
        val oldView = oldProxy.view
        if (oldView != null) {
            delegator.removeView(oldView)
        }
        delegator.addView(newProxy.view)
        // The old card is destroyed only after its view has left the delegator. Clearing the
        // listener keeps a later render from running this swap again.
        oldProxy.destroy()
        newProxy.setRenderListener(null)
        // Each config entry is applied only when non-null, so the new card gets the same callbacks
        // and flags as the card it replaces.
        delegator.config.mMessageCallback?.let { cb ->
            newProxy.registerMessageCallback(cb)
        }
        delegator.config.mCardMessageCallback?.let { cb ->
            newProxy.setMessageCallback(cb)
        }
        delegator.config.mBlurInterface?.let { blur ->
            newProxy.setCardBlurHandler(blur)
        }
        delegator.config.mAutoDestroy?.let { destroy ->
            newProxy.setAutoDestroy(destroy)
        }
        delegator.config.mLifecycleCallback?.let { cb ->
            newProxy.setLifecycleCallback(cb)
        }
        delegator.config.mChangeVisibilityManually?.let { visibilityManually ->
            newProxy.changeVisibilityManually(visibilityManually)
        }
        delegator.config.mPackageListener?.let { listener ->
            newProxy.setPackageListener(listener)
        }
    }

    override fun onRouter(uri: String?) {
        Log.w("CardImpl", "onRouter $uri")
    }
}
