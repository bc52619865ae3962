/*
 * Prepares and loads an instant card for its engine, reporting each failure to the card-load
 * tracker for the engine's cardTag. invoke gives up early on an empty uri or when the engine's
 * loadStatus is not 1. Otherwise, under the engine lock, it creates the card once, wires it up,
 * registers it in the shared cardMap and releases any pending scroll index. It then uses lastCode
 * and hasLoaded to choose among four paths: re-signal a finished render, reload, skip, or perform
 * a first load that also hooks up messaging.
 */
package garsatia.app.instant.engine

import android.content.Context
import androidx.media3.exoplayer.CardMessageCallback
import com.garsatia.fundation.internal.track.TrackEventManager
import com.garsatia.fundation.internal.utils.ThreadUtils
import com.oplus.ums.common.logger.LogUtils2 as LogUtils
import garsatia.app.instant.internal.CardDesignSize

internal class InstantCardEngineObtainViewClosure(
    private val context: Context,
    private val uri: String,
    sizeData: CardDesignSize,
    private val engine: InstantCardEngine
) : () -> Unit {

    /**
     * Kept so both load paths can build the session JSON from the same size data.
     */
    private val sizeData: CardDesignSize = sizeData


    override fun invoke() {
        // With an empty uri no card is created and loadStatus is never checked.
        if (uri.isEmpty()) {
            val errorMsg = "${engine.cardUniqueKey},uri is empty, card is: ${engine.cardTag}"
            LogUtils.error("InstantCardEngine", errorMsg)
            val cardLoadEvent = TrackEventManager.getInstance()
                .getCardLoadEventByWidget(engine.cardTag)
            cardLoadEvent?.reportFailed(context,errorMsg)
        } else {
            engine.run {
                LogUtils.i(
                    "InstantCardEngine",
                    "$cardUniqueKey,obtainView: load " + uri + ", status = " + loadStatus.get() +
                        ", cardTag:" + cardTag
                )
                // Any status other than 1 goes to the failure report at the end.
                if (loadStatus.get() == 1) {
                    // Doing the null check and the creation under the engine lock means concurrent
                    // invocations sharing that lock create at most one card.
                    synchronized(lock) {
                        if (instantAppCard == null) {
                            LogUtils.i(
                                "InstantCardEngine", "$cardUniqueKey,createInstantCard " +
                                    "cardTag:$cardTag, changeVisibilityManually=${cardViewInfo.changeVisibilityManually}," +
                                    "instantCardInfo=null"
                            )
                            TrackEventManager.getInstance().getCardLoadEventByWidget(cardTag)
                                ?.addStep(400, 40, false)
                            // If the client is not ready, the card stays null, but the scroll
                            // index below is still released.
                            if (InstantAppCardClient.initState.isInitSuccess().not()) {
                                val errorMsg = "$cardUniqueKey,InstantAppCardClient is not initialized"
                                LogUtils.error("InstantCardEngine", errorMsg)
                                TrackEventManager.getInstance().getCardLoadEventByWidget(cardTag)?.reportFailed(
                                    context, errorMsg)
                            } else {
                                instantAppCard =
                                    InstantAppCardClient.createCard(context)
                                // createCard can yield null, and in that case the blur, listener
                                // and visibility setup is skipped.
                                if (instantAppCard == null) {
                                    val errorMsg = "$cardUniqueKey,create card fail due to other reasons"
                                    LogUtils.error("InstantCardEngine", errorMsg)
                                    TrackEventManager.getInstance().getCardLoadEventByWidget(cardTag)?.reportFailed(
                                        context, errorMsg)
                                } else {
                                    setCardBlur()
                                    instantAppCard?.setRenderListener(renderListener)
                                    instantAppCard?.changeVisibilityManually(cardViewInfo.changeVisibilityManually)
                                }
                                instantAppCard?.run {
                                    // Both launch interceptors read this map by the card name they
                                    // receive, to find the clicked view.
                                    InstantAppCardClient.cardMap[engine.cardTag] = this
                                    loadCallback?.onCardViewCreated(this, this.view, null)
                                }
                            }
                            // Release a still pending index and mark the tracker as unset
                            scrollStateHolder.run {
                                // -1 means no pending index. A pending 3, for example, is
                                // delivered through onIndexChanged(3) and then cleared.
                                if (index != -1) {
                                    listener.onIndexChanged(index)
                                    index = -1
                                }
                            }
                            scrollStateHolder.index = -1
                        } else {
                            LogUtils.i("InstantCardEngine",
                                "$cardUniqueKey,createInstantCard cardTag:$cardTag already created,do nothing.")
                        }
                    }
                    LogUtils.i(
                        "InstantCardEngine", "$cardUniqueKey,callRenderBackResult lastCode:$lastCode, uri:$uri, hasLoaded:$hasLoaded, sizeData:$sizeData"
                    )
                    // A previous code of 200 means the card already rendered. The reload flag then
                    // decides whether to fire onRenderSuccess again or load with fresh session
                    // parameters.
                    if (lastCode != null && lastCode == 200) {
                        LogUtils.i("InstantCardEngine", "$cardUniqueKey,obtainView: renderSucceed, onRenderSuccess directly, " +
                            "changeVisibilityManually= ${cardViewInfo.changeVisibilityManually}" +
                            "interceptorInstantCardReload = ${configuration.interceptorInstantCardReload}")
                        instantAppCard?.changeVisibilityManually(cardViewInfo.changeVisibilityManually)
                        if (configuration.interceptorInstantCardReload) {
                            // Posting here makes the render listener run on the main thread rather
                            // than the calling thread.
                            ThreadUtils.runOnMainThread {
                                renderListener.onRenderSuccess()
                            }
                        } else {
                            val cardParams: String = buildSessionJson(sizeData)
                            instantAppCard?.load(uri, cardParams)
                        }
                    } else {
                        // After a load, only lastCode 0 allows another one. For example, hasLoaded
                        // with lastCode 500 or null returns here, while hasLoaded with lastCode 0
                        // loads again.
                        if (hasLoaded && (lastCode == null || lastCode != 0)) {
                            LogUtils.i(
                                "InstantCardEngine", "$cardUniqueKey,obtainView already hasLoaded, no need to call again"
                            )
                            // Leaves invoke itself; the lock has already been released at this
                            // point.
                            return@invoke
                        }
                        val cardParams: String =
                            buildSessionJson(sizeData)
                        LogUtils.i(
                            "InstantCardEngine", "$cardUniqueKey,callRenderBackResult begin load instant engine, uri:$uri, cardParams:$cardParams"
                        )
                        TrackEventManager.getInstance().getCardLoadEventByWidget(cardTag)
                            ?.addStep(400, 50, false)
                        instantAppCard?.load(uri, cardParams)
                        // hasLoaded is set even when the card is null and the load call did
                        // nothing.
                        hasLoaded = true
                        instantAppCard?.registerMessageCallback(
                            CardMessageCallback(engine)
                        )
                        // Queued messages are flushed only after the card has had load called and
                        // the message callback is registered; the send and reply caches are
                        // emptied afterwards.
                        pendingMessages.flush()
                        cache.messageSend.clear()
                        cache.messageReply.clear()
                    }
                } else {
                    val errorMsg = "$cardUniqueKey,obtainView: load $uri failed, status = ${loadStatus.get()},not init., cardTag:$cardTag"
                    LogUtils.error("InstantCardEngine", errorMsg)
                    TrackEventManager.getInstance().getCardLoadEventByWidget(cardTag)?.reportFailed(
                        context, errorMsg)
                }
            }
        }
    }


}
