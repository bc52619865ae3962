/*
 * Wraps a card produced by a CardService in a FrameLayout that also implements Card, and forwards
 * each Card call to a reflection Proxy around that card. Many setters also record their value in
 * CardConfig, and two load overloads record their params or update flag. When setCardService
 * receives a different service, a fresh proxy is created, loaded with the current uri plus the
 * recorded load extras, and then replaces the old one. Calls made while no proxy exists log a
 * warning and return a fallback value. destroy releases the proxy, notifies the DestroyListener
 * once and clears most of the stored config.
 */
package org.brivirel.card.sdk

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import com.nearme.instant.xcard.BlurInterface
import com.nearme.instant.xcard.IRenderListener
import com.nearme.instant.xcard.IRenderListenerV1
import com.nearme.instant.xcard.statitics.StatFieldConfig
import java.lang.reflect.Proxy
import kotlin.jvm.JvmOverloads
import org.brivirel.card.api.Card
import org.brivirel.card.api.CardCallback
import org.brivirel.card.api.CardLifecycleCallback
import org.brivirel.card.api.CardMessageCallback
import org.brivirel.card.api.CardService
import org.brivirel.card.api.NotifyCallbackListener
import org.brivirel.card.api.PackageListener
import org.json.JSONObject

@SuppressLint("ViewConstructor")
class CardDelegator @JvmOverloads constructor(
    context: Context,
    private val resContext: Context,
    private var cardService: CardService,
    private var destroyListener: DestroyListener?,
    cardUrl: String? = null
) : FrameLayout(context), Card {
    companion object {
        const val TAG = "CardImpl"
    }
    /*package*/ val config = CardConfig()
    /**
     * This is null when card creation fails. Every override then falls back to warningNotInit or
     * to a plain null-safe call.
     */
    private var mCardProxy: Card? = initCardProxy(context, resContext, cardUrl)

    /**
     * The comparison uses equals, so passing the same service again does not rebuild the card.
     */
    fun setCardService(newService: CardService) {
        if (this.cardService != newService) {
            this.cardService = newService
            onCardServiceChange()
        }
    }

    private fun onCardServiceChange() {
        // The old proxy stays in place when there is no proxy yet, when it has no uri, or when the
        // new card can't be created.
        val oldProxy = mCardProxy ?: return
        val uri = oldProxy.uri ?: return
        val cardProxy = initCardProxy(context, resContext, null) ?: return
        // The listener receives the old proxy and this view. It is attached before load, so it is
        // already in place when loading starts.
        val cardServiceChangeRenderListener = OnCardServiceChangeRenderListener(
            oldProxy, this, cardProxy)
        cardProxy.setRenderListener(cardServiceChangeRenderListener)
        // params take priority over update. params {"a":1} give {"a":1,"engine_change":true}.
        // Unparsable params give {"engine_change":true} without consulting update, because the
        // inner elvis keeps the let result non-null. Only when params is null does update=true
        // give {"update":true,"engine_change":true}.
        var extras = config.params?.let {
            try {
                JSONObject(it)
            } catch (t: Throwable) {
                null
            } ?: JSONObject()
        } ?: config.update?.let {
            JSONObject().apply { put("update", it) }
        } ?: JSONObject()
        extras.put("engine_change", true)
        cardProxy.load(uri, extras.toString())
        // The swap happens right after load is issued, so every later call goes to the new proxy.
        mCardProxy = cardProxy
    }

    private fun initCardProxy(ctx: Context, resContext: Context, cardUrl: String?): Card? {
        // Resource injection runs before createCard, and only when the service is a
        // CardServiceDelegator that reports it is needed.
        if (cardService is CardServiceDelegator && (cardService as CardServiceDelegator).needInjectResource()) {
            (cardService as CardServiceDelegator).injectResource(ctx, resContext)
        }
        val card = if (cardUrl == null) {
            cardService.createCard(ctx)
        } else {
            cardService.createCard(ctx, cardUrl)
        }
        if (card == null) {
            Log.w(TAG, "create Card failed")
            return null
        }
        // Each method call on the returned Card passes through ProxyHandler's invoke, which holds
        // the real card. Only the Card interface is exposed.
        @Suppress("UNCHECKED_CAST")
        return Proxy.newProxyInstance(CardDelegator::class.java.classLoader,
            arrayOf<Class<*>>(Card::class.java), ProxyHandler(card)) as Card
    }

    override fun load() {
        // load returns Unit, so the elvis branch runs only when mCardProxy is null. The same holds
        // for the other Unit-returning forwards below.
        mCardProxy?.load() ?: warningNotInit(Unit)
    }

    override fun setErrorPlaceHolder(view: View?) {
        mCardProxy?.setErrorPlaceHolder(view)
    }

    override fun setLoadingPlaceHolder(view: View?) {
        mCardProxy?.setLoadingPlaceHolder(view)
    }

    override fun load(url: String?) {
        mCardProxy?.load(url) ?: warningNotInit(Unit)
    }

    override fun setErrorPlaceHolder(resId: Int) {
        mCardProxy?.setErrorPlaceHolder(resId)
    }

    override fun setLoadingPlaceHolder(resId: Int) {
        mCardProxy?.setLoadingPlaceHolder(resId)
    }

    override fun load(url: String?, params: String?) {
        // params are stored before forwarding, so a later service change can reload with them.
        this.config.params = params
        return mCardProxy?.load(url, params) ?: warningNotInit(Unit)
    }

    override fun load(url: String?, update: Boolean) {
        // The update flag is stored for the same reason. onCardServiceChange uses it only when
        // params is null.
        this.config.update = update
        return mCardProxy?.load(url, update) ?: warningNotInit(Unit)
    }

    override fun setExtras(extras: MutableMap<String, Any>?) {
        mCardProxy?.setExtras(extras)
    }

    override fun onUnsubscribe() {
        mCardProxy?.onUnsubscribe()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        mCardProxy?.onActivityResult(requestCode, resultCode, data) ?: warningNotInit(Unit)
    }

    override fun fold(isFold: Boolean) {
        mCardProxy?.fold(isFold) ?: warningNotInit(Unit)
    }

    override fun onHide() {
        mCardProxy?.onHide() ?: warningNotInit(Unit)
    }

    override fun getCardState(): Int {
        // With no proxy, the card state is reported as 0.
        return mCardProxy?.cardState ?: warningNotInit(0)
    }

    override fun setVisible(visible: Boolean) {
        mCardProxy?.setVisible(visible) ?: warningNotInit(Unit)
    }

    override fun getCardViewSnapshot(): Bitmap? {
        val cardProxy = mCardProxy ?: return warningNotInit(null)
        return cardProxy.cardViewSnapshot
    }

    override fun getCustomConfig(configName: String?): Any? {
        val cardProxy = mCardProxy ?: return warningNotInit(null)
        return cardProxy.getCustomConfig(configName)
    }

    override fun setScrollState(state: Int) {
        mCardProxy?.setScrollState(state) ?: warningNotInit(Unit)
    }

    override fun getUri(): String {
        val cardProxy = mCardProxy ?: return warningNotInit("")
        // A missing proxy and a null uri both yield an empty string.
        return cardProxy.uri ?: ""
    }

    override fun isDestroyed(): Boolean {
        // With no proxy, the card is reported as destroyed.
        return mCardProxy?.isDestroyed ?: warningNotInit(true)
    }

    override fun setRefreshable(refreshable: Boolean) {
        mCardProxy?.setRefreshable(refreshable) ?: warningNotInit(Unit)
        // The flag is stored even when no proxy exists, and isRefreshable reads it back in that
        // case.
        config.refreshable = refreshable
    }

    override fun supportLoadData(): Boolean {
        // With no proxy this returns false without logging a warning.
        return mCardProxy?.supportLoadData() ?: false
    }

    override fun isRefreshable(): Boolean {
        // The fallback order is the proxy's value, then the stored flag, then true.
        return mCardProxy?.isRefreshable ?: (config.refreshable ?: true)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>?,
        grantResults: IntArray?) {
        return mCardProxy?.onRequestPermissionsResult(requestCode, permissions,
            grantResults) ?: warningNotInit(Unit)
    }

    override fun setRenderListenerV1(listener: IRenderListenerV1?) {
        mCardProxy?.setRenderListenerV1(listener)
    }

    override fun setCardBlurHandler(handler: BlurInterface?) {
        mCardProxy?.setCardBlurHandler(handler) ?: warningNotInit(Unit)
        // Storing the handler in config happens whether or not the proxy accepted it.
        config.mBlurInterface = handler
    }

    override fun replyMessage(token: Int, message: String?) {
        return mCardProxy?.replyMessage(token, message) ?: warningNotInit(Unit)
    }

    override fun updateViewAlpha(alpha: Float) {
        mCardProxy?.updateViewAlpha(alpha)
    }

    override fun notifyEngine(bundle: Bundle?, callBack: NotifyCallbackListener?) {
        // Unlike most forwards here, a missing proxy is a silent no-op.
        return mCardProxy?.notifyEngine(bundle, callBack)?:Unit
    }

    override fun sendMessage(token: Int, message: String?) {
        return mCardProxy?.sendMessage(token,message)?:warningNotInit(Unit)
    }

    override fun setMessageCallback(callback: CardMessageCallback?) {
        mCardProxy?.setMessageCallback(callback) ?: warningNotInit(Unit)
        config.mCardMessageCallback = callback
    }

    override fun registerMessageCallback(callback: CardCallback?) {
        mCardProxy?.registerMessageCallback(callback) ?: warningNotInit(Unit)
        config.mMessageCallback = callback
    }

    override fun unregisterMessageCallback() {
        mCardProxy?.unregisterMessageCallback() ?: warningNotInit(Unit)
        config.mMessageCallback = null
    }

    override fun setStatFieldConfig(statFieldConfig: StatFieldConfig?) {
        mCardProxy?.setStatFieldConfig(statFieldConfig) ?: warningNotInit(Unit)
    }

    override fun setPackageListener(listener: PackageListener?) {
        mCardProxy?.setPackageListener(listener) ?: warningNotInit(Unit)
        config.mPackageListener = listener
    }

    override fun setRenderListener(listener: IRenderListener?) {
        mCardProxy?.setRenderListener(listener) ?: warningNotInit(Unit)
    }

    override fun onDestroy() {
        mCardProxy?.onDestroy() ?: warningNotInit(Unit)
    }

    override fun destroy() {
        // With no proxy, destroy only warns and returns. A second call therefore does not notify
        // the listener again or touch config.
        mCardProxy?.destroy() ?: run {
            warningNotInit(Unit)
            return
        }
        mCardProxy = null
        // The listener is cleared right after it is notified, so it fires at most once per
        // instance.
        destroyListener?.onCardDestroy(this)
        destroyListener = null
        config.mMessageCallback = null
        config.mCardMessageCallback = null
        config.mBlurInterface = null
        config.mAutoDestroy = null
        config.mLifecycleCallback = null
        config.mChangeVisibilityManually = null
        config.mPackageListener = null
        config.update = null
        // refreshable is not reset here, so isRefreshable keeps falling back to it after destroy.
        config.params = null
    }

    override fun changeVisibilityManually(visible: Boolean) {
        mCardProxy?.changeVisibilityManually(visible) ?: warningNotInit(Unit)
        config.mChangeVisibilityManually = visible
    }

    override fun onSubscribe() {
        mCardProxy?.onSubscribe()
    }

    override fun setAutoDestroy(autoDestroy: Boolean) {
        mCardProxy?.setAutoDestroy(autoDestroy) ?: warningNotInit(Unit)
        config.mAutoDestroy = autoDestroy
    }

    override fun onLoadData() {
        mCardProxy?.onLoadData() ?: warningNotInit(Unit)
    }

    override fun onShow() {
        mCardProxy?.onShow() ?: warningNotInit(Unit)
    }

    override fun setLifecycleCallback(callback: CardLifecycleCallback?) {
        mCardProxy?.setLifecycleCallback(callback) ?: warningNotInit(Unit)
        config.mLifecycleCallback = callback
    }

    override fun getView(): View {
        // The card's view is added only while this layout has no children, so repeated getView
        // calls do not add it twice. Callers always receive this wrapper, never the inner view.
        mCardProxy?.let { card ->
            card.view?.also {
                if (childCount <= 0) {
                    addView(it)
                }
            }
        }
        return this
    }

    /**
     * It logs and hands back its argument, so each override can give its own fallback inline, such
     * as Unit, 0, null, "" or true.
     */
    private fun <T> warningNotInit(t: T): T {
        Log.w(TAG, "card proxy not init")
        return t
    }

    /**
     * This is a fun interface, so a Kotlin lambda can serve as the listener.
     */
    fun interface DestroyListener {
        fun onCardDestroy(card: CardDelegator)
    }

    // the properties stored for initiate mCardProxy
    class CardConfig {
        /**
         * These fields are nullable so that null means never set. destroy resets all of them
         * except refreshable.
         */
        var mLifecycleCallback: CardLifecycleCallback? = null
        var mAutoDestroy: Boolean? = null
        var mPackageListener: PackageListener? = null
        var mMessageCallback: CardCallback? = null
        var mCardMessageCallback: CardMessageCallback? = null
        var mBlurInterface: BlurInterface? = null
        var mChangeVisibilityManually: Boolean? = null
        var update: Boolean? = null
        var params: String? = null
        var refreshable: Boolean? = null
    }
}
