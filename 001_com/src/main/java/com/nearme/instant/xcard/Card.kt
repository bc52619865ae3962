/*
 * Builds a Card through CardBuilder from named arguments that all default to null. Each non-null
 * argument goes to its matching builder setter, a null one skips that setter so the builder keeps
 * its own setting, and build() is called once after every setter has run.
 */
package com.nearme.instant.xcard

import android.content.Context
import android.view.View
import com.nearme.instant.xcard.statitics.StatFieldConfig
import org.brivirel.card.api.Card
import org.brivirel.card.api.CardCallback
import org.brivirel.card.api.CardLifecycleCallback
import org.brivirel.card.api.CardMessageCallback
import org.brivirel.card.api.PackageListener

@JvmOverloads
fun card(
    context: Context,
    autoDestroy: Boolean? = null,
    visible: Boolean? = null,
    fold: Boolean? = null,
    isChangeVisibilityManually: Boolean? = null,
    refreshable: Boolean? = null,
    loadingPageView: View? = null,
    loadingPageStyleId: Int? = null,
    errorPageView: View? = null,
    errorPageStyleId: Int? = null,
    extras: Map<String, Any>? = null,
    statFieldConfig: StatFieldConfig? = null,
    blurInterface: BlurInterface? = null,
    scrollState: Int? = null,
    cardCallback: CardCallback? = null,
    cardMessageCallback: CardMessageCallback? = null,
    cardLifecycleCallback: CardLifecycleCallback? = null,
    renderListener: IRenderListener? = null,
    renderListenerV1: IRenderListenerV1? = null,
    packageListener: PackageListener? = null
): Card {
    val cardBuilder = CardBuilder(context)

    // Setters run in this fixed order rather than in parameter order; for example
    // setMessageCallback runs before fold.
    autoDestroy?.also { cardBuilder.setAutoDestroy(it) }
    visible?.also { cardBuilder.setVisible(it) }
    cardMessageCallback?.also { cardBuilder.setMessageCallback(it) }
    fold?.also { cardBuilder.fold(it) }
    cardLifecycleCallback?.also { cardBuilder.setLifecycleCallback(it) }
    renderListener?.also { cardBuilder.setRenderListener(it) }
    isChangeVisibilityManually?.also { cardBuilder.changeVisibilityManually(it) }
    packageListener?.also { cardBuilder.setPackageListener(it) }
    refreshable?.also { cardBuilder.setRefreshable(it) }
    // If both loadingPageView and loadingPageStyleId are given, both setLoadingPlaceHolder
    // overloads are called, the view first and then the style id; the error page pair below works
    // the same way.
    loadingPageView?.also { cardBuilder.setLoadingPlaceHolder(it) }
    loadingPageStyleId?.also { cardBuilder.setLoadingPlaceHolder(it) }
    errorPageView?.also { cardBuilder.setErrorPlaceHolder(it) }
    errorPageStyleId?.also { cardBuilder.setErrorPlaceHolder(it) }
    statFieldConfig?.also { cardBuilder.setStatFieldConfig(it) }
    blurInterface?.also { cardBuilder.setBlurInterface(it) }
    scrollState?.also { cardBuilder.setScrollState(it) }
    cardCallback?.also { cardBuilder.setCardCallback(it) }
    extras?.also { cardBuilder.setExtras(it) }
    renderListenerV1?.also { cardBuilder.setRenderListenerV1(it) }

    return cardBuilder.build()
}
