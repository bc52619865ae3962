/*
 * Another kind-selected function object. Kind 0 matches an action event against the captured card
 * identity and returns that Boolean. Kind 1 passes a package change event to the widget provider
 * repository. Any other kind hooks a loading layout's animators into a callback holder. Every kind
 * except 0 returns Unit, and each cast on the captured value or the argument throws if a kind gets
 * the wrong type.
 */
package com.oplus.pantanal.ums.cardservice.domain

import com.oplus.pantanal.ums.cardservice.valueobject.CardIdentify
import com.oplus.garsatia.ums.cardservice.valueobject.datachannel.CardActionEvent
import com.oplus.ums.card.common.observer.CardChangeEvent
import com.oplus.ums.card.configuration.widget.repository.AppWidgetProviderInfoRepository
import com.garsatia.teltavel.main.anim.AnimCallbackHolder
import com.garsatia.teltavel.main.anim.AnimExtToAnimActionClosure
import com.garsatia.teltavel.main.view.LoadingLayout

internal class CardEventHandler(
    private val value: Any?,
    private val kind: Int,
) : (Any?) -> Any? {
    override fun invoke(value0: Any?): Any? {
        when (kind) {
            0 -> {
                val actionEvent = value0 as CardActionEvent
                return actionEvent.identify == value as CardIdentify
            }

            1 -> (value as AppWidgetProviderInfoRepository).let { repository ->
                val event: CardChangeEvent = value0 as CardChangeEvent
                val pkg = event.packageName

                // An event that hides the package's icon is handled as a package removal and one
                // that shows it as an addition.
                if (event.isHideIcon) repository.handlePackageRemoved(pkg) else repository.handlePackageAdded(pkg)
            }

            else -> {
                // Each animator that exists gets an update listener that drives its view's alpha,
                // and is then added to the holder. A null animator is skipped, so the holder gains
                // zero, one or two entries.
                val self = value as LoadingLayout
                val h = value0 as AnimCallbackHolder
                self.titleAnimator?.let { animator ->
                    animator.addUpdateListener { animation ->
                        with(LoadingLayout) { self.updateTitleAlpha(animation) }
                    }
                    h.callbacks.add(AnimExtToAnimActionClosure(animator))
                }
                self.cardAnimator?.let { animator ->
                    animator.addUpdateListener { animation ->
                        with(LoadingLayout) { self.updateCardAlpha(animation) }
                    }
                    h.callbacks.add(AnimExtToAnimActionClosure(animator))
                }
            }
        }
        return Unit
    }
}
